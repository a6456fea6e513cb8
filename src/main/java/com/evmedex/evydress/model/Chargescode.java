/*
 * Holds a cgid and cgname record with a short name, a noused flag and a bj flag. Both name setters
 * trim and keep null as null. The Integer flags stay null until they are set, because no defaults
 * are given.
 */
package com.evmedex.evydress.model;

public class Chargescode {
    private Long cgid;

    private String cgname;

    private String shortname;

    private Integer noused;

    private Integer bj;

    public void setCgid(Long cgid) {
        this.cgid = cgid;
    }

    public Long getCgid() {
        return cgid;
    }

    public void setCgname(String value) {
        this.cgname = value == null ? null : value.trim();
    }

    public String getCgname() {
        return cgname;
    }

    public void setShortname(String value) {
        this.shortname = value == null ? null : value.trim();
    }

    public String getShortname() {
        return shortname;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

    public Integer getBj() {
        return bj;
    }

    public void setBj(Integer bj) {
        this.bj = bj;
    }
}
