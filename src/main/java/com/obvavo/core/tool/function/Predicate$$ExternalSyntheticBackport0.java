/*
 * Declares an empty final class with no fields or methods.
 */
package com.obvavo.core.tool.function;

public final class Predicate$$ExternalSyntheticBackport0 {
}
