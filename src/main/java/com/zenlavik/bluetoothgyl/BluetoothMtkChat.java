package com.zenlavik.bluetoothgyl;

import com.lormetec.StringUtil;
import com.lormetec.item.QrCodeBean;

import java.nio.charset.StandardCharsets;

public class BluetoothMtkChat {
    private static final BluetoothMtkChat instance = new BluetoothMtkChat();

    public static BluetoothMtkChat getInstance() {
        return instance;
    }

    /** Payload: the type code as a number, the name's UTF-8 length in one byte, the name, the content. */
    public void sendQrCode(QrCodeBean bean) {
        byte[] name = bean.getName().getBytes(StandardCharsets.UTF_8);
        byte[] head = {(byte) StringUtil.orInt(bean.getType()), (byte) name.length};
        byte[] payload = UtilsLX.arraycat(UtilsLX.arraycat(head, name), bean.getContent().getBytes(StandardCharsets.UTF_8));
        L2Send.send(L2Send.frame(L2Send.CMD_QR_CODE, payload), false);
    }
}
