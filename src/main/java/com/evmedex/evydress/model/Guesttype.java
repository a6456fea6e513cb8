/*
 * Holds one vtid row with vtname, discount, centrate, noused and pricetype, in a mutable bean
 * whose fields start null. Only vtname is trimmed on set.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Guesttype的实体对象.
 *
 */
public class Guesttype {
	 private Long vtid;

	    private String vtname;

	    /**
	     * discount and centrate are Float, so a value such as 0.95 is held as the nearest float,
	     * about 0.949999988, which shows once it is widened to double.
	     */
	    private Float discount;

	    private Float centrate;

	    private Integer noused;

	    private Integer pricetype;//显示客户的价钱
	    public void setVtid(Long vtid) {
			this.vtid = vtid;
		}

		public Long getVtid() {
			return vtid;
		}

		public void setVtname(String vtname) {
			this.vtname = vtname == null ? null : vtname.trim();
		}

		public String getVtname() {
			return vtname;
		}

		public void setDiscount(Float discount) {
			this.discount = discount;
		}

		public Float getDiscount() {
			return discount;
		}

		public void setCentrate(Float centrate) {
			this.centrate = centrate;
		}

		public Float getCentrate() {
			return centrate;
		}

		public void setNoused(Integer noused) {
			this.noused = noused;
		}

		public Integer getNoused() {
			return noused;
		}

		public Integer getPricetype() {
			return pricetype;
		}

		public void setPricetype(Integer pricetype) {
			this.pricetype = pricetype;
		}

}
