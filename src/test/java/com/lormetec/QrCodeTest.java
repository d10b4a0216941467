/*
 * Drives the QR code screens of the app under Robolectric with native graphics, so real bitmaps
 * can be encoded and read back. QrCodeActivity lists four code types, and QrCodeSetActivity edits,
 * clears, saves or replaces the code of one type, storing it through SPTool and sending it to a
 * watch. ScanActivity turns a camera frame into a result for the edit screen. The helpers open the
 * edit screen for a type, click a view and drain the main looper, and read back the code an edit
 * screen shows.
 */
package com.lormetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dz.bluetooth.watch.WatchStandIn;
import com.dz.tiband.bdnotification.R;
import com.dz.tiband.bdnotification.TestWatch;
import com.lormetec.activity.qrcode.QrCodeActivity;
import com.lormetec.activity.qrcode.QrCodeSetActivity;
import com.lormetec.item.QrCodeBean;
import com.zenlavik.btsmartdevice.util.SharedPreUtil;
import com.zenlavik.zxing.android.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    /**
     * Both permissions the replace button asks for, granted together before the request result is
     * delivered.
     */
    private static final String[] GRANTED_ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * The type travels in the QR_VALUE_KEY extra; the tests use "0" to "3", matching the four
     * buttons of the list screen.
     */
    private static QrCodeSetActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeSetActivity.class)
                .putExtra(QrCodeActivity.QR_VALUE_KEY, type);
        return Robolectric.buildActivity(QrCodeSetActivity.class, intent).setup().get();
    }

    /**
     * Idling the main looper after the click runs the work the click posts, such as toasts and
     * started activities.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * The image is drawn off the main thread, so this waits until it holds a 200 pixel wide
     * bitmap, then decodes that bitmap to get the text the screen shows.
     */
    private static String shownQrCode(QrCodeSetActivity activity) {
        ImageView image = activity.findViewById(R.id.iv_qr_code);
        TestWatch.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);
        return QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void eachButtonOpensItsTypeWithItsTitleAndBackCloses() {
        QrCodeActivity list = Robolectric.setupActivity(QrCodeActivity.class);
        int[] buttons = {R.id.qr_code_wechat, R.id.qr_code_qq, R.id.qr_code_zfb, R.id.qr_code_other};
        int[] titles = {R.string.note_wechat, R.string.note_qq, R.string.note_zfb, R.string.note_other};
        // Button i must start the edit screen with type String.valueOf(i) and show title i, so
        // buttons and titles are listed in the same order.
        for (int i = 0; i < 4; i++) {
            click(list, buttons[i]);
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(String.valueOf(i), started.getStringExtra(QrCodeActivity.QR_VALUE_KEY));
            QrCodeSetActivity edit = Robolectric.buildActivity(QrCodeSetActivity.class, started).setup().get();
            assertEquals(list.getString(titles[i]), ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        }
        click(list, R.id.back);
        assertTrue(list.isFinishing());
    }

    @Test
    public void keptCodeShowsAndClearEmptiesScreenAndStore() {
        // SPTool is the store the edit screen reads and writes; a code is stored here before the
        // screen opens so it loads on start.
        SPTool spTool = new SPTool(RuntimeEnvironment.getApplication());
        spTool.setQrCode(new QrCodeBean("2", "shop", "https://pay.example/123"));
        QrCodeSetActivity activity = open("2");
        assertEquals("shop", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        assertEquals("https://pay.example/123", shownQrCode(activity));

        // Clear must empty both the field and the stored name and content for the type.
        click(activity, R.id.bt_clear);
        assertEquals("", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        assertEquals("", spTool.getQrCode("2").getName());
        assertEquals("", spTool.getQrCode("2").getContent());
        // With no content left, save only shows qr_code_not_check.
        click(activity, R.id.bt_save);
        assertEquals(activity.getString(R.string.qr_code_not_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveNeedsANameKeepsTheCodeOfflineAndSendsItToTheWatch() {
        SPTool spTool = new SPTool(RuntimeEnvironment.getApplication());
        // The stored code has content but an empty name, so the first save stops at the name
        // check.
        spTool.setQrCode(new QrCodeBean("1", "", "qq://me"));
        QrCodeSetActivity activity = open("1");
        EditText name = activity.findViewById(R.id.et_name);
        click(activity, R.id.bt_save);
        assertEquals(activity.getString(R.string.qr_code_please_enter), ShadowToast.getTextOfLatestToast());

        name.setText("me");
        click(activity, R.id.bt_save);
        // With no watch connected, save keeps the name in the store but shows not_connected and
        // leaves the screen open.
        assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals("me", spTool.getQrCode("1").getName());
        assertFalse(activity.isFinishing());

        // After connecting, WATCH "3" is saved before the next save, and the watch must then
        // receive type, name and content exactly as stored.
        WatchStandIn watch = TestWatch.connect();
        SharedPreUtil.savePre(activity, "USER", "WATCH", "3");
        name.setText("qq me");
        click(activity, R.id.bt_save);
        assertEquals(activity.getString(R.string.qr_code_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        TestWatch.waitFor(() -> "qq://me".equals(watch.qrContent));
        assertEquals("1", watch.qrType);
        assertEquals("qq me", watch.qrName);
    }

    @Test
    public void nameKeepsTo40Utf8Bytes() {
        EditText name = open("3").findViewById(R.id.et_name);
        // 36 ASCII letters take 36 UTF-8 bytes, and each Chinese character takes 3. Adding "中"
        // makes 39 bytes and "文" would make 42, over 40, so only "中" stays and the cursor ends
        // after 37 characters.
        name.setText("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        name.getText().append("中文");
        assertEquals("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa中", name.getText().toString());
        assertEquals(37, name.getSelectionStart());
    }

    @Test
    public void replaceAsksForPermissionsThenScansOrReadsAnImage() throws Exception {
        QrCodeSetActivity activity = open("0");
        // The first click only requests permissions; no dialog may show before they are granted.
        click(activity, R.id.bt_replace);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GRANTED_ALL);
        // The result is delivered by hand, with both permissions granted, and only then must the
        // choice dialog appear.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.lin_camera).performClick();
        // The camera choice must start ScanActivity for a result; the result sent back carries the
        // text under "codedContent", as ScanActivity sets it.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "weixin://scanned"));
        assertEquals("weixin://scanned", shownQrCode(activity));

        // The dialog shadow is reset so getLatestDialog returns the dialog of the second click,
        // not the first one.
        ShadowDialog.reset();
        click(activity, R.id.bt_replace);
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_photo).performClick();
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The album result is a file URI of a PNG holding an encoded code; saving afterwards must
        // store the decoded text as the content.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(png(QRCodeEncoder.syncEncodeQRCode("from album", 240))));
        ((EditText) activity.findViewById(R.id.et_name)).setText("album");
        click(activity, R.id.bt_save);
        assertEquals("from album", new SPTool(activity).getQrCode("0").getContent());

        // A blank 50x50 image and a file that does not exist both end in qr_code_not_recognized.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(png(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888))));
        assertEquals(activity.getString(R.string.qr_code_not_recognized), ShadowToast.getTextOfLatestToast());
        // Without this reset the second assertion could pass on the toast left by the blank image.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("missing.png"))));
        assertEquals(activity.getString(R.string.qr_code_not_recognized), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes the bitmap as a lossless PNG to a temp file and returns its file URI, as an album
     * result would carry.
     */
    private static Uri png(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void scanReturnsTheCodeOfAPreviewFrameAndBackCancels() {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        // The camera is a private field, read by reflection so the test can set its preview size
        // and push frames into it.
        Camera camera = ReflectionHelpers.getField(controller.get(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        // 240*240*3/2 bytes is a full YUV 4:2:0 frame of 240x240; all zeros holds no code, so the
        // screen must stay open.
        shadowOf(camera).invokePreviewCallback(new byte[240 * 240 * 3 / 2]);
        assertFalse(controller.get().isFinishing());

        Bitmap code = QRCodeEncoder.syncEncodeQRCode("scanned text", 240);
        byte[] frame = new byte[240 * 240 * 3 / 2];
        // Only the luminance plane is filled: pixel i is at x = i % 240, y = i / 240, and its low
        // byte is the blue channel, which for a black and white code equals its brightness.
        for (int i = 0; i < 240 * 240; i++) {
            frame[i] = (byte) (code.getPixel(i % 240, i / 240) & 0xff);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("scanned text", shadowOf(controller.get()).getResultIntent().getStringExtra("codedContent"));

        // A fresh screen left by back must report RESULT_CANCELED.
        ScanActivity back = Robolectric.setupActivity(ScanActivity.class);
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
