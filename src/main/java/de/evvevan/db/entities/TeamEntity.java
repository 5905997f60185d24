/*
 * Holds one team row plus a lazily resolved link to its club. clubId is the stored value. The club
 * field is a cache that getClub reloads through the attached session whenever club__resolvedKey no
 * longer matches clubId, and setClub updates all three together. Equality and hash code follow
 * only the database id.
 */
package de.evvevan.db.entities;

import org.greenrobot.greendao.DaoException;

import java.io.Serializable;
import java.util.Objects;

/**
 * One row of the "teams" table; myTTid is the team number myTT uses. The club is a to-one
 * relation through clubId and is loaded lazily through the DAO session.
 */
public class TeamEntity implements Serializable {
    static final long serialVersionUID = 1L;

    private Long id;
    private Long myTTid;
    private String myTTurl;
    private String name;
    private String league;
    private String season;
    private Long clubId;

    /**
     * Not transient, so a serialized team keeps a club that was already resolved and needs no
     * session to read it.
     */
    private ClubEntity club;
    /**
     * The clubId value the cached club was loaded for. Unlike in TeamSettingsEntity it is not
     * transient, so a deserialized team still treats its cached club as resolved.
     */
    private Long club__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Argument order matches the cursor column order 0..6 that TeamEntityDao.readEntity passes in.
     */
    public TeamEntity(Long id, Long myTTid, String myTTurl, String name, String league, String season,
            Long clubId) {
        this.id = id;
        this.myTTid = myTTid;
        this.myTTurl = myTTurl;
        this.name = name;
        this.league = league;
        this.season = season;
        this.clubId = clubId;
    }

    public TeamEntity() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * Equal when both are the same stored row. The team lists are reloaded from the database, so
     * a team kept from an earlier load (e.g. the selected filter team) must still equal its fresh
     * copy. Unsaved teams are only equal to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        // An exact class comparison instead of instanceof keeps equals symmetric if a subclass
        // ever appears.
        if(o == null || TeamEntity.class != o.getClass()) {
            return false;
        }
        return id != null && id.equals(((TeamEntity) o).id);
    }

    /** To-one relationship, resolved on first access. */
    public ClubEntity getClub() {
        Long __key = this.clubId;
        // Loads when nothing is cached or clubId has changed; for example clubId 7 after a club
        // was resolved for 4 loads row 7. A null clubId never counts as resolved, so it goes to
        // the session on every call.
        if(club__resolvedKey == null || !club__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // A team made with new that was never inserted or loaded has no session, so this
            // throws unless setClub first cached a stored club.
            if(daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ClubEntityDao targetDao = daoSession.getClubEntityDao();
            ClubEntity clubNew = targetDao.load(__key);
            // club and its key are set together under the same lock as setClub, so a concurrent
            // setClub cannot leave one club paired with another club's key.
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

    public String getLeague() {
        return league;
    }

    public Long getMyTTid() {
        return myTTid;
    }

    public String getMyTTurl() {
        return myTTurl;
    }

    public String getName() {
        return name;
    }

    public String getSeason() {
        return season;
    }

    /** Hashes the id only, like equals; the id changes once when an unsaved team is inserted. */
    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /** The club must already be stored, because its id becomes clubId. */
    public void setClub(ClubEntity club) {
        synchronized(this) {
            this.club = club;
            // A club without an id gives clubId null, and the next getClub then goes to the
            // session instead of returning this object.
            clubId = club == null ? null : club.getId();
            club__resolvedKey = clubId;
        }
    }

    public void setClubId(Long clubId) {
        // Leaves the cached club and club__resolvedKey as they were; the mismatch makes the next
        // getClub reload.
        this.clubId = clubId;
    }

    public void setId(Long id) {
        // Changing the id changes equals and hashCode, so a team already held in a HashSet or used
        // as a HashMap key is no longer found there.
        this.id = id;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public void setMyTTid(Long myTTid) {
        this.myTTid = myTTid;
    }

    public void setMyTTurl(String myTTurl) {
        this.myTTurl = myTTurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeason(String season) {
        this.season = season;
    }
}
