/*
 * Mutable holder for a ware record: wareid, wareno, warename, units, shortname, seasonname,
 * prodyear, prodno, a Float retailsale, an Integer noused, imagename, ssdate, model, brandname and
 * typename. The String setters from wareno through ssdate trim surrounding whitespace and keep
 * null as null, while model, brandname and typename are stored exactly as passed. No field has a
 * default, so each getter returns null until set.
 */
package com.evmedex.evydress.model;

public class Warecode {
    private Long wareid;

    private String wareno;

    private String warename;

    private String units;

    private String shortname;

    private String seasonname;

    /**
     * prodyear is held as a String, so it is trimmed but never checked as a number.
     */
    private String prodyear;

    private String prodno;

    private Float retailsale;

    /**
     * noused is an Integer with no default, so it reads null until set.
     */
    private Integer noused;
    
    private String imagename;
    
    /**
     * ssdate is kept as a String and only trimmed; no date format is checked.
     */
    private String ssdate;
    
    private String model;
    
    private String brandname;
    
    private String typename;

	public void setWareid(Long wareid) {
		this.wareid = wareid;
	}

	public Long getWareid() {
		return wareid;
	}

	public void setWareno(String wareno) {
		// A value like "  W100 " is stored as "W100"; a blank string becomes "", not null.
		this.wareno = wareno == null ? null : wareno.trim();
	}

	public String getWareno() {
		return wareno;
	}

	public void setWarename(String warename) {
		this.warename = warename == null ? null : warename.trim();
	}

	public String getWarename() {
		return warename;
	}

	public void setUnits(String units) {
		this.units = units == null ? null : units.trim();
	}

	public String getUnits() {
		return units;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname == null ? null : shortname.trim();
	}

	public String getShortname() {
		return shortname;
	}

	public void setSeasonname(String seasonname) {
		this.seasonname = seasonname == null ? null : seasonname.trim();
	}

	public String getSeasonname() {
		return seasonname;
	}

	public void setProdyear(String prodyear) {
		this.prodyear = prodyear == null ? null : prodyear.trim();
	}

	public String getProdyear() {
		return prodyear;
	}

	public void setProdno(String prodno) {
		this.prodno = prodno == null ? null : prodno.trim();
	}

	public String getProdno() {
		return prodno;
	}

	public void setRetailsale(Float retailsale) {
		this.retailsale = retailsale;
	}

	public Float getRetailsale() {
		return retailsale;
	}

	public void setNoused(Integer noused) {
		this.noused = noused;
	}

	public Integer getNoused() {
		return noused;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename == null ? null : imagename.trim();
	}

	public String getImagename() {
		return imagename;
	}

	public void setSsdate(String ssdate) {
		this.ssdate = ssdate == null ? null : ssdate.trim();
	}

	public String getSsdate() {
		return ssdate;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
