package com.norvotor.service.entity;

/**
 * Whether the user has recorded face material.
 */
public class AccountVerifyBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * is_verify 1: face material present; 0: none yet.
     */
    public static class DataBean {

        private int is_verify;

        public int getIs_verify() {
            return is_verify;
        }
    }
}
