/*
 * Pairs an employee id with a book id and a selection flag, and carries display fields for the
 * employee name, number, level name and house name. Every setter stores its value as passed, and
 * none of them trims.
 */
package com.evmedex.evydress.model;

public class Bookemploye {
    private Long epid;

    private Long bookid;

    /**
     * selbj is an Integer, so it reads as null, not 0, until it is set.
     */
    private Integer selbj;

    private String epname;

    private String levelname;

    private String housename;

    private String epno;

    public void setEpid(Long epid) {
        this.epid = epid;
    }

    public Long getEpid() {
        return epid;
    }

    public Long getBookid() {
        return bookid;
    }

    public void setBookid(Long bookid) {
        this.bookid = bookid;
    }

    public Integer getSelbj() {
        return selbj;
    }

    public void setSelbj(Integer selbj) {
        this.selbj = selbj;
    }

    public String getEpname() {
        return epname;
    }

    public void setEpname(String epname) {
        this.epname = epname;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    public String getEpno() {
        return epno;
    }

    public void setEpno(String epno) {
        this.epno = epno;
    }
}
