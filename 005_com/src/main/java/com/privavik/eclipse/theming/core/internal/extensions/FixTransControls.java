/*
 * Adds to the woven class a protected Color field, a public setCSSForeground that stores into it,
 * and a getForeground that returns that color when it is set and otherwise falls back to the
 * superclass's getForeground. The setter and the getter share only that field, so a color passed
 * to setCSSForeground wins until null is set again. The emitted instructions name TransLabel as
 * the field owner and TransPaintedCanvas as the super-call target, so the woven class must match
 * them.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class FixTransControls extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		
		// The field is added with no initial value, so it starts null and getForeground falls
		// through to the superclass until the setter runs.
		FieldVisitor fv90 = classNode.visitField(ACC_PROTECTED, "cssForeground", "Lorg/eclipse/swt/graphics/Color;", null, null);
		fv90.visitEnd();
		MethodVisitor mv = classNode.visitMethod(ACC_PUBLIC, "setCSSForeground", "(Lorg/eclipse/swt/graphics/Color;)V", null, null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(65, l0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitFieldInsn(PUTFIELD, "com/privavik/pulse/client/trans/ui/TransLabel", "cssForeground", "Lorg/eclipse/swt/graphics/Color;");
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(66, l1);
		mv.visitInsn(RETURN);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLocalVariable("this", "Lcom/privavik/pulse/client/trans/ui/TransLabel;", null, l0, l2, 0);
		mv.visitLocalVariable("c", "Lorg/eclipse/swt/graphics/Color;", null, l0, l2, 1);
		// Max stack 2 holds this and the color for PUTFIELD; the two locals are this and the
		// parameter.
		mv.visitMaxs(2, 2);
		mv.visitEnd();
		{
			mv = classNode.visitMethod(ACC_PUBLIC, "getForeground", "()Lorg/eclipse/swt/graphics/Color;", null, null);
			mv.visitCode();
			Label l0p = new Label();
			mv.visitLabel(l0p);
			mv.visitLineNumber(70, l0p);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "com/privavik/pulse/client/trans/ui/TransLabel", "cssForeground", "Lorg/eclipse/swt/graphics/Color;");
			Label l1p = new Label();
			// When the field is null, IFNULL jumps to the fallback; the non-null path loads the
			// field again instead of duplicating it, which keeps max stack at 1.
			mv.visitJumpInsn(IFNULL, l1p);
			Label l2p = new Label();
			mv.visitLabel(l2p);
			mv.visitLineNumber(71, l2p);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "com/privavik/pulse/client/trans/ui/TransLabel", "cssForeground", "Lorg/eclipse/swt/graphics/Color;");
			mv.visitInsn(ARETURN);
			mv.visitLabel(l1p);
			mv.visitLineNumber(72, l1p);
			// The fallback label is reached by a branch, so it needs a frame; F_SAME says the
			// locals are unchanged from entry and the stack is empty.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			// INVOKESPECIAL calls the superclass implementation directly; a virtual call here
			// would dispatch back into this override.
			mv.visitMethodInsn(INVOKESPECIAL, "com/privavik/pulse/client/trans/ui/TransPaintedCanvas", "getForeground", "()Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitInsn(ARETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable("this", "Lcom/privavik/pulse/client/trans/ui/TransLabel;", null, l0p, l3, 0);
			mv.visitMaxs(1, 1);
			mv.visitEnd();
		}		


	}

}
