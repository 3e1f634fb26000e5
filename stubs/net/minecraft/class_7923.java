// Stand-in for the host (Minecraft): the registry of registries and the registries in it.
package net.minecraft;

/**
 * Only seven registries exist here, far fewer than in Minecraft's Registries.
 */
public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_2378<?>> field_41167 = new class_2378<>(class_5321.von("root"));

    public static final class_2378<class_2248> field_41175 = neu(class_7924.field_41254);
    public static final class_2378<class_1792> field_41178 = neu(class_7924.field_41197);
    public static final class_2378<class_2591<?>> field_41181 = neu(class_7924.field_41255);
    public static final class_2378<class_1299<?>> field_41177 = neu(class_7924.field_41266);
    public static final class_2378<class_3414> field_41172 = neu(class_7924.field_41225);
    public static final class_2378<class_3917<?>> field_41187 = neu(class_7924.field_41207);
    public static final class_2378<class_1761> field_44687 = neu(class_7924.field_44688);

    private static <T> class_2378<T> neu(class_5321<class_2378<T>> schluessel) {
        class_2378<T> register = new class_2378<>(schluessel);
        class_2378.method_10230(field_41167, schluessel.method_29177(), register);
        return register;
    }
}
