/*
 * Callback reporting whether a file send succeeded or failed.
 */
package com.rd.bluetooth.callback;

public interface IBluetoothSendFileCallback {

    void onSendFileSuccess();

    void onSendFileFail();
}
