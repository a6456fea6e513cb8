/*
 * Combines guestid and guestname with vipno, mobile, vtname, discount, balcent, balcurr, xfcurr
 * and centrate in one mutable bean. vtname, discount and centrate share names and types with
 * Guesttype fields. No setter here trims, so text comes back exactly as stored.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Guestvip的实体对象.
 *
 */
public class Guestvip {
	private Long guestid;//客户
	
    private String guestname;//客户
    
    private String vipno;
    
    private String mobile;
    
    private String vtname;

    private Float discount;
    
    /**
     * balcent is a Float while balcurr and xfcurr are Doubles. Mixing them widens the float and
     * keeps its rounding. A null field must be checked before unboxing.
     */
    private Float balcent;//积分余额

    private Double balcurr;//金币余额

    private Double xfcurr;

    private Float centrate;
    
	public Long getGuestid() {
		return guestid;
	}

	public void setGuestid(Long guestid) {
		this.guestid = guestid;
	}

	public String getGuestname() {
		return guestname;
	}

	public void setGuestname(String guestname) {
		this.guestname = guestname;
	}

	public String getVipno() {
		return vipno;
	}

	public void setVipno(String vipno) {
		this.vipno = vipno;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getVtname() {
		return vtname;
	}

	public void setVtname(String vtname) {
		this.vtname = vtname;
	}

	public Float getDiscount() {
		return discount;
	}

	public void setDiscount(Float discount) {
		this.discount = discount;
	}

	public Float getBalcent() {
		return balcent;
	}

	public void setBalcent(Float balcent) {
		this.balcent = balcent;
	}

	public Double getBalcurr() {
		return balcurr;
	}

	public void setBalcurr(Double balcurr) {
		this.balcurr = balcurr;
	}

	public Double getXfcurr() {
		return xfcurr;
	}

	public void setXfcurr(Double xfcurr) {
		this.xfcurr = xfcurr;
	}

	public Float getCentrate() {
		return centrate;
	}

	public void setCentrate(Float centrate) {
		this.centrate = centrate;
	}
    
}
