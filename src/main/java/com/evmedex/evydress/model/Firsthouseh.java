/*
 * Carries the header of a note, keyed by id and noteno, with a warehouse, a handler, totals,
 * review fields and a statetag, in a mutable bean whose fields start null. Setters trim noteno,
 * handno, remark, operant and checkman and keep null as null. notedate, lastop and housename are
 * stored untrimmed. Firsthousem has a noteno field of the same type.
 */
package com.evmedex.evydress.model;

import java.util.Date;

/**
 * 
 * 该类是   Firsthouseh的实体对象.
 *
 */
public class Firsthouseh {
	 private Long id;//初始化库存单头#        

	    private String noteno;//单据编号        

	    /**
	     * notedate is held as text while lastdate is a java.util.Date; they are set independently
	     * and nothing here keeps them in step.
	     */
	    private String notedate;   

	    private Long houseid;//仓库        

	    private Integer ntid;   

	    private String handno;//经手人     

	    private String remark;//摘要

	    /**
	     * totalamt is a Float while totalcurr is a Double, so the count has only single precision:
	     * 16777217 cannot be held exactly as a float and reads back as 16777216.
	     */
	    private Float totalamt;//总数量   

	    private Double totalcurr;//总金额     

	    private String operant;//制单人     

	    private String checkman;//审核人

	    /**
	     * statetag is a boxed Integer, so an unset state reads as null, not 0; unboxing it without
	     * a null check throws NullPointerException.
	     */
	    private Integer statetag;//状态

	    /**
	     * setLastdate stores the Date object it is given, not a copy, so a caller that later
	     * mutates that Date changes what getLastdate returns.
	     */
	    private Date lastdate;
	    private String housename;//仓库名
	    private String lastop;
	   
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

		public void setHouseid(Long houseid) {
			this.houseid = houseid;
		}

		public Long getHouseid() {
			return houseid;
		}

		public void setNtid(Integer ntid) {
			this.ntid = ntid;
		}

		public Integer getNtid() {
			return ntid;
		}

		public void setHandno(String handno) {
			this.handno = handno == null ? null : handno.trim();
		}

		public String getHandno() {
			return handno;
		}

		public void setRemark(String remark) {
			this.remark = remark == null ? null : remark.trim();
		}

		public String getRemark() {
			return remark;
		}

		public void setTotalamt(Float totalamt) {
			this.totalamt = totalamt;
		}

		public Float getTotalamt() {
			return totalamt;
		}

		public void setTotalcurr(Double totalcurr) {
			this.totalcurr = totalcurr;
		}

		public Double getTotalcurr() {
			return totalcurr;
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

		public void setLastdate(Date lastdate) {
			this.lastdate = lastdate;
		}

		public Date getLastdate() {
			return lastdate;
		}

		public String getLastop() {
			return lastop;
		}

		public void setLastop(String lastop) {
			this.lastop = lastop;
		}

		public String getHousename() {
			return housename;
		}

		public void setHousename(String housename) {
			this.housename = housename;
		}
	 
}
