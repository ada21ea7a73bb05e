/*
 * Keeps a process-wide list of source languages, fetched from a CloudBase collection and cached as
 * JSON in local storage, plus a short most-recently-used list. The enum constructor fills both
 * lists from storage and falls back to empty lists when nothing is stored. httpRequest refreshes
 * allLanguages when the cached copy is missing or older than a day, and writes a timestamp that
 * isCacheValid later reads. normalLanguageUsed copies an entry from allLanguages to the front of
 * normalLanguages, so it only finds names once allLanguages is loaded.
 */
package com.example.lingo.language;

import com.example.lingo.GettingStartedApp;
import com.example.lingo.R;
import com.example.lingo.utils.APP_KEY;
import com.example.lingo.utils.CloudBaseClient;
import com.example.lingo.utils.CloudBaseObject;
import com.example.lingo.utils.StorageHelper;
import com.example.lingo.utils.ThreadManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public enum LanguageFromMgr {
    INSTANCE;

    /**
     * Replaced wholesale by httpRequest, so a reader such as LanguageHelper keeps the old
     * reference until it reads this field again.
     */
    public ArrayList<Language> allLanguages;
    /**
     * Recently used languages, newest first, capped at six entries by normalLanguageUsed.
     */
    public ArrayList<Language> normalLanguages;
    // 缓存有效期:24小时
    private static final long CACHE_VALID_DURATION = 24 * 60 * 60 * 1000;

    /**
     * Changing these keys makes previously saved data unreadable, so the lists start empty and a
     * fetch is needed.
     */
    private static final String KEY_ALL_LANGUAGE = "key_all_language2";
    private static final String KEY_NORMAL_LANGUAGE = "key_normal_language2";
    private static final String KEY_LANGUAGE_TIMESTAMP = "key_language_timestamp";
    
    LanguageFromMgr() {
        allLanguages = loadLocalDataForKey(KEY_ALL_LANGUAGE);
        normalLanguages = loadLocalDataForKey(KEY_NORMAL_LANGUAGE);
    }
    
    private ArrayList<Language> loadLocalDataForKey(String key) {
        String json = StorageHelper.getStorageTrendsTypeString(key);
        // An empty stored string means nothing was saved yet, so an empty list is returned instead
        // of parsing.
        if (json.isEmpty()) return new ArrayList<>();
        return APP_KEY.getGson().fromJson(json, new TypeToken<ArrayList<Language>>() {}.getType());
    }

    private void saveToLocal(ArrayList<Language> array, String key) {
        String json = APP_KEY.getGson().toJson(array);
        StorageHelper.saveStorageTrendsTypeString(key, json);
    }
    
    // 保存数据获取时间戳
    private void saveTimestamp() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        StorageHelper.saveStorageTrendsTypeString(KEY_LANGUAGE_TIMESTAMP, timestamp);
    }
    
    // 获取缓存的时间戳
    private long getTimestamp() {
        String timestampStr = StorageHelper.getStorageTrendsTypeString(KEY_LANGUAGE_TIMESTAMP);
        // A missing or unparseable timestamp yields 0, which isCacheValid treats as expired.
        if (timestampStr.isEmpty()) return 0;
        try {
            return Long.parseLong(timestampStr);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    // 判断缓存是否有效
    public boolean isCacheValid() {
        // An empty list is never valid, even with a fresh timestamp, so an empty fetch result
        // forces another request next time.
        if (allLanguages == null || allLanguages.isEmpty()) {
            return false;
        }
        
        long timestamp = getTimestamp();
        if (timestamp == 0) {
            return false;
        }
        
        long currentTime = System.currentTimeMillis();
        // The limit is 86,400,000 ms; a timestamp from 23 hours ago gives 82,800,000 and is valid,
        // while one from 25 hours ago is stale.
        return (currentTime - timestamp) < CACHE_VALID_DURATION;
    }

    public void httpRequest(LanguageCallback callback) {
        // The cached list is reused only when a callback is given; a null callback always goes to
        // the network.
        if (isCacheValid() && callback != null){
            callback.onResult();
            return;
        }
        
        HashMap<String, Object> params = new HashMap<>();
        List<Map<String, Object>> sortList = new ArrayList<>();
        Map<String, Object> sortMap = new HashMap<>();
        // The server orders results by sortLetters ascending, so allLanguages keeps that order
        // without sorting locally.
        sortMap.put("sortLetters", "asc");
        sortList.add(sortMap);

        // 调用 CloudBase 查询 Collection 数据
        CloudBaseClient.getInstance().getObjectList("FromAllLanguages",params, 1000, 1, sortList, new CloudBaseClient.CloudBaseObjectListCallback() {
            @Override
            public void onSuccess(List<CloudBaseObject> objectList) {
                // 查询成功，数据在 objectList 中
                ArrayList<Language> langs = new ArrayList<Language>();
                for (CloudBaseObject object : objectList) {
                    String name = object.getString("name");
                    String englishName = object.getString("englishName");
                    String code = object.getString("code");
                    String appKey = object.getString("appKey");
                    String sortLetters = object.getString("sortLetters");
                    Language lang = new Language(name, englishName, code, appKey, sortLetters);
                    langs.add(lang);
                }
                // A new list is assigned rather than the old one refilled, so holders of the
                // previous reference keep the old data.
                allLanguages = langs;
                
                // 保存时间戳
                saveTimestamp();
                // Both the timestamp and the list must be saved for isCacheValid to pass after the
                // next launch.
                saveToLocal(langs, KEY_ALL_LANGUAGE);
                
                if (callback != null) {
                    callback.onResult();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null){
                    // Retries after three seconds, repeating until a request succeeds; with no
                    // callback, a failure is dropped and no retry is scheduled.
                    ThreadManager.getInstance().schedule(()-> httpRequest(callback), 3, TimeUnit.SECONDS);
                }
            }
        });
    }

    public void normalLanguageUsed(String name) {
        // Returns early when the name already matches a native or English name here, so entries
        // are never duplicated or reordered.
        for(Language lang : normalLanguages) {
            if(lang.name.equals(name) || lang.englishName.equals(name)) {
                return;
            }
        }

        Language lang = null;
        for(Language language : allLanguages) {
            if(language.name.equals(name) || language.englishName.equals(name)) {
                // A copy is stored with the in_common_use label in place of sortLetters, so the
                // shared entry in allLanguages is left unchanged.
                lang = new Language(language.name, language.englishName, language.getCode(), language.getAppKey(), GettingStartedApp.getAppContext().getString(R.string.in_common_use));
                break;
            }
        }

        // Names not found in allLanguages are ignored.
        if(lang != null) {
            normalLanguages.add(0, lang);
            // With six entries, adding one at index 0 makes seven, and the oldest at the end is
            // removed.
            if(normalLanguages.size() > 6) {
                normalLanguages.remove(normalLanguages.size()-1);
            }
            saveToLocal(normalLanguages, KEY_NORMAL_LANGUAGE);

        }
    }
}
