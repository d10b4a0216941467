/*
 * An entity that RunDataDao stores in the RUN_DATA table. Each field maps to one TEXT column
 * except id, which maps to the autoincrement key _id. Numbers are kept as strings.
 */
package com.zenlavik.btsmartdevice.data.greendao;

/** One step record of a watch: the day (yyyy-MM-dd), the record's time and its totals, as text. */
public class RunData {
    /**
     * Null until the entity is inserted; RunDataDao.updateKeyAfterInsert then sets it to the new
     * row id, and hasKey tests it.
     */
    private Long id;
    private String mac;
    /**
     * Kept as yyyy-MM-dd text, so sorting by this column in SQL also puts the days in calendar
     * order.
     */
    private String date;
    private String binTime;
    private String step;
    private String distance;
    private String calorie;
    /**
     * The day* fields hold the day's running totals; step, distance and calorie hold this record's
     * own values.
     */
    private String dayStep;
    private String dayDistance;
    private String dayCalorie;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBinTime() {
        return binTime;
    }

    public void setBinTime(String binTime) {
        this.binTime = binTime;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getDayStep() {
        return dayStep;
    }

    public void setDayStep(String dayStep) {
        this.dayStep = dayStep;
    }

    public String getDayDistance() {
        return dayDistance;
    }

    public void setDayDistance(String dayDistance) {
        this.dayDistance = dayDistance;
    }

    public String getDayCalorie() {
        return dayCalorie;
    }

    public void setDayCalorie(String dayCalorie) {
        this.dayCalorie = dayCalorie;
    }
}
