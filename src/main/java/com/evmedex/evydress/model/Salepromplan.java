/*
 * Holds one record as a mutable bean with getters and setters and no logic beyond trimming.
 * notedate, begindate and enddate are Strings that are never parsed, while lastdate is a
 * java.util.Date. Three amounts are Float and three are Double, and nothing here computes one from
 * another. setNoteno, setActionname, setKzxx, setHandno, setRemark, setOperant, setSaledaylist and
 * setCheckman trim and pass null through. The other setters store their argument unchanged.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Salepromplan {
    private Long id;

    private Long accid;

    private String notedate;

    private String noteno;

    private String actionname;
    
    private String actionname0;

    private String kzxx;

    private String handno;

    private Integer ntid;

    /**
     * Nothing here checks that begindate comes before enddate or that either is a valid date.
     * Comparing them as text orders them correctly only when callers use a fixed-width format with
     * the year first.
     */
    private String begindate;

    private String enddate;

    private Integer statetag;

    /**
     * Float holds about seven significant digits, while the Double fields beside it hold about
     * fifteen, so values stored here may read back slightly rounded.
     */
    private Float totalamt;

    private Double totalcurr;

    private Float zdiscount;

    /**
     * Stored independently of totalcurr and zdiscount; the class computes no value from the
     * others.
     */
    private Double cutcurr;

    private Float vrate;

    private Double vcurr;

    private String remark;

    private String operant;

    /**
     * Held as one trimmed String. Any list structure inside it is left to callers, and trim only
     * removes whitespace at the two ends, not between items.
     */
    private String saledaylist;

    private String checkman;

    private Date lastdate;


    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setAccid(Long accid) {
        this.accid = accid;
    }

    public Long getAccid() {
        return accid;
    }

    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }

    public String getNotedate() {
        return notedate;
    }

    public void setNoteno(String noteno) {
        this.noteno = noteno == null ? null : noteno.trim();
    }

    public String getNoteno() {
        return noteno;
    }

    public void setActionname(String actionname) {
        // Trims both ends and maps null to null, unlike setActionname0, which stores its value
        // untouched.
        this.actionname = actionname == null ? null : actionname.trim();
    }

    public String getActionname() {
        return actionname;
    }

    public void setKzxx(String kzxx) {
        this.kzxx = kzxx == null ? null : kzxx.trim();
    }

    public String getKzxx() {
        return kzxx;
    }

    public void setHandno(String handno) {
        this.handno = handno == null ? null : handno.trim();
    }

    public String getHandno() {
        return handno;
    }

    public void setNtid(Integer ntid) {
        this.ntid = ntid;
    }

    public Integer getNtid() {
        return ntid;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public String getBegindate() {
        return begindate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return statetag;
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

    public void setZdiscount(Float zdiscount) {
        this.zdiscount = zdiscount;
    }

    public Float getZdiscount() {
        return zdiscount;
    }

    public void setCutcurr(Double cutcurr) {
        this.cutcurr = cutcurr;
    }

    public Double getCutcurr() {
        return cutcurr;
    }

    public void setVrate(Float vrate) {
        this.vrate = vrate;
    }

    public Float getVrate() {
        return vrate;
    }

    public void setVcurr(Double vcurr) {
        this.vcurr = vcurr;
    }

    public Double getVcurr() {
        return vcurr;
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

    public void setSaledaylist(String saledaylist) {
        this.saledaylist = saledaylist == null ? null : saledaylist.trim();
    }

    public String getSaledaylist() {
        return saledaylist;
    }

    public void setCheckman(String checkman) {
        this.checkman = checkman == null ? null : checkman.trim();
    }

    public String getCheckman() {
        return checkman;
    }

	public void setActionname0(String actionname0) {
		// Stores the value as given, so spaces that setActionname would strip are kept here.
		this.actionname0 = actionname0;
	}

	public String getActionname0() {
		return actionname0;
	}
}
