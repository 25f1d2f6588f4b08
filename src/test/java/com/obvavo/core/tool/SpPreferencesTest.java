/*
 * Tests SpPreferences, a typed key-value store opened by name through create. Each test uses a
 * fresh random name, since create returns the cached instance for a name already opened and old
 * values would otherwise leak between tests. Covered are round trips of primitives, strings,
 * string sets, byte arrays and objects read back by class. Also covered are defaults for absent
 * keys, import of an existing SharedPreferences file of the same name, remove, clean and instance
 * caching.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.obvavo.core.AndroidApplication;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

@RunWith(ConsentGrantedTestRunner.class)
public class SpPreferencesTest {
    /**
     * Read per test instance, after the runner has created the application.
     */
    private final Context app = AndroidApplication.getApplication();

    private static String freshName() {
        return "sp_" + UUID.randomUUID();
    }

    @Test
    public void typedValuesRoundTripAndAbsentKeysGiveDefaults() {
        SpPreferences sp = SpPreferences.create(app, freshName());
        Set<String> set = Collections.singleton("a");
        sp.putAndCommit("b", true);
        sp.putAndCommit("i", 7);
        sp.putAndCommit("l", 8L);
        sp.putAndCommit("f", 1.5f);
        sp.putAndCommit("d", 2.5d);
        sp.putAndCommit("s", "x");
        sp.putAndCommit("set", set);
        sp.putAndCommit("bytes", new byte[]{1, 2});
        sp.putAndCommit("p", new Point(3, 4));
        // Paired with the assertion below: reading the empty key with default 5 returns 5, so the
        // 9 written here never comes back.
        sp.putAndCommit("", 9);

        assertTrue(sp.find("b", false));
        assertEquals(7, sp.find("i", 0));
        assertEquals(8L, sp.find("l", 0L));
        assertEquals(1.5f, sp.find("f", 0f), 0f);
        assertEquals(2.5d, sp.find("d", 0d), 0d);
        assertEquals("x", sp.find("s", "def"));
        // The casts pick the typed find overload; a bare null would not say which one is meant.
        assertEquals(set, sp.find("set", (Set<String>) null));
        assertArrayEquals(new byte[]{1, 2}, sp.find("bytes", (byte[]) null));
        // The Point is read back by class and compared by equality only, not identity.
        assertEquals(new Point(3, 4), sp.find("p", Point.class));
        assertEquals(5, sp.find("", 5));

        // Absent keys return the given default, and the class-based lookup returns null.
        assertEquals(-1, sp.find("absent", -1));
        assertEquals("def", sp.find("absent", "def"));
        assertNull(sp.find("absent", Point.class));
    }

    @Test
    public void oldSharedPreferencesAreImportedOnceAndCleared() {
        String name = freshName();
        SharedPreferences old = app.getSharedPreferences(name, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the values are stored before SpPreferences opens the
        // same name.
        old.edit().putInt("level", 12).putString("user", "u1").commit();

        SpPreferences sp = SpPreferences.create(app, name);

        assertEquals(12, sp.find("level", 0));
        assertEquals("u1", sp.find("user", ""));
        // Besides importing "level" and "user", create empties the old SharedPreferences.
        assertTrue(old.getAll().isEmpty());
    }

    @Test
    public void removeAndCleanAndOneInstancePerName() {
        String name = freshName();
        SpPreferences sp = SpPreferences.create(app, name);
        sp.putAndCommit("a", 1);
        sp.putAndCommit("b", 2);
        sp.remove("a");
        assertEquals(0, sp.find("a", 0));
        assertEquals(2, sp.find("b", 0));
        sp.clean();
        assertEquals(0, sp.find("b", 0));

        // Instances are cached by name: the same name gives the same object, a new name a
        // different one.
        assertSame(sp, SpPreferences.create(app, name));
        assertNotSame(sp, SpPreferences.create(app, freshName()));
    }
}
