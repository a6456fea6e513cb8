/*
 * Holds one color record: an id, name, short name and number (all three trimmed by their setters,
 * with null kept as null), a noused flag, a brand id with the brand's display name, and the selbj
 * and isused flags. Every field other than these names is stored exactly as passed.
 */
package com.evmedex.evydress.model;

public class Colorcode {
    private Long colorid;

    private String colorname;

    private String shortname;

    private String colorno;

    private Integer noused;

    private Long brandid;

    private String brandname;

    // 选中标识
    private Integer selbj;

    // 是否启用
    private Integer isused;

    public void setColorid(Long colorid) {
        this.colorid = colorid;
    }

    public Long getColorid() {
        return colorid;
    }

    public void setColorname(String value) {
        this.colorname = value == null ? null : value.trim();
    }

    public String getColorname() {
        return colorname;
    }

    public void setShortname(String value) {
        this.shortname = value == null ? null : value.trim();
    }

    public String getShortname() {
        return shortname;
    }

    public void setColorno(String value) {
        this.colorno = value == null ? null : value.trim();
    }

    public String getColorno() {
        return colorno;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

    public void setBrandid(Long brandid) {
        this.brandid = brandid;
    }

    public Long getBrandid() {
        return brandid;
    }

    /**
     * brandname is not looked up from brandid here; both are set separately and may disagree if
     * only one is updated.
     */
    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public Integer getSelbj() {
        return selbj;
    }

    public void setSelbj(Integer selbj) {
        this.selbj = selbj;
    }

    public Integer getIsused() {
        return isused;
    }

    /**
     * isused and noused are separate Integer fields with no code tying them together, so setting
     * one leaves the other unchanged.
     */
    public void setIsused(Integer isused) {
        this.isused = isused;
    }
}
