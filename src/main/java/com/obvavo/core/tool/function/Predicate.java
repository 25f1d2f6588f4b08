/*
 * Boolean test on one value, with default methods that build new lambdas: and and or short-circuit
 * on the first result, negate inverts it, and isEqual makes a test from a reference.
 */
package com.obvavo.core.tool.function;

import java.util.Objects;

@FunctionalInterface
public interface Predicate<T> {
    boolean test(T t);

    default Predicate<T> and(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return (t) -> test(t) && other.test(t);
    }

    default Predicate<T> negate() {
        return (t) -> !test(t);
    }

    default Predicate<T> or(Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return (t) -> test(t) || other.test(t);
    }

    static <T> Predicate<T> isEqual(Object targetRef) {
        // A null target gives a null check, so equals is never called on a null target.
        return (null == targetRef)
                ? Objects::isNull
                : object -> targetRef.equals(object);
    }
}
