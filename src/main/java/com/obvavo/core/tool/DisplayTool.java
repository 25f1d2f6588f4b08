package com.obvavo.core.tool;

import android.content.Context;

public class DisplayTool {

    /**
     * sp to px by the display's scaled density, rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
