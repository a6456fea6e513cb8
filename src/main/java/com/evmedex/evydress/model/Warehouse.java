/*
 * Mutable holder for a house record with houseid, housename, address, tel, accid, noused and
 * pricetype. The housename, address and tel setters trim surrounding whitespace and keep null as
 * null; the Long and Integer fields are stored as passed and read null until set.
 */
package com.evmedex.evydress.model;

public class Warehouse {
    private Long houseid;

    private String housename;

    private String address;

    private String tel;

    private Long accid;

    private Integer noused;
    
    /**
     * pricetype is a bare Integer; this class gives its values no meaning and applies no range
     * check.
     */
    private Integer pricetype;

	public String getHousename() {
		return housename;
	}

	public void setHousename(String housename) {
		this.housename = housename == null ? null : housename.trim();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address == null ? null : address.trim();
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel == null ? null : tel.trim();
	}

	public Long getAccid() {
		return accid;
	}

	public void setAccid(Long accid) {
		this.accid = accid;
	}

	public Integer getNoused() {
		return noused;
	}

	public void setNoused(Integer noused) {
		this.noused = noused;
	}

	public Long getHouseid() {
		return houseid;
	}

	public void setHouseid(Long houseid) {
		this.houseid = houseid;
	}

	public Integer getPricetype() {
		return pricetype;
	}

	public void setPricetype(Integer pricetype) {
		this.pricetype = pricetype;
	}

}
