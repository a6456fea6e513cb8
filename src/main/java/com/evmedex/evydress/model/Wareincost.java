/*
 * Holds one cost item of a purchase order: a cost id, its name and a curr amount as a boxed
 * Double, which stays null until set.
 */
package com.evmedex.evydress.model;

/**
 * 该类是 Wareincost 的实体对象：采购单的费用项目。
 */
public class Wareincost {
    private Long cgid;
    private String cgname;
    private Double curr;

    public Long getCgid() {
        return cgid;
    }

    public void setCgid(Long cgid) {
        this.cgid = cgid;
    }

    public String getCgname() {
        return cgname;
    }

    public void setCgname(String cgname) {
        this.cgname = cgname;
    }

    public Double getCurr() {
        return curr;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }
}
