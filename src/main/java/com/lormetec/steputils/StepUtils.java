/*
 * Reads the paired device's run records for a date range from the greenDAO store, filtered by the
 * saved MAC address and, when the saved watch type is "3", to rows whose Step is "0". Rows dated
 * today are summed into day totals instead of being returned, and other rows are returned as they
 * are. When the range covers today, bleCompensate picks the largest of that sum and two sets of
 * totals cached in shared preferences. The result either overwrites the returned row whose bin
 * time is in today's current hour or is appended as a new entry. Nothing is written back to the
 * database.
 */
package com.lormetec.steputils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lormetec.StringUtil;
import com.zenlavik.btsmartdevice.data.greendao.RunData;
import com.zenlavik.btsmartdevice.data.greendao.dao.RunDataDao;
import com.zenlavik.btsmartdevice.util.DBHelper;
import com.zenlavik.btsmartdevice.util.SharedPreUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StepUtils {

    public static ArrayList<RunData> getStartToEndDayStepData(Context context, String maxStartDate, String maxEndDate) {
        //根据开始时间和结束时间获取这个时间段的运动数据
        DBHelper dbHelper = DBHelper.getInstance(context);
        // Watch type "3" adds a Step == "0" condition to both queries below.
        boolean isVo2 = SharedPreUtil.readPre(context, "USER", "WATCH").equals("3");
        ArrayList<RunData> showList = new ArrayList<>();
        List<RunData> list;
        if (isVo2) {
            // Equal bounds use eq. Otherwise between is an inclusive SQL BETWEEN on the date
            // strings, which orders correctly only because "yyyy-MM-dd" is zero-padded.
            if (maxStartDate.equals(maxEndDate)) {
                list = dbHelper.getRunDao().queryBuilder()
                        .where(RunDataDao.Properties.Mac.eq(SharedPreUtil.readPre(context, "USER", "MAC")))
                        .where(RunDataDao.Properties.Date.eq(maxStartDate))
                        .where(RunDataDao.Properties.Step.eq("0")).build().list();
            } else {
                list = dbHelper.getRunDao().queryBuilder()
                        .where(RunDataDao.Properties.Mac.eq(SharedPreUtil.readPre(context, "USER", "MAC")))
                        .where(RunDataDao.Properties.Date.between(maxStartDate, maxEndDate))
                        .where(RunDataDao.Properties.Step.eq("0")).build().list();
            }
        } else {
            if (maxStartDate.equals(maxEndDate)) {
                list = dbHelper.getRunDao().queryBuilder()
                        .where(RunDataDao.Properties.Mac.eq(SharedPreUtil.readPre(context, "USER", "MAC")))
                        .where(RunDataDao.Properties.Date.eq(maxStartDate)).build().list();
            } else {
                list = dbHelper.getRunDao().queryBuilder()
                        .where(RunDataDao.Properties.Mac.eq(SharedPreUtil.readPre(context, "USER", "MAC")))
                        .where(RunDataDao.Properties.Date.between(maxStartDate, maxEndDate)).build().list();
            }
        }

        Log.e("StepUtils", "---》   list == " + new Gson().toJson(list));

        RunData currentHDRunData = null;
        int dayStep = 0;
        float dayDistance = 0.00f;
        float dayCalorie = 0.00f;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat sdfh = new SimpleDateFormat("HH", Locale.ENGLISH);
        String today = sdfs.format(new Date());//format 是年月日的时间格式
        String timeHm = sdf.format(System.currentTimeMillis());
        // Hour of day, 0 to 23, used to spot the row belonging to the current hour.
        int nowHour = StringUtil.orInt(sdfh.format(new Date(System.currentTimeMillis()))); //当前小时

        if (list != null && list.size() >= 1) {
            for (int i = 0; i < list.size(); i++) {
                RunData hdRunData = list.get(i);
                // Today's rows only feed the totals passed to bleCompensate and are never added to
                // showList.
                if (hdRunData.getDate().equals(today)) {
                    //同一天的数据要累加起来
                    dayStep += StringUtil.orInt(hdRunData.getStep());
                    dayDistance += StringUtil.orFloat(hdRunData.getDistance());
                    dayCalorie += StringUtil.orFloat(hdRunData.getCalorie());
                } else {
                    // A blank or unparsable binTime gives 0, the epoch, whose formatted date
                    // cannot equal today, so that row is just shown.
                    long rowTime = YMDHMS2Long(hdRunData.getBinTime());
                    int dbHour = StringUtil.orInt(sdfh.format(new Date(rowTime)));
                    // The row must be of today's current hour; the last matching row wins.
                    if (dbHour == nowHour && sdfs.format(new Date(rowTime)).equals(today)) {
                        currentHDRunData = hdRunData;//当前小时的数据赋值给这个对象
                    }
                    showList.add(hdRunData);//数据添加进将要显示的集合里面
                }
            }
        }
        // Time2Long yields local midnight of each date, so the check is inclusive at both ends: a
        // start of today with an end a week later still counts as covering today. A blank start
        // gives 0 and always passes the lower bound.
        long nowYMD = Time2Long(getNowYMD()); //当前时间戳
        long startMillis = Time2Long(maxStartDate);
        long endMillis = Time2Long(maxEndDate);
        if (startMillis <= nowYMD && endMillis >= nowYMD) {
            //显示的时间有当前时间
            RunData runData = bleCompensate(context, timeHm, dayStep, dayDistance, dayCalorie);
            //这里的时候可以判断gson中是否有这个值，如果一样就不用存起来了。
            if (currentHDRunData != null) {
                // currentHDRunData is already in showList, so these setters change the returned
                // entry in place.
                currentHDRunData.setStep(runData.getStep());
                currentHDRunData.setDistance(runData.getDistance());
                currentHDRunData.setCalorie(runData.getCalorie());
                currentHDRunData.setDayStep(runData.getDayStep());
                currentHDRunData.setDayDistance(runData.getDayDistance());
                currentHDRunData.setDayCalorie(runData.getDayCalorie());
            } else {
                RunData runDB = new RunData();
                runDB.setStep(runData.getStep());
                runDB.setDistance(runData.getDistance());
                runDB.setCalorie(runData.getCalorie());
                runDB.setDayStep(runData.getDayStep());
                runDB.setDayDistance(runData.getDayDistance());
                runDB.setDayCalorie(runData.getDayCalorie());
                runDB.setBinTime(timeHm);
                runDB.setDate(getNowYMD());
                // The entry appended is runData from bleCompensate, which already has the same
                // totals, bin time and today's date.
                showList.add(runData);
                //存起来，但是并没有保存起来，只是拼接集合了而已
                Log.e("StepUtils", "---》   runDB == " + new Gson().toJson(runDB));
            }
        }
        return showList;
    }

    //将空腕的数据补入,和当前的 gson进行对比
    private static RunData bleCompensate(Context context, String nowTime, int dayStep, float dayDistance, float dayCalorie) {
        // Chooses whichever of three day totals has the most steps: the database sum passed in,
        // the SYNRUN set and the RUN set from the BLEWATCHDATA preferences. It returns them as a
        // new RunData stamped with nowTime.
        int videoStep = 0;
        float videoDistance = 0.00f;
        float videoCalorie = 0.00f;
        // An empty SYNRUN leaves this set at zero. Otherwise SYNRUN is read together with DISTANCE
        // and CALORIE, and non-numeric text makes the parse calls throw NumberFormatException,
        // which is not caught here.
        if (!TextUtils.isEmpty(SharedPreUtil.readPre(context, "BLEWATCHDATA", "SYNRUN"))) {
            videoStep = Integer.parseInt(SharedPreUtil.readPre(context, "BLEWATCHDATA", "SYNRUN"));
            videoDistance = Float.parseFloat(SharedPreUtil.readPre(context, "BLEWATCHDATA", "DISTANCE"));
            videoCalorie = Float.parseFloat(SharedPreUtil.readPre(context, "BLEWATCHDATA", "CALORIE"));
        }
        int hdRunStep = 0;
        float hdRunDistance = 0.00f;
        float hdRunCalorie = 0.00f;
        // Note the pairing is crossed relative to the block above: RUN goes with SYNDISTANCE and
        // SYNCALORIE.
        if (!TextUtils.isEmpty(SharedPreUtil.readPre(context, "BLEWATCHDATA", "RUN"))) {
            hdRunStep = Integer.parseInt(SharedPreUtil.readPre(context, "BLEWATCHDATA", "RUN"));
            hdRunDistance = Float.parseFloat(SharedPreUtil.readPre(context, "BLEWATCHDATA", "SYNDISTANCE"));
            hdRunCalorie = Float.parseFloat(SharedPreUtil.readPre(context, "BLEWATCHDATA", "SYNCALORIE"));
        }

        int index = 0;
        int[] arr = new int[]{dayStep, videoStep, hdRunStep};
        int max = 0;
        // Strict > keeps the first of equal values, and max starts at 0. So {1200, 1500, 1500}
        // gives index 1, and all zeros or negatives give index 0, the database sum.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > max) {
                max = arr[i];
                index = i;
            }
        }
        Log.e("StepUtils", "---》   index:" + index);
        switch (index) {
            case 0:
                break;
            case 1:
                dayStep = videoStep;
                dayDistance = videoDistance;
                dayCalorie = videoCalorie;
                break;
            case 2:
                dayStep = hdRunStep;
                dayDistance = hdRunDistance;
                dayCalorie = hdRunCalorie;
                break;
            default:
                dayStep = 0;
                dayDistance = 0.00f;
                dayCalorie = 0.00f;
                break;
        }

        // Hourly and daily fields get the same values. Floats become text by concatenation, so
        // 3.5f is stored as "3.5".
        RunData runDB = new RunData();
        runDB.setStep(dayStep + "");
        runDB.setDistance(dayDistance + "");
        runDB.setCalorie(dayCalorie + "");
        runDB.setDayStep(dayStep + "");
        runDB.setDayDistance(dayDistance + "");
        runDB.setDayCalorie(dayCalorie + "");
        runDB.setBinTime(nowTime);
        runDB.setDate(getNowYMD());
        Log.e("StepUtils", "---》   runDB == " + new Gson().toJson(runDB));
        return runDB;
    }

    /**
     * 字符串转时间戳
     */
    public static long Time2Long(String time) {
        // Input of "00:00:00" is treated like a blank one and gives 0, as does any parse failure.
        // The date is read in the default locale and time zone.
        try {
            if (TextUtils.isEmpty(time)) {
                return 0;
            }
            if (time.equals("00:00:00")) {
                return 0;
            }
            // parse(String) ignores text after the date, so "yyyy-MM-dd HH:mm:ss" input also
            // yields that day's midnight.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static String getNowYMD() {
        // Uses the default locale, whereas the "today" string in getStartToEndDayStepData is
        // formatted with Locale.ENGLISH.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * 字符串转时间戳
     */
    public static long YMDHMS2Long(String time) {
        // Parses a full local date-time to epoch millis. A blank or unparsable value gives 0L
        // rather than throwing.
        try {
            if (TextUtils.isEmpty(time)) {
                return 0L;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }
}
