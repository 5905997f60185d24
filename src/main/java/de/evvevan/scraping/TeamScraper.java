/*
 * Lists a club's teams by loading its teams page, the club URL with /info replaced by
 * /mannschaften, and turning each table row's first link into a MyTtTeamDto. Team number, league
 * and season are all parsed from that link's href through EntityMapper. An unknown host becomes
 * NoInternetException; any other failure, including other I/O errors, becomes MyTtException.
 */
package de.evvevan.scraping;

import android.util.Log;

import de.evvevan.config.AppConstants;
import de.evvevan.exceptions.NoInternetException;
import de.evvevan.mapping.EntityMapper;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;
import de.evvevan.rest.my_tt.exceptions.MyTtException;

import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TeamScraper {

  private static TeamScraper instance;

  private static final String TAG = TeamScraper.class.getName();

  public static TeamScraper getInstance() {
    if (instance == null) {
      instance = new TeamScraper();
    }

    return instance;
  }

  @SneakyThrows
  public List<MyTtTeamDto> fetchTeams(MyTtClubDto club) {
    List<MyTtTeamDto> teams = new ArrayList<>();
    String unescapedString = AppConstants.MYTT_URL + club.getUrl().replace(
      "/info", "/mannschaften").replace(" ", "%20");
    URI uri = URI.create(unescapedString);
    String escapedUrl = uri.toASCIIString();

    try {
      Document doc = Jsoup.connect(escapedUrl)
        .userAgent(AppConstants.USER_AGENT)
        .get();

      // A page without matching rows yields an empty list rather than an error.
      List<Element> teamRows = doc.body().select("#content-container div.panel.panel-primary > div.panel-body > table > tbody > tr");
      for (Element row : teamRows) {
        // Each row must have a link in its first cell; otherwise get(0) throws and the whole call
        // fails.
        Element teamLink = row.select("td:nth-child(1) > a").get(0);
        String teamName = teamLink.text();
        String teamUrl = teamLink.attr("href");
        // An href without the /mannschaft/, /ligen/ or /gruppe/ segments makes these throw, after
        // EntityMapper has recorded it in Crashlytics.
        Long teamNumber = EntityMapper.extractTeamNumber(teamUrl);
        String teamLeague = EntityMapper.extractLeagueName(teamUrl);
        String teamSeason = EntityMapper.extractSeason(teamUrl);

        MyTtTeamDto team = new MyTtTeamDto();
        team.setTeamNr(teamNumber);
        team.setName(teamName);
        team.setLeague(teamLeague);
        team.setSeason(teamSeason);
        team.setUrl(teamUrl);

        teams.add(team);
      }
    } catch (UnknownHostException e) {
      Exception e2 = new NoInternetException("Error searching teams with myTt-Club-ID '" + club.getClubNr() + "' (url'" + escapedUrl + "'): " + e.getMessage(), e);
      Log.e(TAG, e2.getMessage(), e2);
      throw e2;
    } catch (Exception e) {
      Exception e2 = new MyTtException("Error searching teams with myTt-Club-ID '" + club.getClubNr() + "' (url'" + escapedUrl + "'): " + e.getMessage(), e);
      Log.e(TAG, e2.getMessage(), e2);
      throw e2;
    }

    return teams;
  }
}
