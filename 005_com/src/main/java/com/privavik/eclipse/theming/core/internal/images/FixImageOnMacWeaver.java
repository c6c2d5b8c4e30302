/*
 * Rewrites the bytecode of org/eclipse/swt/graphics/Image so that getImageData() first asks the
 * image's imageDataProvider for data at zoom 100. Only when there is no provider does it run the
 * original body, which is kept under the private name _getImageData. A class that already has
 * _getImageData is taken as woven and left alone, so weaving the same class twice changes nothing.
 */
package com.privavik.eclipse.theming.core.internal.images;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixImageOnMacWeaver extends AbstractWeaverExtension
{
    @Override
    protected void weave(ClassNode cw)
    {
        // Without this check a second pass would also rename the new wrapper to _getImageData,
        // leaving two methods with the same name and descriptor.
        if (findMethod(cw, "_getImageData", "()Lorg/eclipse/swt/graphics/ImageData;") != null)
            return;

        MethodNode mn = findMethod(cw, "getImageData", "()Lorg/eclipse/swt/graphics/ImageData;");
        // A class without a no-argument getImageData returning ImageData is not changed at all.
        if (mn == null)
            return;

        // The original body is kept so that the wrapper's fallback branch can call it.
        mn.name = "_getImageData";
        mn.access = ACC_PRIVATE;

        // new getImageData(): use the image data provider at 100% zoom when present, else the original method
        MethodVisitor mv;
        mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "getImageData", "()Lorg/eclipse/swt/graphics/ImageData;", null, null);
        mv.visitCode();
        Label l0 = new Label();
        mv.visitLabel(l0);
        mv.visitLineNumber(923, l0);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Image", "imageDataProvider",
            "Lorg/eclipse/swt/graphics/ImageDataProvider;");
        Label l1 = new Label();
        // A null provider jumps to l1 and the original method; a non-null one falls through to the
        // provider call.
        mv.visitJumpInsn(IFNULL, l1);
        Label l2 = new Label();
        mv.visitLabel(l2);
        mv.visitLineNumber(924, l2);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/graphics/Image", "imageDataProvider",
            "Lorg/eclipse/swt/graphics/ImageDataProvider;");
        // Pushes the int argument 100 for ImageDataProvider.getImageData(int).
        mv.visitIntInsn(BIPUSH, 100);
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/swt/graphics/ImageDataProvider", "getImageData",
            "(I)Lorg/eclipse/swt/graphics/ImageData;", true);
        mv.visitInsn(ARETURN);
        mv.visitLabel(l1);
        mv.visitLineNumber(925, l1);
        // l1 is a jump target, so the verifier needs a frame here: the same locals as at entry
        // (only this) and an empty stack.
        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/graphics/Image", "_getImageData",
            "()Lorg/eclipse/swt/graphics/ImageData;", false);
        mv.visitInsn(ARETURN);
        Label l3 = new Label();
        mv.visitLabel(l3);
        mv.visitLocalVariable("this", "Lorg/eclipse/swt/graphics/Image;", null, l0, l3, 0);
        // Stack depth 2 holds the provider plus the int 100; the single local slot is this.
        mv.visitMaxs(2, 1);
        mv.visitEnd();
    }
}
