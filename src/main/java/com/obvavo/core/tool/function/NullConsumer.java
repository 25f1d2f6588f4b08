/*
 * Single-method callback that takes no argument and returns nothing.
 */
package com.obvavo.core.tool.function;

@FunctionalInterface
public interface NullConsumer {

    void accept();
}
