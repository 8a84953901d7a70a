/*
 * Reads one attribute in its wire form, lets the tracker verify it when present, then converts it
 * to the type callers see.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

import java.io.IOException;

abstract class TypedAttribute<Primitive, Presented> implements Attribute<Presented>
{
    private final ValueType<Primitive> type;

    private final String name;

    public TypedAttribute(ValueType<Primitive> type, String name)
    {
        this.type = type;
        this.name = name;
    }

    @Override
    public final Presented read(Reader reader) throws IOException
    {
        Primitive data;
        // Each cast confirms the attribute's type is the single instance for its kind, so it
        // passes; a stream that ends early makes DataInputStream throw EOFException.
        switch (type.kind)
        {
        case INT:
            data = type.cast(ValueType.intType, reader.input.readInt());
            break;
        // A dimension is a float followed by a one-byte dp flag, 5 bytes.
        case DIMEN:
            float value = reader.input.readFloat();
            boolean isDp = reader.input.readBoolean();
            data = type.cast(ValueType.dimenType, new Dimension(value, isDp));
            break;
        case FLOAT:
            data = type.cast(ValueType.floatType, reader.input.readFloat());
            break;
        case STRING_POOL:
            data = type.cast(ValueType.stringPoolType, new PoolRef(reader.input.readInt()));
            break;
        case BOOLEAN:
            data = type.cast(ValueType.booleanType, reader.input.readBoolean());
            break;
        default:
            throw new IOException("Do not know how to read type " + type);
        }

        // The tracker gets the wire value before convert, so enums arrive as ints and counts as
        // child totals; if it throws, the bytes are already consumed.
        if (reader.tracker != null)
        {
            reader.tracker.checkAttribute(this, type, data);
        }

        return convert(data);
    }

    @Override
    public String toString()
    {
        return name;
    }

    protected abstract Presented convert(Primitive value);
}
