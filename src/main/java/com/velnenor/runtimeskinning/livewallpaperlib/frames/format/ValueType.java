/*
 * Gives each wire value kind one shared instance, and cast uses instance identity as a runtime
 * type check before an unchecked cast.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

import java.util.Locale;

final class ValueType<T>
{
    public static final ValueType<Integer> intType = new ValueType<>(Kind.INT);

    public static final ValueType<Dimension> dimenType = new ValueType<>(Kind.DIMEN);

    public static final ValueType<Float> floatType = new ValueType<>(Kind.FLOAT);

    public static final ValueType<PoolRef> stringPoolType = new ValueType<>(Kind.STRING_POOL);

    public static final ValueType<Boolean> booleanType = new ValueType<>(Kind.BOOLEAN);

    final Kind kind;

    private ValueType(Kind kind)
    {
        this.kind = kind;
    }

    @Override
    public final String toString()
    {
        return "Type<" + kind.label + ">";
    }

    /**
     * For example, intType.cast(dimenType, d) throws IllegalArgumentException, while
     * intType.cast(intType, 5) returns 5.
     */
    public final <S> T cast(ValueType<S> sourceType, S t)
    {
        if (sourceType != this)
        {
            throw new IllegalArgumentException("Attempted illegal cast of " + t + " from " + sourceType + " to " + this);
        }

        return (T) t;
    }

    public enum Kind
    {
        INT,
        DIMEN,
        FLOAT,
        STRING_POOL,
        BOOLEAN;

        // Lower-case name shown in toString.
        String label;

        Kind()
        {
            // Locale.ENGLISH keeps the lower-casing independent of the device locale, so
            // STRING_POOL always becomes string_pool.
            label = name().toLowerCase(Locale.ENGLISH);
        }
    }
}
