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

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String platform;
        private String openid;
        private int is_bound;

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public int getIs_bound() {
            return is_bound;
        }

        public void setIs_bound(int is_bound) {
            this.is_bound = is_bound;
        }
    }
}
