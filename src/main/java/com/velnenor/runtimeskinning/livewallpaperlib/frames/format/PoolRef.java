/*
 * Equality and hash depend only on the index, so two refs to the same pool entry match as map
 * keys; toString shows, for example, pool[3].
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

/**
 * Represents a string, stored in the pool.
 */
public final class PoolRef
{
    public final int value;

    public PoolRef(int value)
    {
        this.value = value;
    }

    @Override
    public final int hashCode()
    {
        return value;
    }

    @Override
    public final boolean equals(Object obj)
    {
        return obj instanceof PoolRef && this.value == ((PoolRef)obj).value;
    }

    @Override
    public final String toString()
    {
        return "pool[" + value + "]";
    }
}
