/*
 * Holds one customer record as boxed fields and builds a readable summary of it. Most String
 * setters strip leading and trailing whitespace on the way in and pass null through unchanged, and
 * shortname is also lowercased. Numeric, flag and Date fields are stored exactly as given.
 * toString builds its text only from fields that are set, and it leaves several fields out
 * entirely.
 */
package com.evmedex.evydress.model;

import java.util.Date;

public class Customer {
    /**
     * Every field is a wrapper or reference type and starts as null, so callers must treat an
     * unset value as null, not zero.
     */
    private Long custid;

    private String custname;

    private Long accid;

    private String shortname;

    private String address;

    private String postcode;

    private String tel;

    private String linkman;
    
    private String mobile;

    private String bankname;

    private String taxno;

    private String accountno;

    /**
     * noused, statetag, creditok, nearsaleok and isused are Integer flags or codes; the class
     * gives their values no meaning and does not check their range.
     */
    private Integer noused;

    private Integer statetag;

    private Integer pricetype;

    private Float discount;

    private Float creditcurr;

    private Integer creditok;

    /**
     * Dates are kept by reference, so a caller that later changes a Date it passed in also changes
     * this record.
     */
    private Date createdate;

    private String remark;

    private String lastop;

    private Date lastdate;

    private Integer nearsaleok;
    
    private Long ctypeid;
    
    private Long handmanid;
    
    private Integer isused;

    public void setCustid(Long custid) {
        this.custid = custid;
    }

    public Long getCustid() {
        return custid;
    }

    public void setCustname(String custname) {
        // Because of the trim, a name read back can differ from the one passed in; for example, "
        // Shop A  " is stored as "Shop A".
        this.custname = custname == null ? null : custname.trim();
    }

    public String getCustname() {
        return custname;
    }

    public void setAccid(Long accid) {
        this.accid = accid;
    }

    public Long getAccid() {
        return accid;
    }

    public void setShortname(String shortname) {
        // toLowerCase uses the default locale, so the stored text can depend on the machine's
        // language setting; " AbC " becomes "abc" under a typical English locale.
        this.shortname = shortname == null ? null : shortname.trim().toLowerCase();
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
    
    public void setBankname(String bankname) {
        this.bankname = bankname == null ? null : bankname.trim();
    }

    public String getBankname() {
        return bankname;
    }

    public void setTaxno(String taxno) {
        this.taxno = taxno == null ? null : taxno.trim();
    }

    public String getTaxno() {
        return taxno;
    }

    public void setAccountno(String accountno) {
        this.accountno = accountno == null ? null : accountno.trim();
    }

    public String getAccountno() {
        return accountno;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

    public void setStatetag(Integer statetag) {
        this.statetag = statetag;
    }

    public Integer getStatetag() {
        return statetag;
    }

    public void setPricetype(Integer pricetype) {
        this.pricetype = pricetype;
    }

    public Integer getPricetype() {
        return pricetype;
    }

    /**
     * discount and creditcurr are Float, so they carry only about seven significant decimal
     * digits.
     */
    public void setDiscount(Float discount) {
        this.discount = discount;
    }

    public Float getDiscount() {
        return discount;
    }

    public void setCreditcurr(Float creditcurr) {
        this.creditcurr = creditcurr;
    }

    public Float getCreditcurr() {
        return creditcurr;
    }

    public void setCreditok(Integer creditok) {
        this.creditok = creditok;
    }

    public Integer getCreditok() {
        return creditok;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public Date getCreatedate() {
        return createdate;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public String getRemark() {
        return remark;
    }

    public void setLastop(String lastop) {
        this.lastop = lastop == null ? null : lastop.trim();
    }

    public String getLastop() {
        return lastop;
    }

    public void setLastdate(Date lastdate) {
        this.lastdate = lastdate;
    }

    public Date getLastdate() {
        return lastdate;
    }

	public Integer getNearsaleok() {
		return nearsaleok;
	}

	public void setNearsaleok(Integer nearsaleok) {
		this.nearsaleok = nearsaleok;
	}

	public Long getCtypeid() {
		return ctypeid;
	}

	public void setCtypeid(Long ctypeid) {
		this.ctypeid = ctypeid;
	}

	public Long getHandmanid() {
		return handmanid;
	}

	public void setHandmanid(Long handmanid) {
		this.handmanid = handmanid;
	}	

	public Integer getIsused() {
		return isused;
	}

	public void setIsused(Integer isused) {
		this.isused = isused;
	}
	
	@Override
	public String toString() {

		// The text always opens with the customer id label and custid, and appending a null custid
		// writes the word null. Each later pair is appended only when its field is non-null, and
		// each starts with a comma.
		StringBuilder builder = new StringBuilder();
		builder.append(" 客户id=");
		builder.append(custid);
		// With custid 7, custname "Shop A" and everything else null, the result is " 客户id=7, 客户名称
		// = Shop A", including the leading space.
		if(custname != null){
			builder.append(", 客户名称 = ");
			builder.append(custname);
		}
		if(address != null){
			builder.append(", 地址 = ");
			builder.append(address);
		}
		if(postcode != null){
			builder.append(", 邮编 = ");
			builder.append(postcode);
		}
		if(tel != null){
			builder.append(", 电话 = ");
			builder.append(tel);
		}
		if(linkman != null){
			builder.append(", 联系人 = ");
			builder.append(linkman);
		}
		if(mobile != null){
			builder.append(", 手机 = ");
			builder.append(mobile);
		}
		if(bankname != null){
			builder.append(", 开户行 = ");
			builder.append(bankname);
		}
		if(taxno != null){
			builder.append(", 税号 = ");
			builder.append(taxno);
		}
		if(accountno != null){
			builder.append(", 账号 = ");
			builder.append(accountno);
		}
		if(noused != null){
			builder.append(", 禁用 = ");
			builder.append(noused);
		}
		if(pricetype != null){
			builder.append(", 价格方式 = ");
			builder.append(pricetype);
		}
		if(discount != null){
			builder.append(", 折扣 = ");
			builder.append(discount);
		}
		if(creditcurr != null){
			builder.append(", 信用额度 = ");
			builder.append(creditcurr);
		}
		if(creditok != null){
			builder.append(", 启用信用控制 = ");
			builder.append(creditok);
		}
		// createdate is printed through Date.toString, so its format and time zone follow that
		// method.
		if(createdate != null){
			builder.append(", 建档日期 = ");
			builder.append(createdate);
		}
		if(remark != null){
			builder.append(", 备注 = ");
			builder.append(remark);
		}
		if(nearsaleok != null){
			builder.append(", 启用最近售价 = ");
			builder.append(nearsaleok);
		}
		if(ctypeid != null){
			builder.append(", 类别 = ");
			builder.append(ctypeid);
		}
		if(handmanid != null){
			builder.append(", 业务主管 = ");
			builder.append(handmanid);
		}
		// accid, shortname, statetag, lastop, lastdate and isused never appear in this text,
		// whatever their values.
		return builder.toString();
	}    
}
