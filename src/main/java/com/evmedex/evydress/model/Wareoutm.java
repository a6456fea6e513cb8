/*
 * Holds one line of data: a note number, item, color and size ids, quantity, prices, discount and
 * amount, plus display fields such as names, units and image name that are kept beside the ids.
 * Every member is a boxed type that starts as null and passes through its accessors unchanged,
 * except noteno and remark0, whose setters trim. Nothing here derives curr from amount, price or
 * discount, so the code that fills the object must keep those values consistent.
 */
package com.evmedex.evydress.model;

public class Wareoutm {
    private Long id;

    /**
     * Trimmed on set, so lookups that compare note numbers see the value without surrounding
     * whitespace.
     */
    private String noteno;

    private Long wareid;

    private Long colorid;

    private Long sizeid;

    /**
     * amount and price are Float while curr is Double; in mixed arithmetic a Float widens to
     * double with its rounding error, so 0.1f becomes 0.10000000149011612.
     */
    private Float amount;

    private Float price;

    private Double curr;

    private String remark0;

    /**
     * price0 and discount are stored independently of price; no setter recalculates one from the
     * others.
     */
    private Float price0;

    private Float discount;

    private  Long salemanid;

    public Long getSalemanid() {
        return salemanid;
    }

    public void setSalemanid(Long salemanid) {
        this.salemanid = salemanid;
    }

    private Long saleid;

    public Long getSaleid() {
        return saleid;
    }

    public void setSaleid(Long saleid) {
        this.saleid = saleid;
    }

    /**
     * Only stored; this class applies no rounding based on it.
     */
    private Integer priceprec;

    public Integer getPriceprec() {
        return priceprec;
    }

    public void setPriceprec(Integer priceprec) {
        this.priceprec = priceprec;
    }
    /**
     * None of these display strings is trimmed. They are not synchronized with wareid, colorid or
     * saleid, so a changed id leaves the old name in place.
     */
    private String imagename;
    private String warename;
    private String wareno;
    private  String units;
    private String colorname;
    private String salename;

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public String getWarename() {
        return warename;
    }

    public void setWarename(String warename) {
        this.warename = warename;
    }

    public String getWareno() {
        return wareno;
    }

    public void setWareno(String wareno) {
        this.wareno = wareno;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getColorname() {
        return colorname;
    }

    public void setColorname(String colorname) {
        this.colorname = colorname;
    }

    public String getSalename() {
        return salename;
    }

    public void setSalename(String salename) {
        this.salename = salename;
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

    public void setWareid(Long wareid) {
        this.wareid = wareid;
    }

    public Long getWareid() {
        return this.wareid;
    }

    public void setColorid(Long colorid) {
        this.colorid = colorid;
    }

    public Long getColorid() {
        return this.colorid;
    }

    public void setSizeid(Long sizeid) {
        this.sizeid = sizeid;
    }

    public Long getSizeid() {
        return this.sizeid;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getAmount() {
        return this.amount;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getPrice() {
        return this.price;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }

    public Double getCurr() {
        return this.curr;
    }

    public void setRemark0(String remark0) {
        this.remark0 = remark0 == null ? null : remark0.trim();
    }

    public String getRemark0() {
        return this.remark0;
    }

    public Float getPrice0() {
        return price0;
    }

    public void setPrice0(Float price0) {
        this.price0 = price0;
    }

    public Float getDiscount() {
        return discount;
    }

    public void setDiscount(Float discount) {
        this.discount = discount;
    }
}
