/*
 * Carries one customer's tallies: an id, an epid, the customer's id and name, Float amount totals
 * and Double curr totals. There is no logic beyond field access. Two sets of accessor names reach
 * the same fields, though, so a value written under one name reads back under the other.
 */
package com.evmedex.evydress.model;

public class Custcheck {
	private Long id;
    private Long epid;
    private Long custid;
    private String custname;
    private Float amountxs;
    private Double currxs;
    private Float amountxt;
    private Double currxt;
    private Double currfy;
    private Double currzk;
    
    /**
     * Every field is boxed and starts as null. A getter returns null until its setter runs, and
     * unboxing that result into a primitive throws NullPointerException.
     */
    private Double curr0;
    private Double curr1;
    private Double curr2;
    private Double curr3;
    
    public void setCurr1(Double curr1) {
		this.curr1 = curr1;
	}

	public Double getCurr1() {
		return curr1;
	}

	public void setCurr2(Double curr2) {
		this.curr2 = curr2;
	}

	public Double getCurr2() {
		return curr2;
	}

	public void setCurr3(Double curr3) {
		this.curr3 = curr3;
	}

	public Double getCurr3() {
		return curr3;
	}
	
	/**
	 * The cg and ct accessors are aliases: getAmountcg/setAmountcg use amountxs,
	 * getCurrcg/setCurrcg use currxs, getAmountct/setAmountct use amountxt, and
	 * getCurrct/setCurrct use currxt. So setAmountcg(5f) followed by getAmountxs() returns 5.0,
	 * and writing under either name overwrites the value under the other.
	 */
	public Float getAmountcg() {
		return amountxs;
	}

	public void setAmountcg(Float amountcg) {
		this.amountxs = amountcg;
	}

	public Double getCurrcg() {
		return currxs;
	}

	public void setCurrcg(Double currcg) {
		this.currxs = currcg;
	}

	public Float getAmountct() {
		return amountxt;
	}

	public void setAmountct(Float amountct) {
		this.amountxt = amountct;
	}

	public Double getCurrct() {
		return currxt;
	}

	public void setCurrct(Double currct) {
		this.currxt = currct;
	}
    
	public Long getCustid() {
		return custid;
	}

	public void setCustid(Long custid) {
		this.custid = custid;
	}

	public String getCustname() {
		return custname;
	}

	public void setCustname(String custname) {
		this.custname = custname;
	}

	public Float getAmountxs() {
		return amountxs;
	}

	public void setAmountxs(Float amountxs) {
		this.amountxs = amountxs;
	}

	public Double getCurrxs() {
		return currxs;
	}

	public void setCurrxs(Double currxs) {
		this.currxs = currxs;
	}
	
	public Float getAmountxt() {
		return amountxt;
	}

	public void setAmountxt(Float amountxt) {
		this.amountxt = amountxt;
	}

	public Double getCurrxt() {
		return currxt;
	}

	public void setCurrxt(Double currxt) {
		this.currxt = currxt;
	}

	public Double getCurrfy() {
		return currfy;
	}

	public void setCurrfy(Double currfy) {
		this.currfy = currfy;
	}

	
	public Double getCurrzk() {
		return currzk;
	}

	public void setCurrzk(Double currzk) {
		this.currzk = currzk;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setEpid(Long epid) {
		this.epid = epid;
	}

	public Long getEpid() {
		return epid;
	}

	public Double getCurr0() {
		return curr0;
	}

	public void setCurr0(Double curr0) {
		this.curr0 = curr0;
	}
}
