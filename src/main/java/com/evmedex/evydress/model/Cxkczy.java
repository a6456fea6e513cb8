/*
 * Plain data holder: each field has a getter returning it and a setter replacing it, with no
 * checks or conversion, so values come out exactly as they were set.
 */
package com.evmedex.evydress.model;

/**
 * 该类是 Cxkczy 的实体对象：库存资源查询的一行。
 */
public class Cxkczy {
    /**
     * Every field is a boxed type, so one never set reads as null, and unboxing that getter into a
     * primitive throws NullPointerException.
     */
    private Long wareid;
    private String warename;
    private String units;
    private String wareno;
    private String typename;
    private String brandname;
    private String prodyear;
    private String imagename;
    /**
     * amount, retailsale and price are Float while retailcurr and curr are Double, so arithmetic
     * mixing the two groups is done in double.
     */
    private Float amount;
    private Float retailsale;
    private Float price;
    private Double retailcurr;
    private Double curr;

    /**
     * Getters return the stored reference itself; String and the boxed numbers are immutable, so
     * callers cannot change this object through them.
     */
    public Long getWareid() {
        return wareid;
    }

    public void setWareid(Long wareid) {
        this.wareid = wareid;
    }

    public String getWarename() {
        return warename;
    }

    public void setWarename(String warename) {
        this.warename = warename;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getWareno() {
        return wareno;
    }

    public void setWareno(String wareno) {
        this.wareno = wareno;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getProdyear() {
        return prodyear;
    }

    public void setProdyear(String prodyear) {
        this.prodyear = prodyear;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getRetailsale() {
        return retailsale;
    }

    public void setRetailsale(Float retailsale) {
        this.retailsale = retailsale;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Double getRetailcurr() {
        return retailcurr;
    }

    public void setRetailcurr(Double retailcurr) {
        this.retailcurr = retailcurr;
    }

    public Double getCurr() {
        return curr;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }
}
