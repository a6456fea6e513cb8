/*
 * Carries one line of a note: an item given by wareid, colorid and sizeid, with amount, price and
 * curr, plus costprice, fixedcurr and the display fields wareno, colorname, sizename, warename,
 * units and imagename. Only noteno and remark0 are trimmed on set. Every other field, text
 * included, is stored exactly as given. All fields start null, so boxed numbers need a null check
 * before any arithmetic.
 */
package com.evmedex.evydress.model;

import java.util.Date;

/**
 * 
 * 该类是  Firsthousem的实体对象.
 *
 */
public class Firsthousem {
	 private Long id;//初始化仓库单身#        

	    private String noteno;//单据编号        

	    private Long wareid;//商品        

	    private Long colorid;//颜色

	    private Long sizeid;//尺寸        

	    /**
	     * amount and price are Float while curr and fixedcurr are Double. Nothing in this class
	     * derives curr from amount and price, so a caller that changes one must set the others
	     * itself.
	     */
	    private Float amount;//数量

	    private Float price;//单价        

	    private Double curr;//金额        

	    private String remark0;//摘要

	    /**
	     * setLastdate keeps the caller's Date object, so mutating it afterwards also changes this
	     * line's lastdate.
	     */
	    private Date lastdate;
	    private String wareno;

	    private String colorname;
	    private String sizename;
	    private Float costprice;//成本
	    private Double fixedcurr;//系统金额
	    private String warename;
	    private String units;
	    private String imagename;//图片

	    
	    public void setId(Long id) {
			this.id = id;
		}

		public Long getId() {
			return id;
		}

		public void setNoteno(String noteno) {
			// The null check comes before trim: null stays null, and " N01 " becomes "N01", so
			// lookups by noteno should use the trimmed form.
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

		public void setLastdate(Date lastdate) {
			this.lastdate = lastdate;
		}

		public Date getLastdate() {
			return lastdate;
		}

		public String getWareno() {
			return wareno;
		}

		public void setWareno(String wareno) {
			this.wareno = wareno;
		}

		public String getColorname() {
			return colorname;
		}

		public void setColorname(String colorname) {
			this.colorname = colorname;
		}

		public String getSizename() {
			return sizename;
		}

		public void setSizename(String sizename) {
			this.sizename = sizename;
		}

		public Float getCostprice() {
			return costprice;
		}

		public void setCostprice(Float costprice) {
			this.costprice = costprice;
		}

		public Double getFixedcurr() {
			return fixedcurr;
		}

		public void setFixedcurr(Double fixedcurr) {
			this.fixedcurr = fixedcurr;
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

		public String getImagename() {
			return imagename;
		}

		public void setImagename(String imagename) {
			this.imagename = imagename;
		}
	    
}
