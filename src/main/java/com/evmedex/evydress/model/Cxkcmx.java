/*
 * Holds one detail line tied to a ware and a note, with Float amounts and prices and Double curr
 * values, all stored as plain fields. The text setters trim their input and pass null through,
 * while numbers are stored as given. One price field can be reached under two accessor names.
 */
package com.evmedex.evydress.model;

public class Cxkcmx {
    private Long id;

    private Long epid;

    private Long wareid;

    private String noteno;

    private String notetype;

    /**
     * notedate is a String, not a Date, so no format is enforced; it is only trimmed on the way
     * in.
     */
    private String notedate;

    private Float amount0;

    private Float price0;

    /**
     * currrk is a separate Double from curr0, curr1 and curr2, and no method derives one of them
     * from another or from amount times price.
     */
    private Double currrk;

    private Float amount1;
    private Float amount2;

    private Double curr0;
    private Double curr1;
    private Double curr2;
    
    /**
     * wlremark and remark are trimmed independently, and setting one leaves the other unchanged.
     */
    private String wlremark;

    private String remark;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setEpid(Long epid) {
        this.epid = epid;
    }

    public Long getEpid() {
        return epid;
    }

    public void setNotedate(String notedate) {
        this.notedate = notedate == null ? null : notedate.trim();
    }

    public String getNotedate() {
        return notedate;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public String getRemark() {
        return remark;
    }

    public void setWareid(Long wareid) {
        this.wareid = wareid;
    }

    public Long getWareid() {
        return wareid;
    }

    public void setNoteno(String noteno) {
        this.noteno = noteno == null ? null : noteno.trim();
    }

    public String getNoteno() {
        return noteno;
    }

    public void setNotetype(String notetype) {
        this.notetype = notetype == null ? null : notetype.trim();
    }

    public String getNotetype() {
        return notetype;
    }

    public void setWlremark(String wlremark) {
        this.wlremark = wlremark == null ? null : wlremark.trim();
    }

    public String getWlremark() {
        return wlremark;
    }

	public void setAmount0(Float amount0) {
		this.amount0 = amount0;
	}

	public Float getAmount0() {
		return amount0;
	}

	/**
	 * setPricerk and getPricerk read and write price0, the same field that setPrice0 and getPrice0
	 * use. So setPricerk(12.5f) followed by getPrice0() returns 12.5, and no separate field exists
	 * for this name.
	 */
	public void setPricerk(Float pricerk) {
		this.price0 = pricerk;
	}

	public Float getPricerk() {
		return price0;
	}

	public void setCurrrk(Double currrk) {
		this.currrk = currrk;
	}

	public Double getCurrrk() {
		return currrk;
	}

	public void setAmount1(Float amount1) {
		this.amount1 = amount1;
	}

	public Float getAmount1() {
		return amount1;
	}

	public void setAmount2(Float amount2) {
		this.amount2 = amount2;
	}

	public Float getAmount2() {
		return amount2;
	}

	public void setCurr2(Double curr2) {
		this.curr2 = curr2;
	}

	public Double getCurr2() {
		return curr2;
	}

	public Double getCurr0() {
		return curr0;
	}

	public void setCurr0(Double curr0) {
		this.curr0 = curr0;
	}

	public Float getPrice0() {
		return price0;
	}

	public void setPrice0(Float price0) {
		this.price0 = price0;
	}

	public Double getCurr1() {
		return curr1;
	}

	public void setCurr1(Double curr1) {
		this.curr1 = curr1;
	}
}
