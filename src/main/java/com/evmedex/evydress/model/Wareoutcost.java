/*
 * Holds a cgid, a cgname and a Double curr, each stored and returned unchanged, with no trimming,
 * and each null until set.
 */
package com.evmedex.evydress.model;

public class Wareoutcost {
	private Long cgid;
	
	private String cgname;

	private Double curr;

	public String getCgname() {
		return cgname;
	}

	public void setCgname(String cgname) {
		this.cgname = cgname;
	}

	public void setCgid(Long cgid) {
		this.cgid = cgid;
	}

	public Long getCgid() {
		return cgid;
	}

	public Double getCurr() {
		return curr;
	}

	public void setCurr(Double curr) {
		this.curr = curr;
	}
}
