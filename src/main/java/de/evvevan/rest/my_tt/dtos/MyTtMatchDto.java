/*
 * Carries one scraped match: its date, season and Round, both teams, location details, and the two
 * result values with their info URLs. The sync adapter gets lists of these from
 * MatchScraper.fetchMatches for each team and round. It turns each one into a MatchEntity through
 * EntityMapper before comparing and saving it.
 */
package de.evvevan.rest.my_tt.dtos;

import de.evvevan.mapping.Round;

import java.io.Serializable;
import java.util.Date;

public class MyTtMatchDto implements Serializable {
    private Date date;
    private String season;
    /**
     * One value of the Round enum; the sync fetches every team once per Round value and stores the
     * matches under it.
     */
    private Round round;

    /**
     * Both sides are full MyTtTeamDto objects, so toString nests their whole text.
     */
    private MyTtTeamDto homeTeam;
    private MyTtTeamDto guestTeam;

    private String location;
    private String locationInfosUrl;

    /**
     * Integer rather than int, so an unplayed match can hold null; the sync's result check on the
     * mapped match treats null and 0 alike as no score.
     */
    private Integer resultHomeTeamPoints;
    private Integer resultGuestTeamPoints;
    private String resultInfosUrl;

    public Date getDate() {
        return date;
    }

    public MyTtTeamDto getGuestTeam() {
        return guestTeam;
    }

    public MyTtTeamDto getHomeTeam() {
        return homeTeam;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationInfosUrl() {
        return locationInfosUrl;
    }

    public Integer getResultGuestTeamPoints() {
        return resultGuestTeamPoints;
    }

    public Integer getResultHomeTeamPoints() {
        return resultHomeTeamPoints;
    }

    public String getResultInfosUrl() {
        return resultInfosUrl;
    }

    public Round getRound() {
        return round;
    }

    public String getSeason() {
        return season;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setGuestTeam(MyTtTeamDto guestTeam) {
        this.guestTeam = guestTeam;
    }

    public void setHomeTeam(MyTtTeamDto homeTeam) {
        this.homeTeam = homeTeam;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationInfosUrl(String locationInfosUrl) {
        this.locationInfosUrl = locationInfosUrl;
    }

    public void setResultGuestTeamPoints(Integer resultGuestTeamPoints) {
        this.resultGuestTeamPoints = resultGuestTeamPoints;
    }

    public void setResultHomeTeamPoints(Integer resultHomeTeamPoints) {
        this.resultHomeTeamPoints = resultHomeTeamPoints;
    }

    public void setResultInfosUrl(String resultInfosUrl) {
        this.resultInfosUrl = resultInfosUrl;
    }

    @Override
    public String toString() {
        // round is wrapped in quotes as if it were a string and prints its enum text; a null team
        // or Round prints as null.
        return "MyTtMatchDto{" +
                "date=" + date +
                ", season='" + season + '\'' +
                ", round='" + round + '\'' +
                ", homeTeam=" + homeTeam +
                ", guestTeam=" + guestTeam +
                ", location='" + location + '\'' +
                ", locationInfosUrl='" + locationInfosUrl + '\'' +
                ", resultHomeTeamPoints=" + resultHomeTeamPoints +
                ", resultGuestTeamPoints=" + resultGuestTeamPoints +
                ", resultInfosUrl='" + resultInfosUrl + '\'' +
                '}';
    }

    public void setRound(Round round) {
        this.round = round;
    }

    public void setSeason(String season) {
        this.season = season;
    }
}
