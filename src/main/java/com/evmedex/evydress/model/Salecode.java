/*
 * Holds an id, two names and two Integer flags as a bean. setSalename trims and maps null to null,
 * while setShortname stores its argument as given. Every field starts null.
 */
package com.evmedex.evydress.model;

public class Salecode {
    private Long saleid;

    private String salename;
    
    private String shortname;

    private Integer noused;

    private Integer statetag;
    
    public void setSaleid(Long saleid) {
        this.saleid = saleid;
    }

    public Long getSaleid() {
        return saleid;
    }

    public void setSalename(String salename) {
        this.salename = salename == null ? null : salename.trim();
    }

    public String getSalename() {
        return salename;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return statetag;
    }

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		// Stored without trimming, unlike setSalename, so surrounding spaces are kept.
		this.shortname = shortname;
	}
}
