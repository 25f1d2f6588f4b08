/*
 * Contract for reporting analytics: one-time init, plain or described events, caught errors, and
 * events carrying key–value attributes.
 */
package com.obvavo.core.statistics;

import com.obvavo.core.tool.MapWrapper;

public interface ReportEvent {

    void init();

    void onEvent(String key);

    void onEvent(String key, String desc);

    void onCatchEvent(String value, Throwable throwable);

    void onEventObject(String key, MapWrapper mapWrapper);
}
