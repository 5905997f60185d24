/*
 * Translates between ClubEntity objects and rows of the clubs table for greenDAO. It creates and
 * drops the table, binds entity fields into prepared statements by 1-based parameter position, and
 * builds entities back from cursor columns by 0-based offset. The column order in createTable, the
 * Property ordinals, the bind positions and the cursor offsets all describe one layout, so a new
 * column must go into all four at the same place. Inserted clubs receive their key through
 * updateKeyAfterInsert.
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
 * Maps ClubEntity to the "clubs" table, keyed by the Long id column.
 */
public class ClubEntityDao extends AbstractDao<ClubEntity, Long> {

    public static final String TABLENAME = "clubs";

    /**
     * Properties of entity ClubEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset, and true marks the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property MyTTid = new Property(1, String.class, "myTTid", false, "my_tt_id");
        public final static Property MyTTurl = new Property(2, String.class, "myTTurl", false, "my_tt_url");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property AssociationName = new Property(4, String.class, "associationName", false, "association_name");
    }

    public ClubEntityDao(DaoConfig config) {
        super(config);
    }

    public ClubEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched instead of raising an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row, so an old id held
        // elsewhere cannot come to mean a different club.
        db.execSQL("CREATE TABLE " + constraint + "\"clubs\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"my_tt_id\" TEXT," + // 1: myTTid
                "\"my_tt_url\" TEXT," + // 2: myTTurl
                "\"name\" TEXT," + // 3: name
                "\"association_name\" TEXT);"); // 4: associationName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes every club row along with the table; without ifExists a missing table raises an
        // SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"clubs\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ClubEntity entity) {
        // Previous bindings are cleared first because greenDAO can reuse the statement; a null
        // field is then left unbound and stored as NULL.
        stmt.clearBindings();

        // Bind position is cursor offset plus one, since SQL parameters count from 1. A null id
        // lets AUTOINCREMENT choose the id on insert.
        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id);
        }

        String myTTid = entity.getMyTTid();
        if(myTTid != null) {
            stmt.bindString(2, myTTid);
        }

        String myTTurl = entity.getMyTTurl();
        if(myTTurl != null) {
            stmt.bindString(3, myTTurl);
        }

        String name = entity.getName();
        if(name != null) {
            stmt.bindString(4, name);
        }

        String associationName = entity.getAssociationName();
        if(associationName != null) {
            stmt.bindString(5, associationName);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload; both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ClubEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if(id != null) {
            stmt.bindLong(1, id);
        }

        String myTTid = entity.getMyTTid();
        if(myTTid != null) {
            stmt.bindString(2, myTTid);
        }

        String myTTurl = entity.getMyTTurl();
        if(myTTurl != null) {
            stmt.bindString(3, myTTurl);
        }

        String name = entity.getName();
        if(name != null) {
            stmt.bindString(4, name);
        }

        String associationName = entity.getAssociationName();
        if(associationName != null) {
            stmt.bindString(5, associationName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column 0, so greenDAO can look for an already loaded club in the identity
        // scope before building a new object.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ClubEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and it is non-zero when they
        // follow another table's columns in a joined query.
        ClubEntity entity = new ClubEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // myTTid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // myTTurl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // associationName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ClubEntity entity, int offset) {
        // Refills an existing object in place, as greenDAO does on refresh; every field is
        // overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMyTTid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMyTTurl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAssociationName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(ClubEntity entity, long rowId) {
        // The SQLite row id becomes the entity's key, so after insert the same object has a
        // non-null id and hasKey turns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ClubEntity entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ClubEntity entity) {
        // Unlike getKey, this throws NullPointerException for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO write changes to existing club rows with update.
        return true;
    }

}
