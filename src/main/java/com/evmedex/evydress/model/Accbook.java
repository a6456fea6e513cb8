/*
 * Holds one account book's data as a mutable bean with no logic beyond its accessors: an id and
 * name, a state flag, two Double money amounts, a remark, the last operator and date, a color
 * number, usage and selection flags, and a creation date. Only the setters for bookname, remark
 * and lastop trim surrounding whitespace, and each of them keeps null as null. Every other setter
 * stores its argument unchanged.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Accbook {
    private Long bookid;

    private String bookname;

    private Integer statetag;

    private Double firstcurr;

    private Double balcurr;

    private String remark;

    private String lastop;

    private Date lastdate;

    private Integer bookcolor;

    private Integer isused;

    /**
     * createdate is a String while lastdate is a java.util.Date, so callers must convert any
     * creation date themselves; no format is checked here.
     */
    private String createdate;

    private Integer selbj;

    public void setBookid(Long bookid) {
        this.bookid = bookid;
    }

    public Long getBookid() {
        return bookid;
    }

    /**
     * Trimming means "  Cash " is stored and later returned as "Cash", so comparisons against the
     * getter see the trimmed text; a null argument stays null instead of failing on trim().
     */
    public void setBookname(String value) {
        this.bookname = value == null ? null : value.trim();
    }

    public String getBookname() {
        return bookname;
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return statetag;
    }

    public void setFirstcurr(Double firstcurr) {
        this.firstcurr = firstcurr;
    }

    public Double getFirstcurr() {
        return firstcurr;
    }

    public void setBalcurr(Double balcurr) {
        this.balcurr = balcurr;
    }

    public Double getBalcurr() {
        return balcurr;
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

    public void setLastdate(Date lastdate) {
        this.lastdate = lastdate;
    }

    public Date getLastdate() {
        return lastdate;
    }

    public void setBookcolor(Integer bookcolor) {
        this.bookcolor = bookcolor;
    }

    public Integer getBookcolor() {
        return bookcolor;
    }

    public Integer getIsused() {
        return isused;
    }

    public void setIsused(Integer isused) {
        this.isused = isused;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public Integer getSelbj() {
        return selbj;
    }

    public void setSelbj(Integer selbj) {
        this.selbj = selbj;
    }
}
