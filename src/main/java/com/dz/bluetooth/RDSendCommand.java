package com.dz.bluetooth;

import com.dz.bluetooth.bean.RDBleCmdBean;
import com.rd.bluetooth.RDBluetoothSendConFileHelper;

/** Writes frames through the helper and keeps the last one that awaits the watch's answer. */
public class RDSendCommand {
    private final RDBluetoothSendConFileHelper helper;
    private RDBleCmdBean dataBuffer;

    public RDSendCommand(RDBluetoothSendConFileHelper helper) {
        this.helper = helper;
    }

    public synchronized void send(byte[] frame, boolean awaitsAnswer) {
        if (awaitsAnswer) {
            dataBuffer = new RDBleCmdBean(frame);
        }
        helper.writeData(frame);
    }

    /** The frame that still awaits its answer, null once answered. */
    public synchronized RDBleCmdBean getDataBuffer() {
        return dataBuffer;
    }

    /** Takes a frame from the watch: true when it answers the awaited frame, which is then dropped. */
    public synchronized boolean answer(byte[] frame) {
        if (dataBuffer != null && dataBuffer.content[0] == frame[0]) {
            dataBuffer = null;
            return true;
        }
        return false;
    }

    /** Drops the awaited frame when cancel is true, else writes it again. */
    public synchronized void reCancel(boolean cancel) {
        if (cancel) {
            dataBuffer = null;
        } else if (dataBuffer != null) {
            helper.writeData(dataBuffer.content);
        }
    }
}
