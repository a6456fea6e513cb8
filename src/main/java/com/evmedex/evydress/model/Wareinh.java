/*
 * Mutable holder for a header record with an id, noteno, notedate, ntid, houseid and housename,
 * provid and provname, handno, remark, three totals, operant, checkman and statetag. Its getters
 * for totalamt, totalcurr and totalcost differ from the other models: when the field is null they
 * write 0 into it and return that, so reading a total also changes the stored state. The setters
 * for noteno, handno, remark, operant and checkman trim whitespace and pass null through.
 */
package com.evmedex.evydress.model;

public class Wareinh {
    private Long id;

    private String noteno;

    private String notedate;

    private Integer ntid;

    private Long houseid;
    
    private String housename;
    
    private Long provid;
    
    private String provname;

    private String handno;

    private String remark;

    private Float totalamt;

    private Double totalcurr;
    
    private Double totalcost;

    private String operant;

    private String checkman;

    private Integer statetag;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setNoteno(String noteno) {
		this.noteno = noteno == null ? null : noteno.trim();
	}

	public String getNoteno() {
		return noteno;
	}

	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}

	public String getNotedate() {
		return notedate;
	}

	public void setNtid(Integer ntid) {
		this.ntid = ntid;
	}

	public Integer getNtid() {
		return ntid;
	}

	public void setHandno(String handno) {
		this.handno = handno == null ? null : handno.trim();
	}

	public String getHandno() {
		return handno;
	}

	public void setRemark(String remark) {
		this.remark = remark == null ? null : remark.trim();
	}

	public String getRemark() {
		return remark;
	}

	public void setTotalamt(Float totalamt) {
		this.totalamt = totalamt;
	}

	public Float getTotalamt() {
		// After setTotalamt(null), getTotalamt() stores 0f and returns 0.0; a second call then
		// sees 0f, not null.
		if (totalamt == null) totalamt = 0f;
		return totalamt;
	}

	public void setTotalcurr(Double totalcurr) {
		this.totalcurr = totalcurr;
	}

	public Double getTotalcurr() {
		// This uses the same lazy default as totalamt, with 0d; reading the value is what replaces
		// null.
		if (totalcurr == null) totalcurr = 0d;
		return totalcurr;
	}

	public void setOperant(String operant) {
		this.operant = operant == null ? null : operant.trim();
	}

	public String getOperant() {
		return operant;
	}

	public void setCheckman(String checkman) {
		this.checkman = checkman == null ? null : checkman.trim();
	}

	public String getCheckman() {
		return checkman;
	}

	public void setStatetag(Integer statetag) {
		this.statetag = statetag;
	}

	public Integer getStatetag() {
		return statetag;
	}

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}

	public String getProvname() {
		return provname;
	}

	public void setProvname(String provname) {
		this.provname = provname;
	}

	public Long getProvid() {
		return provid;
	}

	public void setProvid(Long provid) {
		this.provid = provid;
	}

	public Long getHouseid() {
		return houseid;
	}

	public void setHouseid(Long houseid) {
		this.houseid = houseid;
	}

	public Double getTotalcost() {
		// totalcost follows the same rule: the first read of a null value stores and returns 0d,
		// so a caller that tests the field for null after a read will find zero.
		if (totalcost == null) totalcost = 0d;
		return totalcost;
	}

	public void setTotalcost(Double totalcost) {
		this.totalcost = totalcost;
	}
}
