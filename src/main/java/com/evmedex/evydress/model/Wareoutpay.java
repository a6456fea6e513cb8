/*
 * Pairs a payment id and its name with a Double amount, all as plain fields with no checks.
 * Reading a null curr into a primitive double throws a NullPointerException.
 */
package com.evmedex.evydress.model;

public class Wareoutpay {
    private Long payid;
    private Double curr;
    private  String payname;

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public void setPayid(Long payid) {
        this.payid = payid;
    }

    public Long getPayid() {
        return this.payid;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }

    public Double getCurr() {
        return this.curr;
    }
}
