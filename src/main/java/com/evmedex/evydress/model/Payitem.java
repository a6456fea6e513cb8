/*
 * Holds an id, a name and three separate Double values, with getters and setters that store their
 * arguments unchanged and never trim. Nothing relates curr0, curr1 and curr2 to each other, and
 * each reads null until set.
 */
package com.evmedex.evydress.model;

public class Payitem {
	
	private Long payid;
	
	private String payname;
	
	private Double curr0;
	
	private Double curr1;
	
	private Double curr2;

	public Long getPayid() {
		return payid;
	}

	public void setPayid(Long payid) {
		this.payid = payid;
	}

	public String getPayname() {
		return payname;
	}

	public void setPayname(String payname) {
		this.payname = payname;
	}

	public Double getCurr0() {
		return curr0;
	}

	public void setCurr0(Double curr0) {
		this.curr0 = curr0;
	}

	public Double getCurr1() {
		return curr1;
	}

	public void setCurr1(Double curr1) {
		this.curr1 = curr1;
	}

	public Double getCurr2() {
		return curr2;
	}

	public void setCurr2(Double curr2) {
		this.curr2 = curr2;
	}
	
	

}
