/*
 * Turns scraped club, team and match DTOs into database entities and pulls season, league name and
 * team number out of relative team URLs. The scrapers call the extract methods while parsing
 * pages; each records a failed match in Crashlytics before throwing, and @SneakyThrows lets them
 * throw a checked Exception without declaring it. The to*Entity methods prefix the stored relative
 * URLs with AppConstants.MYTT_URL so entities hold absolute addresses.
 */
package de.evvevan.mapping;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.evvevan.config.AppConstants;
import de.evvevan.db.entities.ClubEntity;
import de.evvevan.db.entities.MatchEntity;
import de.evvevan.db.entities.TeamEntity;
import de.evvevan.rest.my_tt.dtos.MyTtClubDto;
import de.evvevan.rest.my_tt.dtos.MyTtMatchDto;
import de.evvevan.rest.my_tt.dtos.MyTtTeamDto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class EntityMapper {

  @SneakyThrows
  public static String extractLeagueName(String teamUrl) {
    // Captures the path segment between /ligen/ and /gruppe/, so a path like …/S/ligen/L/gruppe/…
    // gives L; find() only needs the pattern somewhere in the input.
    Pattern teamUrlRegex = Pattern.compile(".*\\/ligen\\/(\\S[^\\/]*)\\/gruppe\\/.*", Pattern.MULTILINE);
    Matcher teamUrlMatcher = teamUrlRegex.matcher(teamUrl);
    if (!teamUrlMatcher.find()) {
      Exception e = new Exception("league-name could not be extracted from teamUrl {" + teamUrl + "}");
      FirebaseCrashlytics.getInstance().recordException(e);
      throw e;
    }
    return teamUrlMatcher.group(1);
  }

  @SneakyThrows
  public static String extractSeason(String teamUrl) {
    // The greedy leading .* pushes the match to the last slash before /ligen/, so group 1 is
    // exactly the segment in front of it, e.g. …/S/ligen/… gives S.
    Pattern seasonUrlRegex = Pattern.compile(".*\\/(.*)\\/ligen\\/.*", Pattern.MULTILINE);
    Matcher seasonUrlMatcher = seasonUrlRegex.matcher(teamUrl);
    if (!seasonUrlMatcher.find()) {
      Exception e = new Exception("season could not be extracted from teamUrl {" + teamUrl + "}");
      FirebaseCrashlytics.getInstance().recordException(e);
      throw e;
    }
    return seasonUrlMatcher.group(1);
  }

  @SneakyThrows
  public static Long extractTeamNumber(String teamUrl) {
    // Group 1 must be the whole segment between /mannschaft/ and the next slash and contain only
    // digits, so /mannschaft/12/ gives 12; an empty segment still passes the regex and makes
    // Long.valueOf throw NumberFormatException.
    Pattern teamNrRegex = Pattern.compile(".*\\/mannschaft\\/(\\d*)\\/.*", Pattern.MULTILINE);
    Matcher teamNrMatcher = teamNrRegex.matcher(teamUrl);
    if (!teamNrMatcher.find()) {
      Exception e = new Exception("team-Nr could not be extracted from teamUrl {" + teamUrl + "}");
      FirebaseCrashlytics.getInstance().recordException(e);
      throw e;
    }
    return Long.valueOf(teamNrMatcher.group(1));
  }

  public static ClubEntity toClubEntity(MyTtClubDto myTtClubDto) {
    ClubEntity clubEntity = new ClubEntity();
    clubEntity.setMyTTid(myTtClubDto.getClubNr());
    clubEntity.setMyTTurl(AppConstants.MYTT_URL + myTtClubDto.getUrl());
    clubEntity.setName(myTtClubDto.getName());
    clubEntity.setAssociationName(myTtClubDto.getFedNickname());
    return clubEntity;
  }

  public static MatchEntity toMatchEntity(MyTtMatchDto myTtMatchDto) {
    MatchEntity matchEntity = new MatchEntity();
    matchEntity.setHomeTeamMyTtId(myTtMatchDto.getHomeTeam().getTeamNr());
    matchEntity.setHomeTeamMyTtUrl(AppConstants.MYTT_URL + myTtMatchDto.getHomeTeam().getUrl());
    matchEntity.setHomeTeamName(myTtMatchDto.getHomeTeam().getName());
    matchEntity.setGuestTeamMyTtId(myTtMatchDto.getGuestTeam().getTeamNr());
    matchEntity.setGuestTeamMyTtUrl(AppConstants.MYTT_URL + myTtMatchDto.getGuestTeam().getUrl());
    matchEntity.setGuestTeamName(myTtMatchDto.getGuestTeam().getName());
    matchEntity.setDate(myTtMatchDto.getDate());
    matchEntity.setSeason(myTtMatchDto.getSeason());
    // The round is stored by its dbValue, which Round.fromDbValue turns back into the enum.
    matchEntity.setRound(myTtMatchDto.getRound().getDbValue());
    matchEntity.setLocation(myTtMatchDto.getLocation());
    matchEntity.setLocationInfosUrl(myTtMatchDto.getLocationInfosUrl());
    matchEntity.setResultHomeTeamPoints(myTtMatchDto.getResultHomeTeamPoints());
    matchEntity.setResultGuestTeamPoints(myTtMatchDto.getResultGuestTeamPoints());
    // A null result URL stays null rather than being prefixed; MatchScraper only sets it when a
    // score was parsed.
    matchEntity.setResultInfosUrl(myTtMatchDto.getResultInfosUrl() == null ? null
      : AppConstants.MYTT_URL + myTtMatchDto.getResultInfosUrl());
    return matchEntity;
  }

  public static TeamEntity toTeamEntity(MyTtTeamDto myTtTeamDto) {
    TeamEntity teamEntity = new TeamEntity();
    teamEntity.setMyTTid(myTtTeamDto.getTeamNr());
    teamEntity.setMyTTurl(AppConstants.MYTT_URL + myTtTeamDto.getUrl());
    teamEntity.setName(myTtTeamDto.getName());
    teamEntity.setLeague(myTtTeamDto.getLeague());
    teamEntity.setSeason(myTtTeamDto.getSeason());
    return teamEntity;
  }
}
