/*
 * Boots the application under Robolectric and checks that it registers itself as the instance and
 * starts MainService. The test then runs that service and opens each screen named in the manifest,
 * each given the extras it reads, checking for one view of its layout.
 */
package com.dz.tiband.bdnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.lormetec.activity.MenstrualCycleActivity;
import com.lormetec.activity.qrcode.QrCodeActivity;
import com.lormetec.activity.qrcode.QrCodeSetActivity;
import com.zenlavik.btsmartdevice.activity.WatchDownloadBleActivity;
import com.zenlavik.btsmartdevice.data.WatchPushData;
import com.zenlavik.btsmartdevice.main.BTNotificationApplication;
import com.zenlavik.btsmartdevice.main.MainService;
import com.zenlavik.zxing.android.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application, its service and each screen open as the manifest names them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void applicationStartsMainServiceAndScreensOpen() {
        BTNotificationApplication app = (BTNotificationApplication) RuntimeEnvironment.getApplication();
        // The object Robolectric created must be the same one the application hands out through
        // getInstance.
        assertSame(app, BTNotificationApplication.getInstance());
        // The first service the application asked to start must be MainService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the application sent; startCommand gets flags 0 and
        // start id 1.
        Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        assertNotNull(MainService.getInstance());

        assertNotNull(Robolectric.setupActivity(QrCodeActivity.class).findViewById(R.id.qr_code_wechat));
        // The edit screen needs a QR_VALUE_KEY type; "1" is one of the four types used in the QR
        // code tests.
        Intent edit = new Intent(app, QrCodeSetActivity.class).putExtra(QrCodeActivity.QR_VALUE_KEY, "1");
        assertNotNull(Robolectric.buildActivity(QrCodeSetActivity.class, edit).setup().get().findViewById(R.id.et_name));
        assertNotNull(Robolectric.setupActivity(MenstrualCycleActivity.class));
        assertNotNull(Robolectric.setupActivity(ScanActivity.class));
        // The push screen needs a WatchBean in EXTRA_DATA; here it is built by Gson with an empty
        // filePath, only so the layout can load.
        Intent push = new Intent(app, WatchDownloadBleActivity.class)
                .putExtra("EXTRA_DATA", new Gson().fromJson("{\"filePath\":\"\"}", WatchPushData.WatchBean.class));
        assertNotNull(Robolectric.buildActivity(WatchDownloadBleActivity.class, push).setup().get().findViewById(R.id.bt_4k));
    }
}
