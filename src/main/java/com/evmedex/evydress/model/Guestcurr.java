/*
 * Records one entry for a guestid with curr and paycurr amounts, a payid with payname, fs and ly
 * values, an xsnoteno, an operant, a remark, and a houseid with housename. Only xsnoteno, operant
 * and remark are trimmed on set. notedate, housename and payname are kept as given. All fields
 * start null.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Guestcurr的实体对象.
 *
 */
public class Guestcurr {
	 private Long id;// 客户应收款

	    private Long guestid;//客户

	    private String notedate;

	    private Long houseid;

	    private Double curr;//客户所欠金额

	    /**
	     * curr and paycurr are separate boxed Doubles and nothing here relates them. Any figure
	     * combining the two must be computed by the caller, which must handle null for an unset
	     * value.
	     */
	    private Double paycurr;

	    private Long payid;//客户支付方式

	    private Integer fs;//客户操作方式

	    private Integer ly;
	    private String housename;//仓库
	    /**
	     * payid and payname go through separate setters and neither updates the other, unlike
	     * Housecost.setFs, which also fills fsname. A caller changing payid must set payname
	     * itself.
	     */
	    private String payname;

	    private String xsnoteno;

	    private String operant;

	    private String remark;
	    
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

		public void setCurr(Double curr) {
			this.curr = curr;
		}

		public Double getCurr() {
			return curr;
		}

		public void setPaycurr(Double paycurr) {
			this.paycurr = paycurr;
		}

		public Double getPaycurr() {
			return paycurr;
		}

		public void setPayid(Long payid) {
			this.payid = payid;
		}

		public Long getPayid() {
			return payid;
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

		public String getHousename() {
			return housename;
		}

		public void setHousename(String housename) {
			this.housename = housename;
		}

		public String getPayname() {
			return payname;
		}

		public void setPayname(String payname) {
			this.payname = payname;
		}
		
}
