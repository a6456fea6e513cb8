/*
 * Holds one record as a mutable bean with plain getters and setters and no id field. Only
 * setHandno, setRemark, setOperant and setCheckman trim and pass null through. Every other setter,
 * including setNoteno, stores its argument as given. No field has an initializer, so all values
 * start null.
 */
package com.evmedex.evydress.model;

public class Paycurr {
    private String handno;

    private Long provid;

    private Long houseid;

    private String remark;

    private String operant;

    private String checkman;
    
    private Long handmanid;
    
    private Long payid;
    
    private String handmanname;
    
    private String housename;
    
    private Double gdcurr;
    
    private String payname;
    
    private String noteno;
    
    private Double curr;
    
    private String provname;
    
    private String notedate;
    
    /**
     * Boxed Integer that stays null until set; nothing here restricts it to a range of values.
     */
    private Integer statetag;

    public Integer getStatetag() {
		return statetag;
	}

	public void setStatetag(Integer statetag) {
		this.statetag = statetag;
	}

	/**
	 * The date is kept as plain text with no parsing or format check.
	 */
	public void setNotedate(String notedate) {
		this.notedate = notedate;
	}

	public String getNotedate() {
		return notedate;
	}

	public void setProvid(Long provid) {
        this.provid = provid;
    }

    public Long getProvid() {
        return provid;
    }

    public void setHandno(String handno) {
        // Trims both ends, so " H2 " is stored as "H2"; null stays null.
        this.handno = handno == null ? null : handno.trim();
    }

    public String getHandno() {
        return handno;
    }

    public void setCurr(Double curr) {
        this.curr = curr;
    }

    public Double getCurr() {
        return curr;
    }

    public void setHouseid(Long houseid) {
        this.houseid = houseid;
    }

    public Long getHouseid() {
        return houseid;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public String getRemark() {
        return remark;
    }

    public void setOperant(String operant) {
        this.operant = operant == null ? null : operant.trim();
    }

    public String getOperant() {
        return operant;
    }

    public void setCheckman(String checkman) {
        this.checkman = checkman == null ? null : checkman.trim();
    }

    public String getCheckman() {
        return checkman;
    }

	public Long getHandmanid() {
		return handmanid;
	}

	public void setHandmanid(Long handmanid) {
		this.handmanid = handmanid;
	}

	public Long getPayid() {
		return payid;
	}

	public void setPayid(Long payid) {
		this.payid = payid;
	}



	public String getHandmanname() {
		return handmanname;
	}

	public void setHandmanname(String handmanname) {
		this.handmanname = handmanname;
	}

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}

	public Double getGdcurr() {
		return gdcurr;
	}

	public void setGdcurr(Double gdcurr) {
		this.gdcurr = gdcurr;
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

	public String getNoteno() {
		return noteno;
	}

	/**
	 * Stores noteno exactly as given, with no trim, so any spaces in the argument are kept.
	 */
	public void setNoteno(String noteno) {
		this.noteno = noteno;
	}

	public String getProvname() {
		return provname;
	}

	public void setProvname(String provname) {
		this.provname = provname;
	}
    
    
}
