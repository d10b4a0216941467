/*
 * Holds one file's name and bytes; the size comes from the byte array and is not kept on its own.
 */
package com.zenlavik.btsmartdevice.data;

/** One file of a watch-face zip. */
public class WatchFileEntryBle {
    private String fileName;
    /**
     * Starts empty, so getFileSize gives 0 before setDatas is called.
     */
    private byte[] datas = new byte[0];

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getDatas() {
        return datas;
    }

    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    public int getFileSize() {
        return datas.length;
    }
}
