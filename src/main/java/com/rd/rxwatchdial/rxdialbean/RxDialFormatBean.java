/*
 * Holds layout data as a list of Data entries, each keyed by a location number, with Detail
 * entries giving a widget type and its x, y place. It has getters only, so callers read it and
 * never change it.
 */
package com.rd.rxwatchdial.rxdialbean;

import java.util.List;

/** dialformat.json of a dial zip: for each time position, where each widget type goes. */
public class RxDialFormatBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        /**
         * The time position this entry's layout belongs to.
         */
        private int location;
        private List<Detail> detail;

        public int getLocation() {
            return location;
        }

        public List<Detail> getDetail() {
            return detail;
        }
    }

    public static class Detail {
        private String type;
        /**
         * The x and y where widgets of this type go at this location.
         */
        private int x;
        private int y;

        public String getType() {
            return type;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
