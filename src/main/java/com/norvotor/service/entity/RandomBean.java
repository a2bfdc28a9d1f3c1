/*
 * Is the reply type of DataManager.getMatchvideolist: a status code, a message, an is_end flag and
 * one nested DataBean describing a single video. msg has a getter but no setter among these
 * methods, so code using only them cannot change it from null.
 */
package com.norvotor.service.entity;

/**
 * Response holding a code, a msg, an is_end flag and a single DataBean. data stays null until setData is
 * called, so callers check it before reading its fields.
 */
public class RandomBean {
    private int code;
    private String msg;
    private boolean is_end;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isIs_end() {
        return is_end;
    }

    public void setIs_end(boolean is_end) {
        this.is_end = is_end;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Describes one video: cover, video_file, title and video_id, plus film, role_name,
     * performer_name and play_brief text. Every String field is null and each int field is 0 until
     * its setter runs.
     */
    public static class DataBean {

        private String cover;
        private String video_file;
        private String title;
        private String video_id;
        /**
         * video_id is a String here, the same type as the video_id that
         * DataManager.getVideoDetails takes.
         */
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

		public String getVideo_file() {
			return video_file;
		}

		public void setVideo_file(String video_file) {
			this.video_file = video_file;
		}

		/**
		 * These fields sit below the accessors above but belong to the same class; use_sum and
		 * time_length are its only int fields.
		 */
		private int use_sum;
        private String film;
        private String role_name;
        private String performer_name;
        private String play_brief;
        private int time_length;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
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

        public String getRole_name() {
            return role_name;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public String getPerformer_name() {
            return performer_name;
        }

        public void setPerformer_name(String performer_name) {
            this.performer_name = performer_name;
        }

        public String getPlay_brief() {
            return play_brief;
        }

        public void setPlay_brief(String play_brief) {
            this.play_brief = play_brief;
        }

        public int getTime_length() {
            return time_length;
        }

        public void setTime_length(int time_length) {
            this.time_length = time_length;
        }
    }
}
