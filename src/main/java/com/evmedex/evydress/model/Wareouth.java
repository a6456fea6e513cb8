/*
 * Holds one record as plain mutable state: ids, a note number and date, totals, and the people who
 * entered, checked and last changed it. Each field is read and written only through its own getter
 * and setter, with no checks, defaults or links between fields, so every value stays null until it
 * is set. Some string setters trim their input and the rest store strings exactly as given, which
 * matters when these values are compared or used as keys.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Wareouth {
    private Long custid;

    public Long getCustid() {
        return custid;
    }

    public void setCustid(Long custid) {
        this.custid = custid;
    }

    /**
     * Stored exactly as passed in, with no trimming, unlike noteno and handno.
     */
    private String orderno;

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }



    /**
     * Trimmed on set, so " A1 " is stored and later returned as "A1".
     */
    private String noteno;

    /**
     * A free-form String with no format check, unlike lastdate, which holds a Date.
     */
    private String notedate;

    private Long houseid;

    private Integer ntid;

    private String handno;

    private String remark;

    /**
     * Float keeps only about 7 significant digits, while totalcurr and totalcost are Double; above
     * 16777216, not every whole number fits exactly in a Float.
     */
    private Float totalamt;

    private Double totalcurr;

    private String operant;

    private String checkman;

    /**
     * Not trimmed on set, unlike operant and checkman.
     */
    private String lastop;
    private Integer statetag;

    /**
     * The setter stores the caller's Date reference and the getter returns that same object, so
     * changing it outside also changes this record.
     */
    private Date lastdate;

    public String getOperant() {
        return operant;
    }


    private  Long dptid;

    public Long getDptid() {
        return dptid;
    }

    public void setDptid(Long dptid) {
        this.dptid = dptid;
    }
    private  Double totalcost;

    public Double getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(Double totalcost) {
        this.totalcost = totalcost;
    }

    private Long salemanid;

    public Long getSalemanid() {
        return salemanid;
    }

    public void setSalemanid(Long salemanid) {
        this.salemanid = salemanid;
    }

    private String custname;

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public void setNoteno(String noteno) {
        // A null stays null instead of throwing; any other value loses its leading and trailing
        // whitespace.
        this.noteno = noteno == null ? null : noteno.trim();
    }

    public String getNoteno() {
        return this.noteno;
    }

    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }

    public String getNotedate() {
        return this.notedate;
    }

    public void setHouseid(Long houseid) {
        this.houseid = houseid;
    }

    public Long getHouseid() {
        return this.houseid;
    }

    public void setNtid(Integer ntid) {
        this.ntid = ntid;
    }

    public Integer getNtid() {
        return this.ntid;
    }

    public void setHandno(String handno) {
        this.handno = handno == null ? null : handno.trim();
    }

    public String getHandno() {
        return this.handno;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public String getRemark() {
        return this.remark;
    }

    public void setTotalamt(Float totalamt) {
        this.totalamt = totalamt;
    }

    public Float getTotalamt() {
        return this.totalamt;
    }

    public void setTotalcurr(Double totalcurr) {
        this.totalcurr = totalcurr;
    }

    public Double getTotalcurr() {
        return this.totalcurr;
    }

    public void setOperant(String operant) {
        this.operant = operant == null ? null : operant.trim();
    }

    public String getCheckman() {
        return this.checkman;
    }

    public void setCheckman(String checkman) {
        this.checkman = checkman == null ? null : checkman.trim();
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return this.statetag;
    }

    public void setLastdate(Date lastdate) {
        this.lastdate = lastdate;
    }

    public Date getLastdate() {
        return this.lastdate;
    }

    public String getLastop() {
        return lastop;
    }

    public void setLastop(String lastop) {
        this.lastop = lastop;
    }
}
