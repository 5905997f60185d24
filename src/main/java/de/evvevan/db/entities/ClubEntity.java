/*
 * Holds one club row as plain fields. ClubEntityDao fills these fields from a cursor and binds
 * them into insert and update statements. A null id marks a club that is not yet inserted, and the
 * DAO sets the id from the new row id.
 */
package de.evvevan.db.entities;

import java.io.Serializable;

/**
 * One row of the "clubs" table; myTTid is the club number myTT uses.
 */
public class ClubEntity implements Serializable {
    /**
     * Package-private is enough for Java serialization to use this as the stream version of the
     * class.
     */
    static final long serialVersionUID = 1L;

    /**
     * Null until the row is inserted; ClubEntityDao.hasKey tests exactly this field.
     */
    private Long id;
    private String myTTid;
    private String myTTurl;
    private String name;
    private String associationName;

    /**
     * Argument order matches the cursor column order 0..4 that ClubEntityDao.readEntity passes in.
     */
    public ClubEntity(Long id, String myTTid, String myTTurl, String name, String associationName) {
        this.id = id;
        this.myTTid = myTTid;
        this.myTTurl = myTTurl;
        this.name = name;
        this.associationName = associationName;
    }

    /**
     * For callers that fill the fields through the setters instead.
     */
    public ClubEntity() {
    }

    public String getAssociationName() {
        return associationName;
    }

    public Long getId() {
        return id;
    }

    public String getMyTTid() {
        return myTTid;
    }

    public String getMyTTurl() {
        return myTTurl;
    }

    public String getName() {
        return name;
    }

    public void setAssociationName(String associationName) {
        this.associationName = associationName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMyTTid(String myTTid) {
        this.myTTid = myTTid;
    }

    public void setMyTTurl(String myTTurl) {
        this.myTTurl = myTTurl;
    }

    public void setName(String name) {
        this.name = name;
    }
}
