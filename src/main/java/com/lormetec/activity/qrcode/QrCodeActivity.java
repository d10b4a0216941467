/*
 * Lets the user pick which kind of QR code to edit, then opens QrCodeSetActivity with that choice.
 * onClick maps each button id to a type string ("0" to "3") and passes it in the QR_VALUE_KEY
 * extra, and the back button just closes the screen. The immersion status bar set up in onCreate
 * is released in onDestroy.
 */
package com.lormetec.activity.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dz.tiband.bdnotification.R;
import com.gyf.barlibrary.ImmersionBar;

public class QrCodeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * QrCodeSetActivity reads the type string back under this same key.
     */
    public static final String QR_VALUE_KEY = "QR_VALUE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initTitleBar();
    }

    private void initTitleBar() {
        // Pushes the toolbar below the status bar and uses dark status bar icons.
        ImmersionBar.with(this)
                .titleBarMarginTop(R.id.pageabout_toolbar)
                .statusBarDarkFont(true, 1f)
                .init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.qr_code_wechat:
                GoToActivity(QR_VALUE_KEY, "0", QrCodeSetActivity.class);
                break;
            case R.id.qr_code_qq:
                GoToActivity(QR_VALUE_KEY, "1", QrCodeSetActivity.class);
                break;
            case R.id.qr_code_other:
                GoToActivity(QR_VALUE_KEY, "3", QrCodeSetActivity.class);
                break;
            // The zfb button sends "2" and the other button sends "3"; QrCodeSetActivity's title
            // switch uses this same mapping.
            case R.id.qr_code_zfb:
                GoToActivity(QR_VALUE_KEY, "2", QrCodeSetActivity.class);
                break;
        }
    }

    private void GoToActivity(String key, String value, Class aClass) {
        Intent intent = new Intent(this, aClass);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in initTitleBar.
        ImmersionBar.with(this).destroy();
    }
}
