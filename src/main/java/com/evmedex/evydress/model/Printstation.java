/*
 * Holds an id, a trimmed name and an Integer flag as a plain bean; setPrtname maps null to null.
 */
package com.evmedex.evydress.model;

public class Printstation {
    private Long prtid;

    private String prtname;

    private Integer noused;

    public void setPrtid(Long prtid) {
        this.prtid = prtid;
    }

    public Long getPrtid() {
        return prtid;
    }

    public void setPrtname(String prtname) {
        this.prtname = prtname == null ? null : prtname.trim();
    }

    public String getPrtname() {
        return prtname;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }
}
