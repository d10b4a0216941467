package com.zenlavik.btsmartdevice.data;

import java.io.Serializable;

/** The dial list's data. */
public class WatchPushData {

    /** One dial: its zip's URL, its preview image, and the custom background and time position. */
    public static class WatchBean implements Serializable {
        private String filePath;
        private String imagePath;
        private String cameraPath;
        private boolean useCustomBg;
        private String timePosition;

        public String getFilePath() {
            return filePath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getCameraPath() {
            return cameraPath;
        }

        public boolean isUseCustomBg() {
            return useCustomBg;
        }

        public String getTimePosition() {
            return timePosition;
        }
    }
}
