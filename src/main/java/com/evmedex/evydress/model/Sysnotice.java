/*
 * Plain mutable holder for one notice record, with seven private fields, each having a getter that
 * returns it and a setter that stores the argument unchanged. Every field is a wrapper type, so
 * any of them may be null until set, and unlike several sibling models no setter here trims
 * strings.
 */
package com.evmedex.evydress.model;

public class Sysnotice {
    private Long ggid;

    private String notedate;

    private String operant;

    private String content;

    private String topical;

    /**
     * lytag and readbj are Integer, so null is a possible value distinct from any number,
     * including 0.
     */
    private Integer lytag;

    private Integer readbj;

    public Long getGgid() {
        return ggid;
    }

    public void setGgid(Long ggid) {
        this.ggid = ggid;
    }

    public String getNotedate() {
        return notedate;
    }

    public void setNotedate(String notedate) {
        this.notedate = notedate;
    }

    public String getOperant() {
        return operant;
    }

    public void setOperant(String operant) {
        this.operant = operant;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopical() {
        return topical;
    }

    public void setTopical(String topical) {
        this.topical = topical;
    }

    public Integer getLytag() {
        return lytag;
    }

    public void setLytag(Integer lytag) {
        this.lytag = lytag;
    }

    public Integer getReadbj() {
        return readbj;
    }

    public void setReadbj(Integer readbj) {
        this.readbj = readbj;
    }
}
