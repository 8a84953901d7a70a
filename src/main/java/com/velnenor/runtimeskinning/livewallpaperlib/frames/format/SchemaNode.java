/*
 * Holds one record layout as an ordered list of attributes, built by subclasses calling the define
 * helpers from field initializers. Those initializers run after this class's own fields exist, so
 * the lists are ready. The helpers differ in value type, in how the stored value is converted, and
 * in whether child schemas are attached.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

import java.util.ArrayList;
import java.util.List;

public class SchemaNode
{
    final List<Attribute<?>> entries = new ArrayList<>();

    /**
     * Same index as entries: null for plain attributes, the repeated child schemas for counts;
     * register adds to both lists so they stay aligned.
     */
    final List<SchemaNode[]> childSchemas = new ArrayList<>();

    private final String name;

    SchemaNode(String name)
    {
        this.name = name;
    }

    protected final <T> Attribute<T> define(ValueType<T> type, String name)
    {
        return register(new TypedAttribute<T, T>(type, name)
        {
            @Override
            protected final T convert(T value)
            {
                return value;
            }
        }, null);
    }

    protected final Attribute<Integer> defineNode(String name, final SchemaNode... children)
    {
        return register(new TypedAttribute<Integer, Integer>(ValueType.intType, name)
        {
            @Override
            protected final Integer convert(Integer value)
            {
                return value;
            }
        }, children);
    }

    protected final <T extends Enum<T>> Attribute<T> defineEnum(final Class<T> enumClass, String name)
    {
        final T[] constants = enumClass.getEnumConstants();
        return register(new TypedAttribute<Integer, T>(ValueType.intType, name)
        {
            @Override
            protected final T convert(Integer value)
            {
                // Maps by ordinal, for example mode stored as 1 gives ADD; a value outside the
                // constant range throws ArrayIndexOutOfBoundsException.
                return constants[value];
            }
        }, null);
    }

    private <T> Attribute<T> register(Attribute<T> attribute, SchemaNode[] children)
    {
        entries.add(attribute);
        childSchemas.add(children);
        return attribute;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
