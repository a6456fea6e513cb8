/*
 * Holds one customer type record as boxed fields with plain accessors. The setters treat text
 * differently: shortname is trimmed and lowercased, fullname is trimmed, and ctypename is stored
 * untouched. So two ctypename values that differ only by surrounding spaces stay distinct.
 */
package com.evmedex.evydress.model;

public class Custtype {
    private Long ctypeid;

    private String ctypename;

    private String shortname;

    private String fullname;

    private Integer noused;

    /**
     * pctypeid and lastnode are stored as given; nothing here checks that pctypeid refers to an
     * existing record or that it differs from ctypeid.
     */
    private Long pctypeid;

    private Integer lastnode;

    public Long getCtypeid() {
        return ctypeid;
    }

    public void setCtypeid(Long ctypeid) {
        this.ctypeid = ctypeid;
    }

    public String getCtypename() {
        return ctypename;
    }

    public void setCtypename(String ctypename) {
        this.ctypename = ctypename;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname == null ? null : shortname.trim().toLowerCase();
    }

    public String getShortname() {
        return shortname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname == null ? null : fullname.trim();
    }

    public String getFullname() {
        return fullname;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

    public void setPctypeid(Long pctypeid) {
        this.pctypeid = pctypeid;
    }

    public Long getPctypeid() {
        return pctypeid;
    }

    public void setLastnode(Integer lastnode) {
        this.lastnode = lastnode;
    }

    public Integer getLastnode() {
        return lastnode;
    }
}
