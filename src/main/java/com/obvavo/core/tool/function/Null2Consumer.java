/*
 * Single-method callback that receives a value wrapped in ObjEmptySafety and returns nothing.
 */
package com.obvavo.core.tool.function;

import com.obvavo.core.tool.ObjEmptySafety;

@FunctionalInterface
public interface Null2Consumer<T> {

    void accept(ObjEmptySafety<T> obj);
}
