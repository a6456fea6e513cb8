/*
 * Holds one record as a mutable bean: private fields, each with a getter and a setter, and no
 * validation. The setters for noteno, handno, remark, operant, checkman and lastop trim
 * surrounding whitespace and pass null through. The setters for notedate, cgname, custname,
 * housename, curr and the ids store their argument unchanged. No field has an initializer, so
 * every value reads as null until it is set.
 */
package com.evmedex.evydress.model;

public class Incomecost {
    private Long id;

    private String noteno;

    /**
     * The date is held as a String, so nothing here parses it or checks its format, and ordering
     * by it depends on the text callers store.
     */
    private String notedate;

    private Long custid;

    private Long houseid;

    private String handno;

    private String remark;

    private String operant;

    private String checkman;

    private Integer statetag;

    private String lastop;

    private Long cgid;

    private String cgname;

    private String custname;

    /**
     * Boxed Double: null means no value has been set, which is distinct from 0.0, and
     * auto-unboxing a null here throws NullPointerException.
     */
    private Double curr;

    private String housename;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setNoteno(String noteno) {
        // String.trim strips leading and trailing whitespace, so "  A01 " is stored as "A01"; a
        // null argument is stored as null instead of throwing.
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
        // Stored as given, without the trim done by setters such as setRemark, so surrounding
        // spaces are kept.
        this.cgname = cgname;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public Double getCurr() {
        return curr;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }
}
