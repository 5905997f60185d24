/*
 * Holds one row of the matches table as a mutable bean: a nullable id, a date, season and round,
 * the venue, the two scores, and an id, link and name for each of the home and guest teams. The
 * column name constants repeat the names MatchEntityDao uses when it creates the table. The
 * constructor's argument order follows the column order in which MatchEntityDao.readEntity reads a
 * cursor. equals and hashCode both ignore the id, so two instances match by content rather than by
 * database key.
 */
package de.evvevan.db.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class MatchEntity implements Serializable {
    /**
     * Fixed stream version, so serialized instances keep deserializing while the field layout
     * stays compatible. Java serialization reads it even though it is not private.
     */
    static final long serialVersionUID = 1L;

    /**
     * Same name as MatchEntityDao.TABLENAME, and the COL_ constants below equal the column names
     * in MatchEntityDao.createTable. Renaming one side without the other makes queries built from
     * these constants target columns that do not exist.
     */
    public static final String TABLE = "matches";
    public static final String COL_ID = "id";
    public static final String COL_DATE = "date";
    public static final String COL_SEASON = "season";
    public static final String COL_ROUND = "round";
    public static final String COL_LOCATION = "location";
    public static final String COL_LOCATION_INFOS_URL = "location_infos_url";
    public static final String COL_RESULT_HOME_TEAM_POINTS = "result_home_team_points";
    public static final String COL_RESULT_GUEST_TEAM_POINTS = "result_guest_team_points";
    public static final String COL_RESULT_INFOS_URL = "result_infos_url";
    public static final String COL_HOME_TEAM_MY_TT_ID = "home_team_my_tt_id";
    public static final String COL_HOME_TEAM_MY_TT_URL = "home_team_my_tt_url";
    public static final String COL_HOME_TEAM_NAME = "home_team_name";
    public static final String COL_GUEST_TEAM_MY_TT_ID = "guest_team_my_tt_id";
    public static final String COL_GUEST_TEAM_MY_TT_URL = "guest_team_my_tt_url";
    public static final String COL_GUEST_TEAM_NAME = "guest_team_name";

    /**
     * Null until the row is inserted; MatchEntityDao.updateKeyAfterInsert then writes the
     * generated row id here, and MatchEntityDao.hasKey treats null as not yet stored.
     */
    private Long id;

    /**
     * Persisted as epoch milliseconds by MatchEntityDao and rebuilt as a new Date on read. It is
     * held by reference, so changing that Date object elsewhere also changes this entity's equals
     * and hashCode results.
     */
    private Date date;
    private String season;
    private String round;
    private String location;
    private String locationInfosUrl;
    /**
     * Boxed so a missing score stays null instead of becoming 0, matching the nullable INTEGER
     * column.
     */
    private Integer resultHomeTeamPoints;
    private Integer resultGuestTeamPoints;
    private String resultInfosUrl;
    /**
     * Together with season, round and guestTeamMyTtId this forms the unique index created by
     * MatchEntityDao, so at most one stored match has a given combination of these four non-null
     * values.
     */
    private Long homeTeamMyTtId;
    private String homeTeamMyTtUrl;
    private String homeTeamName;
    private Long guestTeamMyTtId;
    private String guestTeamMyTtUrl;
    private String guestTeamName;

    /**
     * Argument order mirrors columns 0 to 14, which MatchEntityDao.readEntity passes by position.
     * Reordering parameters here silently swaps fields of the same type, such as the many String
     * columns.
     */
    public MatchEntity(Long id, Date date, String season, String round, String location,
            String locationInfosUrl, Integer resultHomeTeamPoints, Integer resultGuestTeamPoints,
            String resultInfosUrl, Long homeTeamMyTtId, String homeTeamMyTtUrl, String homeTeamName,
            Long guestTeamMyTtId, String guestTeamMyTtUrl, String guestTeamName) {
        this.id = id;
        this.date = date;
        this.season = season;
        this.round = round;
        this.location = location;
        this.locationInfosUrl = locationInfosUrl;
        this.resultHomeTeamPoints = resultHomeTeamPoints;
        this.resultGuestTeamPoints = resultGuestTeamPoints;
        this.resultInfosUrl = resultInfosUrl;
        this.homeTeamMyTtId = homeTeamMyTtId;
        this.homeTeamMyTtUrl = homeTeamMyTtUrl;
        this.homeTeamName = homeTeamName;
        this.guestTeamMyTtId = guestTeamMyTtId;
        this.guestTeamMyTtUrl = guestTeamMyTtUrl;
        this.guestTeamName = guestTeamName;
    }

    /**
     * Leaves every field null for callers that fill the instance through setters.
     */
    public MatchEntity() {
    }

    /**
     * Compares the fourteen data fields but not id, so an unsaved entity equals a stored row with
     * the same content. For example, objects with ids 1 and null and otherwise identical values
     * are equal. The exact class check means a subclass instance is never equal to a MatchEntity.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || MatchEntity.class != o.getClass()) {
            return false;
        }
        final MatchEntity other = (MatchEntity) o;
        return Objects.equals(date, other.date)
                && Objects.equals(season, other.season)
                && Objects.equals(round, other.round)
                && Objects.equals(location, other.location)
                && Objects.equals(locationInfosUrl, other.locationInfosUrl)
                && Objects.equals(resultHomeTeamPoints, other.resultHomeTeamPoints)
                && Objects.equals(resultGuestTeamPoints, other.resultGuestTeamPoints)
                && Objects.equals(resultInfosUrl, other.resultInfosUrl)
                && Objects.equals(homeTeamMyTtId, other.homeTeamMyTtId)
                && Objects.equals(homeTeamMyTtUrl, other.homeTeamMyTtUrl)
                && Objects.equals(homeTeamName, other.homeTeamName)
                && Objects.equals(guestTeamMyTtId, other.guestTeamMyTtId)
                && Objects.equals(guestTeamMyTtUrl, other.guestTeamMyTtUrl)
                && Objects.equals(guestTeamName, other.guestTeamName);
    }

    public Date getDate() {
        return date;
    }

    public Long getGuestTeamMyTtId() {
        return guestTeamMyTtId;
    }

    public String getGuestTeamMyTtUrl() {
        return guestTeamMyTtUrl;
    }

    public String getGuestTeamName() {
        return guestTeamName;
    }

    public Long getHomeTeamMyTtId() {
        return homeTeamMyTtId;
    }

    public String getHomeTeamMyTtUrl() {
        return homeTeamMyTtUrl;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public Long getId() {
        return id;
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

    public String getRound() {
        return round;
    }

    public String getSeason() {
        return season;
    }

    /**
     * Hashes the same fourteen fields as equals and likewise leaves out id, which keeps the equals
     * and hashCode contract. Changing any of these fields while the entity sits in a HashSet or
     * serves as a HashMap key leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(date, season, round, location, locationInfosUrl, resultHomeTeamPoints, resultGuestTeamPoints,
                resultInfosUrl, homeTeamMyTtId, homeTeamMyTtUrl, homeTeamName, guestTeamMyTtId, guestTeamMyTtUrl,
                guestTeamName);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setGuestTeamMyTtId(Long guestTeamMyTtId) {
        this.guestTeamMyTtId = guestTeamMyTtId;
    }

    public void setGuestTeamMyTtUrl(String guestTeamMyTtUrl) {
        this.guestTeamMyTtUrl = guestTeamMyTtUrl;
    }

    public void setGuestTeamName(String guestTeamName) {
        this.guestTeamName = guestTeamName;
    }

    public void setHomeTeamMyTtId(Long homeTeamMyTtId) {
        this.homeTeamMyTtId = homeTeamMyTtId;
    }

    public void setHomeTeamMyTtUrl(String homeTeamMyTtUrl) {
        this.homeTeamMyTtUrl = homeTeamMyTtUrl;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    /**
     * Called by MatchEntityDao.updateKeyAfterInsert with the new row id; it has no effect on
     * equals or hashCode.
     */
    public void setId(Long id) {
        this.id = id;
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

    public void setRound(String round) {
        this.round = round;
    }

    public void setSeason(String season) {
        this.season = season;
    }
}
