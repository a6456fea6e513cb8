/*
 * Brand record with an id, a name that its setter trims (null stays null), a noused flag, and a
 * barfs classification code with its display name. barfsname is set independently of barfs, so
 * nothing here keeps the two matched.
 */
package com.evmedex.evydress.model;

public class Brand {
    private Long brandid;

    private String brandname;

    private Integer noused;

    // 分类
    private Integer barfs;

    // 分类名称
    private String barfsname;

    public void setBrandid(Long brandid) {
        this.brandid = brandid;
    }

    public Long getBrandid() {
        return brandid;
    }

    public void setBrandname(String value) {
        this.brandname = value == null ? null : value.trim();
    }

    public String getBrandname() {
        return brandname;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

    public Integer getBarfs() {
        return barfs;
    }

    public void setBarfs(Integer barfs) {
        this.barfs = barfs;
    }

    public String getBarfsname() {
        return barfsname;
    }

    public void setBarfsname(String barfsname) {
        this.barfsname = barfsname;
    }
}
