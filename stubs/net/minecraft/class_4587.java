// Stand-in for the host (Minecraft): MatrixStack, a stack of JOML position and normal matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    /** One level of the stack: position matrix and normal matrix. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() { return position; }

        /** Host side: the normal matrix. */
        public Matrix3f normale() { return normal; }
    }

    private final Deque<class_4665> stapel = new ArrayDeque<>();

    public class_4587() {
        stapel.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {
        class_4665 oben = stapel.getLast();
        stapel.addLast(new class_4665(new Matrix4f(oben.position), new Matrix3f(oben.normal)));
    }

    public void method_22909() {
        // Popping the last level throws in this stub, while the game's stack removes it and leaves
        // the stack empty.
        if (stapel.size() <= 1) throw new IllegalStateException("MatrixStack: pop ohne push");
        stapel.removeLast();
    }

    public class_4665 method_23760() { return stapel.getLast(); }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stapel.getLast().position.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        class_4665 oben = stapel.getLast();
        oben.position.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) oben.normal.scale(1f / x, 1f / y, 1f / z);
    }

    public void method_22907(Quaternionf drehung) {
        class_4665 oben = stapel.getLast();
        oben.position.rotate(drehung);
        oben.normal.rotate(drehung);
    }

    /** Host side: the number of levels (1 when balanced). */
    public int tiefe() { return stapel.size(); }
}
