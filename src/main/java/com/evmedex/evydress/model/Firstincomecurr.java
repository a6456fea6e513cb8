/*
 * Holds a note tied to a custid and a houseid, with a curr amount, a handler, operant, checkman,
 * statetag and lastop, plus custname and housename as display text. noteno, handno, remark,
 * operant, checkman and lastop are trimmed on set, with null passed through. notedate, custname
 * and housename keep their exact input. Fields start null, and there is no constructor beyond the
 * default.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Firstincomecurr的实体对象.
 *
 */
public class Firstincomecurr {
	 private Long id;

    private String noteno;

    /**
     * notedate is plain text with no date check, so ordering or comparing notes by it depends on
     * the format each caller writes.
     */
    private String notedate;
    
    private Long custid;

    private Long houseid;

    private String handno;//经手人

    /**
     * curr is a boxed Double: an unset amount is null, not 0.0, and auto-unboxing it in arithmetic
     * throws NullPointerException.
     */
    private Double curr;//欠款的金额

    private String remark;

    private String operant;//制单人

    private String checkman;//审核人

    private Integer statetag;//状态

    private String lastop;
    private String housename;
    private String custname;
    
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

	public void setCustid(Long custid) {
		this.custid = custid;
	}

	public Long getCustid() {
		return custid;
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

	public void setCurr(Double curr) {
		this.curr = curr;
	}

	public Double getCurr() {
		return curr;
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
		// This lastop setter trims its input, whereas Firsthouseh's setLastop stores text
		// untouched, so the same text can differ across the two beans.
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

	public String getCustname() {
		return custname;
	}

	public void setCustname(String custname) {
		this.custname = custname;
	}
	
}
