/*
 * Keeps one MMKV-backed key-value store per config name, with each instance cached in a static map
 * so every caller of create with the same name shares it. The constructor opens the MMKV store in
 * multi-process mode, copies the same-named SharedPreferences into it and then clears those
 * SharedPreferences. Each typed putAndCommit writes through the MMKV holder. Each find calls the
 * matching typed decoder and gives defVal as the fallback both to the error wrapper and to the
 * empty-holder case.
 */
package com.obvavo.core.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SpPreferences {
    private static final Map<String, SpPreferences> spPreferencesCacheMap = new ConcurrentHashMap<>();

    /**
     * Starts empty and is set only in the constructor. If opening MMKV throws before set runs, it
     * stays empty, so writes are skipped and reads return defVal.
     */
    private final ObjEmptySafety<MMKV> mmkvObjEmptySafety = ObjEmptySafety.createEmpty();

    private SpPreferences(Context context, String configName) {
        Enhance.tryCatchRun(() -> {
            mmkvObjEmptySafety.set(
                    MMKV.mmkvWithID(configName, MMKV.MULTI_PROCESS_MODE));

            // migrate the legacy SharedPreferences data into MMKV, then clear it
            mmkvObjEmptySafety.ifPresent(mmkv -> {
                // Reads the old data from the same name, so an app that kept settings under
                // configName in SharedPreferences finds them in MMKV with no key changes.
                SharedPreferences sharedPreferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
                mmkv.importFromSharedPreferences(sharedPreferences);
                // commit clears synchronously. Because the old file is emptied, a later
                // construction for this name (for example after a restart) imports nothing and
                // cannot copy stale values over newer MMKV ones.
                boolean result = sharedPreferences.edit().clear().commit();
                LogTool.d("clear old sp conf , result = " + result);
            });
        }, e -> LogTool.e("initSpPreferences", "configName = " + configName, e));
    }

    public static SpPreferences create(Context context, String configName) {
        // Locking the map makes the lookup and the insert one atomic step. Without it, two threads
        // creating the same name could both miss the cache and both run the migration. The context
        // only matters on the first call for a name; later calls return the cached instance.
        synchronized (spPreferencesCacheMap) {
            SpPreferences spPreferences = findCache(configName);
            if (spPreferences == null) {
                spPreferences = new SpPreferences(context, configName);
                spPreferencesCacheMap.put(configName, spPreferences);
            }

            return spPreferences;
        }
    }

    /**
     * Unsynchronized lookup that returns null until create has been called for configName.
     */
    public static SpPreferences findCache(String configName) {
        return spPreferencesCacheMap.get(configName);
    }

    public void putAndCommit(String key, boolean value) {
        // TextUtils.isEmpty is true for both null and "", so such keys are dropped silently. Every
        // writer and remove uses the same guard.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    /**
     * Unlike the writers, readers pass the key to MMKV with no empty check. A stored value of
     * another type is read by whatever decodeBool does with it.
     */
    public boolean find(String key, boolean defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeBool(key, defVal), defVal))
                .orElse(defVal);
    }

    public void putAndCommit(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    public int find(String key, int defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeInt(key, defVal), defVal))
                .orElse(defVal);
    }

    public void putAndCommit(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    public long find(String key, long defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeLong(key, defVal), defVal))
                .orElse(defVal);
    }

    public void putAndCommit(String key, float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    public float find(String key, float defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeFloat(key, defVal), defVal))
                .orElse(defVal);
    }

    public void putAndCommit(String key, double value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    public double find(String key, double defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeDouble(key, defVal), defVal))
                .orElse(defVal);
    }

    public void putAndCommit(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    public String find(String key, String defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeString(key, defVal), defVal))
                .orElse(defVal);
    }

    public void putAndCommit(String key, Set<String> value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    public Set<String> find(String key, Set<String> defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeStringSet(key, defVal), defVal))
                .orElse(defVal);
    }

    public void putAndCommit(String key, byte[] value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    public byte[] find(String key, byte[] defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeBytes(key, defVal), defVal))
                .orElse(defVal);
    }

    public void putAndCommit(String key, Parcelable value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.encode(key, value)));
    }

    /**
     * Shorthand with a null default, so a missing key yields null.
     */
    public <T extends Parcelable> Parcelable find(String key, Class<T> clazz) {
        return find(key, clazz, null);
    }

    /**
     * MMKV uses clazz to know which Parcelable type to rebuild the stored bytes into. The result
     * is typed as Parcelable, so callers cast it to T.
     */
    public <T extends Parcelable> Parcelable find(String key, Class<T> clazz, T defVal) {
        return mmkvObjEmptySafety
                .map(mmkv -> Enhance.tryCatchRun(() -> mmkv.decodeParcelable(key, clazz, defVal), defVal))
                .orElse(defVal);
    }

    public void remove(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(() -> mmkv.removeValueForKey(key)));
    }

    public void clean() {
        // Wipes every key in this config's MMKV store. The instance stays cached and usable for
        // later writes.
        mmkvObjEmptySafety.ifPresent(mmkv -> Enhance.tryCatchRun(mmkv::clearAll));
    }
}
