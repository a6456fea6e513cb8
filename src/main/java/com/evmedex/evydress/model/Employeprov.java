/*
 * Pairs an epid with a provid, and adds a selbj value and the display text provname, mobile and
 * linkman, in a mutable bean whose fields start null. Unlike most beans here, no setter trims its
 * input, so values come back exactly as stored.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Employeprov的实体对象.
 *
 */
public class Employeprov {
	 private Long epid;

	    private Long provid;

	    private Integer selbj;
	    private String provname;
	    private String mobile;
	    private String linkman;
	    public void setEpid(Long epid) {
		this.epid = epid;
	}

	public Long getEpid() {
		return epid;
	}


	public Long getProvid() {
		return provid;
	}

	public void setProvid(Long provid) {
		this.provid = provid;
	}

	public Integer getSelbj() {
		return selbj;
	}

	public void setSelbj(Integer selbj) {
		this.selbj = selbj;
	}

	public String getProvname() {
		return provname;
	}

	public void setProvname(String provname) {
		this.provname = provname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
 
}
