/*
 * Keeps dated reminder events and a small name/value settings table in a local SQLite database,
 * with insert, update, delete and query methods over them. onCreate builds both tables and seeds
 * seven default settings the first time the database file is created. Event rows have no key
 * column, so update, delete and the sync counts find a row by matching its stored column values,
 * and callers pass the old BirthDto exactly as it was read. Methods returning a Cursor leave it
 * and the database open for the caller to close. Queries treat MONTH and ALARM_MONTH as 1 to 12.
 */
package com.bridania.apparpaltd.birthdayreminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DataBaseHelper extends SQLiteOpenHelper {
/**
 * Event table; col1 to col12 are its column names in creation order, used for both schema and
 * ContentValues keys.
 */
private String tableName = "Reminder_data2";
private String col1 = "OCCASION";
private String col2 = "NAME";
private String col3 = "DATE";
private String col4 = "DAY";
private String col5 = "MONTH";
private String col6 = "ALARM_FLAG";
private String col7 = "ALARM_DAY";
private String col8 = "ALARM_MONTH";
private String col9 = "ALARM_TIME";
private String col10 = "CONTACT_NO";
private String col11 = "SMS_FLAG";
private String col12 = "SMS_DATA";

private String tablename2 ="Reminder_setting";
private String t2col1 = "SETTING_PARAM_NAME";
private String t2col2 = "SETTING_PARAM_VALUE";
/**
 * Settings table DDL, run from onCreate; nothing makes SETTING_PARAM_NAME unique.
 */
private String query = "create table "+tablename2+" ( " +
        t2col1+" TEXT NOT NULL, "+
        t2col2+" TEXT NOT NULL)";
public DataBaseHelper(Context context){
    // Database file Reminder.db at schema version 1; onCreate runs only when the file does not yet
    // exist.
    super(context, "Reminder.db", null, 1);

}

@Override
    public void onCreate(SQLiteDatabase db) {
        // DAY, MONTH, ALARM_DAY and ALARM_MONTH are INTEGER so ORDER BY MONTH, DAY sorts
        // numerically; DATE is text; the last three columns accept null.
        db.execSQL("create table "+tableName+" (" +col1+ " TEXT NOT NULL,"+
                    col2+" TEXT NOT NULL, "+
                    col3 +" TEXT NOT NULL, "+
                    col4 +" INTEGER NOT NULL, "+
                    col5 +" INTEGER NOT NULL, "+
                    col6 +" TEXT NOT NULL, "+
                    col7 +" INTEGER NOT NULL, "+
                    col8 +" INTEGER NOT NULL, "+
                    col9 +" TEXT NOT NULL, " +
                    col10+" TEXT, " +
                    col11+" TEXT, " +
                    col12+" TEXT)"
                    );
        db.execSQL(query);
         // configUpdate only changes existing rows, so a setting must be seeded here for a later
         // update of it to succeed.
         db.execSQL("insert into Reminder_setting (SETTING_PARAM_NAME,SETTING_PARAM_VALUE) values('RingtonePath','Default')");
        db.execSQL("insert into Reminder_setting (SETTING_PARAM_NAME,SETTING_PARAM_VALUE) values('RingtoneName','Default')");
         db.execSQL("insert into Reminder_setting (SETTING_PARAM_NAME,SETTING_PARAM_VALUE) values('AutomaticBackup','Yes')");
        db.execSQL("insert into Reminder_setting (SETTING_PARAM_NAME,SETTING_PARAM_VALUE) values('DeleteOldCusEvents','No')");
        db.execSQL("insert into Reminder_setting (SETTING_PARAM_NAME,SETTING_PARAM_VALUE) values('NoOfDays','1')");
        db.execSQL("insert into Reminder_setting (SETTING_PARAM_NAME,SETTING_PARAM_VALUE) values('CancelAllAlarm','No')");
        db.execSQL("insert into Reminder_setting (SETTING_PARAM_NAME,SETTING_PARAM_VALUE) values('MuteAllAlarm','No')");


    }

    /**
     * Only prints the two versions; no table is altered or rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("oldVersion = "+oldVersion+"| newVersion = "+newVersion);
    }

    /**
     * Inserts one event; db.insert returns -1 on failure, for example when a NOT NULL column
     * receives null, so the result is true only for a stored row.
     */
    public boolean addData(String Occasion, String Name, String Date, int Day, int Month,String alarmFlag,
                        int alarm_day,int alarm_month, String alarm_time,String ContactNo, String SMSFlag, String SMSData ){
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues values = new ContentValues();
            values.put(col1,Occasion);
            values.put(col2,Name);
            values.put(col3,Date);
            values.put(col4,Day);
            values.put(col5,Month);
            values.put(col6,alarmFlag);
            values.put(col7,alarm_day);
            values.put(col8,alarm_month);
            values.put(col9,alarm_time);
            values.put(col10,ContactNo);
            values.put(col11,SMSFlag);
            values.put(col12,SMSData);
    long result = db.insert(tableName,null,values);

    db.close();
    return result !=-1;
}
    /**
     * Replaces the row matching oldData with the new values; the WHERE clause compares ten
     * columns, all but DAY and MONTH.
     */
    public boolean updateData(BirthDto oldData, String Occasion, String Name, String Date, int Day, int Month,String alarmFlag,
                           int alarm_day,int alarm_month, String alarm_time,String ContactNo, String SMSFlag, String SMSData ){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(col1,Occasion);
        values.put(col2,Name);
        values.put(col3,Date);
        values.put(col4,Day);
        values.put(col5,Month);
        values.put(col6,alarmFlag);
        values.put(col7,alarm_day);
        values.put(col8,alarm_month);
        values.put(col9,alarm_time);
        values.put(col10,ContactNo);
        values.put(col11,SMSFlag);
        values.put(col12,SMSData);
        // Integer fields of oldData are bound as text through ""+; SQLite applies the INTEGER
        // column affinity, so '5' still equals 5. Every identical row matching all ten values is
        // updated, and SQL "=" is never true against a NULL column.
        int result = db.update(tableName,values,"OCCASION = ? AND NAME = ? AND DATE = ? AND ALARM_FLAG = ? AND ALARM_DAY = ? AND ALARM_MONTH =? AND ALARM_TIME = ? AND CONTACT_NO = ? AND SMS_FLAG =? AND SMS_DATA = ?\n",new String[]{oldData.getOccasion(),oldData.getName(),oldData.getBirthDate(),oldData.getAlarmFlag(),""+oldData.getAlarmDay(),""+oldData.getAlarmMonth(),oldData.getAlarmTime(),oldData.getContactNo(),oldData.getSmsFlag(),oldData.getSmsData()});

        db.close();
        return result > 0;
    }
/**
 * Deletes with the same ten-column match as updateData; true when at least one row was removed, so
 * duplicates are all deleted together.
 */
public boolean deletedta(BirthDto oldData) {
    SQLiteDatabase db = this.getWritableDatabase();
    int isDeleted = db.delete(tableName, "OCCASION = ? AND NAME = ? AND DATE = ? AND ALARM_FLAG = ? AND ALARM_DAY = ? AND ALARM_MONTH =? AND ALARM_TIME = ? AND CONTACT_NO = ? AND SMS_FLAG =? AND SMS_DATA = ?\n", new String[]{oldData.getOccasion(), oldData.getName(), oldData.getBirthDate(), oldData.getAlarmFlag(), "" + oldData.getAlarmDay(), "" + oldData.getAlarmMonth(), oldData.getAlarmTime(), oldData.getContactNo(), oldData.getSmsFlag(), oldData.getSmsData()});

    db.close();
    return isDeleted != 0;
}
    /**
     * Returns every event ordered by month then day, for the caller to iterate and close.
     */
    public Cursor viewdata() {
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery("select * from "+tableName+" ORDER BY MONTH, DAY ASC",null);
    return cursor;
}

/**
 * Window from the given day to the same day next month; for day 20 and month 12, nextMonth wraps
 * to 1 and the query returns December 20 to 31 and January 1 to 20.
 */
public Cursor viewUpcomingdata(int day, int month) {
    int nextMonth;
        if(12 == month){
            nextMonth = 1;
        }else{
            nextMonth = month + 1;
        }

    SQLiteDatabase db = this.getWritableDatabase();
        // rest of this month from the given day, plus next month up to the same day
    String query = "select * from "+tableName+" where (MONTH="+month+" AND DAY>="+day+") OR (MONTH="+nextMonth+" AND DAY<="+day+") ORDER BY MONTH, DAY ASC";
    Cursor cursor = db.rawQuery(query,null);
    return cursor;
}
    /**
     * Events of one occasion in the given month from the given day onward; DAY<=31 covers every
     * day of any month.
     */
    public Cursor eventCount(String event, int day, int month){
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select * from "+tableName+" where MONTH="+month+" AND (DAY>="+day+" AND DAY<=31) AND OCCASION=? ORDER BY MONTH, DAY ASC";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(event)});
        return cursor;
    }
    /**
     * Looks up one event by occasion, name and day of month; text values are bound, the integers
     * spliced into the SQL.
     */
    public Cursor viewDetail(String occasion, String name, int day, int month){
    SQLiteDatabase db = this.getWritableDatabase();
    String query = "select * from "+tableName+" where OCCASION=? AND NAME=? AND MONTH="+month+" AND DAY="+day;
    Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(occasion),String.valueOf(name)});
    return cursor;

}

    /**
     * Events falling on today's date; Calendar.MONTH counts from 0, so on 5 March the query is
     * MONTH = 3 AND DAY = 5.
     */
    public Cursor serviceData(){
    SQLiteDatabase db = this.getWritableDatabase();
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(new GregorianCalendar().getTimeInMillis());
    String query = "select * from "+tableName+" where MONTH = "+(cal.get(Calendar.MONTH)+1)+" AND DAY = "+cal.get(Calendar.DAY_OF_MONTH);
    System.out.println("Date in serviceData = "+(cal.get(Calendar.MONTH)+1)+"|"+cal.get(Calendar.DAY_OF_MONTH));
    Cursor cursor = db.rawQuery(query,null);
    return cursor;

}
    /**
     * Same as serviceData but against ALARM_MONTH and ALARM_DAY, so it finds rows whose alarm date
     * is today, whatever their event date.
     */
    public Cursor alarmServiceData(){
        SQLiteDatabase db = this.getWritableDatabase();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(new GregorianCalendar().getTimeInMillis());
        String query = "select * from "+tableName+" where ALARM_MONTH="+(cal.get(Calendar.MONTH)+1)+" AND ALARM_DAY = "+cal.get(Calendar.DAY_OF_MONTH);
        System.out.println("Date in alarmServiceData = "+(cal.get(Calendar.MONTH)+1)+"|"+cal.get(Calendar.DAY_OF_MONTH));
        Cursor cursor = db.rawQuery(query,null);
        return cursor;

    }

    /**
     * Matches all twelve columns, returning the cursor. String.valueOf turns a null String into
     * the text "null", which matches only rows storing that text.
     */
    public Cursor eventCountForSyncing(String Occasion, String Name, String Date, int Day, int Month,String alarmFlag,
                                       int alarm_day,int alarm_month, String alarm_time,String contactNo, String SMSFlag, String SMSData ){
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select * from "+ tableName+" where OCCASION = ? AND NAME = ? AND DATE=? AND DAY="+Day+" AND MONTH="+Month+
                " AND ALARM_FLAG=? AND ALARM_DAY="+alarm_day+" AND ALARM_MONTH="+alarm_month+" AND ALARM_TIME=?"+
                " AND CONTACT_NO=? AND SMS_FLAG=? AND SMS_DATA=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Occasion),String.valueOf(Name),String.valueOf(Date),
                String.valueOf(alarmFlag),String.valueOf(alarm_time),String.valueOf(contactNo),String.valueOf(SMSFlag),String.valueOf(SMSData)});
        return cursor;
    }

    /**
     * Same match without DATE, returning only the row count; the cursor and database are closed
     * here, so 0 means no such event exists.
     */
    public int eventCountForSyncing(String Occasion, String Name, int Day, int Month,String alarmFlag,
                                       int alarm_day,int alarm_month, String alarm_time,String contactNo, String SMSFlag, String SMSData ){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from "+ tableName+" where OCCASION = ? AND NAME = ? AND DAY="+Day+" AND MONTH="+Month+
                " AND ALARM_FLAG=? AND ALARM_DAY="+alarm_day+" AND ALARM_MONTH="+alarm_month+" AND ALARM_TIME=?"+
                " AND CONTACT_NO=? AND SMS_FLAG=? AND SMS_DATA=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Occasion),String.valueOf(Name),
                String.valueOf(alarmFlag),String.valueOf(alarm_time),String.valueOf(contactNo),String.valueOf(SMSFlag),String.valueOf(SMSData)});
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Looser match on occasion, name, day and month only, so events differing in alarm or SMS
     * fields still count.
     */
    public int eventCountForSyncingForContacts(String Occasion, String Name, int Day, int Month){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from "+ tableName+" where OCCASION = ? AND NAME = ? AND DAY="+Day+" AND MONTH="+Month;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Occasion),String.valueOf(Name)});
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }
    /**
     * All settings rows; each holds a parameter name and its text value.
     */
    public Cursor settingData(){
    SQLiteDatabase db = this.getWritableDatabase();
        String query = "select * from "+tablename2;
        Cursor cursor = db.rawQuery(query,null);
        return cursor;
}

    /**
     * Sets the value for every row with this name; returns false when no row has it, since nothing
     * is inserted.
     */
    public boolean configUpdate(String paramName, String paramValue){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(t2col2,paramValue);
        int result = db.update(tablename2,values,t2col1+" = ?\n",new String[]{paramName});
        return result > 0;
    }

    /**
     * Single-column cursor whose first column holds the stored RingtonePath value.
     */
    public Cursor getRingTonePath(){
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select SETTING_PARAM_VALUE from "+tablename2+" where SETTING_PARAM_NAME='RingtonePath'";
        Cursor cursor = db.rawQuery(query,null);
        return cursor;
    }
    /**
     * Same lookup for any parameter name, bound as an argument.
     */
    public Cursor getConfigParamValue(String paramName){
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "select SETTING_PARAM_VALUE from "+tablename2+" where SETTING_PARAM_NAME=?";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(paramName)});
        return cursor;
    }
    /**
     * Removes events whose OCCASION is neither Birthday nor Anniversary and whose DATE text equals
     * any of the four arguments. The match is exact text, so the date forms with and without year
     * are both passed; the deleted count is discarded.
     */
    public void  deleteCustomEvent(String date, String  dateWithoutYear, String lastDate, String LastDateWithoutYear){
        SQLiteDatabase db = this.getWritableDatabase();
               db.delete(tableName,
                col1+" not in (?,?) AND "
                        +col3+" in (?,?,?,?)"+"\n",
                new String[]{"Birthday","Anniversary",date, dateWithoutYear,lastDate, LastDateWithoutYear});
    }

}
