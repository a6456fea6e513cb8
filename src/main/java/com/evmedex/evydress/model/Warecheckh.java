/*
 * Mutable holder for a header record with an id, noteno, notedate, a house id and name, handno,
 * remark, a Float totalamt, a Double totalcurr, operant, checkman and statetag. It has the same
 * fields and trimming rules as Tempcheckh: the noteno, handno, remark, operant and checkman
 * setters strip surrounding whitespace and pass null through, while notedate and housename are
 * kept as given.
 */
package com.evmedex.evydress.model;

public class Warecheckh {
    private Long id;

    private String noteno;

    private String notedate;

    private Long houseid;
    
    /**
     * Besides notedate, housename is the only String here whose setter does no trimming.
     */
    private String housename;

    private String handno;

    private String remark;

    private Float totalamt;

    private Double totalcurr;

    private String operant;

    private String checkman;

    /**
     * statetag is an Integer with no default, so it reads null until set rather than 0.
     */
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

	public void setHouseid(Long houseid) {
		this.houseid = houseid;
	}

	public Long getHouseid() {
		return houseid;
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
		return totalamt;
	}

	public void setTotalcurr(Double totalcurr) {
		this.totalcurr = totalcurr;
	}

	public Double getTotalcurr() {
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
}
