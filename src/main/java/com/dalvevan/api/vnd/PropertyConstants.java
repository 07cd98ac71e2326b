package com.dalvevan.api.vnd;

/**
 * Well-known property categories and names.
 */
public final class PropertyConstants {

    /** The category of the general properties; also the name of the general template. */
    public static final String CATEGORY_GENERAL = "General";

    /** The category of the read-only internal properties (type, key). */
    public static final String CATEGORY_INTERNAL = "Internal";

    /** The name property. */
    public static final String NAME_NAME = "Name";

    /** The internal property holding the entity's type name. */
    public static final String TYPE_NAME = "Type";

    /** The internal property holding the entity's key. */
    public static final String KEY_NAME = "Key";

    /** The x position property. */
    public static final String X_NAME = "X";

    /** The y position property. */
    public static final String Y_NAME = "Y";

    private PropertyConstants() {
    }
}
