/*
 * Holds one line of data: item and color ids, quantity, prices, discount and amount, plus display
 * strings such as names, units, image name and prodno. Every field is a boxed type that starts as
 * null, and every accessor passes its value through unchanged, with no trimming or checks. No
 * amount is computed here.
 */
package com.evmedex.evydress.model;

public class Waresalem {
    private Long id;

    private Long wareid;

    private Long colorid;

    /**
     * amount and price are Float and curr is Double, so a Float widens with its rounding error
     * when it is combined with curr.
     */
    private Float amount;

    private Float price;

    private Double curr;

    /**
     * Independent of price; setting discount does not recalculate price or curr.
     */
    private Float price0;

    private Float discount;
    /**
     * Unlike most string setters in these records, none in this class trims.
     */
    private  String warename;
    private String wareno;
    private String units;
    private String colorname;

    /**
     * Stored untouched; not checked against wareid or colorid.
     */
    private String imagename;
    private String prodno;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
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

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public String getProdno() {
        return prodno;
    }

    public void setProdno(String prodno) {
        this.prodno = prodno;
    }
}
