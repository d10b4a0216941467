/*
 * Bottom dialog that gets a QR code string either from a camera scanner or from a gallery image,
 * and hands it to a callback. Both options start activities for result on the owning Activity, not
 * on the dialog, so that Activity must forward its onActivityResult here. onActivityResult uses
 * the request code to tell the two sources apart. It decodes the picked image or reads the
 * scanner's "codedContent" extra, then either calls onQrCodeStr or shows a not-recognized toast.
 */
package com.lormetec.activity.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.dz.tiband.bdnotification.R;
import com.lormetec.PhotoUtils;
import com.lormetec.StringUtil;
import com.zenlavik.zxing.android.ScanActivity;

public class QrCodePhotoDialog extends Dialog implements View.OnClickListener {
    private Activity activity;

    /**
     * These codes are how onActivityResult tells a gallery result from a scanner result; the host
     * may forward every result here, so its own codes must differ.
     */
    private static final int ALBUM_REQUEST_CODE = 1;
    private static final int SCAN_QR_CODE_REQUEST_CODE = 2;

    /**
     * May be null, in which case a recognized string is dropped silently.
     */
    private OnQrCodePhotoCallback callback;

    public QrCodePhotoDialog(Activity activity, OnQrCodePhotoCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        setContentView(R.layout.dialog_photo_qr_code);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Anchors the window to the bottom of the screen at full width.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        setCanceledOnTouchOutside(true);
        init();
    }

    private void init() {
        findViewById(R.id.lin_camera).setOnClickListener(this);
        findViewById(R.id.lin_photo).setOnClickListener(this);
        findViewById(R.id.lin_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_camera: {
                Intent intent = new Intent(activity, ScanActivity.class);
                activity.startActivityForResult(intent, SCAN_QR_CODE_REQUEST_CODE);
                break;
            }
            case R.id.lin_photo: {
                pickFromGallery();
                break;
            }
        }
        // Runs after every click, so lin_cancel, which has no case, simply closes the dialog.
        cancel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results with no intent, are ignored without a toast.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (requestCode == ALBUM_REQUEST_CODE) {
                final Uri uri = data.getData();
                // An image that cannot be loaded shows the same toast as an image with no readable
                // code.
                Bitmap bitmap = PhotoUtils.uriFromBitmap(activity, uri);
                if (null != bitmap) {
                    String result = QRCodeDecoder.syncDecodeQRCode(bitmap);
                    if (!StringUtil.isEmpty(result)) {
                        if (callback != null)
                            callback.onQrCodeStr(result);
                    } else {
                        RDToast(R.string.qr_code_not_recognized);
                    }
                } else {
                    RDToast(R.string.qr_code_not_recognized);
                }
            } else if (requestCode == SCAN_QR_CODE_REQUEST_CODE) {
                // The scanner activity returns its text in the "codedContent" extra.
                String content = data.getStringExtra("codedContent");
                if (!StringUtil.isEmpty(content)) {
                    if (callback != null)
                        callback.onQrCodeStr(content);
                } else {
                    RDToast(R.string.qr_code_not_recognized);
                }
            }
        }
    }

    private void pickFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes = {"image/jpeg", "image/png"};
            photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        Intent wrapperIntent = Intent.createChooser(photoPickerIntent, activity.getResources().getString(R.string.app_name));
        activity.startActivityForResult(wrapperIntent, ALBUM_REQUEST_CODE);
    }

    private void RDToast(int resId) {
        Toast.makeText(activity, activity.getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Implemented by the host; it receives only non-empty decoded text.
     */
    public interface OnQrCodePhotoCallback {
        void onQrCodeStr(String str);
    }
}
