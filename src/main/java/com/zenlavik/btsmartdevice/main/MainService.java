/*
 * A started service (onBind gives null) that connects to the watch whose address is saved. It
 * finds the UART service, asks for TX notifications and hands the RX characteristic to the
 * file-send helper. Outgoing frames go through RDSendCommand. Incoming notifications are
 * reassembled by RDReceiveCommand and passed to onFrame, which clears the awaited answer and posts
 * push acknowledgements on EventBus. state goes 0 to 2 on connect, 3 after service discovery, and
 * back to 0 on disconnect. The resend runnable exists only after service discovery, so frames sent
 * earlier get no retry timer.
 */
package com.zenlavik.btsmartdevice.main;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dz.bluetooth.RDReceiveCommand;
import com.dz.bluetooth.RDSendCommand;
import com.dz.bluetooth.bean.RDGattAttributes;
import com.dz.bluetooth.utils.Logg;
import com.rd.bluetooth.RDBluetoothSendConFileHelper;
import com.rd.bluetooth.callback.IBluetoothSendFileCallback;
import com.rd.bluetooth.rdmanager.RDSendDataRunnable;
import com.zenlavik.bluetoothgyl.L2Send;
import com.zenlavik.btsmartdevice.util.BleWatchPushEvent;
import com.zenlavik.btsmartdevice.util.SharedPreUtil;

import org.greenrobot.eventbus.EventBus;

/** Keeps the GATT link to the watch saved under USER/MAC; getState() is 3 once it can be written. */
public class MainService extends Service {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_READY = 3;
    /**
     * The MTU asked of the watch once services are found.
     */
    private static final int MTU = 247;
    /**
     * The ATT header bytes taken off the MTU to get the payload of one write.
     */
    private static final int ATT_HEADER = 3;
    /**
     * Set in onCreate and cleared in onDestroy. While it is null, L2Send sends nothing.
     */
    private static MainService instance;

    private final RDBluetoothSendConFileHelper helper = new RDBluetoothSendConFileHelper();
    private final RDSendCommand sendCommand = new RDSendCommand(helper);
    private final RDReceiveCommand receiveCommand = new RDReceiveCommand();
    /**
     * Runs the resend timer on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RDSendDataRunnable sendDataRunnable;
    private BluetoothGatt bluetoothGatt;
    /**
     * Written on GATT callback threads and read by getState callers on other threads, so volatile
     * keeps each read current.
     */
    private volatile int state = STATE_NONE;

    public static MainService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String mac = SharedPreUtil.readPre(this, "USER", "MAC");
        // Connects at most once per service object, and only when a MAC is saved (readPre gives ""
        // when none is). autoConnect false asks for a direct connection.
        if (bluetoothGatt == null && !mac.isEmpty()) {
            BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            bluetoothGatt = manager.getAdapter().getRemoteDevice(mac).connectGatt(this, false, gattCallback);
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public int getState() {
        return state;
    }

    public void setPackIntervalTime(long packIntervalTime) {
        helper.setPackIntervalTime(packIntervalTime);
    }

    public void setIBluetoothSendFileSuccess(IBluetoothSendFileCallback callback) {
        helper.setIBluetoothSendFileSuccess(callback);
    }

    public void stopSendFile() {
        helper.stopSendFile();
    }

    /** Writes a frame; one that awaits an answer is written again every 3 s until answered. */
    public void send(byte[] frame, boolean awaitsAnswer) {
        // Each awaited send restarts the 3000 ms timer, so only the latest awaited frame is timed.
        if (awaitsAnswer && sendDataRunnable != null) {
            handler.removeCallbacks(sendDataRunnable);
            handler.postDelayed(sendDataRunnable, 3000);
        }
        sendCommand.send(frame, awaitsAnswer);
    }

    private void onFrame(byte[] frame) {
        // An answer to the awaited frame cancels its pending resend.
        if (sendCommand.answer(frame) && sendDataRunnable != null) {
            handler.removeCallbacks(sendDataRunnable);
        }
        boolean push = frame[0] == L2Send.CMD_PUSH_DIAL || frame[0] == L2Send.CMD_PUSH_DIAL_NEW;
        // Only a 7-byte push frame (3 header bytes plus 4 payload bytes) counts as an
        // acknowledgement. For example, payload 00 05 00 04 posts index 5 and received index 4.
        if (push && frame.length == L2Send.HEADER_LENGTH + 4) {
            EventBus.getDefault().post(new BleWatchPushEvent(((frame[3] & 0xff) << 8) | (frame[4] & 0xff),
                    ((frame[5] & 0xff) << 8) | (frame[6] & 0xff)));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logg.i("MainService connection state " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                state = STATE_CONNECTED;
                // Service discovery has to finish before the RX and TX characteristics can be
                // looked up in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                state = STATE_NONE;
                // Drops the pending resend and any half-received frame, so bytes from the old link
                // aren't joined to the first notification of a new one.
                if (sendDataRunnable != null) {
                    handler.removeCallbacks(sendDataRunnable);
                }
                receiveCommand.reset();
                helper.onDisconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService rxService = gatt.getService(RDGattAttributes.RX_SERVICE_UUID);
            // Without the UART service, or without both characteristics below, state stays 2 and
            // no writes are set up.
            if (rxService == null) {
                return;
            }
            BluetoothGattCharacteristic rxChar = rxService.getCharacteristic(RDGattAttributes.RX_CHAR_UUID);
            BluetoothGattCharacteristic txChar = rxService.getCharacteristic(RDGattAttributes.TX_CHAR_UUID);
            if (rxChar == null || txChar == null) {
                return;
            }
            // Asks Android to deliver TX changes to onCharacteristicChanged.
            gatt.setCharacteristicNotification(txChar, true);
            sendDataRunnable = new RDSendDataRunnable(sendCommand, receiveCommand, handler, rxService);
            helper.onConnected(gatt, rxChar);
            // Set before the MTU request, so writes may start at the default MTU.
            state = STATE_READY;
            gatt.requestMtu(MTU);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Hands the helper the payload size of one write; for example, mtu 247 gives 244
                // bytes. A failed request is not passed on.
                helper.onMtuChanged(mtu - ATT_HEADER);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Forwards every write completion to the helper.
            helper.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A frame can arrive split over several notifications; append gives null until the
            // length in the header is reached.
            byte[] frame = receiveCommand.append(characteristic.getValue());
            if (frame != null) {
                onFrame(frame);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothGatt != null) {
            // Releases the GATT client.
            bluetoothGatt.close();
        }
        // Removes the resend timer and any other posted work, so nothing runs after destruction.
        handler.removeCallbacksAndMessages(null);
        instance = null;
    }
}
