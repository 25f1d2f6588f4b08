package com.obvavo.core.tool;

import com.obvavo.core.tool.function.Consumer;
import com.obvavo.core.tool.function.Null2Consumer;
import com.obvavo.core.tool.function.NullConsumer;

import java.util.function.Function;

/**
 * A mutable holder that may be empty. The if* calls return the holder itself, so chains go on.
 */
public class ObjEmptySafety<T> {
    private volatile T value;

    private ObjEmptySafety(T value) {
        this.value = value;
    }

    public static <T> ObjEmptySafety<T> createEmpty() {
        return new ObjEmptySafety<>(null);
    }

    public static <T> ObjEmptySafety<T> ofNullable(T value) {
        return new ObjEmptySafety<>(value);
    }

    /**
     * Null empties the holder.
     */
    public ObjEmptySafety<T> set(T value) {
        this.value = value;
        return this;
    }

    public T get() {
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public ObjEmptySafety<T> ifPresent(Consumer<? super T> consumer) {
        T current = value;
        if (current != null) {
            consumer.accept(current);
        }
        return this;
    }

    public ObjEmptySafety<T> ifNotPresent(NullConsumer consumer) {
        if (value == null) {
            consumer.accept();
        }
        return this;
    }

    /**
     * The callback receives this holder, so it can fill it.
     */
    public ObjEmptySafety<T> ifNotPresent(Null2Consumer<T> consumer) {
        if (value == null) {
            consumer.accept(this);
        }
        return this;
    }

    /**
     * A new holder with the mapped value; empty when this one is empty or the mapper gives null.
     */
    public <R> ObjEmptySafety<R> map(Function<? super T, ? extends R> mapper) {
        T current = value;
        return new ObjEmptySafety<>(current == null ? null : mapper.apply(current));
    }

    public T orElse(T other) {
        T current = value;
        return current != null ? current : other;
    }

    @Override
    public String toString() {
        return "ObjEmptySafety[" + value + "]";
    }
}
