package com.norvotor.service.entity;

import java.util.List;

/**
 * The user's works.
 */
public class ReleaseBean {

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
     * One work. video may be null for unfinished works.
     */
    public static class DataBean {

        private int work_id;
        private String video_id;
        private String title;
        private String cover;
        private String release_file;
        private String brief;
        private int play_num;
        private VideoBean video;

        public int getWork_id() {
            return work_id;
        }

        public void setWork_id(int work_id) {
            this.work_id = work_id;
        }

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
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

        public String getRelease_file() {
            return release_file;
        }

        public void setRelease_file(String release_file) {
            this.release_file = release_file;
        }

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public int getPlay_num() {
            return play_num;
        }

        public void setPlay_num(int play_num) {
            this.play_num = play_num;
        }

        public VideoBean getVideo() {
            return video;
        }

        public void setVideo(VideoBean video) {
            this.video = video;
        }

        public static class VideoBean {

            private int time_length;
            private String role_name;
            private int use_sum;
            private String film;

            public int getTime_length() {
                return time_length;
            }

            public void setTime_length(int time_length) {
                this.time_length = time_length;
            }

            public String getRole_name() {
                return role_name;
            }

            public void setRole_name(String role_name) {
                this.role_name = role_name;
            }

            public int getUse_sum() {
                return use_sum;
            }

            public void setUse_sum(int use_sum) {
                this.use_sum = use_sum;
            }

            public String getFilm() {
                return film;
            }

            public void setFilm(String film) {
                this.film = film;
            }
        }
    }
}
