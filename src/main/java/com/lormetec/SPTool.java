package com.lormetec;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormetec.item.QrCodeBean;

/** Keeps one QR code per type code. */
public class SPTool {
    private final SharedPreferences preferences;

    public SPTool(Context context) {
        preferences = context.getSharedPreferences("QR_CODE", Context.MODE_PRIVATE);
    }

    /** The code kept under type, with empty name and content when none is kept. */
    public QrCodeBean getQrCode(String type) {
        return new QrCodeBean(type, preferences.getString(type + "_name", ""),
                preferences.getString(type + "_content", ""));
    }

    public void setQrCode(QrCodeBean bean) {
        preferences.edit()
                .putString(bean.getType() + "_name", bean.getName())
                .putString(bean.getType() + "_content", bean.getContent())
                .apply();
    }
}
