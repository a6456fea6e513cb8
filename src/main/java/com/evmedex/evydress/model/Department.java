/*
 * Holds one department record, an id, a name, a short name and an Integer flag, with plain
 * accessors.
 */
package com.evmedex.evydress.model;

public class Department {
    private Long dptid;

    private String dptname;

    private String shortname;

    private Integer noused;

    public void setDptid(Long dptid) {
        this.dptid = dptid;
    }

    public Long getDptid() {
        return dptid;
    }

    public void setDptname(String dptname) {
        this.dptname = dptname == null ? null : dptname.trim();
    }

    public String getDptname() {
        return dptname;
    }

    /**
     * shortname is trimmed here but, unlike the same field in Customer and Custtype, it is not
     * lowercased, so mixed case is kept as given.
     */
    public void setShortname(String shortname) {
        this.shortname = shortname == null ? null : shortname.trim();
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
}
