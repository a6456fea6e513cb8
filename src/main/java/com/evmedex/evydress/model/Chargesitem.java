/*
 * Pairs cgid and cgname, the same fields that Chargescode has, with three Double amounts curr0,
 * curr1 and curr2. Unlike in Chargescode, setCgname here does not trim, and no relation among the
 * three amounts is computed.
 */
package com.evmedex.evydress.model;

public class Chargesitem {
    private Long cgid;

    private String cgname;

    private Double curr0;

    private Double curr1;

    private Double curr2;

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

    public Double getCurr0() {
        return curr0;
    }

    public void setCurr0(Double curr0) {
        this.curr0 = curr0;
    }

    public Double getCurr1() {
        return curr1;
    }

    public void setCurr1(Double curr1) {
        this.curr1 = curr1;
    }

    public Double getCurr2() {
        return curr2;
    }

    public void setCurr2(Double curr2) {
        this.curr2 = curr2;
    }
}
