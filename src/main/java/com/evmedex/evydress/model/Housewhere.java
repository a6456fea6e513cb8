/*
 * Holds the item fields wareid, warename, units, wareno, retailsale and imagename, plus an amounts
 * array of Float values, in a mutable bean whose fields start null.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Housewhere的实体对象.
 *
 */
public class Housewhere {

	private Long wareid;

	private String warename;

	private String units;

	private String wareno;

	private Float retailsale;

	private String imagename;

	/**
	 * setAmounts keeps the caller's array and getAmounts returns that same array, so a write
	 * through either reference changes the stored values. Entries are boxed Float and may be null.
	 */
	private Float[] amounts;
 

	public Long getWareid() {
		return wareid;
	}

	public void setWareid(Long wareid) {
		this.wareid = wareid;
	}

	public String getWarename() {
		return warename;
	}

	public void setWarename(String warename) {
		this.warename = warename;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getWareno() {
		return wareno;
	}

	public void setWareno(String wareno) {
		this.wareno = wareno;
	}

	public Float getRetailsale() {
		return retailsale;
	}

	public void setRetailsale(Float retailsale) {
		this.retailsale = retailsale;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}

	public Float[] getAmounts() {
		return amounts;
	}

	public void setAmounts(Float[] amounts) {
		this.amounts = amounts;
	}
}
