/*
 * Shape of the getMyRelease and getUnRelease replies: code, msg and a list of the user's works.
 * Each work has its ids, cover, file, brief and play count, plus an optional nested video with its
 * role, film and use count.
 */
package com.norvotor.service.entity;

import java.util.List;

/**
 * The user's works.
 */
public class ReleaseBean {

    private int code;
    private String msg;
    /**
     * Null when the reply omits data, so an empty page can arrive either as null or as an empty
     * list.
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

    /**
     * One work. video may be null for unfinished works.
     */
    public static class DataBean {

        /**
         * Held as an int here, while facetask sends work_id as text, so a caller converts it; for
         * example 12 becomes "12".
         */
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

        public String getVideo_id() {
            return video_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getRelease_file() {
            return release_file;
        }

        public String getBrief() {
            return brief;
        }

        public int getPlay_num() {
            return play_num;
        }

        public VideoBean getVideo() {
            return video;
        }

        public static class VideoBean {

            private int time_length;
            private String role_name;
            private int use_sum;
            private String film;

            public int getTime_length() {
                return time_length;
            }

            public String getRole_name() {
                return role_name;
            }

            public int getUse_sum() {
                return use_sum;
            }

            public String getFilm() {
                return film;
            }
        }
    }
}
