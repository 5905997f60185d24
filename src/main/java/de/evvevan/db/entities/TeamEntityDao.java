/*
 * Translates between TeamEntity objects and rows of the teams table for greenDAO. As with clubs,
 * createTable, the Property ordinals, the 1-based bind positions and the 0-based cursor offsets
 * describe one seven-column layout and must change together. Unlike the club mapping, it keeps the
 * session it was built with and attaches that session to each team it loads or inserts. The team's
 * lazy club lookup needs that session.
 */
package de.evvevan.db.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps TeamEntity to the "teams" table, keyed by the Long id column. The club_id column holds the
 * key of the team's row in "clubs".
 */
public class TeamEntityDao extends AbstractDao<TeamEntity, Long> {

    public static final String TABLENAME = "teams";

    /**
     * Properties of entity TeamEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Here myTTid is a Long stored as INTEGER, while ClubEntity keeps its myTTid as a String.
         */
        public final static Property MyTTid = new Property(1, Long.class, "myTTid", false, "my_tt_id");
        public final static Property MyTTurl = new Property(2, String.class, "myTTurl", false, "my_tt_url");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property League = new Property(4, String.class, "league", false, "league");
        public final static Property Season = new Property(5, String.class, "season", false, "season");
        /**
         * No constraint ties club_id to the clubs table; TeamEntity.getClub uses the value as a
         * key to load the club row.
         */
        public final static Property ClubId = new Property(6, Long.class, "clubId", false, "club_id");
    }

    /**
     * Null when the single-argument constructor was used; attachEntity then gives teams no
     * session, and their getClub throws.
     */
    private DaoSession daoSession;

    public TeamEntityDao(DaoConfig config) {
        super(config);
    }

    public TeamEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // club_id comes last, at cursor offset 6 and bind position 7.
        db.execSQL("CREATE TABLE " + constraint + "\"teams\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"my_tt_id\" INTEGER," + // 1: myTTid
                "\"my_tt_url\" TEXT," + // 2: myTTurl
                "\"name\" TEXT," + // 3: name
                "\"league\" TEXT," + // 4: league
                "\"season\" TEXT," + // 5: season
                "\"club_id\" INTEGER);"); // 6: clubId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes all team rows along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"teams\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamEntity entity) {
        // Cleared first because greenDAO can reuse the statement; null fields stay unbound and are
        // stored as NULL.
        stmt.clearBindings();

        // A null id lets AUTOINCREMENT assign the id on insert.
        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id);
        }

        Long myTTid = entity.getMyTTid();
        if(myTTid != null) {
            stmt.bindLong(2, myTTid);
        }

        String myTTurl = entity.getMyTTurl();
        if(myTTurl != null) {
            stmt.bindString(3, myTTurl);
        }

        String name = entity.getName();
        if(name != null) {
            stmt.bindString(4, name);
        }

        String league = entity.getLeague();
        if(league != null) {
            stmt.bindString(5, league);
        }

        String season = entity.getSeason();
        if(season != null) {
            stmt.bindString(6, season);
        }

        // clubId is written as it stands, so a team and its club can be saved in either order.
        Long clubId = entity.getClubId();
        if(clubId != null) {
            stmt.bindLong(7, clubId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload; both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id);
        }

        Long myTTid = entity.getMyTTid();
        if(myTTid != null) {
            stmt.bindLong(2, myTTid);
        }

        String myTTurl = entity.getMyTTurl();
        if(myTTurl != null) {
            stmt.bindString(3, myTTurl);
        }

        String name = entity.getName();
        if(name != null) {
            stmt.bindString(4, name);
        }

        String league = entity.getLeague();
        if(league != null) {
            stmt.bindString(5, league);
        }

        String season = entity.getSeason();
        if(season != null) {
            stmt.bindString(6, season);
        }

        Long clubId = entity.getClubId();
        if(clubId != null) {
            stmt.bindLong(7, clubId);
        }
    }

    @Override
    protected final void attachEntity(TeamEntity entity) {
        // super registers the team with the identity scope; the session is then set so that
        // getClub on a loaded or inserted team can reach the club DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column 0, so greenDAO can find an already loaded team in the identity scope
        // before building a new one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TeamEntity readEntity(Cursor cursor, int offset) {
        // offset is non-zero when the team columns follow another table's in a joined cursor.
        // clubId at offset + 6 is read, but the club row itself is not loaded here.
        TeamEntity entity = new TeamEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // myTTid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // myTTurl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // league
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // season
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // clubId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TeamEntity entity, int offset) {
        // Used when refreshing an existing team. clubId is overwritten, but any cached club stays
        // until getClub notices the key mismatch.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMyTTid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMyTTurl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLeague(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSeason(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClubId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(TeamEntity entity, long rowId) {
        // The new row id becomes the team's id, which also changes its hashCode from 0, the hash
        // of a null id, to the hash of that id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TeamEntity entity) {
        // Tolerates a null entity, unlike hasKey, which dereferences it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeamEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO write changes to existing team rows with update.
        return true;
    }

}
