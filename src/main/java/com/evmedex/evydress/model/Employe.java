/*
 * Holds one employee row as a mutable bean with only the default constructor, so every field is
 * null until its setter runs. The setters for epno, epname, sex, mobile and imagename trim
 * surrounding spaces and pass null through. The others, including birthday, shortname, levelname
 * and housename, store the value exactly as given.
 */
package com.evmedex.evydress.model;

/**
 * 
 * 该类是  Employe的实体对象.
 *
 */
public class Employe {
	 private Long epid;

	    private String epno;

	    private String epname;

	    private Long levelid;

	    private String sex;

	    private String mobile;
	    private Integer noused;
	    private String shortname;//简称
	    private String imagename;
	    /**
	     * birthday is a String, not a date type, so nothing here parses or checks its format; the
	     * getter returns whatever text the setter received.
	     */
	    private String birthday;//  生日

	    private String levelname;//级别
	    private String housename;//部门

		public void setEpid(Long epid) {
			this.epid = epid;
		}

		public Long getEpid() {
			return epid;
		}

		public void setEpno(String epno) {
			// The null check runs before trim, so null is stored as null instead of throwing; "
			// E001 " is stored as "E001".
			this.epno = epno == null ? null : epno.trim();
		}

		public String getEpno() {
			return epno;
		}

		public void setEpname(String epname) {
			this.epname = epname == null ? null : epname.trim();
		}

		public String getEpname() {
			return epname;
		}

		public void setLevelid(Long levelid) {
			this.levelid = levelid;
		}

		public Long getLevelid() {
			return levelid;
		}

		public void setSex(String sex) {
			this.sex = sex == null ? null : sex.trim();
		}

		public String getSex() {
			return sex;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile == null ? null : mobile.trim();
		}

		public String getMobile() {
			return mobile;
		}

		public void setNoused(Integer noused) {
			this.noused = noused;
		}

		public Integer getNoused() {
			return noused;
		}

		public void setImagename(String imagename) {
			this.imagename = imagename == null ? null : imagename.trim();
		}

		public String getImagename() {
			return imagename;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getShortname() {
			return shortname;
		}

		public void setShortname(String shortname) {
			this.shortname = shortname;
		}

		public String getLevelname() {
			return levelname;
		}

		public void setLevelname(String levelname) {
			this.levelname = levelname;
		}

		public String getHousename() {
			return housename;
		}

		public void setHousename(String housename) {
			this.housename = housename;
		}
 
}
