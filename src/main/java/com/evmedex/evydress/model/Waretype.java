/*
 * Holds one entry with an id, three trimmed names, Integer flags, a ptypeid, a level and the time
 * and operator of the last change. Every value stays null until it is set, and ptypeid, lastnode
 * and level are stored as given, with nothing here checking them against each other. All string
 * setters trim, with null left as null.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Waretype {
    private Long typeid;

    private String typename;

    private String shortname;

    private String fullname;

    /**
     * These Integer flags have no range check, and unboxing a null one to int throws a
     * NullPointerException.
     */
    private Integer noused;

    private Integer statetag;

    private Long ptypeid;

    private Integer lastnode;

    /**
     * The setter stores the caller's Date reference and the getter returns the same instance.
     */
    private Date lastdate;

    private String lastop;

    private Integer level;

    public void setTypeid(Long typeid) {
        this.typeid = typeid;
    }

    public Long getTypeid() {
        return this.typeid;
    }

    public void setTypename(String typename) {
        // Null passes through; otherwise " Coats " is stored as "Coats".
        this.typename = typename == null ? null : typename.trim();
    }

    public String getTypename() {
        return this.typename;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname == null ? null : shortname.trim();
    }

    public String getShortname() {
        return this.shortname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname == null ? null : fullname.trim();
    }

    public String getFullname() {
        return this.fullname;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return this.noused;
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return this.statetag;
    }

    public void setPtypeid(Long ptypeid) {
        this.ptypeid = ptypeid;
    }

    public Long getPtypeid() {
        return this.ptypeid;
    }

    public void setLastnode(Integer lastnode) {
        this.lastnode = lastnode;
    }

    public Integer getLastnode() {
        return this.lastnode;
    }

    public void setLastdate(Date lastdate) {
        this.lastdate = lastdate;
    }

    public Date getLastdate() {
        return this.lastdate;
    }

    public void setLastop(String lastop) {
        // Trimmed here, while lastop in the other records in this package is stored as given.
        this.lastop = lastop == null ? null : lastop.trim();
    }

    public String getLastop() {
        return this.lastop;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
