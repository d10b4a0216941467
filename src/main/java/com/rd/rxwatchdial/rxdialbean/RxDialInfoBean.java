package com.rd.rxwatchdial.rxdialbean;

import java.util.List;

/** dialinfo.json of a dial zip: the dial's widgets, each with its place and resources. */
public class RxDialInfoBean {
    private List<Widget> widget;

    public List<Widget> getWidget() {
        return widget;
    }

    public static class Widget {
        private String type;
        private int x;
        private int y;
        private List<Res> res;

        public String getType() {
            return type;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public List<Res> getRes() {
            return res;
        }

        public void setRes(List<Res> res) {
            this.res = res;
        }
    }

    /** A resource file of a widget; data is the file's bytes as hex. */
    public static class Res {
        private String file_name;
        private String data;

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
