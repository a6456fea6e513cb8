/*
 * Mutable holder for one counted line with accid, noteno, ware identity, colorid, sizeid, price,
 * curr and display fields, plus three Float quantities: amount, bookamt and checkamt. Those three
 * start at 0f, so a freshly built instance returns zero for them instead of null, while every
 * other field starts null. Only noteno and remark0 are trimmed on set.
 */
package com.evmedex.evydress.model;

public class Warecheckm {
    private Long id;

    private Long accid;

    private String noteno;
    
    private Long wareid;
    
    private String warename;
    
    private String wareno;

    private Long colorid;

    private Long sizeid;

    /**
     * The 0f start value only covers fields that are never set; setAmount, setBookamt and
     * setCheckamt accept null, and after that the getter returns null.
     */
    private Float amount = 0f;

    private Float price;

    private Double curr;

    private Float bookamt = 0f;  //预定量

    private Float checkamt = 0f; //盘点量

    private String units;
    
    private String imagename;

    private String colorname;
    
    private String remark0;
    
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setAccid(Long accid) {
		this.accid = accid;
	}

	public Long getAccid() {
		return accid;
	}

	/**
	 * Trimming turns " N01 " into "N01"; an all-space value becomes empty, not null.
	 */
	public void setNoteno(String noteno) {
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

	/**
	 * Any Float is accepted here, including negatives and null, and it replaces the 0f start
	 * value.
	 */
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
		// Uses the same trimming as setNoteno: null passes through, otherwise leading and trailing
		// spaces are removed.
		this.remark0 = remark0 == null ? null : remark0.trim();
	}

	public String getRemark0() {
		return remark0;
	}

	public Float getBookamt() {
		return bookamt;
	}

	public void setBookamt(Float bookamt) {
		this.bookamt = bookamt;
	}

	public Float getCheckamt() {
		return checkamt;
	}

	public void setCheckamt(Float checkamt) {
		this.checkamt = checkamt;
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
