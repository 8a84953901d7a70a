/*
 * A measurement with a dp flag; toString gives 12.5dp when flagged and 12.5 otherwise.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

public final class Dimension
{
    public final float value;

    public final boolean isDp;

    public Dimension(float value, boolean isDp)
    {
        this.value = value;
        this.isDp = isDp;
    }

    @Override
    public final String toString()
    {
        return value + (isDp ? "dp" : "");
    }
}
