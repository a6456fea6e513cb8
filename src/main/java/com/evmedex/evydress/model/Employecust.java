/*
 * Holds one customer entry of an employee's customer permissions: id, name, mobile, linkman and a
 * selbj value, each stored exactly as its setter receives it, with no validation or defaults.
 */
package com.evmedex.evydress.model;

/**
 * 该类是 Employecust 的实体对象：职员的客户权限。
 */
public class Employecust {
    /**
     * Every field is a boxed number or a String, so each reads null until its setter runs.
     */
    private Long custid;
    private String custname;
    private String mobile;
    private String linkman;
    private Integer selbj;

    public Long getCustid() {
        return custid;
    }

    public void setCustid(Long custid) {
        this.custid = custid;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public Integer getSelbj() {
        return selbj;
    }

    public void setSelbj(Integer selbj) {
        this.selbj = selbj;
    }
}
