/*
 * Holds an id, a name, a path string and an Integer flag as a bean; the name and path setters trim
 * whitespace and map null to null.
 */
package com.evmedex.evydress.model;

public class Printmodel {
    private Long pmid;

    private String pmname;

    private String pathfile;

    private Integer defabj;

    public void setPmid(Long pmid) {
        this.pmid = pmid;
    }

    public Long getPmid() {
        return pmid;
    }

    public void setPmname(String pmname) {
        this.pmname = pmname == null ? null : pmname.trim();
    }

    public String getPmname() {
        return pmname;
    }

    public void setPathfile(String pathfile) {
        // Trims the path text, so " a/b.txt " is stored as "a/b.txt"; nothing here checks that the
        // path exists.
        this.pathfile = pathfile == null ? null : pathfile.trim();
    }

    public String getPathfile() {
        return pathfile;
    }

    public void setDefabj(Integer defabj) {
        this.defabj = defabj;
    }

    public Integer getDefabj() {
        return defabj;
    }
}
