/*
 * Defines a fixed set of resource kinds as identity singletons, each with a sequential id and a
 * name, so that a Typed value can be checked and narrowed through cast. Each constructor call
 * registers its instance in allTypes, which values() copies into a new array.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ResourceType<T extends Typed<T>> {
    private static final AtomicInteger idCounter = new AtomicInteger();
    private static final AtomicReference<Integer> lastId = new AtomicReference<>();

    /**
     * Declared before the constants, so the list already exists when their initializers run and
     * add to it.
     */
    private static final List<ResourceType> allTypes = new ArrayList<>();

    public final int id;

    private final String name;

    private ResourceType(String name) {
        this.name = name;
        this.id = idCounter.getAndIncrement();
        allTypes.add(this);
    }

    /**
     * @return an array of all defined resource types.
     */
    public static ResourceType[] values() {
        return allTypes.toArray(new ResourceType[allTypes.size()]);
    }

    public final T cast(Typed<?> data){
        final ResourceType<?> type = data.getType();
        // Identity check: the cast succeeds only when the value reports exactly this instance.
        if(type != this) throw new IllegalArgumentException("Attempted illegal cast from " + type + " to " + this);
        return (T) data;
    }

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final int hashCode() {
        return id;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this;
    }

    /**
     * Bitmap texture resources.
     */
    public static final ResourceType<TextureDescriptor> BITMAP = new ResourceType<>("bitmap");

    public static final ResourceType<VideoDescriptor> VIDEO = new ResourceType<>("video");
}
