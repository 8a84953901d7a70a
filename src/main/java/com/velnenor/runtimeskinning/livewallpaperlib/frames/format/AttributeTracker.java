/*
 * Checks that attributes arrive in the order a schema tree defines, using a stack whose top frame
 * holds the node being read and the position of its next attribute. An accepted count attribute
 * pushes one frame per child record, so the children are expected right after the count and before
 * the parent's remaining attributes.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

import java.util.ArrayList;
import java.util.List;

public final class AttributeTracker
{
    private final List<Frame> stack = new ArrayList<>();

    /**
     * Starts with the root node on the stack, so its attributes are expected first.
     */
    AttributeTracker(SchemaNode root)
    {
        stack.add(new Frame(root));
    }

    final <T> void checkAttribute(Attribute<?> attribute, ValueType<T> type, T value)
    {
        if (stack.isEmpty())
        {
            throw new IllegalArgumentException("Invalid attribute " + attribute + ", didn't expect more attributes");
        }

        Frame frame = stack.get(stack.size() - 1);
        List node = frame.schema.entries;
        // indexOf uses equals, which TypedAttribute leaves as identity, so an attribute from
        // another node gives -1 and fails.
        if (node.indexOf(attribute) != frame.index)
        {
            throw new IllegalArgumentException("Invalid attribute " + attribute + ", expected " + frame.schema + "/" + node.get(frame.index));
        }

        SchemaNode[] childSchemas = frame.schema.childSchemas.get(frame.index);
        frame.index++;
        if (frame.index >= node.size())
        {
            // The finished frame is popped before children are pushed; numChildren is last in an
            // image, so popping afterwards would drop a child frame instead.
            stack.remove(stack.size()-1);
        }

        if (childSchemas != null)
        {
            int childCount = ValueType.intType.cast(type, value);
            for (int i = 0; i < childCount; i++)
            {
                // Reverse order leaves the first child schema on top; for example, numActions = 2
                // pushes two action frames above root, so action/type is expected next.
                for (int j = childSchemas.length - 1; j >= 0; j--)
                {
                    stack.add(new Frame(childSchemas[j]));
                }
            }
        }
    }

    private final class Frame
    {
        public final SchemaNode schema;

        public int index;

        public Frame(SchemaNode schema)
        {
            this.schema = schema;
            index = 0;
        }
    }
}
