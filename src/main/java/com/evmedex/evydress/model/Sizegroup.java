/*
 * Holds an id, a trimmed name, an Integer flag and a sizenames string as a bean. Only
 * setSizegrpname trims.
 */
package com.evmedex.evydress.model;

public class Sizegroup {
	private Long sizegrpid;
	
	private String sizegrpname;
	
	private Integer noused;
	
	private String sizenames;

	public void setSizegrpid(Long sizegrpid) {
		this.sizegrpid = sizegrpid;
	}

	public Long getSizegrpid() {
		return sizegrpid;
	}

	public void setSizegrpname(String sizegrpname) {
		this.sizegrpname = sizegrpname == null ? null : sizegrpname.trim();
	}

	public String getSizegrpname() {
		return sizegrpname;
	}

	public void setNoused(Integer noused) {
		this.noused = noused;
	}

	public Integer getNoused() {
		return noused;
	}

	public String getSizenames() {
		return sizenames;
	}

	public void setSizenames(String sizenames) {
		// Stored as given, without trimming, and nothing here checks it against any size records.
		this.sizenames = sizenames;
	}
	
}
