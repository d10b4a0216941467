/*
 * Runs a resend loop on a handler: each run reads the send command's buffered packet, logs it in
 * hex and reposts itself 3000 ms later, until one of the early returns stops it.
 */
package com.rd.bluetooth.rdmanager;

import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import com.dz.bluetooth.RDReceiveCommand;
import com.dz.bluetooth.RDSendCommand;
import com.dz.bluetooth.bean.RDBleCmdBean;
import com.dz.bluetooth.bean.RDGattAttributes;
import com.dz.bluetooth.utils.Logg;
import com.dz.bluetooth.utils.Utils;

public class RDSendDataRunnable implements Runnable{

    private RDSendCommand rdSendCommand;
    private RDReceiveCommand rdReceiveCommand;
    private Handler handler;
    private BluetoothGattService RxService;
    public RDSendDataRunnable(RDSendCommand rdSendCommand, RDReceiveCommand rdReceiveCommand, Handler handler, BluetoothGattService RxService){
        this.rdSendCommand = rdSendCommand;
        this.rdReceiveCommand = rdReceiveCommand;
        this.handler = handler;
        this.RxService = RxService;
    }

    @Override
    public void run() {
        if(rdSendCommand==null){
            return;
        }
        // Once the receive buffer's burDataBegin flag is set, the loop ends without touching the
        // send side.
        if (rdReceiveCommand.getDataBuffer().burDataBegin) {
            return;
        }
        rdSendCommand.reCancel(false);
        RDBleCmdBean rdBleCmdBean = rdSendCommand.getDataBuffer();
        // An empty send buffer also ends the loop, since the repost below is skipped.
        if (rdBleCmdBean == null) {
            return;
        }
        Logg.e("oo-同步ble 重发--------->" + Utils.bytesToHexString(rdBleCmdBean.content));
        // Both service branches repost this same runnable on the shared handler with a 3000 ms
        // delay.
        if (RxService.getUuid().equals(RDGattAttributes.RX_SERVICE_872_UUID)) {
            handler.postDelayed(this, 3000);
        } else {
            handler.postDelayed(this, 3000);
        }
    }
}
