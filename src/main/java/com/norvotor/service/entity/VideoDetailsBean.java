package com.norvotor.service.entity;

/**
 * One video, shaped as a VideoItemBean entry. Also the reply of Logout, which carries no data.
 */
public class VideoDetailsBean {

    private int code;
    private String msg;
    private VideoItemBean.DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public VideoItemBean.DataBean getData() {
        return data;
    }
}
