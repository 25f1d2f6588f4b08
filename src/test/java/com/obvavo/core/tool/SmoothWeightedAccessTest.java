/*
 * Tests SmoothWeightedAccess, a Kotlin class built through its companion's create with a builder
 * lambda, which has to return Unit.INSTANCE when written in Java. The tests check how picks are
 * spread by weight and what happens with one entry or none.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

public class SmoothWeightedAccessTest {

    @Test
    public void picksSpreadByWeight() {
        SmoothWeightedAccess<String> access = SmoothWeightedAccess.Companion.create(b -> {
            b.add("a", 5).add("b", 1).add("c", 1);
            return Unit.INSTANCE;
        });
        List<String> picks = new ArrayList<>();
        for (int i = 0; i < 7; i++) picks.add(access.next());
        // Seven picks equal the total weight 5 + 1 + 1, so a appears five times and b and c once
        // each, with b and c placed between the a's rather than after a run of five.
        assertEquals(Arrays.asList("a", "a", "b", "a", "c", "a", "a"), picks);
    }

    @Test
    public void oneEntryAlwaysAndEmptyNull() {
        SmoothWeightedAccess<String> one = SmoothWeightedAccess.Companion.create(b -> {
            b.add("x", 3);
            return Unit.INSTANCE;
        });
        assertEquals("x", one.next());
        assertEquals("x", one.next());
        // With no entries added the access has nothing to pick, so next() returns null.
        assertNull(SmoothWeightedAccess.Companion.<String>create(b -> Unit.INSTANCE).next());
    }
}
