/*
 * Drives the app's Bluetooth send paths under Robolectric, either against WatchStandIn, a watch
 * double that records every written packet and answers from what it reassembles, or against a bare
 * shadow GATT. The first test runs MainService, connects a watch, sends a QR code through
 * BluetoothMtkChat, and checks the packet split, the parsed fields and how a disconnect is
 * handled. The second test checks that L2Send writes an unanswered frame again every 3 seconds.
 * The third drives RDBluetoothSendConFileHelper by hand, feeding it write echoes. Results come
 * back through counter, which tallies the success and failure callbacks.
 */
package com.zenlavik.btsmartdevice.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.dz.bluetooth.bean.RDGattAttributes;
import com.dz.bluetooth.watch.WatchStandIn;
import com.dz.tiband.bdnotification.TestWatch;
import com.lormetec.item.QrCodeBean;
import com.rd.bluetooth.RDBluetoothSendConFileHelper;
import com.rd.bluetooth.callback.IBluetoothSendFileCallback;
import com.zenlavik.bluetoothgyl.BluetoothMtkChat;
import com.zenlavik.bluetoothgyl.L2Send;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
    /**
     * JUnit makes a new instance for each test, so both tallies start at zero in every test and
     * counter is bound to that test's pair.
     */
    private final AtomicInteger successes = new AtomicInteger();
    private final AtomicInteger failures = new AtomicInteger();
    private final IBluetoothSendFileCallback counter = new IBluetoothSendFileCallback() {
        @Override
        public void onSendFileSuccess() {
            successes.incrementAndGet();
        }

        @Override
        public void onSendFileFail() {
            failures.incrementAndGet();
        }
    };

    @Test
    public void payloadReachesTheSavedWatchInMtuPacketsAndADisconnectFails() {
        // Creates and starts the service, then runs the work it posted to the main looper; with no
        // watch connected yet, it must not report ready.
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(MainService.STATE_READY, MainService.getInstance().getState());

        WatchStandIn watch = WatchStandIn.at(TestWatch.MAC);
        watch.maxMtu = 23;
        TestWatch.connect(watch);
        assertEquals(MainService.STATE_READY, MainService.getInstance().getState());
        MainService.getInstance().setIBluetoothSendFileSuccess(counter);
        String content = "https://example.com/qr/0123456789abcdef";
        BluetoothMtkChat.getInstance().sendQrCode(new QrCodeBean("2", "n", content));
        TestWatch.waitFor(() -> successes.get() == 1);
        List<Integer> sizes = Arrays.asList(watch.packets.get(0).length, watch.packets.get(1).length, watch.packets.get(2).length);
        // Two full 20-byte packets and then a 5-byte remainder, which is 45 bytes over the first
        // three writes.
        assertEquals(Arrays.asList(20, 20, 5), sizes);
        assertEquals(content, watch.qrContent);
        assertEquals("2", watch.qrType);

        // Dropping the link after the send must report exactly one failure and take the service
        // out of the ready state.
        watch.disconnect();
        assertEquals(1, failures.get());
        assertNotEquals(MainService.STATE_READY, MainService.getInstance().getState());
    }

    @Test
    public void unansweredFrameIsWrittenAgainEvery3sUntilAnswered() {
        WatchStandIn watch = TestWatch.connect();
        watch.silent = true;
        L2Send.sendPushDial(new byte[]{0, 0, 0, 5, 0, 0, 3, 0, 1, 2, 3, 4}, true);
        TestWatch.waitFor(() -> watch.packets.size() == 1);
        // Advancing the main looper's clock by 3 seconds is what brings the second write, and it
        // must match the first packet byte for byte.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestWatch.waitFor(() -> watch.packets.size() == 2);
        assertArrayEquals(watch.packets.get(0), watch.packets.get(1));
        watch.silent = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestWatch.waitFor(() -> watch.packets.size() == 3);
        // Three more 3-second periods pass with no new packet, which shows that the answer ended
        // the repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        TestWatch.waitFor(() -> true);
        assertEquals(3, watch.packets.size());
    }

    @Test
    public void helperSendsTheNextPacketOnlyOnAMatchingEchoAndStops() {
        List<byte[]> written = new CopyOnWriteArrayList<>();
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TestWatch.MAC));
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Keeps a copy of each value the shadow reports as written, so the record stays
                // the same if that array is reused later.
                written.add(characteristic.getValue().clone());
            }
        });
        BluetoothGattService service = new BluetoothGattService(RDGattAttributes.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RDGattAttributes.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(rx);
        RDBluetoothSendConFileHelper helper = new RDBluetoothSendConFileHelper();
        helper.setIBluetoothSendFileSuccess(counter);
        // The helper is handed the GATT and the write characteristic directly, with no connection
        // or service discovery.
        helper.onConnected(gatt, rx);

        byte[] payload = new byte[60];
        Arrays.fill(payload, 40, 60, (byte) 7);
        // The 60-byte payload goes out in 20-byte pieces, one at a time; a second writeData call
        // while that transfer runs is refused.
        assertTrue(helper.writeData(payload));
        assertFalse(helper.writeData(new byte[3]));
        TestWatch.waitFor(() -> written.size() == 1);
        // An echo whose value differs from the last packet, here a single byte 1, must not release
        // the next packet; only the exact bytes of written.get(0) do.
        BluetoothGattCharacteristic other = new BluetoothGattCharacteristic(RDGattAttributes.RX_CHAR_UUID, 0, 0);
        other.setValue(new byte[]{1});
        helper.onCharacteristicWrite(gatt, other, BluetoothGatt.GATT_SUCCESS);
        rx.setValue(written.get(0));
        helper.onCharacteristicWrite(gatt, rx, BluetoothGatt.GATT_SUCCESS);
        TestWatch.waitFor(() -> written.size() == 2);
        // After stopSendFile, even a matching echo sends nothing more and reports no success, so
        // the last 20 bytes (the 7s) are never written.
        helper.stopSendFile();
        rx.setValue(written.get(1));
        helper.onCharacteristicWrite(gatt, rx, BluetoothGatt.GATT_SUCCESS);
        assertEquals(Collections.nCopies(2, 20), Arrays.asList(written.get(0).length, written.get(1).length));
        assertEquals(0, successes.get());

        // A stopped helper accepts a new transfer; a one-byte payload fits in one packet, so its
        // echo completes it and counts the first success.
        assertTrue(helper.writeData(new byte[]{9}));
        TestWatch.waitFor(() -> written.size() == 3);
        rx.setValue(new byte[]{9});
        helper.onCharacteristicWrite(gatt, rx, BluetoothGatt.GATT_SUCCESS);
        assertEquals(1, successes.get());

        assertTrue(helper.writeData(new byte[30]));
        TestWatch.waitFor(() -> written.size() == 4);
        // A write reported as GATT_FAILURE ends the 30-byte transfer after its first packet with
        // one failure, and the helper then accepts new data again.
        helper.onCharacteristicWrite(gatt, rx, BluetoothGatt.GATT_FAILURE);
        assertEquals(1, failures.get());
        assertTrue(helper.writeData(new byte[3]));
    }
}
