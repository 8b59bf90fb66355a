/*
 * Static getters and setters that keep app settings in SharedPreferences, each pairing one key
 * with a typed value and a default that is returned when the key is absent. The rate pair opens
 * its own private "MobWifiPrefs" file through the Context it is given. Every other pair uses the
 * shared instance held by MobWifiApplication, which must be set before any of them runs. Writes
 * use apply, so later reads in the same process see the new value at once while the disk write
 * happens in the background. The data-limit list is stored as one JSON string and is read back
 * sorted by number, with an "Edit" entry added at the end.
 */
package fensavel.com.mobwifi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import fensavel.com.mobwifi.MobWifiApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class PreferenceHelper {

    /**
     * The key string must match the one in getRateSetting exactly, or saved rates are lost.
     */
    public static void setRateSetting(Context context, float rate) {
        SharedPreferences prefs = context.getSharedPreferences("MobWifiPrefs", Context.MODE_PRIVATE);
        prefs.edit().putFloat("WobWifiRatePer100MB", rate).apply();
    }

    public static float getRateSetting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MobWifiPrefs", Context.MODE_PRIVATE);
        // Returns 1 when no rate has been saved.
        return prefs.getFloat("WobWifiRatePer100MB", 1f);
    }

    public static void setDataLimitVal(int val) {
        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        editor.putInt("val", val);
        editor.apply();
    }

    public static int getDataLimitVal() {
        return MobWifiApplication.sharedPreferences.getInt("val", 0);
    }

    public static void setTaskClear(boolean isclear) {
        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        editor.putBoolean("isclear", isclear);
        editor.apply();
    }

    public static boolean getTaskClear() {
        return MobWifiApplication.sharedPreferences.getBoolean("isclear", false);
    }

    public static void setStartData(long val) {

        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        editor.putLong("tempval", val);
        editor.apply();
    }

    public static long getStartData() {

        // Returns 0 until setStartData has been called.
        return MobWifiApplication.sharedPreferences.getLong("tempval", 0);
    }

    public static void setDataUsage(float val) {

        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        editor.putFloat("tmpdatausage", val);
        editor.apply();
    }

    public static float getDataUsage() {

        return MobWifiApplication.sharedPreferences.getFloat("tmpdatausage", 0);
    }

    public static void setCurrencyPos(int pos) {

        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        editor.putInt("currencypos", pos);
        editor.apply();
    }

    public static int getCurrencyPos() {

        return MobWifiApplication.sharedPreferences.getInt("currencypos", 0);
    }

    public static void setCurrencySymbol(String symbol) {

        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        editor.putString("currencysymbol", symbol);
        editor.apply();
    }

    public static String getCurrencySymbol() {

        // Falls back to "$" when no symbol has been chosen.
        return MobWifiApplication.sharedPreferences.getString("currencysymbol", "$");
    }

    public static void setWifiPassWordState(boolean isSetPass) {

        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        editor.putBoolean("isSetPass", isSetPass);
        editor.apply();
    }

    public static boolean getWifiPassWordState() {

        return MobWifiApplication.sharedPreferences.getBoolean("isSetPass", false);
    }

    public static int getTotalTurnOnWifi() {

        return MobWifiApplication.sharedPreferences.getInt("totalturnonwifi", 0);
    }

    public static void setTotalTurnOnWifi(int val) {
        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        editor.putInt("totalturnonwifi", val);
        editor.apply();
    }


    /**
     * The whole list is written as a single JSON string under one key, so each save replaces the
     * previous list completely.
     */
    public static void saveListDataLimit(ArrayList<String> list) {
        SharedPreferences.Editor editor = MobWifiApplication.sharedPreferences.edit();
        Gson gson = new Gson();
        String listdata = gson.toJson(list);

        editor.putString("listdatalimit", listdata);
        editor.apply();
    }

    /**
     * An absent key gives an empty list with no "Edit" entry. Otherwise the list is sorted and
     * ends with "Edit": for example, stored ["500","Edit","100"] loses "Edit" in createSortList,
     * becomes ["100","500"], and comes back as ["100","500","Edit"].
     */
    public static ArrayList<String> getListDataLimit() {
        ArrayList<String> list;
        list = new ArrayList<>(0);
        Type typeList = new TypeToken<ArrayList<String>>() {
        }.getType();
        String listdata = MobWifiApplication.sharedPreferences.getString("listdatalimit", "");
        // An empty string is the default and means the list has never been saved.
        if (!listdata.equals("")) {
            Gson gson = new Gson();
            list = gson.fromJson(listdata, typeList);
        }

        if (list.size() > 0) {
            list = createSortList(list);
            // createSortList has just removed "Edit", so the check passes here and "Edit" is put
            // back as the last entry.
            if (!list.contains("Edit")) {
                list.add("Edit");
            }
        }
        return list;
    }

    /**
     * Sorts the given list in place and returns that same list. It drops the first "Edit", parses
     * the other entries as ints, sorts them by number so that "1000" comes after "500", and writes
     * them back as strings, which turns "050" into "50". Any other entry that is not a number
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static ArrayList<String> createSortList(ArrayList<String> lists) {
        lists.remove("Edit");
        ArrayList<Integer> intList = new ArrayList<>();
        for (String s : lists) {
            intList.add(Integer.parseInt(s));
        }
        Collections.sort(intList);
        lists.clear();

        for (int i : intList) {
            lists.add(String.valueOf(i));
        }
        return lists;
    }
}
