/*
 * Holds one detail line of a note: it shares the noteno field with the Allotouth header and names
 * a ware by wareid, colorid and sizeid, with a Float amount and price, a Double curr and a remark.
 * The display fields (ware name and number, color name, units, image name) are set on their own
 * and are not looked up from the ids here. curr is never derived from amount and price in this
 * class. Only noteno and remark0 are trimmed by their setters.
 */
package com.evmedex.evydress.model;

public class Allotoutm {
    private Long id;

    private String noteno;

    private Long wareid;

    private Long colorid;

    private Long sizeid;

    /**
     * amount and price are Float while curr is Double, so a line total computed in float may
     * differ slightly from one computed in double; this class stores whichever value it is given.
     */
    private Float amount;

    private Float price;

    private Double curr;

    private String remark0;

    private String warename;

    private String wareno;

    /**
     * colorname is filled independently of colorid, so the two stay in step only if the caller
     * sets both.
     */
    private String colorname;

    private String units;

    private String imagename;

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

    public void setWareid(Long wareid) {
        this.wareid = wareid;
    }

    public Long getWareid() {
        return wareid;
    }

    public void setColorid(Long colorid) {
        this.colorid = colorid;
    }

    public Long getColorid() {
        return colorid;
    }

    public void setSizeid(Long sizeid) {
        this.sizeid = sizeid;
    }

    public Long getSizeid() {
        return sizeid;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public Float getAmount() {
        return amount;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getPrice() {
        return price;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }

    public Double getCurr() {
        return curr;
    }

    public void setRemark0(String value) {
        this.remark0 = value == null ? null : value.trim();
    }

    public String getRemark0() {
        return remark0;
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

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public String getColorname() {
        return colorname;
    }

    public void setColorname(String colorname) {
        this.colorname = colorname;
    }
}
