/*
 * Mutable row holder with an id, a provno, note fields (notedate, noteno, notetype, remark,
 * remark0) and numeric columns curr1 to curr3, amountcg, amountct, currfy, currcg and currct.
 * Every setter stores its argument unchanged, with no trimming and no default for null, so a
 * getter returns null for any field never set. Its fields mirror V_custcheck_data, with provno for
 * custno and cg/ct for xs/xt.
 */
package com.evmedex.evydress.model;

public class V_provcheck_data {
    private Long id;
    
    private String provno;

    private String notedate;

    private String noteno;

    private String remark;

    private String notetype;
    
    private String remark0;

    /**
     * No method here sums or checks curr1, curr2 and curr3; each is just the value last given to
     * its setter.
     */
    private Double curr1;

    private Double curr2;

    private Double curr3;
    
    /**
     * amountcg and amountct are Float, while currfy, currcg and currct are Double like curr1 to
     * curr3.
     */
    private Float amountcg;
    
    private Float amountct;
    
    private Double currfy;
    
    private Double currcg;
    
    private Double currct;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNotedate() {
		return notedate;
	}

	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}

	public String getNoteno() {
		return noteno;
	}

	public void setNoteno(String noteno) {
		this.noteno = noteno;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getNotetype() {
		return notetype;
	}

	public void setNotetype(String notetype) {
		this.notetype = notetype;
	}

	public String getRemark0() {
		return remark0;
	}

	public void setRemark0(String remark0) {
		this.remark0 = remark0;
	}

	public Double getCurr1() {
		return curr1;
	}

	public void setCurr1(Double curr1) {
		this.curr1 = curr1;
	}

	public Double getCurr2() {
		return curr2;
	}

	public void setCurr2(Double curr2) {
		this.curr2 = curr2;
	}

	public Double getCurr3() {
		return curr3;
	}

	public void setCurr3(Double curr3) {
		this.curr3 = curr3;
	}

	public String getProvno() {
		return provno;
	}

	public void setProvno(String provno) {
		this.provno = provno;
	}

	public Float getAmountcg() {
		return amountcg;
	}

	public void setAmountcg(Float amountcg) {
		this.amountcg = amountcg;
	}

	public Float getAmountct() {
		return amountct;
	}

	public void setAmountct(Float amountct) {
		this.amountct = amountct;
	}

	public Double getCurrfy() {
		return currfy;
	}

	public void setCurrfy(Double currfy) {
		this.currfy = currfy;
	}

	public Double getCurrcg() {
		return currcg;
	}

	public void setCurrcg(Double currcg) {
		this.currcg = currcg;
	}

	public Double getCurrct() {
		return currct;
	}

	public void setCurrct(Double currct) {
		this.currct = currct;
	}
}
