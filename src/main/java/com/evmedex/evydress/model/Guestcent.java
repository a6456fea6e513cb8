/*
 * Records one entry for a guestid: a cent amount, fs and ly values, an xsnoteno, an operant, a
 * remark, a houseid with housename, and xfcurr. xsnoteno, operant and remark are trimmed on set
 * with null passed through. notedate, housename and xfcurr are stored exactly as given. Every
 * numeric field stays null until set.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Guestcent的实体对象.
 *
 */
public class Guestcent {
	 private Long id;

	    private Long guestid;// 客户       

	    private String notedate;   

	    private Long houseid;

	    /**
	     * cent is a Float with about seven significant digits: 1234567.8 is stored as 1234567.75.
	     */
	    private Float cent;//  累计积分        

	    private Integer fs;// 方式
	    private Integer ly;//来源
	    private String xsnoteno;//单号
	    private String operant;

	    private String remark;//摘要
	    private String housename;//仓库
	    /**
	     * xfcurr is a Double while cent is a Float, so the two keep different precision and are
	     * set independently of each other.
	     */
	    private Double xfcurr;

	    
		public void setId(Long id) {
			this.id = id;
		}

		public Long getId() {
			return id;
		}

		public void setGuestid(Long guestid) {
			this.guestid = guestid;
		}

		public Long getGuestid() {
			return guestid;
		}

		public void setNotedate(String notedate) {
			this.notedate = notedate;
		}

		public String getNotedate() {
			return notedate;
		}

		public void setHouseid(Long houseid) {
			this.houseid = houseid;
		}

		public Long getHouseid() {
			return houseid;
		}

		public void setCent(Float cent) {
			this.cent = cent;
		}

		public Float getCent() {
			return cent;
		}

		public void setFs(Integer fs) {
			this.fs = fs;
		}

		public Integer getFs() {
			return fs;
		}

		public void setLy(Integer ly) {
			this.ly = ly;
		}

		public Integer getLy() {
			return ly;
		}

		public void setXsnoteno(String xsnoteno) {
			this.xsnoteno = xsnoteno == null ? null : xsnoteno.trim();
		}

		public String getXsnoteno() {
			return xsnoteno;
		}

		public void setOperant(String operant) {
			this.operant = operant == null ? null : operant.trim();
		}

		public String getOperant() {
			return operant;
		}

		public void setRemark(String remark) {
			this.remark = remark == null ? null : remark.trim();
		}

		public String getRemark() {
			return remark;
		}

		public Double getXfcurr() {
			return xfcurr;
		}

		public void setXfcurr(Double xfcurr) {
			this.xfcurr = xfcurr;
		}

		public String getHousename() {
			return housename;
		}

		public void setHousename(String housename) {
			this.housename = housename;
		}
	   
}
