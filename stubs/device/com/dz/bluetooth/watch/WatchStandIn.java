package com.dz.bluetooth.watch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.dz.bluetooth.RDReceiveCommand;
import com.dz.bluetooth.bean.RDGattAttributes;
import com.zenlavik.bluetoothgyl.L2Send;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for the watch, a device, on Robolectric's Bluetooth shadows at one address: it offers
 * the RX service, takes every packet the app writes, and answers from what it got: a push title
 * with (0xffff, 0xfffd), each data packet with (0xffff, packets received) (in the block protocol
 * only the last packet of each block), the last one then with
 * (0xffff, 0xffff) when the assembled file's CRC-32 matches the title's, else (0xffff, 0xfffe). A
 * stop drops the push; a QR code is kept.
 */
public class WatchStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public final List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());
    /** The largest MTU the watch agrees to. */
    public volatile int maxMtu = 517;
    /** While true, the watch takes packets without answering. */
    public volatile boolean silent;
    public volatile String qrType, qrName, qrContent;
    /** The file of the last push that reached its last frame, and whether its CRC-32 matched. */
    public volatile byte[] pushed;
    public volatile boolean pushOk;
    public volatile int stops;

    private final String address;
    private final RDReceiveCommand frames = new RDReceiveCommand();
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private byte pushCommand;
    private int frameCount, fileSize, received, wholePacket;
    private long crc;

    private WatchStandIn(String address) {
        this.address = address;
    }

    /** A watch at address that the app can reach through BluetoothAdapter.getRemoteDevice. */
    public static WatchStandIn at(String address) {
        WatchStandIn watch = new WatchStandIn(address);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(watch);
        return watch;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(RDGattAttributes.RX_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(RDGattAttributes.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        tx = new BluetoothGattCharacteristic(RDGattAttributes.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(tx);
        shadow.addDiscoverableService(service);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /** The watch goes out of reach. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** Sits between the GATT shadow and the app's callback. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, Math.min(mtu, maxMtu), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            onPacket(packet);
        }
    }

    private synchronized void onPacket(byte[] packet) {
        packets.add(packet);
        byte[] frame = frames.append(packet);
        if (frame == null) {
            return;
        }
        byte command = frame[0];
        byte[] payload = Arrays.copyOfRange(frame, L2Send.HEADER_LENGTH, frame.length);
        if (command == L2Send.CMD_QR_CODE) {
            int nameLength = payload[1] & 0xff;
            qrType = String.valueOf(payload[0]);
            qrName = new String(payload, 2, nameLength, StandardCharsets.UTF_8);
            qrContent = new String(payload, 2 + nameLength, payload.length - 2 - nameLength, StandardCharsets.UTF_8);
        } else if (command == L2Send.CMD_STOP_PUSH_DIAL) {
            pushCommand = 0;
            stops++;
        } else if (command == L2Send.CMD_PUSH_DIAL || command == L2Send.CMD_PUSH_DIAL_NEW) {
            onPush(command, payload);
        }
    }

    private void onPush(byte command, byte[] p) {
        // A data packet 0 of 12 bytes carries 8 in its length field; a title carries its frame count.
        boolean title = p.length == 12 && u16(p, 0) == 0
                && (pushCommand != command || received > 0 || u16(p, 2) != 8);
        if (title) {
            pushCommand = command;
            frameCount = u16(p, 2);
            fileSize = (u16(p, 4) << 16) | u16(p, 6);
            crc = ((long) u16(p, 8) << 16) | u16(p, 10);
            received = 0;
            wholePacket = 0;
            file.reset();
            answer(command, 0xfffd);
            return;
        }
        if (pushCommand != command) {
            return;
        }
        int length = u16(p, 2);
        if (u16(p, 0) == received) {
            file.write(p, 4, length);
            received++;
        }
        // The block protocol's blocks end in a packet shorter than a whole one: only then it answers.
        if (command == L2Send.CMD_PUSH_DIAL || length < wholePacket || received == frameCount) {
            answer(command, received);
        }
        wholePacket = Math.max(wholePacket, length);
        if (received == frameCount) {
            pushed = file.toByteArray();
            CRC32 crc32 = new CRC32();
            crc32.update(pushed);
            pushOk = pushed.length == fileSize && crc32.getValue() == crc;
            pushCommand = 0;
            answer(command, pushOk ? 0xffff : 0xfffe);
        }
    }

    private static int u16(byte[] p, int at) {
        return ((p[at] & 0xff) << 8) | (p[at + 1] & 0xff);
    }

    private void answer(byte command, int receivedIndex) {
        if (silent) {
            return;
        }
        tx.setValue(L2Send.frame(command, new byte[]{(byte) 0xff, (byte) 0xff,
                (byte) (receivedIndex >> 8), (byte) receivedIndex}));
        app.onCharacteristicChanged(gatt, tx);
    }
}
