/*
 * Holds one row of figures per salemanid and houseid, with their names, a Float amount, Double
 * amounts, Float rates and Integer counts. Every field is a boxed type that starts as null and
 * passes through its accessors unchanged, with no trimming or checks. The rates are stored, not
 * computed, so whatever fills this object decides their values and how a zero base is treated.
 */
package com.evmedex.evydress.model;

/**
 * 销售员绩效统计
 */
public class Xsyjtj {
    private Float amount;

    private Double curr;

    private Double curr1;

    private Double curr2;

    /**
     * The name is stored beside the id and not kept in step with it; a changed id leaves the old
     * name.
     */
    private Long salemanid;
    private String salemanname;

    private Long houseid;
    private String housename;

    /**
     * These Float rates are set directly; no code here divides, so a zero or null base must be
     * handled by the code that computes them.
     */
    private Float rateamt;

    private Float ratecurr;

    private Float rateld;

    public Long getSalemanid() {
        return salemanid;
    }

    public void setSalemanid(Long salemanid) {
        this.salemanid = salemanid;
    }

    public String getSalemanname() {
        return salemanname;
    }

    public void setSalemanname(String salemanname) {
        this.salemanname = salemanname;
    }

    public Long getHouseid() {
        return houseid;
    }

    public void setHouseid(Long houseid) {
        this.houseid = houseid;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    public Float getRateamt() {
        return rateamt;
    }

    public void setRateamt(Float rateamt) {
        this.rateamt = rateamt;
    }

    public Float getRatecurr() {
        return ratecurr;
    }

    public void setRatecurr(Float ratecurr) {
        this.ratecurr = ratecurr;
    }

    public Float getRateld() {
        return rateld;
    }

    public void setRateld(Float rateld) {
        this.rateld = rateld;
    }

    /**
     * Integer counts that may be null; unboxing a null one to int throws a NullPointerException.
     */
    private Integer skc;

    private Integer xsnum;

    public Integer getSkc() {
        return skc;
    }

    public void setSkc(Integer skc) {
        this.skc = skc;
    }

    public Integer getXsnum() {
        return xsnum;
    }

    public void setXsnum(Integer xsnum) {
        this.xsnum = xsnum;
    }




    public Float getAmount() {
        // amount is Float while curr, curr1 and curr2 are Double, so amount carries only about 7
        // significant digits.
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Double getCurr() {
        return curr;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }

    public Double getCurr1() {
        return curr1;
    }

    public void setCurr1(Double curr1) {
        this.curr1 = curr1;
    }

    public Double getCurr2() {
        return curr2;
    }

    public void setCurr2(Double curr2) {
        this.curr2 = curr2;
    }
}
