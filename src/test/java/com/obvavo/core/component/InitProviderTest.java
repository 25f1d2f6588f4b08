/*
 * Checks that an InitProvider subclass runs its init hook exactly once when Robolectric builds and
 * creates the provider, using CountingProvider's counter as the evidence.
 */
package com.obvavo.core.component;

import static org.junit.Assert.assertEquals;

import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(ConsentGrantedTestRunner.class)
public class InitProviderTest {

    public static class CountingProvider extends InitProvider {
        int inits;

        @Override
        protected void init() {
            inits++;
        }
    }

    @Test
    public void initRunsWhenTheProviderIsCreated() {
        CountingProvider provider = Robolectric.buildContentProvider(CountingProvider.class).create().get();
        assertEquals(1, provider.inits);
    }
}
