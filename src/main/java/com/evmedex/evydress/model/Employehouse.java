/*
 * Holds one shop (warehouse) entry of an employee's shop permissions: id, name, address, telephone
 * and a selbj value, stored exactly as passed to the setters.
 */
package com.evmedex.evydress.model;

/**
 * 该类是 Employehouse 的实体对象：职员的店铺（仓库）权限。
 */
public class Employehouse {
    /**
     * Like the other fields, houseid is boxed, so it is null until set and callers that unbox it
     * must check first.
     */
    private Long houseid;
    private String housename;
    private String address;
    private String tel;
    private Integer selbj;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public Integer getSelbj() {
        return selbj;
    }

    public void setSelbj(Integer selbj) {
        this.selbj = selbj;
    }
}
