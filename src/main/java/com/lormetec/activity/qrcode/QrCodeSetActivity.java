/*
 * Edits one stored QR code entry and pushes it to a connected watch; the entry is chosen by the
 * type string passed from QrCodeActivity. onCreate reads the type, loads the saved QrCodeBean
 * through SPTool and draws its content as a QR bitmap. The content field holds the current code
 * text and changes when QrCodePhotoDialog reports a string through onQrCodeStr. It is stored,
 * together with the typed name, only on save or clear. Saving stores the entry first and sends it
 * over Bluetooth only when the watch is connected.
 */
package com.lormetec.activity.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.dz.tiband.bdnotification.R;
import com.gyf.barlibrary.ImmersionBar;
import com.lormetec.SPTool;
import com.lormetec.StringUtil;
import com.lormetec.item.QrCodeBean;
import com.zenlavik.bluetoothgyl.BluetoothMtkChat;
import com.zenlavik.btsmartdevice.main.BTNotificationApplication;
import com.zenlavik.btsmartdevice.main.MainService;
import com.zenlavik.btsmartdevice.util.SharedPreUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.UnsupportedEncodingException;

public class QrCodeSetActivity extends AppCompatActivity implements View.OnClickListener, QrCodePhotoDialog.OnQrCodePhotoCallback {
    private SPTool spTool;
    private EditText etName;
    private QrCodeBean qrCodeBean;
    private TextView tvTitle;
    private ImageView ivQrCode;
    private QrCodePhotoDialog qrCodePhotoDialog;
    /**
     * Last encoded QR image, recycled in onDestroy.
     */
    private Bitmap bitmap = null;
    private String typeValue = "";//2:支付宝 0:微信 1:qq 3:其他
    /**
     * Current QR text; empty means no code is chosen, and saving is blocked until one is.
     */
    private String content = "";
    private String name = "";
    /**
     * Both permissions must be granted before the photo dialog opens.
     */
    private String[] All_PERMISION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_set);
        // initView must run first because initTitleBar uses tvTitle and etName, and initData needs
        // the typeValue that initTitleBar reads.
        initView();
        initTitleBar();
        initData();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        etName = findViewById(R.id.et_name);
        ivQrCode = findViewById(R.id.iv_qr_code);
    }

    private void initTitleBar() {
        ImmersionBar.with(this)
                .titleBarMarginTop(R.id.pageabout_toolbar)
                .statusBarDarkFont(true, 1f)
                .init();
        // typeValue is read here rather than in initData, and initData depends on it.
        typeValue = getIntent().getStringExtra(QrCodeActivity.QR_VALUE_KEY);
        if (StringUtil.isEmpty(typeValue))
            finish();
        // Default title, also used for any value outside "0" to "3".
        int titleId = R.string.note_wechat;
        switch (typeValue) {
            case "0":
                titleId = R.string.note_wechat;
                break;
            case "1":
                titleId = R.string.note_qq;
                break;
            case "2":
                titleId = R.string.note_zfb;
                break;
            case "3":
                titleId = R.string.note_other;
                break;
        }
        tvTitle.setText(titleId);
        // Limits the name to 40 UTF-8 bytes, for example 13 three-byte Chinese characters (39
        // bytes).
        etName.addTextChangedListener(new MyTextWatcher(etName, 40));
        // This activity is both the dialog's host for activity results and its callback.
        qrCodePhotoDialog = new QrCodePhotoDialog(this, this);
    }

    private void initData() {
        spTool = new SPTool(this);
        // Loads the saved entry for this type; its content and name fill the fields.
        qrCodeBean = spTool.getQrCode(typeValue);
        content = qrCodeBean.getContent();
        name = qrCodeBean.getName();
        // Does nothing when the stored content is empty, so the layout's default image stays.
        showQrCodeBitmap();
        if (!StringUtil.isEmpty(name))
            etName.setText(name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_clear:
                // Clearing writes the emptied entry to storage at once without waiting for save,
                // and restores the placeholder image.
                content = "";
                name = "";
                qrCodeBean.setName(name);
                qrCodeBean.setContent(content);
                spTool.setQrCode(qrCodeBean);
                ivQrCode.setImageResource(R.mipmap.qr_def_image);
                etName.setText("");
                break;
            case R.id.bt_save:
                String nameStr = etName.getText().toString();
                // A code must be scanned or decoded before the name is checked.
                if (content.equals("")) {
                    RDToast(R.string.qr_code_not_check);
                    break;
                }
                if (StringUtil.isEmpty(nameStr)) {
                    RDToast(R.string.qr_code_please_enter);
                    break;
                }
                // Stored before the connection check, so a save while disconnected still keeps the
                // entry locally.
                qrCodeBean.setContent(content);
                qrCodeBean.setName(nameStr);
                spTool.setQrCode(qrCodeBean);
                // Sends only when the stored USER/WATCH value is "3", MainService exists and its
                // state is STATE_READY. Otherwise it shows not_connected and keeps the screen open.
                if (!SharedPreUtil.readPre(BTNotificationApplication.getInstance(), "USER", "WATCH").equals("3")
                        || MainService.getInstance() == null
                        || MainService.getInstance().getState() != MainService.STATE_READY) {
                    RDToast(R.string.not_connected);
                    return;
                }
                // Sends the updated entry to the watch, then closes the screen.
                BluetoothMtkChat.getInstance().sendQrCode(qrCodeBean);
                RDToast(R.string.qr_code_save_success);
                finish();
                break;
            case R.id.bt_replace:
                // With permissions already granted the dialog opens directly; otherwise it opens
                // only after the request is granted.
                if (isPermission()) {
                    qrCodePhotoDialog.show();
                    break;
                }
                muPermission();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the dialog, which acts only on its own request codes.
        if (qrCodePhotoDialog != null)
            qrCodePhotoDialog.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onQrCodeStr(String str) {
        // The new code is only shown here; it is stored on bt_save.
        content = str;
        showQrCodeBitmap();
    }

    private void showQrCodeBitmap() {
        if (StringUtil.isEmpty(content)) return;
        // Encodes the text as a 200-pixel QR bitmap.
        bitmap = QRCodeEncoder.syncEncodeQRCode(content, 200);
        if (bitmap != null) {
            Glide.with(this).load(bitmap).into(ivQrCode);
        }
    }


    private void RDToast(int resId) {
        Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
    }

    private boolean isPermission() {
        for (int i = 0; i < All_PERMISION.length; i++) {
            // 检查是否已经给了权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(All_PERMISION[i]) == PackageManager.PERMISSION_GRANTED) {
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private void muPermission() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(All_PERMISION
        ).subscribe(hasPermissions -> {
            // RxPermissions emits true only when all requested permissions are granted; a denial
            // leaves the dialog closed and shows nothing.
            if (hasPermissions) {
                qrCodePhotoDialog.show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last encoded bitmap and the ImmersionBar registration.
        if (bitmap != null) {
            bitmap.recycle();
        }
        ImmersionBar.with(this).destroy();
    }

    /**
     * Caps the field at byteLength UTF-8 bytes by trimming newly inserted characters from their
     * end.
     */
    private class MyTextWatcher implements TextWatcher {
        private EditText editText;
        private int byteLength;

        public MyTextWatcher(EditText editText, int byteLength) {
            this.editText = editText;
            this.byteLength = byteLength;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            try {
                // Deletions (count == 0) and a non-positive limit are ignored, since only insertions
                // can push the text past the limit.
                if (charSequence == null || count <= 0 || byteLength <= 0) {
                    return;
                }
                String content = charSequence.toString();
                // charLength counts how many of the count inserted characters are kept, starting
                // with all of them.
                int charLength = count;
                // Drop inserted characters from the end until the text fits into byteLength UTF-8 bytes
                while (true) {
                    // Rebuilds the text from what comes before start, the first charLength
                    // inserted characters and everything after the insertion. Example: with a
                    // limit of 40 and 39 ASCII bytes, pasting "ab" at the end gives start 39 and
                    // count 2; charLength 2 gives 41 bytes and 1 gives 40, so only "a" is kept.
                    content = charSequence.toString().substring(0, start + charLength) + charSequence.toString().substring(start + count);
                    int contentLength = content.getBytes("UTF-8").length;
                    if (contentLength > byteLength) {
                        charLength--;
                        // If even zero inserted characters still exceed the limit, the loop stops
                        // with the text built for zero inserted characters.
                        if (charLength >= 0)
                            continue;
                        else
                            break;
                    }
                    break;
                }
                if (!content.equals(charSequence.toString())) {
                    // setText fires this watcher again, but the trimmed text already fits and is
                    // unchanged, so the equality check stops any further rewrite.
                    editText.setText(content);
                    // Puts the cursor right after the inserted characters that were kept.
                    editText.setSelection(start + charLength);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
