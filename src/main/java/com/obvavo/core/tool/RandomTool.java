package com.obvavo.core.tool;

import java.util.Random;

public class RandomTool {
    /**
     * One shared source of randomness for the SDK.
     */
    public static final Random sRandom = new Random();
}
