/*
 * Reply of get_user_bind: for each platform, its openid (the value unBind takes back) and an
 * is_bound flag.
 */
package com.norvotor.service.entity;

import java.util.List;

/**
 * Third-party bindings, in the order WeChat, QQ, Sina.
 */
public class ThirdBandData {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String platform;
        private String openid;
        /**
         * An int flag rather than a boolean; Gson gives 0 when the field is absent.
         */
        private int is_bound;

        public String getOpenid() {
            return openid;
        }

        public int getIs_bound() {
            return is_bound;
        }
    }
}
