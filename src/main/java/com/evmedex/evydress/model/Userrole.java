/*
 * Mutable holder pairing a levelid and levelname with a glevelid and glevelname. Only setLevelname
 * trims (null stays null); glevelname is stored as passed, so the two names can differ in
 * surrounding spaces.
 */
package com.evmedex.evydress.model;

public class Userrole {
    private Long levelid;

    private String levelname;

    private Long glevelid;
    
    private String glevelname;
    
	public void setLevelid(Long levelid) {
		this.levelid = levelid;
	}

	public Long getLevelid() {
		return levelid;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname == null ? null : levelname.trim();
	}

	public String getLevelname() {
		return levelname;
	}

	public void setGlevelid(Long glevelid) {
		this.glevelid = glevelid;
	}

	public Long getGlevelid() {
		return glevelid;
	}

	public String getGlevelname() {
		return glevelname;
	}

	public void setGlevelname(String glevelname) {
		this.glevelname = glevelname;
	}
}
