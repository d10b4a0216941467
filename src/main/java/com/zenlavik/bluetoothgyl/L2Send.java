package com.zenlavik.bluetoothgyl;

import com.zenlavik.btsmartdevice.main.MainService;

/**
 * Frames of the watch link: a command byte, the payload's length in two big-endian bytes, then the
 * payload. The watch answers a push frame with the same command and a 4-byte payload: index and
 * received index, two big-endian bytes each.
 */
public class L2Send {
    public static final int HEADER_LENGTH = 3;
    public static final byte CMD_PUSH_DIAL = 0x21;
    public static final byte CMD_PUSH_DIAL_NEW = 0x22;
    public static final byte CMD_STOP_PUSH_DIAL = 0x23;
    public static final byte CMD_QR_CODE = 0x30;

    public static byte[] frame(byte command, byte[] payload) {
        byte[] header = {command, (byte) (payload.length >> 8), (byte) payload.length};
        return UtilsLX.arraycat(header, payload);
    }

    /** The whole length of the frame whose header starts data. */
    public static int frameLength(byte[] data) {
        return HEADER_LENGTH + (((data[1] & 0xff) << 8) | (data[2] & 0xff));
    }

    /** A title or data packet of the one-by-one watch-face push. */
    public static void sendPushDial(byte[] data, boolean awaitsAnswer) {
        send(frame(CMD_PUSH_DIAL, data), awaitsAnswer);
    }

    /** A title or data packet of the block watch-face push. */
    public static void sendPushDialNew(byte[] data, boolean awaitsAnswer) {
        send(frame(CMD_PUSH_DIAL_NEW, data), awaitsAnswer);
    }

    public static void stopPushDial() {
        MainService service = MainService.getInstance();
        if (service != null) {
            service.stopSendFile();
            service.send(frame(CMD_STOP_PUSH_DIAL, new byte[0]), false);
        }
    }

    static void send(byte[] frame, boolean awaitsAnswer) {
        MainService service = MainService.getInstance();
        if (service != null) {
            service.send(frame, awaitsAnswer);
        }
    }
}
