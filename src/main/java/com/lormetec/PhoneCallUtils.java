/*
 * Ends or answers the current phone call. Both public methods first check the answer-calls
 * permission through isAnsWerPhonePermission and give up if it is missing. On Android P and later
 * they call TelecomManager directly. On older versions they reach the hidden ITelephony binder
 * through reflection. No state is kept between calls, so each call looks up its service again.
 */
package com.lormetec;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class PhoneCallUtils {
    private static final String TAG = "PhoneCallUtils";

    /*
     * @brief 取消电话
     */
    public static boolean endCall(Context context) {
        // Returns false without touching telephony when the permission check fails.
        if (!isAnsWerPhonePermission(context)) {
            return false;
        }
        boolean lResult = false;
        ITelephony telephony;
        try {
            // On P and later the TelecomManager result is returned as is, so the reflection path
            // and the loop below are never reached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                return telecomManager.endCall();
            }
            // Below P, ServiceManager.getService is looked up by reflection and invoked with a
            // null receiver because it is static; any failure up to asInterface logs and returns
            // false.
            Method method = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class);
            // 获取远程TELEPHONY_SERVICE的IBinder对象的代理
            IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
            // 将IBinder对象的代理转换为ITelephony对象
            telephony = ITelephony.Stub.asInterface(binder);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "end() called with: context = " + "Exception");
            return lResult;
        }
        // 挂断电话
        for (int i = 0; i < 10; i++) {
            try {
                lResult = telephony.endCallForSubscriber(i);
                if (lResult) {
                    Log.d(TAG, "挂断卡:" + i + "成功");
                    return lResult;
                } else {
                    Log.d(TAG, "挂断卡:" + i + "失败");
                }
            } catch (Exception e) {
                // If a per-subscription call throws, this falls back to the no-argument endCall
                // and returns its result at once without trying further ids.
                try {
                    Log.d(TAG, "end() -3");
                    lResult = telephony.endCall();
                    e.printStackTrace();
                    return lResult;
                } catch (Exception es) {
                    es.printStackTrace();
                    Log.d(TAG, "end() called with: context = " + "Exception");
                    return lResult;
                }
            }
        }
        // Reached only when all ten ids returned false, so this is always false.
        return lResult;
    }

    /**
     * @brief 接听
     */
    public static void answerRingingCall(Context context) {
        if (!isAnsWerPhonePermission(context)) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Log.d(TAG, "answerRingingCall() -1");
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                telecomManager.acceptRingingCall();
                Log.d(TAG, "接听");
            } else {
                Log.d(TAG, "answerRingingCall() called ");
                // getITelephony is not public on TelephonyManager, so setAccessible must run
                // before invoke.
                Method getITelephonyMethod =
                        TelephonyManager.class.getDeclaredMethod("getITelephony");
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                getITelephonyMethod.setAccessible(true);
                ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke
                        (telephonyManager);
                iTelephony.answerRingingCall();
            }
        } catch (Exception e) {
            // Every failure, including reflection errors, is only printed, and the caller gets no
            // result either way.
            e.printStackTrace();
        }
    }


    /**
     * @brief 是否有ANSWER_PHONE_CALLS的权限
     */
    private static boolean isAnsWerPhonePermission(Context context) {
        // ANSWER_PHONE_CALLS only exists from O, so older versions pass without a check; only an
        // explicit DENIED result fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ActivityCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_DENIED) {
            Log.d(TAG, "isAnsWerPhonePermission false");
            return false;
        }
        return true;
    }
}
