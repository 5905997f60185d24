/*
 * Maps MatchEntity objects to the matches table of a SQLite database through greenDAO's
 * AbstractDao. createTable defines fifteen columns and a unique index, and the Properties
 * constants give each column's ordinal. That ordinal drives both the 1-based statement indices in
 * bindValues (ordinal plus one) and the cursor positions read by readEntity (offset plus ordinal).
 * After an insert, greenDAO passes the new row id to updateKeyAfterInsert, which writes it back to
 * the entity. Two lazily built, cached queries look up matches by the home or the guest team id.
 */
package de.evvevan.db.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class MatchEntityDao extends AbstractDao<MatchEntity, Long> {

    /**
     * Must equal MatchEntity.TABLE and the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "matches";

    /**
     * Properties of entity MatchEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Each ordinal must match the column's position in CREATE
         * TABLE, its bind index minus one and its cursor offset, so inserting a column means
         * renumbering every later entry and both bindValues overloads and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * Typed as java.util.Date here, while the column stores INTEGER milliseconds; bindValues
         * and readEntity convert between the two.
         */
        public final static Property Date = new Property(1, Date.class, "date", false, "date");
        public final static Property Season = new Property(2, String.class, "season", false, "season");
        public final static Property Round = new Property(3, String.class, "round", false, "round");
        public final static Property Location = new Property(4, String.class, "location", false, "location");
        public final static Property LocationInfosUrl = new Property(5, String.class, "locationInfosUrl", false, "location_infos_url");
        public final static Property ResultHomeTeamPoints = new Property(6, Integer.class, "resultHomeTeamPoints", false, "result_home_team_points");
        public final static Property ResultGuestTeamPoints = new Property(7, Integer.class, "resultGuestTeamPoints", false, "result_guest_team_points");
        public final static Property ResultInfosUrl = new Property(8, String.class, "resultInfosUrl", false, "result_infos_url");
        public final static Property HomeTeamMyTtId = new Property(9, Long.class, "homeTeamMyTtId", false, "home_team_my_tt_id");
        public final static Property HomeTeamMyTtUrl = new Property(10, String.class, "homeTeamMyTtUrl", false, "home_team_my_tt_url");
        public final static Property HomeTeamName = new Property(11, String.class, "homeTeamName", false, "home_team_name");
        public final static Property GuestTeamMyTtId = new Property(12, Long.class, "guestTeamMyTtId", false, "guest_team_my_tt_id");
        public final static Property GuestTeamMyTtUrl = new Property(13, String.class, "guestTeamMyTtUrl", false, "guest_team_my_tt_url");
        public final static Property GuestTeamName = new Property(14, String.class, "guestTeamName", false, "guest_team_name");
    }

    /**
     * Built on first use by _queryTeamEntity_GuestMatches and reused afterwards; creation is
     * guarded by this DAO's monitor.
     */
    private Query<MatchEntity> teamEntity_GuestMatchesQuery;
    private Query<MatchEntity> teamEntity_HomeMatchesQuery;

    public MatchEntityDao(DaoConfig config) {
        super(config);
    }

    public MatchEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index. With ifNotExists true, a second
        // call on an existing schema does nothing instead of failing; with false, either statement
        // throws if its object already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows. The unique index that
        // follows, on season, round and both team ids, makes a second insert with the same four
        // values fail. Rows where any of the four is NULL never collide, because SQLite treats
        // NULLs as distinct in unique indexes.
        db.execSQL("CREATE TABLE " + constraint + "\"matches\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"date\" INTEGER," + // 1: date
                "\"season\" TEXT," + // 2: season
                "\"round\" TEXT," + // 3: round
                "\"location\" TEXT," + // 4: location
                "\"location_infos_url\" TEXT," + // 5: locationInfosUrl
                "\"result_home_team_points\" INTEGER," + // 6: resultHomeTeamPoints
                "\"result_guest_team_points\" INTEGER," + // 7: resultGuestTeamPoints
                "\"result_infos_url\" TEXT," + // 8: resultInfosUrl
                "\"home_team_my_tt_id\" INTEGER," + // 9: homeTeamMyTtId
                "\"home_team_my_tt_url\" TEXT," + // 10: homeTeamMyTtUrl
                "\"home_team_name\" TEXT," + // 11: homeTeamName
                "\"guest_team_my_tt_id\" INTEGER," + // 12: guestTeamMyTtId
                "\"guest_team_my_tt_url\" TEXT," + // 13: guestTeamMyTtUrl
                "\"guest_team_name\" TEXT);"); // 14: guestTeamName
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_matches_season_round_home_team_my_tt_id_guest_team_my_tt_id ON \"matches\"" +
                " (\"season\" ASC,\"round\" ASC,\"home_team_my_tt_id\" ASC,\"guest_team_my_tt_id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the table's unique index along with it; with ifExists false, a missing
        // table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"matches\"";
        db.execSQL(sql);
    }

    /**
     * Fills the insert or update statement for greenDAO's Database wrapper; parameter n holds the
     * column whose Property ordinal is n minus 1. clearBindings runs first because null fields are
     * skipped rather than bound. A reused statement would otherwise keep the previous entity's
     * value, whereas a cleared parameter binds as NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MatchEntity entity) {
        stmt.clearBindings();

        // A null id is left unbound, so the autoincrement column assigns a fresh row id on insert.
        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id);
        }

        // Written as getTime() milliseconds; readEntity rebuilds a Date from the same number.
        Date date = entity.getDate();
        if(date != null) {
            stmt.bindLong(2, date.getTime());
        }

        String season = entity.getSeason();
        if(season != null) {
            stmt.bindString(3, season);
        }

        String round = entity.getRound();
        if(round != null) {
            stmt.bindString(4, round);
        }

        String location = entity.getLocation();
        if(location != null) {
            stmt.bindString(5, location);
        }

        String locationInfosUrl = entity.getLocationInfosUrl();
        if(locationInfosUrl != null) {
            stmt.bindString(6, locationInfosUrl);
        }

        // The Integer unboxes to the long that bindLong takes; the null check guards that
        // unboxing.
        Integer resultHomeTeamPoints = entity.getResultHomeTeamPoints();
        if(resultHomeTeamPoints != null) {
            stmt.bindLong(7, resultHomeTeamPoints);
        }

        Integer resultGuestTeamPoints = entity.getResultGuestTeamPoints();
        if(resultGuestTeamPoints != null) {
            stmt.bindLong(8, resultGuestTeamPoints);
        }

        String resultInfosUrl = entity.getResultInfosUrl();
        if(resultInfosUrl != null) {
            stmt.bindString(9, resultInfosUrl);
        }

        Long homeTeamMyTtId = entity.getHomeTeamMyTtId();
        if(homeTeamMyTtId != null) {
            stmt.bindLong(10, homeTeamMyTtId);
        }

        String homeTeamMyTtUrl = entity.getHomeTeamMyTtUrl();
        if(homeTeamMyTtUrl != null) {
            stmt.bindString(11, homeTeamMyTtUrl);
        }

        String homeTeamName = entity.getHomeTeamName();
        if(homeTeamName != null) {
            stmt.bindString(12, homeTeamName);
        }

        Long guestTeamMyTtId = entity.getGuestTeamMyTtId();
        if(guestTeamMyTtId != null) {
            stmt.bindLong(13, guestTeamMyTtId);
        }

        String guestTeamMyTtUrl = entity.getGuestTeamMyTtUrl();
        if(guestTeamMyTtUrl != null) {
            stmt.bindString(14, guestTeamMyTtUrl);
        }

        String guestTeamName = entity.getGuestTeamName();
        if(guestTeamName != null) {
            stmt.bindString(15, guestTeamName);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but on Android's SQLiteStatement. The two
     * overloads must change together, or inserts write different columns depending on which
     * statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MatchEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id);
        }

        Date date = entity.getDate();
        if(date != null) {
            stmt.bindLong(2, date.getTime());
        }

        String season = entity.getSeason();
        if(season != null) {
            stmt.bindString(3, season);
        }

        String round = entity.getRound();
        if(round != null) {
            stmt.bindString(4, round);
        }

        String location = entity.getLocation();
        if(location != null) {
            stmt.bindString(5, location);
        }

        String locationInfosUrl = entity.getLocationInfosUrl();
        if(locationInfosUrl != null) {
            stmt.bindString(6, locationInfosUrl);
        }

        Integer resultHomeTeamPoints = entity.getResultHomeTeamPoints();
        if(resultHomeTeamPoints != null) {
            stmt.bindLong(7, resultHomeTeamPoints);
        }

        Integer resultGuestTeamPoints = entity.getResultGuestTeamPoints();
        if(resultGuestTeamPoints != null) {
            stmt.bindLong(8, resultGuestTeamPoints);
        }

        String resultInfosUrl = entity.getResultInfosUrl();
        if(resultInfosUrl != null) {
            stmt.bindString(9, resultInfosUrl);
        }

        Long homeTeamMyTtId = entity.getHomeTeamMyTtId();
        if(homeTeamMyTtId != null) {
            stmt.bindLong(10, homeTeamMyTtId);
        }

        String homeTeamMyTtUrl = entity.getHomeTeamMyTtUrl();
        if(homeTeamMyTtUrl != null) {
            stmt.bindString(11, homeTeamMyTtUrl);
        }

        String homeTeamName = entity.getHomeTeamName();
        if(homeTeamName != null) {
            stmt.bindString(12, homeTeamName);
        }

        Long guestTeamMyTtId = entity.getGuestTeamMyTtId();
        if(guestTeamMyTtId != null) {
            stmt.bindLong(13, guestTeamMyTtId);
        }

        String guestTeamMyTtUrl = entity.getGuestTeamMyTtUrl();
        if(guestTeamMyTtUrl != null) {
            stmt.bindString(14, guestTeamMyTtUrl);
        }

        String guestTeamName = entity.getGuestTeamName();
        if(guestTeamName != null) {
            stmt.bindString(15, guestTeamName);
        }
    }

    /**
     * The key is the id column, read at offset because the cursor may hold other columns before
     * this entity's. The result is null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }


    /**
     * Builds a new entity from fifteen consecutive columns starting at offset. Each column is
     * tested with isNull first, because getLong, getInt and the Date constructor cannot represent
     * NULL, so a missing value stays null instead of becoming a number.
     */
    @Override
    public MatchEntity readEntity(Cursor cursor, int offset) {
        MatchEntity entity = new MatchEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // date
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // season
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // round
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // location
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // locationInfosUrl
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // resultHomeTeamPoints
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // resultGuestTeamPoints
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // resultInfosUrl
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // homeTeamMyTtId
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // homeTeamMyTtUrl
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // homeTeamName
                cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // guestTeamMyTtId
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // guestTeamMyTtUrl
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // guestTeamName
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing instance, including id, from the same column layout;
     * fields whose columns are NULL become null.
     */
    @Override
    public void readEntity(Cursor cursor, MatchEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setSeason(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRound(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocationInfosUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResultHomeTeamPoints(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setResultGuestTeamPoints(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setResultInfosUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHomeTeamMyTtId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setHomeTeamMyTtUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHomeTeamName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGuestTeamMyTtId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setGuestTeamMyTtUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setGuestTeamName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /**
     * Copies the row id of the inserted row into the entity and returns it as the key; with an
     * INTEGER PRIMARY KEY column, that row id is the id value.
     */
    @Override
    protected final Long updateKeyAfterInsert(MatchEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns a null key for a null entity instead of throwing.
     */
    @Override
    public Long getKey(MatchEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity. Returns true once an id is set, whether by the caller or by
     * updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(MatchEntity entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true makes greenDAO call updateKeyAfterInsert after inserts, so entities receive
     * their generated ids.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query for the matches of a team as guest team. */
    public List<MatchEntity> _queryTeamEntity_GuestMatches(Long guestTeamMyTtId) {
        // Built once under this DAO's lock, so concurrent first calls create only one query.
        // eq(null) only reserves parameter 0, which is replaced before every run.
        synchronized(this) {
            if(teamEntity_GuestMatchesQuery == null) {
                QueryBuilder<MatchEntity> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GuestTeamMyTtId.eq(null));
                teamEntity_GuestMatchesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here cannot
        // alter a query another thread is running. The list holds every match whose
        // guest_team_my_tt_id equals the argument.
        Query<MatchEntity> query = teamEntity_GuestMatchesQuery.forCurrentThread();
        query.setParameter(0, guestTeamMyTtId);
        return query.list();
    }

    /** Internal query for the matches of a team as home team. */
    public List<MatchEntity> _queryTeamEntity_HomeMatches(Long homeTeamMyTtId) {
        // Same lazy, locked construction as the guest query, but on home_team_my_tt_id and with
        // its own cached instance.
        synchronized(this) {
            if(teamEntity_HomeMatchesQuery == null) {
                QueryBuilder<MatchEntity> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.HomeTeamMyTtId.eq(null));
                teamEntity_HomeMatchesQuery = queryBuilder.build();
            }
        }
        // Binds the home team id into parameter 0 of a per-thread copy and loads all matching rows
        // in one list.
        Query<MatchEntity> query = teamEntity_HomeMatchesQuery.forCurrentThread();
        query.setParameter(0, homeTeamMyTtId);
        return query.list();
    }

}
