package com.dz.bluetooth.bean;

import java.util.UUID;

/** The watch's UART-style GATT service: the app writes to RX and is notified on TX. */
public class RDGattAttributes {
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_SERVICE_872_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dc0872");
}
