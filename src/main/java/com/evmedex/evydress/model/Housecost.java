/*
 * Holds a note with curr, houseid, cgid, payid and an fs value, plus a handler, operant, checkman,
 * statetag and lastop, and the display text housename, cgname, payname and fsname. setFs is the
 * only setter with logic: it derives fsname from fs. fsname therefore depends on call order: a
 * later setFsname replaces it, and a later setFs with 0 or 1 replaces that. noteno, handno,
 * remark, operant, checkman and lastop are trimmed on set.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Housecost的实体对象.
 *
 */
public class Housecost {
	 private Long id;

	    private String noteno;

	    private String notedate;

	    private String handno;

	    private Double curr;

	    private Long houseid;

	    private String remark;

	    private String operant;

	    private String checkman;

	    private Integer statetag;

	    private String lastop;

	    private Long cgid;

	    private Integer fs;

	    private Long payid;

	    private String housename;//仓库

	    private String cgname;

	    private String payname;

	    private String fsname;
	    
	    public void setId(Long id) {
			this.id = id;
		}

		public Long getId() {
			return id;
		}

		public void setNoteno(String noteno) {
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

		public Long getCgid() {
			return cgid;
		}

		public void setCgid(Long cgid) {
			this.cgid = cgid;
		}

		public Integer getFs() {
			return fs;
		}

		// 0 = 收入, 1 = 支出; fsname follows fs
		public void setFs(Integer fs) {
			
			// If fs is null, or any value other than 0 or 1 such as 2, fsname is left as it was.
			// After setFsname("x") then setFs(2), fsname still reads "x" while fs is 2.
			if (fs != null) {
				// fs == 0 unboxes the Integer for a numeric comparison rather than comparing
				// references, which is why the null check must come first.
				if (fs == 0) {
					this.fsname = "收入";
				} else if (fs == 1) {
					this.fsname = "支出";
				}
			}
			// fs is assigned after the label step whatever its value, so null or an unmapped
			// number is stored even though fsname was not changed.
			this.fs = fs;
		}

		public Long getPayid() {
			return payid;
		}

		public void setPayid(Long payid) {
			this.payid = payid;
		}

		public String getHousename() {
			return housename;
		}

		public void setHousename(String housename) {
			this.housename = housename;
		}

		public String getCgname() {
			return cgname;
		}

		public void setCgname(String cgname) {
			this.cgname = cgname;
		}

		public String getPayname() {
			return payname;
		}

		public void setPayname(String payname) {
			this.payname = payname;
		}

		public String getFsname() {
			return fsname;
		}

		public void setFsname(String fsname) {
			this.fsname = fsname;
		}

}
