/*
 * Callback contract for a GATT characteristic write session: connection with its characteristic,
 * each write's status, disconnection and MTU changes.
 */
package com.rd.bluetooth.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface IBluetoothCharWriteCallback {

    void onConnected(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onDisconnect();

    void onMtuChanged(int mtuSize);
}
