/*
 * A plain holder for one saved occasion. It has mutable fields with paired getters and setters,
 * and no logic or validation. The date, the alarm time and both flags are kept as strings, so
 * their formats are whatever the caller puts in. Every String field starts as null, and alarmDay
 * and alarmMonth stay 0 until they are set.
 */
package com.bridania.apparpaltd.birthdayreminder;

public class BirthDto {
    private String occasion;
    private String name;
    private String birthDate;
    /**
     * Flags are strings rather than booleans, so any check on them has to compare text.
     */
    private String alarmFlag;
    private String alarmTime;
    /**
     * These two ints can't tell an unset value from a real 0, because 0 is also their default.
     */
    private int alarmDay;
    private int alarmMonth;
    private String contactNo;
    private String smsFlag;
    private String smsData;
    private String activity;

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getOccasion() {
        return occasion;
    }

    public String getName() {
        return name;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getAlarmFlag() {
        return alarmFlag;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public int getAlarmDay() {
        return alarmDay;
    }

    public int getAlarmMonth() {
        return alarmMonth;
    }

    public void setOccasion(String occasion) {
        this.occasion = occasion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setAlarmFlag(String alarmFlag) {
        this.alarmFlag = alarmFlag;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAlarmDay(int alarmDay) {
        this.alarmDay = alarmDay;
    }

    public void setAlarmMonth(int alarmMonth) {
        this.alarmMonth = alarmMonth;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public void setSmsFlag(String smsFlag) {
        this.smsFlag = smsFlag;
    }

    public void setSmsData(String smsData) {
        this.smsData = smsData;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getSmsFlag() {
        return smsFlag;
    }

    public String getSmsData() {
        return smsData;
    }
}
