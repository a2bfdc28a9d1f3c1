/*
 * Pairs a num string with an ischecked flag; the constructor sets both and the setters can change
 * either later, so one instance can be toggled in place rather than replaced.
 */
package com.norvotor.service.entity;

public class MeiyanBean {
    private String num;
    private boolean ischecked;
    public boolean isIschecked() {
        return ischecked;
    }
    public MeiyanBean(String num, boolean ischecked) {
        this.num = num;
        this.ischecked = ischecked;
    }
    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }
}
