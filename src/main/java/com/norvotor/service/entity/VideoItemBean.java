/*
 * Shape of the video-list replies, such as getVideoList, getHotvideolist and Searchvideolist;
 * HomeActivity.setVideoData hands the data list straight to its pager adapter. The nested DataBean
 * is also the single video inside VideoDetailsBean.
 */
package com.norvotor.service.entity;

import java.util.List;

/**
 * A page of videos. data may be null.
 */
public class VideoItemBean {

    private int code;
    private String msg;
    /**
     * Gson leaves this null when the reply has no data, so callers check it before use, as
     * HomeActivity does.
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
     * One video. time_length is in seconds; usage 1 is a face-swap video.
     */
    public static class DataBean {

        /**
         * Text id, the same value getVideoDetails takes as video_id.
         */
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
        /**
         * For example, 95 means 1 min 35 s.
         */
        private int time_length;
        private int usage;

        public String getVideo_id() {
            return video_id;
        }

        public String getShi_id() {
            return shi_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getVideo_file() {
            return video_file;
        }

        public String getPlay_brief() {
            return play_brief;
        }

        public String getRole_name() {
            return role_name;
        }

        public String getFilm() {
            return film;
        }

        public String getPerformer_name() {
            return performer_name;
        }

        public int getUse_sum() {
            return use_sum;
        }

        public int getTime_length() {
            return time_length;
        }

        public int getUsage() {
            return usage;
        }
    }
}
