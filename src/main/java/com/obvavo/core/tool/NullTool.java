package com.obvavo.core.tool;

public class NullTool {

    /**
     * Throws NullPointerException with the given message when obj is null.
     */
    public static void ifNullThrowException(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
    }
}
