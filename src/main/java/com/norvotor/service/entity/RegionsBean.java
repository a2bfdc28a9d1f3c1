/*
 * Reply of getRegions: the requested region's children under data.regions, each an int id and a
 * name.
 */
package com.norvotor.service.entity;

import java.util.List;

/**
 * Children of one region.
 */
public class RegionsBean {

    private int code;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Gson leaves this null when the reply omits it, so check it before iterating.
         */
        private List<RegionsBeans> regions;

        public List<RegionsBeans> getRegions() {
            return regions;
        }

        public static class RegionsBeans {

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
