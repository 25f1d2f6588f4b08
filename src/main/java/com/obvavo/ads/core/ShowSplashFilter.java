/*
 * An atomic flag, initially false, that activation sets, consumption clears and getStatus reads.
 */
package com.obvavo.ads.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class ShowSplashFilter {
    private AtomicBoolean status = new AtomicBoolean(false);

    public void activation() {
        status.set(true);
    }

    public void consumption() {
        status.set(false);
    }

    public boolean getStatus() {
        return status.get();
    }
}
