package com.norvotor.service.entity;

/**
 * EventBus message: a region id or a WeChat auth code.
 */
public class MessageEvent {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
