/*
 * Holds one record's data: ids, a note number and date, quantity and amount totals, the people who
 * entered and checked it, and a set of further Double amounts and Float figures. Every field is a
 * boxed type that stays null until set, and the accessors pass values through unchanged except for
 * noteno, handno, remark, operant and checkman, which are trimmed. Names such as guestname and
 * housename are stored beside their ids and are not kept in step with them.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Waresaleh {
    private Long id;

    /**
     * Trimmed on set, so " X1 " is stored and returned as "X1".
     */
    private String noteno;

    /**
     * A plain String with no date parsing or format check.
     */
    private String notedate;

    private Long houseid;

    private String handno;

    private String remark;

    /**
     * Float keeps only about 7 significant digits, while totalcurr and the other amounts are
     * Double.
     */
    private Float totalamt;

    private Double totalcurr;

    private String operant;

    private String checkman;

    private Integer statetag;

    /**
     * The setter stores the caller's Date reference and the getter returns that same object, so
     * changes made outside show up here.
     */
    private Date lastdate;

    /**
     * Not trimmed, unlike operant and checkman.
     */
    private String lastop;
    /**
     * Stored as given without trimming, so a value with stray spaces will not equal the trimmed
     * noteno it may be compared with.
     */
    private  String vipno;
    private String cxnoteno;
    private Long guestid;
    private Long dptid;
    private  Long salemanid;
    /**
     * Each of these Double amounts is stored on its own. Nothing here checks that they add up to
     * totalcurr, so any balance between them is kept by the caller, and unboxing one that is null
     * throws a NullPointerException.
     */
    private Double freecurr;
    private  Double yhjcurr;
    private Double jfcurr;
    private Double checkcurr;
    private Double zpaycurr;
    private  Double changecurr;
    /**
     * Both are Float and are set separately; neither setter changes the other.
     */
    private Float cent;
    private  Float usecent;
    /**
     * Display names stored beside guestid and houseid; updating an id does not refresh its name.
     */
    private String guestname;
    private String housename;

    public String getVipno() {
        return vipno;
    }

    public void setVipno(String vipno) {
        this.vipno = vipno;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    public Double getFreecurr() {
        return freecurr;
    }

    public void setFreecurr(Double freecurr) {
        this.freecurr = freecurr;
    }

    public Double getYhjcurr() {
        return yhjcurr;
    }

    public void setYhjcurr(Double yhjcurr) {
        this.yhjcurr = yhjcurr;
    }

    public Double getJfcurr() {
        return jfcurr;
    }

    public void setJfcurr(Double jfcurr) {
        this.jfcurr = jfcurr;
    }

    public Double getCheckcurr() {
        return checkcurr;
    }

    public void setCheckcurr(Double checkcurr) {
        this.checkcurr = checkcurr;
    }

    public Double getZpaycurr() {
        return zpaycurr;
    }

    public void setZpaycurr(Double zpaycurr) {
        this.zpaycurr = zpaycurr;
    }

    public Double getChangecurr() {
        return changecurr;
    }

    public void setChangecurr(Double changecurr) {
        this.changecurr = changecurr;
    }

    public Float getCent() {
        return cent;
    }

    public void setCent(Float cent) {
        this.cent = cent;
    }

    public Float getUsecent() {
        return usecent;
    }

    public void setUsecent(Float usecent) {
        this.usecent = usecent;
    }

    public String getGuestname() {
        return guestname;
    }

    public void setGuestname(String guestname) {
        this.guestname = guestname;
    }

    public String getCxnoteno() {
        return cxnoteno;
    }

    public void setCxnoteno(String cxnoteno) {
        this.cxnoteno = cxnoteno;
    }

    public Long getGuestid() {
        return guestid;
    }

    public void setGuestid(Long guestid) {
        this.guestid = guestid;
    }

    public Long getDptid() {
        return dptid;
    }

    public void setDptid(Long dptid) {
        this.dptid = dptid;
    }

    public Long getSalemanid() {
        return salemanid;
    }

    public void setSalemanid(Long salemanid) {
        this.salemanid = salemanid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setNoteno(String noteno) {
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

    public String getOperant() {
        return this.operant;
    }

    public void setCheckman(String checkman) {
        this.checkman = checkman == null ? null : checkman.trim();
    }

    public String getCheckman() {
        return this.checkman;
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
