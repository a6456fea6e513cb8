/*
 * Holds one subject record: subid, a second Long id psubid, names (subname, shortname, fullname),
 * the last operator and date, and Integer codes lx, statetag, lastnode, noused, fs and ordid. The
 * setters for subname, shortname, fullname and lastop trim their input and keep null as null. The
 * other setters store their values unchanged.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Booksubject {
    private Long subid;

    private String subname;

    private String shortname;

    /**
     * lx and the other Integer codes accept any value, null included; this class enforces no range
     * for them.
     */
    private Integer lx;

    private Integer statetag;

    private Integer lastnode;

    private Integer noused;

    private Long psubid;

    private String fullname;

    private Date lastdate;

    private String lastop;

    private Integer fs;

    private Integer ordid;

    public void setSubid(Long subid) {
        this.subid = subid;
    }

    public Long getSubid() {
        return subid;
    }

    public void setSubname(String value) {
        this.subname = value == null ? null : value.trim();
    }

    public String getSubname() {
        return subname;
    }

    public void setShortname(String value) {
        this.shortname = value == null ? null : value.trim();
    }

    public String getShortname() {
        return shortname;
    }

    public void setLx(Integer lx) {
        this.lx = lx;
    }

    public Integer getLx() {
        return lx;
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return statetag;
    }

    public void setLastnode(Integer lastnode) {
        this.lastnode = lastnode;
    }

    public Integer getLastnode() {
        return lastnode;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

    public void setPsubid(Long psubid) {
        this.psubid = psubid;
    }

    public Long getPsubid() {
        return psubid;
    }

    /**
     * fullname is stored apart from subname and is not built from it here, so keeping the two
     * consistent is up to the caller.
     */
    public void setFullname(String value) {
        this.fullname = value == null ? null : value.trim();
    }

    public String getFullname() {
        return fullname;
    }

    public void setLastdate(Date lastdate) {
        this.lastdate = lastdate;
    }

    public Date getLastdate() {
        return lastdate;
    }

    public void setLastop(String value) {
        this.lastop = value == null ? null : value.trim();
    }

    public String getLastop() {
        return lastop;
    }

    public Integer getFs() {
        return fs;
    }

    public void setFs(Integer fs) {
        this.fs = fs;
    }

    public Integer getOrdid() {
        return ordid;
    }

    public void setOrdid(Integer ordid) {
        this.ordid = ordid;
    }
}
