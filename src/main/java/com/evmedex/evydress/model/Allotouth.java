/*
 * Holds the header of a note as a plain bean: note number and date, a houseid and a tohouseid with
 * a display name for each, a hand number, a remark, a Float total amount, a Double total curr, the
 * operator and checker, a state flag and an order number. The totals are stored exactly as set,
 * since nothing here adds up detail lines. Only the setters for noteno, handno, remark, operant
 * and checkman trim their input, and each keeps null as null.
 */
package com.evmedex.evydress.model;

public class Allotouth {
    private Long id;

    private String noteno;

    private String notedate;

    private Long houseid;

    private Long tohouseid;

    private String housename;

    private String tohousename;

    private String handno;

    private String remark;

    /**
     * totalamt uses Float while totalcurr uses Double, so large amounts lose exactness sooner in
     * totalamt. For example, 16777217 cannot be held as a float.
     */
    private Float totalamt;

    private Double totalcurr;

    private String operant;

    private String checkman;

    private Integer statetag;

    /**
     * orderno is a separate String from noteno, and nothing here links or checks the two.
     */
    private String orderno;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setNoteno(String value) {
        this.noteno = value == null ? null : value.trim();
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

    public void setHandno(String value) {
        this.handno = value == null ? null : value.trim();
    }

    public String getHandno() {
        return handno;
    }

    public void setRemark(String value) {
        this.remark = value == null ? null : value.trim();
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

    public void setOperant(String value) {
        this.operant = value == null ? null : value.trim();
    }

    public String getOperant() {
        return operant;
    }

    public void setCheckman(String value) {
        this.checkman = value == null ? null : value.trim();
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

    public String getOrderno() {
        return orderno;
    }

    /**
     * Unlike setNoteno, this setter does not trim, so surrounding spaces in an order number are
     * kept as passed.
     */
    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public Long getTohouseid() {
        return tohouseid;
    }

    public void setTohouseid(Long tohouseid) {
        this.tohouseid = tohouseid;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    public String getTohousename() {
        return tohousename;
    }

    public void setTohousename(String tohousename) {
        this.tohousename = tohousename;
    }
}
