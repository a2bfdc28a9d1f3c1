package com.norvotor.service.entity;

import java.util.List;

/**
 * A page of videos. data may be null.
 */
public class VideoItemBean {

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

    /**
     * One video. time_length is in seconds; usage 1 is a face-swap video.
     */
    public static class DataBean {

        private String video_id;
        private String shi_id;
        private String title;
        private String cover;
        private String video_file;
        private String play_brief;
        private String role_name;
        private String film;
        private String performer_name;
        private int use_sum;
        private int time_length;
        private int usage;

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getShi_id() {
            return shi_id;
        }

        public void setShi_id(String shi_id) {
            this.shi_id = shi_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getVideo_file() {
            return video_file;
        }

        public void setVideo_file(String video_file) {
            this.video_file = video_file;
        }

        public String getPlay_brief() {
            return play_brief;
        }

        public void setPlay_brief(String play_brief) {
            this.play_brief = play_brief;
        }

        public String getRole_name() {
            return role_name;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public String getFilm() {
            return film;
        }

        public void setFilm(String film) {
            this.film = film;
        }

        public String getPerformer_name() {
            return performer_name;
        }

        public void setPerformer_name(String performer_name) {
            this.performer_name = performer_name;
        }

        public int getUse_sum() {
            return use_sum;
        }

        public void setUse_sum(int use_sum) {
            this.use_sum = use_sum;
        }

        public int getTime_length() {
            return time_length;
        }

        public void setTime_length(int time_length) {
            this.time_length = time_length;
        }

        public int getUsage() {
            return usage;
        }

        public void setUsage(int usage) {
            this.usage = usage;
        }
    }
}
