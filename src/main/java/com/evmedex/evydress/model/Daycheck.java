/*
 * Holds one period record for a house and cashier: a begin date and an end date as text, a set of
 * Double curr totals, a Float sales amount, a status tag and last-operator text. Every value is
 * stored as set. No method adds, subtracts or checks any total against another, so callers must
 * fill the totals consistently themselves. The ids and the names for the house and the cashier are
 * separate fields that nothing keeps in step.
 */
package com.evmedex.evydress.model;

public class Daycheck {
    private Long classid;

    private Long epid;

    /**
     * begindate and enddate are plain Strings, stored without trimming or parsing, so their order
     * and format are never checked; a begindate later than enddate is accepted.
     */
    private String begindate;

    private String enddate;

    private Double currxs;

    private Float amountxs;

    private Double currfy;

    /**
     * currqc, currxj, currye, curryk, currsjye, curryh and currjc are independent Doubles. Setting
     * one never updates the others, and each reads null until it is set.
     */
    private Double currqc;

    private Double currxj;

    private Double currye;

    private Double curryk;

    private Double currsjye;

    private Double curryh;

    private Double currjc;

    private String remark;

    /**
     * statetag is an Integer with no range check, and the class gives its values no meaning.
     */
    private Integer statetag;

    private String lastop;
    
    /**
     * houseid and housename, like cashierid and cashiername, are set separately. Changing an id
     * leaves the matching name as it was, so update both together.
     */
    private Long houseid;
    
    private Long cashierid;
    
    private String housename;
    
    private String cashiername;

    public void setClassid(Long classid) {
        this.classid = classid;
    }

    public Long getClassid() {
        return classid;
    }

    public void setEpid(Long epid) {
        this.epid = epid;
    }

    public Long getEpid() {
        return epid;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public String getBegindate() {
        return begindate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setCurrxs(Double currxs) {
        this.currxs = currxs;
    }

    public Double getCurrxs() {
        return currxs;
    }

    public void setAmountxs(Float amountxs) {
        this.amountxs = amountxs;
    }

    public Float getAmountxs() {
        return amountxs;
    }

    public void setCurrfy(Double currfy) {
        this.currfy = currfy;
    }

    public Double getCurrfy() {
        return currfy;
    }

    public void setCurrqc(Double currqc) {
        this.currqc = currqc;
    }

    public Double getCurrqc() {
        return currqc;
    }

    public void setCurrxj(Double currxj) {
        this.currxj = currxj;
    }

    public Double getCurrxj() {
        return currxj;
    }

    public void setCurrye(Double currye) {
        this.currye = currye;
    }

    public Double getCurrye() {
        return currye;
    }

    public void setCurryk(Double curryk) {
        this.curryk = curryk;
    }

    public Double getCurryk() {
        return curryk;
    }

    public void setCurrsjye(Double currsjye) {
        this.currsjye = currsjye;
    }

    public Double getCurrsjye() {
        return currsjye;
    }

    public void setCurryh(Double curryh) {
        this.curryh = curryh;
    }

    public Double getCurryh() {
        return curryh;
    }

    public void setCurrjc(Double currjc) {
        this.currjc = currjc;
    }

    public Double getCurrjc() {
        return currjc;
    }

    /**
     * Only remark and lastop are trimmed; the date strings and name strings keep any surrounding
     * whitespace.
     */
    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public String getRemark() {
        return remark;
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return statetag;
    }

    public void setLastop(String lastop) {
        this.lastop = lastop == null ? null : lastop.trim();
    }

    public String getLastop() {
        return lastop;
    }

	public Long getCashierid() {
		return cashierid;
	}

	public void setCashierid(Long cashierid) {
		this.cashierid = cashierid;
	}

	public Long getHouseid() {
		return houseid;
	}

	public void setHouseid(Long houseid) {
		this.houseid = houseid;
	}

	public String getCashiername() {
		return cashiername;
	}

	public void setCashiername(String cashiername) {
		this.cashiername = cashiername;
	}

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}
}
