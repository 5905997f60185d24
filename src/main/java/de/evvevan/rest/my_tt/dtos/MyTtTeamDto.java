/*
 * Holds one team as scraped: its number, page URL, name, league and season. MyTtMatchDto uses it
 * for both the home and the guest side.
 */
package de.evvevan.rest.my_tt.dtos;

import java.io.Serializable;

public class MyTtTeamDto implements Serializable {
    /**
     * A boxed Long, so an unknown team number stays null rather than 0.
     */
    private Long teamNr;
    private String url;
    private String name;
    private String league;
    /**
     * Stored on each team as well as on the match; nothing here checks that the two agree.
     */
    private String season;

    public String getLeague() {
        return league;
    }

    public String getName() {
        return name;
    }

    public String getSeason() {
        return season;
    }

    public Long getTeamNr() {
        return teamNr;
    }

    public String getUrl() {
        return url;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setTeamNr(Long teamNr) {
        this.teamNr = teamNr;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints all five fields; MyTtMatchDto.toString embeds this text for both teams.
        return "MyTtTeamDto{" +
                "teamNr=" + teamNr +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", league='" + league + '\'' +
                ", season='" + season + '\'' +
                '}';
    }
}
