/*
 * Holds one record as a mutable bean. setPayno, setPayname and setLastop trim whitespace and pass
 * null through, while payid and the Integer fields are stored unchanged. Every field starts null.
 */
package com.evmedex.evydress.model;

public class Payway {
    private Long payid;

    private String payno;

    private String payname;

    /**
     * Boxed Integer flag: it is null until set, and nothing here limits it to particular values.
     */
    private Integer noused;

    private Integer statetag;

    private String lastop;
    
    private Integer qtuse;

    public void setPayid(Long payid) {
        this.payid = payid;
    }

    public Long getPayid() {
        return payid;
    }

    public void setPayno(String payno) {
        this.payno = payno == null ? null : payno.trim();
    }

    public String getPayno() {
        return payno;
    }

    public void setPayname(String payname) {
        this.payname = payname == null ? null : payname.trim();
    }

    public String getPayname() {
        return payname;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return statetag;
    }

    public void setLastop(String lastop) {
        this.lastop = lastop == null ? null : lastop.trim();
    }

    public String getLastop() {
        return lastop;
    }

	public Integer getQtuse() {
		return qtuse;
	}

	/**
	 * Stored without any range check; unboxing it while it is still null throws
	 * NullPointerException.
	 */
	public void setQtuse(Integer qtuse) {
		this.qtuse = qtuse;
	}
}
