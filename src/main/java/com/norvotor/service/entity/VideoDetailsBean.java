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

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public VideoItemBean.DataBean getData() {
        return data;
    }

    public void setData(VideoItemBean.DataBean data) {
        this.data = data;
    }
}
