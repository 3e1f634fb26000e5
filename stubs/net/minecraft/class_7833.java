// Stand-in for the host (Minecraft): RotationAxis, a rotation about one axis as a JOML quaternion.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = grad -> new Quaternionf().rotationX((float) Math.toRadians(grad));
    class_7833 field_40716 = grad -> new Quaternionf().rotationY((float) Math.toRadians(grad));
    class_7833 field_40718 = grad -> new Quaternionf().rotationZ((float) Math.toRadians(grad));

    Quaternionf rotationDegrees(float grad);
}
