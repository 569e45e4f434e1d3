/*
 * Root of self-typed builders; build() returns Object, so callers cast.
 */
package com.amazon.dee.alexaonwearosv2jni.builders;

public abstract class BaseBuilder<E extends BaseBuilder<E>> {
    public abstract Object build();
}
