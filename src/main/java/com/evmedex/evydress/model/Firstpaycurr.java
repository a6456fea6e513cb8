/*
 * Holds a note tied to a provid and a houseid, with curr, a handler, operant, checkman, statetag
 * and lastop, plus provname and housename for display. Its fields mirror Firstincomecurr, with
 * provid in place of custid. noteno, handno, remark, operant, checkman and lastop are trimmed on
 * set and null stays null. notedate, housename and provname are stored as given.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Firstpaycurr的实体对象.
 *
 */
public class Firstpaycurr {
	
	private Long id;

    private String noteno;

    private String notedate;

    private Long provid;

    private String handno;

    /**
     * curr starts null: on a new Firstpaycurr, getCurr() returns null, and assigning that to a
     * primitive double throws NullPointerException.
     */
    private Double curr;
                             
    private Long houseid;//仓库

    private String remark;

    private String operant;

    private String checkman;

    private Integer statetag;//状态

    private String lastop;//操作人
    private String housename;//仓库名
    /**
     * provname and housename are not trimmed, so " A " and "A" stay different values when compared
     * or used as keys.
     */
    private String provname;//名称
    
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
	public void setProvid(Long provid) {
		this.provid = provid;
	}
	public Long getProvid() {
		return provid;
	}
	public void setHandno(String handno) {
		this.handno = handno == null ? null : handno.trim();
	}
	public String getHandno() {
		return handno;
	}
	public void setCurr(Double curr) {
		this.curr = curr;
	}
	public Double getCurr() {
		return curr;
	}
	public void setHouseid(Long houseid) {
		this.houseid = houseid;
	}
	public Long getHouseid() {
		return houseid;
	}
	public void setRemark(String remark) {
		this.remark = remark == null ? null : remark.trim();
	}
	public String getRemark() {
		return remark;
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
	public void setLastop(String lastop) {
		this.lastop = lastop == null ? null : lastop.trim();
	}
	public String getLastop() {
		return lastop;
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
	
}
