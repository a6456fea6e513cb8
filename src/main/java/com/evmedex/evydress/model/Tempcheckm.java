/*
 * Mutable holder for one line of data with a noteno, ware identity (wareid, wareno, warename),
 * colorid, sizeid, amount, price, curr and display fields such as units, imagename and colorname.
 * Only noteno and remark0 are trimmed by their setters; every other field is stored exactly as
 * passed. No field has an initial value, so each getter returns null until its setter is called.
 */
package com.evmedex.evydress.model;

public class Tempcheckm {
    private Long id;

    private String noteno;

    private Long wareid;
    
    private String warename;
    
    private String wareno;
    
    private Long colorid;

    private Long sizeid;

    /**
     * amount and price are Float and curr is Double; nothing in this class derives curr from
     * amount or price, so each is whatever was last set.
     */
    private Float amount;

    private Float price;

    private Double curr;

    private String remark0;

    private String units;
    
    private String imagename;

    private String colorname;
    

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setNoteno(String noteno) {
		// A null noteno stays null; otherwise leading and trailing whitespace is removed, so "  "
		// becomes an empty string.
		this.noteno = noteno == null ? null : noteno.trim();
	}

	public String getNoteno() {
		return noteno;
	}

	public void setWareid(Long wareid) {
		this.wareid = wareid;
	}

	public Long getWareid() {
		return wareid;
	}

	public void setColorid(Long colorid) {
		this.colorid = colorid;
	}

	public Long getColorid() {
		return colorid;
	}

	public void setSizeid(Long sizeid) {
		this.sizeid = sizeid;
	}

	public Long getSizeid() {
		return sizeid;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

	public Float getAmount() {
		return amount;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Float getPrice() {
		return price;
	}

	public void setCurr(Double curr) {
		this.curr = curr;
	}

	public Double getCurr() {
		return curr;
	}

	public void setRemark0(String remark0) {
		this.remark0 = remark0 == null ? null : remark0.trim();
	}

	public String getRemark0() {
		return remark0;
	}

	public String getWarename() {
		return warename;
	}

	public void setWarename(String warename) {
		this.warename = warename;
	}

	public String getWareno() {
		return wareno;
	}

	public void setWareno(String wareno) {
		this.wareno = wareno;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}

	public String getColorname() {
		return colorname;
	}

	public void setColorname(String colorname) {
		this.colorname = colorname;
	}
}
