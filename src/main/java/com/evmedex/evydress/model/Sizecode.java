/*
 * Holds one record as a mutable bean. setSizename and setSizeno trim whitespace and pass null
 * through, while the ids and Integer flags are stored unchanged. isdel is the only field with an
 * initializer; every other field starts null.
 */
package com.evmedex.evydress.model;

public class Sizecode {
    private Long sizeid;

    private String sizename;

    private String sizeno;

    private Long sizegrpid;

    private Integer noused;

    private Integer isused;

    /**
     * Because of this initializer, a new Sizecode reports isdel as 0 rather than null, while the
     * other Integer flags start null. Calling setIsdel(null) still sets it to null.
     */
    private Integer isdel=0;
    
    private Integer selbj;

    public Integer getSelbj() {
		return selbj;
	}

	public void setSelbj(Integer selbj) {
		this.selbj = selbj;
	}

	public void setSizeid(Long sizeid) {
        this.sizeid = sizeid;
    }

    public Long getSizeid() {
        return sizeid;
    }

    public void setSizename(String sizename) {
        // Trims both ends, so " XL " is stored as "XL"; null stays null.
        this.sizename = sizename == null ? null : sizename.trim();
    }

    public String getSizename() {
        return sizename;
    }

    public void setSizeno(String sizeno) {
        this.sizeno = sizeno == null ? null : sizeno.trim();
    }

    public String getSizeno() {
        return sizeno;
    }

    public void setSizegrpid(Long sizegrpid) {
        this.sizegrpid = sizegrpid;
    }

    public Long getSizegrpid() {
        return sizegrpid;
    }

    public void setNoused(Integer noused) {
        this.noused = noused;
    }

    public Integer getNoused() {
        return noused;
    }

	public Integer getIsdel() {
		return isdel;
	}

	public void setIsdel(Integer isdel) {
		this.isdel = isdel;
	}

	public Integer getIsused() {
		return isused;
	}

	public void setIsused(Integer isused) {
		this.isused = isused;
	}

    
    
}
