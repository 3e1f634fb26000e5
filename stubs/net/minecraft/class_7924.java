// Stand-in for the host (Minecraft): the keys of the registries the mod registers into.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.von("block");
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.von("item");
    public static final class_5321<class_2378<class_2591<?>>> field_41255 = class_5321.von("block_entity_type");
    public static final class_5321<class_2378<class_1299<?>>> field_41266 = class_5321.von("entity_type");
    public static final class_5321<class_2378<class_3414>> field_41225 = class_5321.von("sound_event");
    public static final class_5321<class_2378<class_3917<?>>> field_41207 = class_5321.von("menu");
    /**
     * This key is named item_group here, whereas Minecraft's key for this registry is
     * creative_mode_tab.
     */
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.von("item_group");
}
