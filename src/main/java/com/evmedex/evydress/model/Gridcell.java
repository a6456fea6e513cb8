/*
 * Holds a single row and column pair; both are boxed Integers that stay null until set, so callers
 * must check before unboxing.
 */
package com.evmedex.evydress.model;

/**
 * 该类是 Gridcell 的实体对象：颜色尺码表格中一个数量格的位置（row 颜色行，col 尺码列）。
 */
public class Gridcell {
    private Integer row;
    private Integer col;

    public Integer getRow() {
        return row;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }
}
