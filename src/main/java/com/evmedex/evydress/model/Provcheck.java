/*
 * Holds one row of numeric values as a mutable bean whose setters all store their argument
 * unchanged, and setProvname does not trim. amountcg and amountct are Float, while the other
 * numeric values are Double. A Float keeps about seven significant digits, so precision differs
 * between the two groups. No value here is computed from another, and each starts null.
 */
package com.evmedex.evydress.model;

public class Provcheck {
    private Long id;

    private Long epid;

    private Long provid;

    private String provname;

    /**
     * Float precision example: 123456.78f is held as 123456.78125, because floats near 123456 are
     * spaced 1/128 apart.
     */
    private Float amountcg;

    private Double currcg;

    private Float amountct;

    private Double currct;

    private Double currfy;

    private Double currzk;

    /**
     * curr0 through curr3 are four independent values; nothing here sums them or derives one from
     * another.
     */
    private Double curr0;

    private Double curr1;

    private Double curr2;

    private Double curr3;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public Long getEpid() {
        return epid;
    }

    public void setEpid(Long epid) {
        this.epid = epid;
    }

    public Long getProvid() {
        return provid;
    }

    public void setProvid(Long provid) {
        this.provid = provid;
    }

    public String getProvname() {
        return provname;
    }

    public void setProvname(String provname) {
        this.provname = provname;
    }

    public Float getAmountcg() {
        return amountcg;
    }

    public void setAmountcg(Float amountcg) {
        this.amountcg = amountcg;
    }

    public Double getCurrcg() {
        return currcg;
    }

    public void setCurrcg(Double currcg) {
        this.currcg = currcg;
    }

    public Float getAmountct() {
        return amountct;
    }

    public void setAmountct(Float amountct) {
        this.amountct = amountct;
    }

    public Double getCurrct() {
        return currct;
    }

    public void setCurrct(Double currct) {
        this.currct = currct;
    }

    public Double getCurrfy() {
        return currfy;
    }

    public void setCurrfy(Double currfy) {
        this.currfy = currfy;
    }

    public Double getCurrzk() {
        return currzk;
    }

    public void setCurrzk(Double currzk) {
        this.currzk = currzk;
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

    public Double getCurr3() {
        return curr3;
    }

    public void setCurr3(Double curr3) {
        this.curr3 = curr3;
    }
}
