/*
 * Holds one followed-team row with two lazily resolved links, one to the team and one to its club.
 * teamId and clubId are the stored values. getTeam and getClub load the related row through the
 * attached session when their cached key differs, and setTeam and setClub store the object, its id
 * and the cached key together. It does not override equals, so two copies of one row are equal
 * only when they are the same object.
 */
package de.evvevan.db.entities;

import org.greenrobot.greendao.DaoException;

/**
 * One row of the "team_settings" table: a followed team and its club. Team and club are to-one
 * relations through teamId and clubId and are loaded lazily through the DAO session.
 */
public class TeamSettingsEntity {

    /**
     * The constructor takes these in the order teamId, clubId, id, with the key last, unlike
     * ClubEntity and TeamEntity.
     */
    private Long teamId;
    private Long clubId;
    private Long id;

    private TeamEntity team;
    private transient Long team__resolvedKey;

    private ClubEntity club;
    private transient Long club__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Argument order matches the cursor column order 0..2 that TeamSettingsEntityDao.readEntity
     * passes in.
     */
    public TeamSettingsEntity(Long teamId, Long clubId, Long id) {
        this.teamId = teamId;
        this.clubId = clubId;
        this.id = id;
    }

    public TeamSettingsEntity() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** To-one relationship, resolved on first access. */
    public ClubEntity getClub() {
        Long __key = this.clubId;
        // A null clubId never counts as resolved, so each call goes back to the session.
        if(club__resolvedKey == null || !club__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if(daoSession == null) {
                // Settings made with new that were never inserted or loaded have no session, so
                // this throws unless setClub first cached a stored club.
                throw new DaoException("Entity is detached from DAO context");
            }
            ClubEntityDao targetDao = daoSession.getClubEntityDao();
            ClubEntity clubNew = targetDao.load(__key);
            synchronized(this) {
                club = clubNew;
                club__resolvedKey = __key;
            }
        }
        return club;
    }

    public Long getClubId() {
        return clubId;
    }

    public Long getId() {
        return id;
    }

    /** To-one relationship, resolved on first access. */
    public TeamEntity getTeam() {
        Long __key = this.teamId;
        // Loads only when nothing is cached or teamId has changed; for example teamId 3 with a
        // cached key of 3 returns the cached team without a query.
        if(team__resolvedKey == null || !team__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if(daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TeamEntityDao targetDao = daoSession.getTeamEntityDao();
            // Whatever the load returns is cached against the key, so the next call with the same
            // teamId makes no query.
            TeamEntity teamNew = targetDao.load(__key);
            synchronized(this) {
                team = teamNew;
                team__resolvedKey = __key;
            }
        }
        return team;
    }

    public Long getTeamId() {
        return teamId;
    }

    /** The club must already be stored, because its id becomes clubId. */
    public void setClub(ClubEntity club) {
        synchronized(this) {
            this.club = club;
            // A club not yet inserted has a null id, so clubId becomes null, and the next getClub
            // goes to the session instead of returning this object.
            clubId = club == null ? null : club.getId();
            club__resolvedKey = clubId;
        }
    }

    public void setClubId(Long clubId) {
        this.clubId = clubId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** The team must already be stored, because its id becomes teamId. */
    public void setTeam(TeamEntity team) {
        synchronized(this) {
            this.team = team;
            // An unsaved team gives teamId null, so the team has to be inserted first for the
            // stored row to point at it.
            teamId = team == null ? null : team.getId();
            team__resolvedKey = teamId;
        }
    }

    public void setTeamId(Long teamId) {
        // Leaves the cached team in place; getTeam sees the changed key and reloads.
        this.teamId = teamId;
    }
}
