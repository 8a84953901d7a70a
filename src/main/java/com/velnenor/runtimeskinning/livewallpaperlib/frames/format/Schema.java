/*
 * Defines the record layouts of a frame file as single SchemaNode instances, one per record kind.
 * Within each class, field order is the order attributes appear in the stream, because each define
 * call appends to the node's entries as the field initializers run. Count attributes made with
 * defineNode name the child schema repeated that many times, which AttributeTracker uses to expect
 * nested records. Reordering or adding fields changes the layout files must follow.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.frames.format;

public final class Schema
{
    /**
     * Static fields initialize top to bottom, and schemas pass these fields to defineNode while
     * being built, so each schema must come after those it references: idSchema first because
     * triggers use it, rootSchema last. A schema not yet created would be stored as null.
     */
    public static final IdSchema idSchema = new IdSchema();

    public static final TriggerSchema triggerSchema = new TriggerSchema();

    public static final VideoSchema videoSchema = new VideoSchema();

    public static final BitmapSchema bitmapSchema = new BitmapSchema();

    public static final ActionSchema actionSchema = new ActionSchema();

    public static final PointSchema pointSchema = new PointSchema();

    public static final ModifierSchema modifierSchema = new ModifierSchema();

    public static final SourceSchema sourceSchema = new SourceSchema();

    public static final ImageSchema imageSchema = new ImageSchema();

    public static final RootSchema rootSchema = new RootSchema();

    /**
     * Top-level record: width and height, then the action, bitmap, video and sprite lists in that
     * order, each list's records expected directly after its count.
     */
    public static final class RootSchema extends SchemaNode
    {
        public final Attribute<Dimension> width = define(ValueType.dimenType, "width");

        public final Attribute<Dimension> height = define(ValueType.dimenType, "height");

        public final Attribute<Integer> actionCount = defineNode("numActions", actionSchema);

        public final Attribute<Integer> bitmapCount = defineNode("numBitmaps", bitmapSchema);

        public final Attribute<Integer> videoCount = defineNode("numVideos", videoSchema);

        public final Attribute<Integer> spriteCount = defineNode("numSprites", imageSchema);

        /**
         * Private constructors keep each schema a single instance, so identity checks on
         * attributes compare against one set of attribute objects.
         */
        private RootSchema()
        {
            super("root");
        }
    }

    /**
     * An image opens with its source list, so all source records precede its id. Its own fields
     * take 38 bytes: seven 4-byte ints or floats plus two 5-byte dimensions.
     */
    public static final class ImageSchema extends SchemaNode
    {
        public final Attribute<Integer> imageCount = defineNode("numImages", sourceSchema);

        public final Attribute<Integer> imageId = define(ValueType.intType, "id");

        public final Attribute<Dimension> positionX = define(ValueType.dimenType, "x");

        public final Attribute<Dimension> positionY = define(ValueType.dimenType, "y");

        public final Attribute<Float> scale = define(ValueType.floatType, "scale");

        public final Attribute<Float> rotation = define(ValueType.floatType, "rotation");

        public final Attribute<Float> alpha = define(ValueType.floatType, "alpha");

        public final Attribute<Integer> modifierCount = defineNode("numModifiers", modifierSchema);

        /**
         * Passing this lets images nest to any depth; each child image, its own children included,
         * is read before whatever follows the parent.
         */
        public final Attribute<Integer> childCount = defineNode("numChildren", this);

        private ImageSchema()
        {
            super("image");
        }
    }

    /**
     * Two ints, 8 bytes per source record.
     */
    public static final class SourceSchema extends SchemaNode
    {
        public final Attribute<Integer> fullId = define(ValueType.intType, "full");

        public final Attribute<Integer> thumbnailId = define(ValueType.intType, "thumbnail");

        private SourceSchema()
        {
            super("source");
        }
    }

    /**
     * All six fields are read as 4-byte ints, 24 bytes, followed by the trigger records.
     */
    public static final class VideoSchema extends SchemaNode
    {
        public final Attribute<Integer> videoId = define(ValueType.intType, "id");

        public final Attribute<PoolRef> path = define(ValueType.stringPoolType, "path");

        public final Attribute<Integer> displayWidth = define(ValueType.intType, "displayWidth");

        public final Attribute<Integer> displayHeight = define(ValueType.intType, "displayHeight");

        public final Attribute<Integer> repeat = define(ValueType.intType, "repeat");

        public final Attribute<Integer> triggerCount = defineNode("numTriggers", triggerSchema);

        private VideoSchema()
        {
            super("video");
        }
    }

    /**
     * Twelve attributes, each read with readInt, so a bitmap record is a fixed 48 bytes with no
     * children.
     */
    public static final class BitmapSchema extends SchemaNode
    {
        public final Attribute<Integer> bitmapId = define(ValueType.intType, "id");

        public final Attribute<PoolRef> path = define(ValueType.stringPoolType, "path");

        public final Attribute<Integer> displayWidth = define(ValueType.intType, "displayWidth");

        public final Attribute<Integer> displayHeight = define(ValueType.intType, "displayHeight");

        public final Attribute<Integer> textureX = define(ValueType.intType, "textureX");

        public final Attribute<Integer> textureY = define(ValueType.intType, "textureY");

        public final Attribute<Integer> textureWidth = define(ValueType.intType, "textureWidth");

        public final Attribute<Integer> textureHeight = define(ValueType.intType, "textureHeight");

        public final Attribute<Integer> trimLeft = define(ValueType.intType, "trimLeft");

        public final Attribute<Integer> trimTop = define(ValueType.intType, "trimTop");

        public final Attribute<Integer> trimRight = define(ValueType.intType, "trimRight");

        public final Attribute<Integer> trimBottom = define(ValueType.intType, "trimBottom");

        private BitmapSchema()
        {
            super("bitmap");
        }
    }

    /**
     * The four enum attributes are stored as ints and decoded by ordinal. Because numTriggers
     * precedes numPoints, all trigger records and their ids come before numPoints is read, and the
     * points follow it.
     */
    public static final class ModifierSchema extends SchemaNode
    {
        public final Attribute<Property> propertyType = defineEnum(Property.class, "propertyType");

        public final Attribute<ArgumentType> argumentType = defineEnum(ArgumentType.class, "argumentType");

        public final Attribute<Coordinates> valueType = defineEnum(Coordinates.class, "valueType");

        public final Attribute<Assignment> mode = defineEnum(Assignment.class, "mode");

        public final Attribute<Integer> duration = define(ValueType.intType, "duration");

        public final Attribute<Integer> repeat = define(ValueType.intType, "repeat");

        public final Attribute<Integer> triggerCount = defineNode("numTriggers", triggerSchema);

        public final Attribute<Integer> pointCount = defineNode("numPoints", pointSchema);

        private ModifierSchema()
        {
            super("modifier");
        }
    }

    /**
     * 9 bytes per point: a 4-byte float arg, then a dimension of a float plus a one-byte flag.
     */
    public static final class PointSchema extends SchemaNode
    {
        public final Attribute<Float> arg = define(ValueType.floatType, "arg");

        public final Attribute<Dimension> value = define(ValueType.dimenType, "value");

        private PointSchema()
        {
            super("point");
        }
    }

    /**
     * 12 bytes through numTriggers: enum int, pool index, count.
     */
    public static final class ActionSchema extends SchemaNode
    {
        public final Attribute<ActionType> type = defineEnum(ActionType.class, "type");

        public final Attribute<PoolRef> value = define(ValueType.stringPoolType, "value");

        public final Attribute<Integer> triggerCount = defineNode("numTriggers", triggerSchema);

        private ActionSchema()
        {
            super("action");
        }
    }

    /**
     * 9 bytes through numIdentifiers: enum int, one boolean byte, count int; then that many 4-byte
     * id records.
     */
    public static final class TriggerSchema extends SchemaNode
    {
        public final Attribute<TriggerEvent> triggerType = defineEnum(TriggerEvent.class, "triggerType");

        public final Attribute<Boolean> isStart = define(ValueType.booleanType, "isStart");

        public final Attribute<Integer> identifierCount = defineNode("numIdentifiers", idSchema);

        private TriggerSchema()
        {
            super("trigger");
        }
    }

    /**
     * A single int, 4 bytes; the tracker pops its frame right after reading it.
     */
    public static final class IdSchema extends SchemaNode
    {
        public final Attribute<Integer> identifier = define(ValueType.intType, "id");

        private IdSchema()
        {
            super("id");
        }
    }
}
