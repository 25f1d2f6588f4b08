/*
 * Keeps each id's data as one Java-serialized HashMap file, which every call reads and rewrites
 * whole under a lock on MMKV.class, unlike MMKV's memory-mapped storage. That lock holds only
 * within one process, and the mode passed to mmkvWithID is ignored, so MULTI_PROCESS_MODE has no
 * effect here.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for MMKV (the served AAR needs its Android native library): a key-value store per id,
 * kept in the file files/mmkv/<id> of the app that called initialize last. Every instance of an id
 * reads and writes that file, so data survives a new instance; SharedPreferences of the same name
 * are separate files.
 */
public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static File sRootDir;

    private final String mId;

    private MMKV(String id) {
        mId = id;
    }

    public static String initialize(Context context) {
        sRootDir = new File(context.getFilesDir(), "mmkv");
        sRootDir.mkdirs();
        return sRootDir.getAbsolutePath();
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(mmapID);
    }

    /**
     * Copies every entry of the preferences; returns how many were copied.
     */
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        synchronized (MMKV.class) {
            HashMap<String, Object> data = read();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                Object value = entry.getValue();
                data.put(entry.getKey(), value instanceof Set ? new HashSet<>((Set<?>) value) : value);
            }
            write(data);
        }
        return all.size();
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, float value) {
        return put(key, value);
    }

    public boolean encode(String key, double value) {
        return put(key, value);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public boolean encode(String key, Set<String> value) {
        return put(key, value == null ? null : new HashSet<>(value));
    }

    public boolean encode(String key, byte[] value) {
        return put(key, value);
    }

    public boolean encode(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return put(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    public float decodeFloat(String key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    public double decodeDouble(String key, double defaultValue) {
        return get(key, Double.class, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        return get(key, Set.class, defaultValue);
    }

    public byte[] decodeBytes(String key, byte[] defaultValue) {
        return get(key, byte[].class, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass, T defaultValue) {
        byte[] bytes = get(key, byte[].class, null);
        if (bytes == null) {
            return defaultValue;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            return defaultValue;
        } finally {
            parcel.recycle();
        }
    }

    public void removeValueForKey(String key) {
        put(key, null);
    }

    public void clearAll() {
        synchronized (MMKV.class) {
            write(new HashMap<>());
        }
    }

    /**
     * A null value removes the key.
     */
    private boolean put(String key, Object value) {
        synchronized (MMKV.class) {
            HashMap<String, Object> data = read();
            if (value == null) {
                data.remove(key);
            } else {
                data.put(key, value);
            }
            return write(data);
        }
    }

    /**
     * The stored value when it has the asked type, else the default.
     */
    private <T> T get(String key, Class<?> type, T defaultValue) {
        synchronized (MMKV.class) {
            Object value = read().get(key);
            // A value stored under another type gives the default in this stub: an int written
            // with encode and then read with decodeLong comes back as the default. MMKV keeps no
            // value types and decodes the stored bytes as the type asked for.
            @SuppressWarnings("unchecked")
            T result = type.isInstance(value) ? (T) value : defaultValue;
            return result;
        }
    }

    private File file() {
        return new File(sRootDir, mId);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> read() {
        File file = file();
        if (!file.exists()) {
            return new HashMap<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (HashMap<String, Object>) in.readObject();
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    private boolean write(HashMap<String, Object> data) {
        File file = file();
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
