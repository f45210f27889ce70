/*
 * A process-wide string-keyed map, held by a singleton that is created on first use. It can copy
 * its plain scalar values into a private SharedPreferences file and read them back. It can also
 * parse a "comopen" scheme Intent and store its "msg" query parameter as the scheme. Values
 * reloaded from storage always come back as Strings.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.common.common.UserAppHelper;

import java.util.HashMap;
import java.util.Map;

public class GlobalParams {
    private static GlobalParams instance;
    private Map<String, Object> params;
    private static String PREFS_NAME = "GPARAM_DATA";
    private String scheme;
    private GlobalParams() {
        params = new HashMap<>();
        scheme = "";
    }
    // 获取全局参数单例
    public static GlobalParams getInstance() {
        if (instance == null) {
            instance = new GlobalParams();
        }
        return instance;
    }
    // 设置全局参数
    public void put(String key, Object value) {
        params.put(key, value);
    }
    // 获取全局参数
    public Object get(String key) {
        return params.get(key);
    }
    public void remove(String key) {
        params.remove(key);
    }

    public void clear2() {
        params.clear();
    }

    public String getString(String key) {
        return ValueConverter.toStringValue(params.get(key));
    }

    public String getScheme() {
        return scheme;
    }

    // 获取全局参数
    public Map<String, Object> getParams() {
        // Returns the live map, so changes made by the caller change the shared parameters.
        return params;
    }

    // 保存全局参数到 Preferences
    public void saveToPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Object obj;
        for (String s:params.keySet()) {
            obj = params.get(s);
            // Only String, Character, StringBuffer and Number values are written, all as strings.
            // Other types, such as Boolean, are skipped. Keys already in the file but no longer in
            // the map stay there.
            if(obj instanceof String|| obj instanceof Character|| obj instanceof StringBuffer|| obj instanceof Number) {
                String value = ValueConverter.toStringValue(obj);
                // A null conversion is stored as an empty string.
                if(value == null) {
                    value = "";
                }
                editor.putString(s, value);
            }
        }
        editor.apply();
    }

    // 从 Preferences 中加载全局参数
    public void loadFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, String> values = new HashMap<>();
        for (String key : preferences.getAll().keySet()) {
            // Every entry is read as a String, matching what saveToPreferences writes. Loaded
            // values replace map entries with the same key.
            values.put(key, preferences.getString(key, ""));
        }
        params.putAll(values);
    }

    // 从 Preferences 中清空参数
    public void clearPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    // 解析 url链接参数
    public Map<String, Object> parseQuery(String url) {
        String query = url.substring(url.indexOf("?")+1,url.length());
        UserAppHelper.LogD("scheme param:"+query);
        Map<String, Object> parameters = new HashMap<>();
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            String[] keyValue = pair.split("=");
            // A pair is kept only if it splits into exactly two parts, so "flag" and "a=b=c" are
            // dropped.
            if (keyValue.length == 2) {
                String key = keyValue[0];
                String value = keyValue[1];
                parameters.put(key, value);
            }
        }
        if(pairs.length==0) {
            String[] keyValue = query.split("=");
            if (keyValue.length == 2) {
                String key = keyValue[0];
                String value = keyValue[1];
                parameters.put(key, value);
            }
        }
        return parameters;
    }

    public void parseIntent(Intent intent) {
        if(intent!=null&&"comopen".equals(intent.getScheme())) {
            try {
                // A null data string makes parseQuery throw. The catch below prints the exception
                // and leaves the scheme unchanged.
                Map<String, Object> parameters = parseQuery(intent.getDataString());
                // Only the "msg" parameter is used. Other parameters are parsed and then
                // discarded.
                if(parameters.containsKey("msg")) {
                    // 设置 url链接参数
                    setScheme(ValueConverter.toStringValue(parameters.get("msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
