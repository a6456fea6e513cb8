/*
 * Holds one brand entry of an employee's brand permissions: the brand id and name plus a selbj
 * value, all kept through plain getters and setters with no checks.
 */
package com.evmedex.evydress.model;

/**
 * 该类是 Employebrand 的实体对象：职员的品牌权限。
 */
public class Employebrand {
    private Long brandid;
    private String brandname;
    /**
     * Boxed Integer, so it reads null until its setter runs.
     */
    private Integer selbj;

    public Long getBrandid() {
        return brandid;
    }

    public void setBrandid(Long brandid) {
        this.brandid = brandid;
    }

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
}
