/*
 * Replaces the static blend of ShowViewDialog with a wrapper that ignores its arguments in dark
 * mode. When the system property com.privavik.eclipse.theming.ui.isDark reads true, the wrapper
 * returns one RGB taken from the default display's system color 16. weave adds the static field
 * _blendedColor, renames the original blend to _blend and emits a new private static blend with
 * the same descriptor. The wrapper fills _blendedColor on the first dark call and returns that
 * cached value on every later one. When the property is not true, it passes c1, c2 and ratio to
 * _blend and returns its result.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Wraps blend in ShowViewDialog so that with a dark theme a cached system color is returned instead of the blended one
 */
public class FixShowViewDialog extends AbstractWeaverExtension {

    @Override
    protected String getCommonSuperClass(String type1, String type2) {
        return "java/lang/Object";
    }

    @Override
    protected void weave(ClassNode classNode) {
        // skip if the class is already patched
        if (findMethod(classNode, "_blend", "(Lorg/eclipse/swt/graphics/RGB;Lorg/eclipse/swt/graphics/RGB;I)Lorg/eclipse/swt/graphics/RGB;") != null) {
            return;
        }

       // Added before the null check on blend, so the field appears even when blend is absent; in
       // that case no _blend exists to mark the class as done.
       FieldVisitor fv = classNode.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "_blendedColor", "Lorg/eclipse/swt/graphics/RGB;", null, null);
       fv.visitEnd();

        MethodNode method = findMethod(classNode, "blend", "(Lorg/eclipse/swt/graphics/RGB;Lorg/eclipse/swt/graphics/RGB;I)Lorg/eclipse/swt/graphics/RGB;");

        if (method != null) {
            // The original keeps its own access flags under the new name, and the wrapper reaches
            // it with INVOKESTATIC.
            method.name = "_blend";

            MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, "blend",
                    "(Lorg/eclipse/swt/graphics/RGB;Lorg/eclipse/swt/graphics/RGB;I)Lorg/eclipse/swt/graphics/RGB;", null, null);
            mv.visitCode();
            Label l0 = new Label();
            mv.visitLabel(l0);
            mv.visitLineNumber(202, l0);
            mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
            // Boolean.getBoolean is true only when the named system property exists and equals
            // true, ignoring case; unset or any other value takes the delegating branch at l1.
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Boolean", "getBoolean", "(Ljava/lang/String;)Z", false);
            Label l1 = new Label();
            mv.visitJumpInsn(Opcodes.IFEQ, l1);
            Label l2 = new Label();
            mv.visitLabel(l2);
            mv.visitLineNumber(203, l2);
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/ui/internal/dialogs/ShowViewDialog", "_blendedColor", "Lorg/eclipse/swt/graphics/RGB;");
            Label l3 = new Label();
            // The system color is read only while _blendedColor is null, so once it is set, later
            // changes of that system color are not seen here.
            mv.visitJumpInsn(Opcodes.IFNONNULL, l3);
            Label l4 = new Label();
            mv.visitLabel(l4);
            mv.visitLineNumber(204, l4);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/widgets/Display", "getDefault", "()Lorg/eclipse/swt/widgets/Display;", false);
            mv.visitIntInsn(Opcodes.BIPUSH, 16);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", false);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "getRGB", "()Lorg/eclipse/swt/graphics/RGB;", false);
            mv.visitFieldInsn(Opcodes.PUTSTATIC, "org/eclipse/ui/internal/dialogs/ShowViewDialog", "_blendedColor", "Lorg/eclipse/swt/graphics/RGB;");
            mv.visitLabel(l3);
            mv.visitLineNumber(206, l3);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/ui/internal/dialogs/ShowViewDialog", "_blendedColor", "Lorg/eclipse/swt/graphics/RGB;");
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitLabel(l1);
            mv.visitLineNumber(208, l1);
            // Both branch targets start with an empty stack and only the three argument locals, so
            // each frame is F_SAME.
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ILOAD, 2);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/ui/internal/dialogs/ShowViewDialog", "_blend",
                    "(Lorg/eclipse/swt/graphics/RGB;Lorg/eclipse/swt/graphics/RGB;I)Lorg/eclipse/swt/graphics/RGB;",
                    false);
            mv.visitInsn(Opcodes.ARETURN);
            Label l5 = new Label();
            mv.visitLabel(l5);
            mv.visitLocalVariable("c1", "Lorg/eclipse/swt/graphics/RGB;", null, l0, l5, 0);
            mv.visitLocalVariable("c2", "Lorg/eclipse/swt/graphics/RGB;", null, l0, l5, 1);
            mv.visitLocalVariable("ratio", "I", null, l0, l5, 2);
            // Three stack slots hold c1, c2 and ratio for the call to _blend; the three locals are
            // the parameters in slots 0 to 2.
            mv.visitMaxs(3, 3);
            mv.visitEnd();
        }
    }

}
