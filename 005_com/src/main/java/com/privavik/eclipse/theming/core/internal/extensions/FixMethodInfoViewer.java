/*
 * Wraps computeDashLineColor so that an IllegalArgumentException thrown while computing the color
 * yields a system color instead of escaping. weave renames the existing method to
 * _computeDashLineColor and adds a new private computeDashLineColor with the same descriptor. The
 * new method calls the renamed one inside a try block, and its handler returns
 * fDisplay.getSystemColor(15). Calls inside the class keep the old name and descriptor, so they
 * now reach the wrapper.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Skips {@link IllegalArgumentException} in MethodInfoViewer
 */
public class FixMethodInfoViewer extends AbstractWeaverExtension {

    @Override
    protected void weave(ClassNode classNode) {
        // An existing _computeDashLineColor means the class was already woven; weaving again would
        // rename the wrapper itself and add a second method with the same signature.
        if (findMethod(classNode, "_computeDashLineColor", "()Lorg/eclipse/swt/graphics/Color;") != null) {
            return;
        }

        MethodNode method = findMethod(classNode, "computeDashLineColor", "()Lorg/eclipse/swt/graphics/Color;");
        if (method != null) {
            method.name = "_computeDashLineColor";
            // Access 0 clears every flag, so the renamed original becomes a package-private
            // instance method, which the INVOKESPECIAL on this in the wrapper calls.
            method.access = 0;

            MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PRIVATE, "computeDashLineColor", "()Lorg/eclipse/swt/graphics/Color;", null, null);
            mv.visitCode();

            Label l0 = new Label();
            Label l1 = new Label();
            Label l2 = new Label();
            mv.visitTryCatchBlock(l0, l1, l2, "java/lang/IllegalArgumentException");
            mv.visitLabel(l0);
            mv.visitLineNumber(1662, l0);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/dltk/internal/ui/dialogs/MethodInfoViewer", "_computeDashLineColor",
                    "()Lorg/eclipse/swt/graphics/Color;",
                    false);
            mv.visitLabel(l1);
            mv.visitInsn(Opcodes.ARETURN);
            mv.visitLabel(l2);
            mv.visitLineNumber(1663, l2);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "java/lang/IllegalArgumentException" });
            mv.visitVarInsn(Opcodes.ASTORE, 1);
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(1664, l3);
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/dltk/internal/ui/dialogs/MethodInfoViewer", "fDisplay", "Lorg/eclipse/swt/widgets/Display;");
            mv.visitIntInsn(Opcodes.BIPUSH, 15);
            mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", false);
            mv.visitInsn(Opcodes.ARETURN);
            Label l4 = new Label();
            mv.visitLabel(l4);
            mv.visitLocalVariable("this", "Lorg/eclipse/dltk/internal/ui/dialogs/MethodInfoViewer;", null, l0, l4, 0);
            mv.visitLocalVariable("e", "Ljava/lang/IllegalArgumentException;", null, l3, l4, 1);
            // Two stack slots cover this plus the int pushed for getSystemColor; the two locals
            // are this in slot 0 and the caught exception in slot 1.
            mv.visitMaxs(2, 2);
            mv.visitEnd();
        }
    }
}
