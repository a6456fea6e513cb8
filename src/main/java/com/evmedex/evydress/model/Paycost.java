/*
 * Holds one record as a mutable bean with a getter and a setter per field. The setters for noteno,
 * handno, remark, operant, checkman and lastop trim whitespace and map null to null. The notedate,
 * cgname, provname, housename, curr and id setters store their argument unchanged. Every field
 * starts null because none is initialized.
 */
package com.evmedex.evydress.model;

public class Paycost {
    private Long id;

    private String noteno;

    private String notedate;

    /**
     * Holds only an id; provname is a separate field and is not filled from this id anywhere in
     * the class.
     */
    private Long provid;

    private String handno;

    private Long houseid;

    private String remark;

    private String operant;

    private String checkman;

    private Integer statetag;

    private String lastop;

    private Long cgid;

    private String cgname;

    private String provname;

    private String housename;

    /**
     * Boxed Double that is null until set; callers that unbox it without a null check get a
     * NullPointerException.
     */
    private Double curr;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setNoteno(String noteno) {
        // Trims both ends, so "  P7" becomes "P7"; null is kept as null.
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

    public Long getCgid() {
        return cgid;
    }

    public void setCgid(Long cgid) {
        this.cgid = cgid;
    }

    public String getCgname() {
        return cgname;
    }

    public void setCgname(String cgname) {
        // Stored unchanged, without the trim applied to noteno or remark.
        this.cgname = cgname;
    }

    public String getProvname() {
        return provname;
    }

    public void setProvname(String provname) {
        this.provname = provname;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }

    public Double getCurr() {
        return curr;
    }
}
