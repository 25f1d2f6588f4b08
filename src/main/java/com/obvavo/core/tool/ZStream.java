/*
 * Turns each map entry into one list item through a caller-supplied key-and-value function,
 * following the map's entry order. A null map yields a new empty list.
 */
package com.obvavo.core.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZStream {

    public interface CFunction<D, K, V> {
        D apply(K key, V value);
    }

    public static <D, K, V> List<D> mapToList(Map<K, V> map, CFunction<D, K, V> cFunction) {
        return ObjEmptySafety.ofNullable(map).map(nonNullMap -> {
            List<D> list = new ArrayList<>();
            Enhance.forEach(nonNullMap.entrySet(), entry -> list.add(cFunction.apply(entry.getKey(), entry.getValue())));

            return list;
        }).orElse(new ArrayList<>());
    }
}
