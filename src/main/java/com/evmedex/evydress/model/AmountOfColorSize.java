/*
 * Arrays are stored and returned by reference, so changing an array passed to a setter or returned
 * by a getter changes this row too. Nothing here checks that amounts and amountkcs have the same
 * length, or that amountxj and amountkcxj equal the sums of their arrays.
 */
package com.evmedex.evydress.model;

/**
 * 商品的一行的信息（颜色，每个尺码的数量，金额小计，库存小计，标记）
 */
public class AmountOfColorSize {

    private Long colorid;
    private String colorname;
    private Float amountxj;
    private Float amountkcxj;
    /**
     * Position i here pairs with position i in amountkcs. For amounts {1, 2} the subtotal would be
     * 3, but setAmountxj must still be called, because nothing here sums the array.
     */
    private Float[] amounts; //尺码数量
    private Float[] amountkcs; //对应尺码的库存数量
    /**
     * bj starts at 0 on every new instance, while every other field starts as null.
     */
    private Integer bj = 0;  //标记，默认0

    public Float getAmountxj() {
        return amountxj;
    }

    public void setAmountxj(Float amountxj) {
        this.amountxj = amountxj;
    }

    public Long getColorid() {
        return colorid;
    }

    public void setColorid(Long colorid) {
        this.colorid = colorid;
    }

    public String getColorname() {
        return colorname;
    }

    public void setColorname(String colorname) {
        this.colorname = colorname;
    }

    public Float getAmountkcxj() {
        return amountkcxj;
    }

    public void setAmountkcxj(Float amountkcxj) {
        this.amountkcxj = amountkcxj;
    }

    public Integer getBj() {
        return bj;
    }

    public void setBj(Integer bj) {
        this.bj = bj;
    }

    public Float[] getAmounts() {
        return amounts;
    }

    public void setAmounts(Float[] amounts) {
        this.amounts = amounts;
    }

    public Float[] getAmountkcs() {
        return amountkcs;
    }

    public void setAmountkcs(Float[] amountkcs) {
        this.amountkcs = amountkcs;
    }
}
