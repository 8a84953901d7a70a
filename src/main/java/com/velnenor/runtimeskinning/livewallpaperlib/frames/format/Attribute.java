package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

import java.io.IOException;

/**
 * A read attribute which may be either primitive or a reference.
 */
public interface Attribute<T>
{
    /**
     * Consumes exactly this attribute's bytes from the stream.
     */
    T read(Reader reader) throws IOException;
}
