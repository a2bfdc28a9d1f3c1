/*
 * Reply of getVideoClassList, which HomeActivity.setData turns into its category pager.
 */
package com.norvotor.service.entity;

import java.util.List;

/**
 * The video categories. Category id "0" is the random-match entry.
 */
public class ClassBean {

    private int code;
    private String msg;
    /**
     * Order matters: HomeActivity picks each entry's icon from that entry's position in this list.
     */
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

        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
