package com.dz.bluetooth.bean;

/** A command's bytes; while a received frame is incomplete, burDataBegin is true. */
public class RDBleCmdBean {
    public byte[] content;
    public boolean burDataBegin;

    public RDBleCmdBean(byte[] content) {
        this.content = content;
    }
}
