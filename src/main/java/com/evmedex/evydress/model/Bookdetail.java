/*
 * Holds one entry of a book as a plain bean: the book id and a subject id, a note date, a business
 * note number, a remark, the last operator, checker and date, and Double in, out and balance
 * amounts. Per the comments on those fields, subname, lx and bookname are filled by queries and
 * are not stored columns. Only the setters for ywnoteno, remark, lastop and checkman trim their
 * input, and each keeps null as null.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Bookdetail {
    private Long id;

    private Long bookid;

    private String notedate;

    // 到账科目标识
    private Long subid;

    private String ywnoteno;

    private String remark;

    private String lastop;

    private String checkman;

    private Date lastdate;

    /**
     * incurr, outcurr and balcurr are stored independently, so nothing here derives the balance.
     * With incurr 100 and outcurr 30, balcurr keeps whatever value was last set until a caller
     * updates it.
     */
    private Double incurr;

    private Double outcurr;

    private Double balcurr;

    // 到账科目名称（查询）
    private String subname;

    // 类型（查询）
    private Integer lx;

    // 账目名称（查询）
    private String bookname;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setBookid(Long bookid) {
        this.bookid = bookid;
    }

    public Long getBookid() {
        return bookid;
    }

    /**
     * notedate is a String while lastdate is a Date; notedate gets no parsing or format check.
     */
    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }

    public String getNotedate() {
        return notedate;
    }

    public void setSubid(Long subid) {
        this.subid = subid;
    }

    public Long getSubid() {
        return subid;
    }

    public void setYwnoteno(String value) {
        this.ywnoteno = value == null ? null : value.trim();
    }

    public String getYwnoteno() {
        return ywnoteno;
    }

    public void setRemark(String value) {
        this.remark = value == null ? null : value.trim();
    }

    public String getRemark() {
        return remark;
    }

    public void setLastop(String value) {
        this.lastop = value == null ? null : value.trim();
    }

    public String getLastop() {
        return lastop;
    }

    public void setCheckman(String value) {
        this.checkman = value == null ? null : value.trim();
    }

    public String getCheckman() {
        return checkman;
    }

    public void setLastdate(Date lastdate) {
        this.lastdate = lastdate;
    }

    public Date getLastdate() {
        return lastdate;
    }

    public Double getIncurr() {
        return incurr;
    }

    public void setIncurr(Double incurr) {
        this.incurr = incurr;
    }

    public Double getOutcurr() {
        return outcurr;
    }

    public void setOutcurr(Double outcurr) {
        this.outcurr = outcurr;
    }

    public Double getBalcurr() {
        return balcurr;
    }

    public void setBalcurr(Double balcurr) {
        this.balcurr = balcurr;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public Integer getLx() {
        return lx;
    }

    public void setLx(Integer lx) {
        this.lx = lx;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }
}
