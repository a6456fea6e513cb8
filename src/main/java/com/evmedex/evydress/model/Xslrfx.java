/*
 * Holds one row of figures: an amount, an skc count, several Double amounts, a rate, and an xmid
 * with its xmname. Every field is a boxed type that stays null until it is set. Nothing here
 * derives one value from another, such as mlcurr or rate from curr, so the caller must fill each
 * field.
 */
package com.evmedex.evydress.model;

public class Xslrfx {
    /**
     * amount is Float while the amounts below are Double; mixed arithmetic widens the Float along
     * with its rounding error.
     */
    private Float amount;

    private  Integer skc;
    private  Double curr;
    private Double mlcurr; //毛利额
    private Double fixedcurr;//固定费用

    public Double getMlcurr() {
        return mlcurr;
    }

    public void setMlcurr(Double mlcurr) {
        this.mlcurr = mlcurr;
    }

    public Double getFixedcurr() {
        return fixedcurr;
    }

    public void setFixedcurr(Double fixedcurr) {
        this.fixedcurr = fixedcurr;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Integer getSkc() {
        return skc;
    }

    public void setSkc(Integer skc) {
        this.skc = skc;
    }

    public Double getCurr() {
        return curr;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }

    /**
     * Only stored; no division happens here, so a zero or null denominator must be handled
     * wherever the rate is computed.
     */
    private Float rate;//比率
    private Long xmid;
    private String xmname;

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public Long getXmid() {
        return xmid;
    }

    public void setXmid(Long xmid) {
        this.xmid = xmid;
    }

    public String getXmname() {
        return xmname;
    }

    public void setXmname(String xmname) {
        this.xmname = xmname;
    }

    /**
     * Independent of curr, curr1 and curr2; no setter updates another field.
     */
    private Double retailcurr;//零售金额

    public Double getRetailcurr() {
        return retailcurr;
    }

    public void setRetailcurr(Double retailcurr) {
        this.retailcurr = retailcurr;
    }

    private Double curr1;//吊牌金额
    private Double curr2;//标准进货金额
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
