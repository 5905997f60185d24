/*
 * Scrapes a team's schedule page for one round into MyTtMatchDto objects. fetchMatches (from a
 * stored TeamEntity with absolute URL) and fetchMatchesForTeam (from a relative scraped team URL)
 * both rewrite the team's statistics path into the round's schedule path and hand it to
 * parseMatches, which walks the schedule table row by row. Team numbers and season come from
 * EntityMapper's URL extractors. A non-OK HTTP status is reported as MyTtHttp404Exception, other
 * I/O errors as NoInternetException, and any parsing failure aborts the whole fetch as
 * MyTtException.
 */
package de.evvevan.scraping;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.config.AppConstants;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.exceptions.NoInternetException;
import de.evvevan.mapping.EntityMapper;
import de.evvevan.mapping.Round;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;
import de.evvevan.rest.my_tt.exceptions.MyTtException;
import de.evvevan.rest.my_tt.exceptions.MyTtHttp404Exception;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MatchScraper {

  private static MatchScraper instance;

  private static final String TAG = MatchScraper.class.getName();

  /**
   * With matches() and the greedy leading .*, group 1 is the last HH:MM in the cell text, e.g.
   * '19:30 v' gives 19:30.
   */
  private static final Pattern timePattern = Pattern.compile(".*(\\d{2}:\\d{2}).*");

  public static MatchScraper getInstance() {
    if (instance == null) {
      instance = new MatchScraper();
    }

    return instance;
  }

  public List<MyTtMatchDto> fetchMatches(
    TeamEntity team,
    Round round
  ) throws MyTtHttp404Exception {
    // Swaps the statistics suffix for /spielplan/ plus the round key, e.g. /spielplan/vr, and
    // escapes spaces as %20 because URI.create rejects raw spaces.
    String unescapedString = team.getMyTTurl().replace(
      "/spielerbilanzen/gesamt", "/spielplan/" + round.getKey()).replace(" ", "%20");
    URI uri = URI.create(unescapedString);
    String escapedUrl = uri.toASCIIString();

    return parseMatches(team.getMyTTid(), round, escapedUrl);
  }

  public List<MyTtMatchDto> fetchMatchesForTeam(MyTtTeamDto myTtTeam, Round round) throws MyTtHttp404Exception {
    // Same rewrite as fetchMatches, but the DTO URL is relative and needs the MYTT_URL prefix
    // first.
    String unescapedString = AppConstants.MYTT_URL + myTtTeam.getUrl().replace(
      "/spielerbilanzen/gesamt", "/spielplan/" + round.getKey()).replace(" ", "%20");
    URI uri = URI.create(unescapedString);
    String escapedUrl = uri.toASCIIString();

    return parseMatches(myTtTeam.getTeamNr(), round, escapedUrl);
  }

  @SneakyThrows
  private List<MyTtMatchDto> parseMatches(Long teamNr, Round round, String escapedUrl) {
    List<MyTtMatchDto> matches = new ArrayList<>();
    try {
      Document doc = Jsoup.connect(escapedUrl)
        .userAgent(AppConstants.USER_AGENT)
        .get();

      // Cells are read by position, so each row needs at least nine cells or get() throws and the
      // whole fetch fails.
      List<Element> tableRows = doc.body().select("#playingPlanDesktop > tbody > tr");
      // date of the last added match, reused for rows without an own date
      String previousMatchDate = null;
      for (Element tableRow : tableRows) {
        List<Element> tableCells = tableRow.getElementsByTag("td");
        Element tableCellDate = tableCells.get(0);
        Element tableCellTime = tableCells.get(1);
        Element tableCellLocationDetails = tableCells.get(2);
        Element tableCellHomeTeam = tableCells.get(3);
        Element tableCellGuestTeam = tableCells.get(4);
        Element tableCellResult = tableCells.get(5);
        Element tableCellBallSize = tableCells.get(6);
        Element tableCellMatchReport = tableCells.get(7);
        Element tableCellRanking = tableCells.get(8);

        // - 0 DATE
        // $matchDate<String>
        String matchDate;
        // A span holds an explicit date and 'Termin offen' means no date yet; an empty cell shares
        // the date of the previous added row, so a skipped bye row does not pass its date on.
        if (tableCellDate.getElementsByTag("span").size() > 0) {
          matchDate = tableCellDate.getElementsByTag("span").get(0).ownText().trim();
        } else if ("Termin offen".equalsIgnoreCase(tableCellDate.ownText())) {
          matchDate = null;
        } else {
          matchDate = previousMatchDate;
        }

        // - 1 TIME
        // $matchTime<String>
        String matchTime = null;
        // An empty time cell leaves the time null; text without HH:MM aborts the fetch.
        if (!StringUtils.isEmpty(tableCellTime.ownText())) {
          Matcher matcher = timePattern.matcher(tableCellTime.ownText());
          if (matcher.matches()) {
            matchTime = matcher.group(1);
          } else {
            throw new Exception("Could not extract time from '" + tableCellTime.ownText() + "'");
          }
        }

        // - 2 LOCATION
        // $locationName<String>
        // $locationInfosUrl<String>
        String locationName = null;
        String locationInfosUrl = null;
        if (tableCellLocationDetails.getElementsByTag("a").size() > 0) {
          Element link = tableCellLocationDetails.getElementsByTag("a").get(0);
          locationName = link.text();
          // A javascript:void(0) href means the venue has no info page, so only the name is kept.
          if (!link.attr("href").equalsIgnoreCase("javascript:void(0);")) {
            locationInfosUrl = link.attr("href");
          }
        }

        // - 3 HOMETEAM
        if (tableCellHomeTeam.getElementsByTag("a").size() == 0 || tableCellGuestTeam.getElementsByTag("a").size() == 0) {
          Log.d(TAG, "Skip match - home or guest team element doesnt contains a link - assume 'spielfrei'");
          continue;
        }

        Element homeTeamLink = tableCellHomeTeam.getElementsByTag("a").get(0);
        String homeTeamUrl = homeTeamLink.attr("href");
        // The name is the whole cell text, not just the link text.
        String homeTeamName = tableCellHomeTeam.text();

        // - 4 GUESTTEAM
        Element guestTeamLink = tableCellGuestTeam.getElementsByTag("a").get(0);
        String guestTeamUrl = guestTeamLink.attr("href");
        String guestTeamName = tableCellGuestTeam.text();

        Date parsedMatchDate = null;
        // Only rows with both date and time get a Date. Parsing is non-lenient with German weekday
        // names, so a date of weekday plus 14.09.24 and time 19:30 give 14 September 2024, 19:30,
        // while an impossible day like 31.02 throws ParseException.
        if (matchDate != null && matchTime != null) {
          SimpleDateFormat isoFormat = new SimpleDateFormat("EEE dd.MM.yy HH:mm", Locale.GERMAN);
          isoFormat.setLenient(false);
          parsedMatchDate = isoFormat.parse(matchDate + " " + matchTime);
        }

        MyTtMatchDto match = new MyTtMatchDto();
        match.setDate(parsedMatchDate);
        // The season is read from the home team URL, from the segment before /ligen/.
        match.setSeason(EntityMapper.extractSeason(homeTeamUrl));
        match.setRound(round);

        match.setLocation(locationName);
        match.setLocationInfosUrl(locationInfosUrl);
        match.setHomeTeam(new MyTtTeamDto() {{
          setTeamNr(EntityMapper.extractTeamNumber(homeTeamUrl));
          setName(homeTeamName);
          setUrl(homeTeamUrl);
        }});
        match.setGuestTeam(new MyTtTeamDto() {{
          setTeamNr(EntityMapper.extractTeamNumber(guestTeamUrl));
          setName(guestTeamName);
          setUrl(guestTeamUrl);
        }});

        // - 7 MATCHREPORT (link text holds the result)
        List<Element> matchReportElements = tableCellMatchReport.getElementsByTag("a");
        if (matchReportElements.size() > 0) {
          Element matchReportElement = matchReportElements.get(0);
          String matchReportUrl = matchReportElement.attr("href");
          // StringUtils.split drops empty tokens, so the score is used only when the link text has
          // exactly two non-empty parts around ':'; '9:6' gives 9 and 6. A part without digits
          // becomes an empty string and Integer.valueOf aborts the fetch.
          String[] pointsText = StringUtils.split(matchReportElement.text(), ":");
          if (pointsText.length == 2) {
            String homeTeamResult = pointsText[0].replaceAll("\\D", "").trim();
            String guestTeamResult = pointsText[1].replaceAll("\\D", "").trim();

            match.setResultHomeTeamPoints(Integer.valueOf(homeTeamResult));
            match.setResultGuestTeamPoints(Integer.valueOf(guestTeamResult));
            // The report URL stays relative here; EntityMapper.toMatchEntity prefixes it.
            match.setResultInfosUrl(matchReportUrl);
          }
        }

        matches.add(match);
        previousMatchDate = matchDate;
      }
    } catch (HttpStatusException e) {
      Exception e2 = new MyTtHttp404Exception("Error searching matches with myTt-Team-ID '" + teamNr + "' and round '" + round + "' (url'" + escapedUrl + "') - Round seem to not exists: " + e.getMessage(), e);
      Log.e(TAG, e2.getMessage(), e2);
      throw e2;
    } catch (IOException e) {
      Exception e2 = new NoInternetException("Error searching matches with myTt-Team-ID '" + teamNr + "' and round '" + round + "' (url'" + escapedUrl + "'): " + e.getMessage(), e);
      Log.e(TAG, e2.getMessage(), e2);
      throw e2;
    } catch (Exception e) {
      Exception e2 = new MyTtException("Error searching matches with myTt-Team-ID '" + teamNr + "' (url'" + escapedUrl + "'): " + e.getMessage(), e);
      Log.e(TAG, e2.getMessage(), e2);
      FirebaseCrashlytics.getInstance().recordException(e);
      throw e2;
    }
    return matches;
  }
}
