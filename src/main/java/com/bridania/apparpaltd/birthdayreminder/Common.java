package com.bridania.apparpaltd.birthdayreminder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.util.Calendar;

/**
 * Shared helpers: month names both ways, days to the next occurrence of a date, time text, form
 * checks and network checks. URL is the backend's base address; the system property
 * "birthdayreminder.url" sets it, and the default is this machine's loopback address.
 */
public class Common {

    public static String URL = System.getProperty("birthdayreminder.url", "http://127.0.0.1:8089/");

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] MONTH_FULL_NAMES = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    /**
     * "H:M" in 24-hour form, unpadded, to the 12-hour text shown to the user: "0:0" gives
     * "12:00 AM", "13:5" gives "01:05 PM".
     */
    public static String convertTime(String time) {
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0].trim());
        int minute = Integer.parseInt(parts[1].trim());
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format("%02d:%02d %s", hour12, minute, hour < 12 ? "AM" : "PM");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Blocking: true when a network is up and the backend at URL answers at all.
     */
    public static boolean checkNetworkConnection(Context context) {
        if (!isNetworkAvailable(context)) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new java.net.URL(URL).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.getResponseCode();
            connection.disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNotNull(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean validate(String email) {
        return email != null && email.trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    public static String getMonthFullName(int month) {
        return MONTH_FULL_NAMES[month - 1];
    }

    /**
     * The short name that dates are stored with: 3 gives "Mar".
     */
    public String getMonth(int month) {
        return MONTHS[month - 1];
    }

    /**
     * A short name, a full name or a number to 1..12; anything else throws
     * IllegalArgumentException.
     */
    public int getMonthInInt(String month) {
        String text = month.trim();
        for (int i = 0; i < 12; i++) {
            if (MONTHS[i].equalsIgnoreCase(text) || MONTH_FULL_NAMES[i].equalsIgnoreCase(text)) {
                return i + 1;
            }
        }
        int number = Integer.parseInt(text);
        if (number < 1 || number > 12) {
            throw new IllegalArgumentException("No month: " + month);
        }
        return number;
    }

    /**
     * Days from today to the next such day and month: 0 today, 1 tomorrow.
     */
    public int noOfDays(int day, int month) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.MONTH, month - 1);
        next.set(Calendar.DAY_OF_MONTH, day);
        if (next.before(today)) {
            next.add(Calendar.YEAR, 1);
            next.set(Calendar.MONTH, month - 1);
            next.set(Calendar.DAY_OF_MONTH, day);
        }
        return (int) Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
    }

    public int calculateDays(int day, int month) {
        return noOfDays(day, month);
    }
}
