/*
 * Small helpers for collections, maps, arrays and views: iteration, in-place filtering, predicate
 * search, random picks and guarded execution. Its own one-method callback interfaces play the
 * roles of consumer, predicate and supplier, so lambdas fit them. Iteration and filter helpers
 * first hand their input to NullTool.ifNullThrowException.
 */
package com.obvavo.core.tool;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Enhance {

    public interface Consumer<T> {
        void accept(T t);
    }

    public interface MapConsumer<K, V> {
        void accept(Map.Entry<K, V> entry);
    }

    public interface Filter<T> {
        boolean accept(T t);
    }

    public interface MapFilter<K, V> {
        boolean accept(K k, V v);
    }

    public interface Run2 {
        void run();
    }

    public interface Run<T> {
        T run();
    }

    public interface TryCatch {
        void catchCall(Throwable throwable);
    }

    //----------------------------------------------------对外方法---------------------------------------------------------------

    public static <T> void forEach(Iterable<T> iterable, Consumer<? super T> consumer) {
        NullTool.ifNullThrowException(iterable, "");
        for (T t : iterable) {
            consumer.accept(t);
        }
    }

    public static <T> void forEach(T[] array, Consumer<? super T> consumer) {
        NullTool.ifNullThrowException(array, "");
        for (T t : array) {
            consumer.accept(t);
        }
    }

    public static <K, V> void forEach(Map<K, V> map, MapConsumer<K, V> consumer) {
        NullTool.ifNullThrowException(map, "");
        // Each Map.Entry is handed to the consumer, so it reads key and value from the entry.
        forEach(map.entrySet(), entry -> consumer.accept(entry));
    }

    /**
     * Copies the array into a new ArrayList and filters that copy, leaving the array unchanged;
     * for example [1,2,3] with x > 1 gives [2,3].
     */
    public static <T> List<T> filter(T[] array, Filter<? super T> filter) {
        NullTool.ifNullThrowException(array, "");
        List<T> result = new ArrayList<>();
        forEach(array, t -> result.add(t));
        filter(result, filter);
        return result;
    }

    /**
     * Drops rejected elements from the given collection through its iterator, so the collection
     * must support Iterator.remove. The same instance is returned.
     */
    public static <E, T extends Collection<E>> T filter(T collection, Filter<? super E> filter) {
        NullTool.ifNullThrowException(collection, "");
        Iterator<E> i = collection.iterator();
        while (i.hasNext()) {
            boolean predicateResult = filter.accept(i.next());
            if (!predicateResult) {
                i.remove();
            }
        }
        return collection;
    }

    /**
     * Stops at the first match; an empty collection gives false.
     */
    public static <E, T extends Collection<E>> boolean contains(T col, Filter<? super E> filter) {
        NullTool.ifNullThrowException(col, "");
        for (E t : col) {
            if (filter.accept(t)) {
                return true;
            }
        }
        return false;
    }

    public static <E, T extends Collection<E>> E random(T collection) {
        // A null or empty collection gives null. Otherwise the index is drawn over size(), so each
        // element is equally likely.
        if (collection == null || collection.size() <= 0) {
            return null;
        }
        int index = new Random().nextInt(collection.size());
        return (E) collection.toArray()[index];
    }

    /**
     * Called with no arguments it returns null; random(a, b, c) returns one of the three.
     */
    public static <T> T random(T... ts) {
        if (ts == null || ts.length <= 0) {
            return null;
        }
        int index = new Random().nextInt(ts.length);
        return ts[index];
    }

    /**
     * Filters the map in place by key and value, removing rejected entries while walking the key
     * set, and returns the same map.
     */
    public static <K, V> Map<K, V> mapFilter(Map<K, V> map, MapFilter<K, V> filter) {
        NullTool.ifNullThrowException(map, "");
        Iterator<K> i = map.keySet().iterator();
        while (i.hasNext()) {
            K key = i.next();
            boolean predicateResult = filter.accept(key, map.get(key));
            if (!predicateResult) {
                i.remove();
                map.remove(key);
            }
        }
        return map;
    }

    /**
     * 遍历viewGroup 的 view
     *
     * @param viewGroup
     * @param consumer
     */
    public static void traverseViewGroupChildView(ViewGroup viewGroup, Consumer<View> consumer) {
        // Visits direct children only, not deeper levels. Null children are skipped, and an empty
        // group only logs.
        int childCount = viewGroup.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt != null) {
                    consumer.accept(childAt);
                }
            }
        } else {
            LogTool.d("Enhance", "child view count size is 0");
        }
    }

    /**
     * 执行任务，异常时记录日志
     */
    public static void tryCatchRun(Enhance.Run2 run) {
        try {
            run.run();
        } catch (Throwable throwable) {
            LogTool.e("tryCatchRun", "run error", throwable);
        }
    }

    /**
     * 执行任务，异常时交给 catchCall 处理
     */
    public static void tryCatchRun(Enhance.Run2 run, Enhance.TryCatch catchCall) {
        // Errors go to catchCall instead of the log; exceptions thrown by catchCall itself
        // propagate.
        try {
            run.run();
        } catch (Throwable throwable) {
            catchCall.catchCall(throwable);
        }
    }

    /**
     * Returns run's value, or defValue after logging if it throws. A run that returns null gives
     * null, not defValue.
     */
    public static <T> T tryCatchRun(Enhance.Run<T> run, T defValue) {
        try {
            return run.run();
        } catch (Throwable throwable) {
            LogTool.e("tryCatchRun", "run error", throwable);
        }
        return defValue;
    }
}
