/*
 * Holds one record as a mutable bean in which every String setter trims whitespace and passes null
 * through. provid and the Integer flag are stored unchanged. Every field starts null.
 */
package com.evmedex.evydress.model;

public class Provide {
    private Long provid;

    private String provname;

    private String shortname;

    private String address;

    private String postcode;

    private String tel;

    private String linkman;

    private String mobile;

    /**
     * Boxed Integer flag, null until set, with no range check here.
     */
    private Integer noused;

    public void setProvid(Long provid) {
        this.provid = provid;
    }

    public Long getProvid() {
        return provid;
    }

    public void setProvname(String provname) {
        // Trims both ends, so "  Acme  " becomes "Acme"; a null argument is stored as null.
        this.provname = provname == null ? null : provname.trim();
    }

    public String getProvname() {
        return provname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname == null ? null : shortname.trim();
    }

    public String getShortname() {
        return shortname;
    }

    public void setAddress(String address) {
        this.address = address == null ? null : address.trim();
    }

    public String getAddress() {
        return address;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode == null ? null : postcode.trim();
    }

    public String getPostcode() {
        return postcode;
    }

    public void setTel(String tel) {
        this.tel = tel == null ? null : tel.trim();
    }

    public String getTel() {
        return tel;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman == null ? null : linkman.trim();
    }

    public String getLinkman() {
        return linkman;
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
}
