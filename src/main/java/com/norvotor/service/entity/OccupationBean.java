/*
 * Reply of getOccupation, which sends no fields: the occupation list sits under data.occupations,
 * each entry an int id and a name.
 */
package com.norvotor.service.entity;

import java.util.List;

public class OccupationBean {

    private int code;
    private String msg;
    /**
     * Null when the reply omits data, so check it before reading occupations.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<OccupationsBean> occupations;

        public List<OccupationsBean> getOccupations() {
            return occupations;
        }

        public static class OccupationsBean {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
