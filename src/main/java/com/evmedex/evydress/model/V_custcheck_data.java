/*
 * Mutable row holder with an id, a custno, note fields (notedate, noteno, notetype, remark,
 * remark0) and numeric columns curr1 to curr3, amountxs, amountxt, currfy, currxs and currxt.
 * Every setter stores its argument unchanged, including null and strings with surrounding spaces.
 * V_provcheck_data has the same layout, with provno in place of custno and cg/ct names in place of
 * xs/xt.
 */
package com.evmedex.evydress.model;

public class V_custcheck_data {
    private Long id;

    private String custno;
    
    private String notedate;

    private String noteno;

    private String remark;

    private String notetype;
    
    private String remark0;

    /**
     * curr1, curr2 and curr3 are Double, and nothing in this class relates them to each other or
     * to the amount fields; each getter returns exactly the last value set, or null.
     */
    private Double curr1;

    private Double curr2;

    private Double curr3;
    
    /**
     * The two amount fields are Float while every curr field is Double.
     */
    private Float amountxs;
    
    private Float amountxt;
    
    private Double currfy;
    
    private Double currxs;
    
    private Double currxt;

    
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCustno() {
		return custno;
	}

	public void setCustno(String custno) {
		this.custno = custno;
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

	public Float getAmountxs() {
		return amountxs;
	}

	public void setAmountxs(Float amountxs) {
		this.amountxs = amountxs;
	}

	public Float getAmountxt() {
		return amountxt;
	}

	public void setAmountxt(Float amountxt) {
		this.amountxt = amountxt;
	}

	public Double getCurrfy() {
		return currfy;
	}

	public void setCurrfy(Double currfy) {
		this.currfy = currfy;
	}

	public Double getCurrxs() {
		return currxs;
	}

	public void setCurrxs(Double currxs) {
		this.currxs = currxs;
	}

	public Double getCurrxt() {
		return currxt;
	}

	public void setCurrxt(Double currxt) {
		this.currxt = currxt;
	}
}
