/*
 * Stores TeamSettingsEntity rows in team_settings, each linking an optional team id and club id
 * under an auto-assigned id, and loads them either alone or joined with their team and club. The
 * Properties ordinals fix the column order 0 teamId, 1 clubId, 2 id, which createTable, both
 * bindValues and the read methods follow. Deep loads build one cached SELECT in getSelectDeep and
 * then split each result row by offsets in loadCurrentDeep, so both must list the tables in the
 * same order.
 */
package de.evvevan.db.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.identityscope.IdentityScope;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

public class TeamSettingsEntityDao extends AbstractDao<TeamSettingsEntity, Long> {

    public static final String TABLENAME = "team_settings";

    /**
     * Properties of entity TeamSettingsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals fix column positions: readEntity reads offset plus ordinal and bindValues binds
         * ordinal plus one.
         */
        public final static Property TeamId = new Property(0, Long.class, "teamId", false, "TEAM_ID");
        public final static Property ClubId = new Property(1, Long.class, "clubId", false, "CLUB_ID");
        public final static Property Id = new Property(2, Long.class, "id", true, "id");
    }

    /**
     * Set only by the two-argument constructor; the deep-loading methods and attachEntity use it.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT text, built on first use and then reused.
     */
    private String selectDeep;

    public TeamSettingsEntityDao(DaoConfig config) {
        super(config);
    }

    public TeamSettingsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The unique index allows one row per team and club pair; since SQLite treats NULLs as
        // distinct there, rows with a null TEAM_ID or CLUB_ID are not limited by it.
        db.execSQL("CREATE TABLE " + constraint + "\"team_settings\" (" + //
                "\"TEAM_ID\" INTEGER," + // 0: teamId
                "\"CLUB_ID\" INTEGER," + // 1: clubId
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 2: id
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_team_settings_TEAM_ID_CLUB_ID ON \"team_settings\"" +
                " (\"TEAM_ID\" ASC,\"CLUB_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"team_settings\"";
        db.execSQL(sql);
    }

    /**
     * Builds once a SELECT of this table's columns as T, then all team columns as T0 and all club
     * columns as T1, ending in a space so a WHERE clause can follow. LEFT JOIN keeps rows whose
     * team or club is missing, with those columns NULL.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getTeamEntityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getClubEntityDao().getAllColumns());
            builder.append(" FROM team_settings T");
            builder.append(" LEFT JOIN teams T0 ON T.\"TEAM_ID\"=T0.\"id\"");
            builder.append(" LEFT JOIN clubs T1 ON T.\"CLUB_ID\"=T1.\"id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    /**
     * Reads each block at its column offset in the order getSelectDeep lists them: own columns
     * from 0, team columns from 3, club columns from 3 plus the team column count.
     */
    protected TeamSettingsEntity loadCurrentDeep(Cursor cursor, boolean lock) {
        TeamSettingsEntity entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        TeamEntity teams = loadCurrentOther(daoSession.getTeamEntityDao(), cursor, offset);
        entity.setTeam(teams);
        offset += daoSession.getTeamEntityDao().getAllColumns().length;

        ClubEntity club = loadCurrentOther(daoSession.getClubEntityDao(), cursor, offset);
        entity.setClub(club);

        return entity;
    }

    /**
     * A null key returns null without a query, no row returns null, and more than one row throws
     * IllegalStateException; the key is bound as a string for the id placeholder.
     */
    public TeamSettingsEntity loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        String[] keyArray = new String[]{key.toString()};
        Cursor cursor = db.rawQuery(sql, keyArray);

        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Locks per row, as no outer identity-scope lock is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }

    /** Reads all available rows from the given cursor and returns a list of new TeamSettingsEntity objects. */
    public List<TeamSettingsEntity> loadAllDeepFromCursor(Cursor cursor) {
        // The identity scope is locked once and sized for count entries, so rows are read with
        // lock false; an empty cursor returns an empty list without locking.
        int count = cursor.getCount();
        List<TeamSettingsEntity> list = new ArrayList<TeamSettingsEntity>(count);

        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }

    /**
     * Closes the cursor even when reading throws.
     */
    protected List<TeamSettingsEntity> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }


    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<TeamSettingsEntity> queryDeep(String where, String... selectionArg) {
        // where goes directly after the deep SELECT, so it must start with its own keyword such as
        // WHERE and may use the aliases T, T0 and T1; selectionArg fills its placeholders in
        // order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamSettingsEntity entity) {
        // Clearing first makes a null field bind as NULL rather than a value left from an earlier
        // entity; a null id lets SQLite assign one on insert.
        stmt.clearBindings();

        Long teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindLong(1, teamId);
        }

        Long clubId = entity.getClubId();
        if (clubId != null) {
            stmt.bindLong(2, clubId);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
    }

    /**
     * Must bind the same indexes as the DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamSettingsEntity entity) {
        stmt.clearBindings();

        Long teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindLong(1, teamId);
        }

        Long clubId = entity.getClubId();
        if (clubId != null) {
            stmt.bindLong(2, clubId);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }

    /** @inheritdoc */
    @Override
    public TeamSettingsEntity readEntity(Cursor cursor, int offset) {
        TeamSettingsEntity entity = new TeamSettingsEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // teamId
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // clubId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeamSettingsEntity entity, int offset) {
        entity.setTeamId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClubId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TeamSettingsEntity entity, long rowId) {
        // An INTEGER PRIMARY KEY is SQLite's rowid, so the insert's row id is the new id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TeamSettingsEntity entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TeamSettingsEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(TeamSettingsEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

}
