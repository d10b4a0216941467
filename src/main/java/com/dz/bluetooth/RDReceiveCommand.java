package com.dz.bluetooth;

import com.dz.bluetooth.bean.RDBleCmdBean;
import com.zenlavik.bluetoothgyl.L2Send;
import com.zenlavik.bluetoothgyl.UtilsLX;

import java.util.Arrays;

/** Assembles the watch's TX notifications into frames of L2Send's format. */
public class RDReceiveCommand {
    private final RDBleCmdBean dataBuffer = new RDBleCmdBean(new byte[0]);

    public synchronized RDBleCmdBean getDataBuffer() {
        return dataBuffer;
    }

    /** Adds a notification; gives the frame it completes, or null while the frame is incomplete. */
    public synchronized byte[] append(byte[] value) {
        byte[] data = UtilsLX.arraycat(dataBuffer.content, value);
        int frameLength = data.length < L2Send.HEADER_LENGTH ? Integer.MAX_VALUE : L2Send.frameLength(data);
        dataBuffer.burDataBegin = data.length < frameLength;
        if (dataBuffer.burDataBegin) {
            dataBuffer.content = data;
            return null;
        }
        dataBuffer.content = new byte[0];
        return Arrays.copyOf(data, frameLength);
    }

    public synchronized void reset() {
        dataBuffer.content = new byte[0];
        dataBuffer.burDataBegin = false;
    }
}
