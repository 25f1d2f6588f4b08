/*
 * Tests the Enhance collection and error helpers together with ZStream.mapToList. The collection
 * checks cover iteration order over lists, arrays and maps. They also cover filtering, which
 * builds a new list from an array but edits a list or map in place and returns it, and random
 * picks on empty and single inputs. The tryCatchRun overloads are checked to log, hand over or
 * replace a thrown exception with a default.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(ConsentGrantedTestRunner.class)
public class EnhanceTest {

    @Test
    public void collectionHelpers() {
        List<String> seen = new ArrayList<>();
        // All three forEach overloads append into one list, and the LinkedHashMap keeps insertion
        // order, so the combined order a to f shows each overload visits elements in order.
        Enhance.forEach(Arrays.asList("a", "b"), seen::add);
        Enhance.forEach(new String[]{"c"}, seen::add);
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("d", 1);
        map.put("e", 2);
        map.put("f", 3);
        Enhance.forEach(map, e -> seen.add(e.getKey()));
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f"), seen);
        try {
            // A null list is not skipped: forEach throws NullPointerException, whereas
            // ZStream.mapToList returns an empty list for a null map.
            Enhance.forEach((List<String>) null, seen::add);
            fail();
        } catch (NullPointerException expected) {
        }

        String[] array = {"x", "yy", "zzz"};
        // Filtering an array yields a new list of the matches, "yy" and "zzz", and leaves the
        // array itself unchanged.
        assertEquals(Arrays.asList("yy", "zzz"), Enhance.filter(array, s -> s.length() > 1));
        assertEquals("x", array[0]);
        List<String> list = new ArrayList<>(Arrays.asList(array));
        // For a List, filter removes non-matches in place and returns the same object; "zzz"
        // (length 3) is the one dropped.
        assertSame(list, Enhance.filter(list, s -> s.length() < 3));
        assertEquals(Arrays.asList("x", "yy"), list);

        assertTrue(Enhance.contains(list, "yy"::equals));
        assertFalse(Enhance.contains(list, "zzz"::equals));

        // random on a list returns one of its elements; an empty list or no varargs gives null,
        // and a single argument comes back as is.
        assertTrue(list.contains(Enhance.random(list)));
        assertNull(Enhance.random(new ArrayList<String>()));
        assertEquals("only", Enhance.random("only"));
        assertNull(Enhance.random());

        // mapFilter also works in place: the entry whose value is 2 is removed from map itself,
        // leaving d and f in insertion order.
        assertSame(map, Enhance.mapFilter(map, (k, v) -> v != 2));
        assertEquals(Arrays.asList("d", "f"), new ArrayList<>(map.keySet()));
    }

    @Test
    public void zStreamMapToList() {
        Map<String, Integer> map = new LinkedHashMap<>();
        map.put("a", 1);
        map.put("b", 2);
        assertEquals(Arrays.asList("a1", "b2"), ZStream.mapToList(map, (k, v) -> k + v));
        assertTrue(ZStream.mapToList((Map<String, Integer>) null, (k, v) -> k + v).isEmpty());
    }

    @Test
    public void tryCatchRunKeepsFailuresIn() {
        RuntimeException boom = new RuntimeException("boom");
        Enhance.tryCatchRun(() -> {
            throw boom;
        });
        // The one-argument overload swallows the exception and logs it at ERROR under tag
        // "tryCatchRun" with the exception attached.
        assertSame(boom, ShadowLog.getLogsForTag("tryCatchRun").get(0).throwable);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("tryCatchRun").get(0).type);

        AtomicReference<Throwable> caught = new AtomicReference<>();
        // The casts choose the overload: Run2 with a consumer hands the exception over, while
        // Run<T> with a default returns the default on failure and the lambda's result otherwise.
        Enhance.tryCatchRun((Enhance.Run2) () -> {
            throw boom;
        }, caught::set);
        assertSame(boom, caught.get());

        assertEquals("def", Enhance.tryCatchRun((Enhance.Run<String>) () -> {
            throw boom;
        }, "def"));
        assertEquals("ok", Enhance.tryCatchRun((Enhance.Run<String>) () -> "ok", "def"));
    }
}
