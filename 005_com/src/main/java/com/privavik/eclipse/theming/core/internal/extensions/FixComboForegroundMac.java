/*
 * Replaces the compiled method defaultForeground() of the combo widget with a generated body.
 * weave removes the existing method and emits one that returns display.getSystemColor(2) when the
 * static Display.useReplacementIcons flag is set and display.getWidgetColor(24) otherwise. Nothing
 * happens when no method with that name and descriptor exists.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

@SuppressWarnings("restriction")
public class FixComboForegroundMac extends AbstractClassPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException {

		MethodNode node = findMethod(wovenClass, "defaultForeground", "()Lorg/eclipse/swt/graphics/Color;");
		if (node != null) {
			
	        // The old method is removed first so the class does not end up with two methods of the
	        // same name and descriptor.
	        removeMethod(wovenClass, "defaultForeground", "()Lorg/eclipse/swt/graphics/Color;");

			// Access 0 makes the generated method package-private.
			MethodVisitor mv = wovenClass.visitMethod(0, "defaultForeground", "()Lorg/eclipse/swt/graphics/Color;", null, null);
	        mv.visitCode();
	        Label l0 = new Label();
	        mv.visitLabel(l0);
	        mv.visitLineNumber(647, l0);
	        mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
	        Label l1 = new Label();
	        mv.visitJumpInsn(IFEQ, l1);
	        Label l2 = new Label();
	        mv.visitLabel(l2);
	        mv.visitLineNumber(648, l2);
	        mv.visitVarInsn(ALOAD, 0);
	        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Combo", "display", "Lorg/eclipse/swt/widgets/Display;");
	        mv.visitInsn(ICONST_2);
	        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", false);
	        mv.visitInsn(ARETURN);
	        mv.visitLabel(l1);
	        mv.visitLineNumber(650, l1);
	        // At l1 the locals and stack match the method entry, hence F_SAME; visitMaxs(2, 1)
	        // covers the receiver plus int argument on the stack and the single local this.
	        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	        mv.visitVarInsn(ALOAD, 0);
	        mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/widgets/Combo", "display", "Lorg/eclipse/swt/widgets/Display;");
	        mv.visitIntInsn(BIPUSH, 24);
	        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getWidgetColor", "(I)Lorg/eclipse/swt/graphics/Color;", false);
	        mv.visitInsn(ARETURN);
	        Label l3 = new Label();
	        mv.visitLabel(l3);
	        mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Combo;", null, l0, l3, 0);
	        mv.visitMaxs(2, 1);
	        mv.visitEnd();
		}
		// Returns true even when defaultForeground was not found.
		return true;
	}
}
