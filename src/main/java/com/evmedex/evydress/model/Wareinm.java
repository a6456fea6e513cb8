/*
 * Mutable holder for one line of data: id, accid, wareid with warename and wareno, colorid, Float
 * amount, price, price0 and discount, a Double curr, and the display fields units, imagename and
 * colorname. No setter trims and no field has a default, so every getter returns exactly the last
 * value set, or null. Unlike Warecheckm and Tempcheckm, it has neither a noteno nor a sizeid
 * field.
 */
package com.evmedex.evydress.model;

public class Wareinm {
    private Long id;

    private Long accid;

    private Long wareid;
    
    private String warename;
    
    private String wareno;

    private Long colorid;

    /**
     * amount starts null here, unlike the 0f start value in Warecheckm.
     */
    private Float amount;

    private Float price;

    private Double curr;
    
    /**
     * price0 and discount are separate Floats; nothing here computes price from them or curr from
     * amount and price.
     */
    private Float price0;
    
    private Float discount;

    private String units;
    
    private String imagename;

    private String colorname;
    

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

	public Float getPrice0() {
		return price0;
	}

	public void setPrice0(Float price0) {
		this.price0 = price0;
	}

	public Float getDiscount() {
		return discount;
	}

	public void setDiscount(Float discount) {
		this.discount = discount;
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

	public String getColorname() {
		return colorname;
	}

	public void setColorname(String colorname) {
		this.colorname = colorname;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
	}
}
