/*
 * Splits one byte array into packets of at most mtuSize bytes, queues them, and writes each to a
 * GATT characteristic without response from a thread pool. The next packet is sent only from
 * onCharacteristicWrite, after the written value matches the packet just sent, so the write
 * callbacks pace delivery. When the queue is empty the listener gets onSendFileSuccess.
 * onConnected must supply the GATT and characteristic before writing, and onMtuChanged sets the
 * packet size. A failed write or a disconnect reports onSendFileFail. The queue, the sending
 * buffer and isSend are shared by callers, the pool thread and the Bluetooth callback thread.
 */
package com.rd.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dz.bluetooth.utils.ThreadPoolProxy;
import com.dz.bluetooth.utils.UtilsLX;
import com.rd.bluetooth.callback.IBluetoothCharWriteCallback;
import com.rd.bluetooth.callback.IBluetoothSendFileCallback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * @Description 用于连续发送文件数据的
 * @Fuction 将单条数据分包发送，循环发送数据直到全部发送完毕后返回iBluetoothSendFileCallback回调
 */
public class RDBluetoothSendConFileHelper implements IBluetoothCharWriteCallback {
    private final String TAG = "RDSendConFileHelper";
    private IBluetoothSendFileCallback iBluetoothSendFileCallback;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic RxChar;
    /**
     * Packet size in bytes, 20 until onMtuChanged replaces it.
     */
    private int mtuSize = 20;
    private long packIntervalTime = 0L;
    private Queue<byte[]> nextByte = new LinkedList<>();
    /**
     * Last packet handed to the characteristic, compared with the value in each write callback.
     */
    private byte[] sendingByte = new byte[1];
    /**
     * Volatile because it is read on the pool thread and on the callback thread.
     */
    private volatile boolean isSend = true;
    /**
     * Counts completed transfers and is only logged.
     */
    private int index = 0;
    private ThreadPoolProxy threadPoolProxy = new ThreadPoolProxy(1, 1, 1L);

    public void setIBluetoothSendFileSuccess(IBluetoothSendFileCallback iBluetoothSendFileCallback) {
        this.iBluetoothSendFileCallback = iBluetoothSendFileCallback;
    }

    public RDBluetoothSendConFileHelper() {
    }

    //停止发送文件数据,唯一的是，可能会清楚发送队列中的数据，因此在调用该方法的时候必须停止向队列中添加元素的方法
    public synchronized void stopSendFile() {
        isSend = false;
        nextByte.clear();// 停止发送应该要清空队列数据
    }

    /**
     * 写一条数据，观察发送数据是否发送完毕请使用{@link #setIBluetoothSendFileSuccess(IBluetoothSendFileCallback)},
     * 并且务必要在onCharacteristicWrite（）回调时与发送的数据byte[]进行匹配分析其回调的数据。
     * @return 如果队列中还有数据没有发送完毕则返回false,否则返回true
     */
    public synchronized boolean writeData(byte[] source) {
        // Only packets still queued count here. The packet in flight has already been polled, so
        // once the last packet is written a new call is accepted.
        if (nextByte.peek() != null) {
            Log.e(TAG, "Error! writeData 有数据正在发送,请等待发送完成再操作！");
            return false;
        }

        int length = source.length;
        // An empty source is queued, then polled by sendCmd and dropped without a write, so no
        // callback follows.
        if (length <= mtuSize) {
            nextByte.offer(source);
        } else {
            // For 45 bytes with mtuSize 20, num is 2 and other is 5, giving packets of 20, 20 and
            // 5 bytes.
            int num = length / mtuSize;
            int other = length % mtuSize;
            for (int i = 0; i < num; i++) {
                byte[] packet = new byte[mtuSize];
                System.arraycopy(source, mtuSize * i, packet, 0, mtuSize);
                nextByte.offer(packet);
            }
            if (other != 0) {
                byte[] packet = new byte[other];
                System.arraycopy(source, num * mtuSize, packet, 0, other);
                nextByte.offer(packet);
            }
        }
        // Re-arms sending after a stopSendFile or a completed transfer.
        isSend = true;
        sendCmd();
        return true;
    }

    /**
     * 设置每包数据之间的间隔发送时间，发送完一包数据延迟多少毫秒后再发送，默认为0
     * @param packIntervalTime >= 0
     */
    public void setPackIntervalTime(long packIntervalTime) {
        // Negative intervals clamp to 0.
        this.packIntervalTime = packIntervalTime < 0 ? 0 : packIntervalTime;
    }

    private synchronized void write(final byte[] bytes) {
        threadPoolProxy.executeTask(new Runnable() {
            @Override
            public void run() {
                // Checked again on the pool thread, so a stopSendFile between queueing and running
                // drops this packet.
                if (isSend) {
                    if (mBluetoothGatt == null || RxChar == null) {
                        Log.e(TAG, "mBluetoothGatt == null || RxChar == null !");
                        return;
                    }
                    //线程等待
                    sleep(packIntervalTime);
                    // Set before the write so the callback comparison sees this packet.
                    sendingByte = bytes;
                    RxChar.setValue(sendingByte);
                    RxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    mBluetoothGatt.writeCharacteristic(RxChar);
                }
            }
        });
    }

    private synchronized void sendCmd() {
        byte[] nextCode = nextByte.poll();
        if (nextCode != null && nextCode.length > 0) {
            write(nextCode);
        }
    }

    private void sleep(long sleep) {
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            // An interrupt is only logged, and the write still goes ahead.
            e.printStackTrace();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final byte[] value = characteristic.getValue();
            Log.d(TAG, "onCharacteristicWrite:" + nextByte.size() + "----->" + UtilsLX.bytesToHexString(value));

            if (isSend) {
                // A callback whose value differs from the packet just sent leaves the queue
                // untouched.
                if (Arrays.equals(sendingByte, value)) {
                    if (nextByte.peek() == null) {
                        index++;
                        Log.i(TAG, "onCharacteristicWrite() onSendFileSuccess() ---------> index:" + index);
                        if (iBluetoothSendFileCallback != null) {
                            // isSend is cleared only when a listener is set.
                            isSend = false;
                            iBluetoothSendFileCallback.onSendFileSuccess();
                        }
                    } else {
                        sendCmd();
                    }
                }
            }
        } else {
            // A failed write ends the transfer: the rest is dropped and the listener told.
            stopSendFile();
            if (iBluetoothSendFileCallback != null) {
                iBluetoothSendFileCallback.onSendFileFail();
            }
        }
    }

    @Override
    public void onConnected(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic RxChar) {
        Log.d(TAG, "onConnected()");
        this.mBluetoothGatt = mBluetoothGatt;
        this.RxChar = RxChar;
    }

    @Override
    public void onDisconnect() {
        Log.d(TAG, "onDisconnect()");
        // With these null, packets still queued make the pool task log and return. The queue
        // itself is not cleared.
        mBluetoothGatt = null;
        RxChar = null;
        if (iBluetoothSendFileCallback != null) {
            iBluetoothSendFileCallback.onSendFileFail();
        }
    }

    @Override
    public void onMtuChanged(int mtuSize) {
        Log.d(TAG, "onMtuChanged()");
        // Affects only later writeData calls, since packets already queued keep their size.
        this.mtuSize = mtuSize;
    }
}
