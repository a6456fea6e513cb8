/*
 * Holds one record as a mutable bean, with a getter and a setter for each field and no logic
 * beyond trimming. The setters for noteno, handno, remark, operant, checkman and lastop trim
 * whitespace and pass null through. All other setters, including setYnoteno and the name fields,
 * store their argument unchanged. Two date values use different types: notedate is a String and
 * lastdate a java.util.Date. No field has an initializer, so each starts as null.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Incomecurr {
	
	private Long id;

    private String noteno;

    private String notedate;

    private Long custid;

    private Long houseid;

    private String handno;

    private Double curr;

    private String remark;

    private String operant;

    private String checkman;

    private Integer statetag;

    private String lastop;

    /**
     * The setter and getter pass the same Date instance in and out without copying it, so mutating
     * that object elsewhere also changes this record's value.
     */
    private Date lastdate;

    private Long handmanid;

    private Long payid;

    /**
     * Its setter does not trim, unlike setNoteno, so "N1 " and "N1" stay different values here.
     */
    private String ynoteno;
    
    /**
     * A second Double beside curr; the two are independent boxed values, and nothing here keeps
     * them in step or derives one from the other.
     */
    private Double gdcurr;
    
    private String custname;
    
    private String handmanname;
    
    private String payname;
    
    private String housename;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setNoteno(String noteno) {
        // Trims both ends, so " N1 " is stored as "N1"; a null argument is stored as null.
        this.noteno = noteno == null ? null : noteno.trim();
    }

    public String getNoteno() {
        return noteno;
    }

    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }

    public String getNotedate() {
        return notedate;
    }

    public void setCustid(Long custid) {
        this.custid = custid;
    }

    public Long getCustid() {
        return custid;
    }

    public void setHouseid(Long houseid) {
        this.houseid = houseid;
    }

    public Long getHouseid() {
        return houseid;
    }

    public void setHandno(String handno) {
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

    public void setLastdate(Date lastdate) {
        this.lastdate = lastdate;
    }

    public Date getLastdate() {
        return lastdate;
    }

	/**
	 * Id and name pairs such as handmanid/handmanname and payid/payname are set separately, and
	 * nothing here checks that a name matches its id.
	 */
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

	public String getYnoteno() {
		return ynoteno;
	}

	public void setYnoteno(String ynoteno) {
		this.ynoteno = ynoteno;
	}

	public Double getGdcurr() {
		return gdcurr;
	}

	public void setGdcurr(Double gdcurr) {
		this.gdcurr = gdcurr;
	}

	public String getCustname() {
		return custname;
	}

	public void setCustname(String custname) {
		this.custname = custname;
	}

	public String getHandmanname() {
		return handmanname;
	}

	public void setHandmanname(String handmanname) {
		this.handmanname = handmanname;
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename;
	}
}
