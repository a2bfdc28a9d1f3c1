/*
 * Holds the reply of DataManager.facetask: an int code and a list of WorkBean entries. All fields
 * are plain mutable properties; work stays null until setWork is called, and code defaults to 0.
 */
package com.norvotor.service.entity;

import java.util.List;

public class FaceTaskBean {

    private int code;
    private List<WorkBean> work;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<WorkBean> getWork() {
        return work;
    }

    public void setWork(List<WorkBean> work) {
        this.work = work;
    }

    /**
     * One entry of that list: the converted_file and remaining_time strings plus an int
     * train_status, which reads as 0 when never set.
     */
    public static class WorkBean {

        private String converted_file;
        private String remaining_time;
        private int train_status;

        public String getConverted_file() {
            return converted_file;
        }

        public void setConverted_file(String converted_file) {
            this.converted_file = converted_file;
        }

        public String getRemaining_time() {
            return remaining_time;
        }

        public void setRemaining_time(String remaining_time) {
            this.remaining_time = remaining_time;
        }

        public int getTrain_status() {
            return train_status;
        }

        public void setTrain_status(int train_status) {
            this.train_status = train_status;
        }
    }
}
