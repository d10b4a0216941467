/*
 * Reads the stored watch type, device code and feature flags from shared preferences. The feature
 * flags are a pipe-separated string of 1s and 0s: mtkFeature normalizes and stores it, and
 * isFeature reads one position. Both substitute the same 16-entry default when the value is empty
 * or has no pipe.
 */
package com.zenlavik.btsmartdevice.view;

import android.text.TextUtils;

import com.dz.bluetooth.utils.Logg;
import com.lormetec.StringUtil;
import com.zenlavik.btsmartdevice.main.BTNotificationApplication;
import com.zenlavik.btsmartdevice.util.SharedPreUtil;

public class WearUtil {
    public static final int HEART = 0;
    public static final int AUTO_HEART = 1;
    public static final int ELECTROCARDIO = 2;
    public static final int BLOOD_PRESSURE = 3;
    public static final int BLOOD_OXYGEN = 4;
    public static final int BODY_TEMPERATURE = 5;
    public static final int WEATHER_PUSH = 6;
    public static final int SETP = 7;
    public static final int SPORT = 8;
    public static final int SLEEP = 9;
    public static final int ALARM = 10;
    public static final int TAKE_PHOTO = 11;
    public static final int DIAL_PUSH = 12;//表盘云端下发
    public static final int DIAL_QR_CODE = 13;// 编辑表盘二维码


    public static final int CODE_BLE_PHONE_CALLS = 16;//电话短信微信通知开关设置
    public static final int CODE_MENSTRUAL_CYCLE = 17;//月经状态
    public static final int CODE_TEMP = 18;//温度
    public static final int CODE_BP = 19;//血压值
    public static final int CODE_BO = 20;//血氧值
    public static final int CODE_ADDRESS_BOOK = 21;//基础通讯录同步
    public static final int CODE_DIAL_PUSH = 22;
    public static final int CODE_WEATHER_PUSH = 23;//天气设置


    /*手表功能id值说明：对应的功能是否开启。 1为开启，0为关闭   1为自动心率，2为心电检测，3为血压检测，4为血氧检测，5为体温，6为天气推送，7为计步，8为运动，9为睡眠，10，闹钟，11为拍照，12为表盘推送，13为表盘二维码（都为1可以自行修改需要的功能）*/
    public static final String NEW_FIRMEWARE_CODE = "NEW_FIRMEWARE_CODE";

    /**
     * 读取当前设备类型
     */
    public static String getDeviceType() {
        return SharedPreUtil.readPre(BTNotificationApplication.getInstance(), "USER", "WATCH");
    }

    public static String getDeviceCode() {
        String code = SharedPreUtil.readPre(BTNotificationApplication.getInstance(), "FIRMEWAREINFO", "FIRMEWARECODE");
        Logg.e("DeviceCode="+code);
        return code;
    }

    /**
     * The result comes entirely from StringUtil, applied to the stored device code and faultCode.
     */
    public static boolean isDeviceCode(int faultCode) {
        return StringUtil.B2b(StringUtil.orInt(getDeviceCode()), faultCode);
    }


    /**
     * Stored type "3" counts as MTK and "2" as BLE; any other value, including none, is neither.
     */
    public static boolean isMtk() {
        return "3".equals(getDeviceType());
    }

    public static boolean isBle() {
        return "2".equals(getDeviceType());
    }

    public static void mtkFeature(String mtkCode) {
        // An empty code, the value "10", or a code with no pipe is replaced by the default before
        // saving, so the saved value always contains a pipe.
        if (TextUtils.isEmpty(mtkCode) || "10".equals(mtkCode)) {
            mtkCode = "1|1|1|1|1|1|0|1|1|1|0|1|0|0|0|0";
        } else if (!mtkCode.contains("|")) {
            mtkCode = "1|1|1|1|1|1|0|1|1|1|0|1|0|0|0|0";
        }
        SharedPreUtil.savePre(BTNotificationApplication.getInstance(), "FIRMEWAREINFO", NEW_FIRMEWARE_CODE, mtkCode);
    }

    public static boolean isFeature(int index) {
        String code = SharedPreUtil.readPre(BTNotificationApplication.getInstance(), "FIRMEWAREINFO", NEW_FIRMEWARE_CODE);
        if (TextUtils.isEmpty(code) || !code.contains("|"))
            code = "1|1|1|1|1|1|0|1|1|1|0|1|0|0|0|0";
        // With the default, index 6 is "0" so false, index 7 is "1" so true, and index 16 is past
        // the end so false. Split drops trailing empty fields, so "1|1|" yields two entries.
        String[] codes = code.split("\\|");
        if (index >= codes.length) return false;
        return "1".equals(codes[index].trim());
    }
}
