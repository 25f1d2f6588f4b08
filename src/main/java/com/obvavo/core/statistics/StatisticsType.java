/*
 * Turns the manifest flag string into a reporting backend, falling back to NOTHING.
 */
package com.obvavo.core.statistics;

import android.text.TextUtils;

public enum StatisticsType {
    UMENG("umeng"),
    NOTHING("nothing"),
    ;

    private String flag;

    StatisticsType(String flag) {
        this.flag = flag;
    }

    /**
     * The match is exact and case-sensitive. Null, empty or unknown text gives NOTHING; for
     * example "Umeng" gives NOTHING, while "umeng" gives UMENG.
     */
    public static StatisticsType positionByFlag(String flag) {
        if (TextUtils.isEmpty(flag)) {
            return NOTHING;
        }
        StatisticsType[] values = StatisticsType.values();
        for (StatisticsType value : values) {
            if (value.flag.equals(flag)) {
                return value;
            }
        }
        return NOTHING;
    }

}
