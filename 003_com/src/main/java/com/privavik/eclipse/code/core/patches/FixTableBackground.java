/*
 * Wraps setBackground(Color) on the TableAdapter class so that a table can opt out of background
 * changes. The original is renamed to _setBackground, and a new public setBackground forwards the
 * color unless the table's skip.css.background data is the string "true". An existing
 * _setBackground marks a class as already woven and stops the pass before anything is renamed.
 */
package com.privavik.eclipse.code.core.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixTableBackground extends AbstractWeaverExtension {

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}

	@Override
	protected void weave(ClassNode cw) {
		// already woven
		MethodNode mn = findMethod(cw, "_setBackground", "(Lorg/eclipse/swt/graphics/Color;)V");
		if (mn != null) {
			return;
		}
		mn = findMethod(cw, "setBackground", "(Lorg/eclipse/swt/graphics/Color;)V");
		if (mn != null) {
			mn.name = "_setBackground";
			// Clearing every access flag leaves the renamed method package-private and non-static.
			// It can still be called from the new wrapper through invokevirtual, but it is no
			// longer public.
			mn.access = 0;

			// replacement skips the call when the table's "skip.css.background" data is "true"
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "setBackground", "(Lorg/eclipse/swt/graphics/Color;)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(551, l0);
			// Calling equals on the constant means a null data value simply yields false. Only a
			// String equal to "true" matches, so a Boolean.TRUE stored under the key still lets
			// the color through.
			mv.visitLdcInsn(new String("true"));
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			// This reads TableAdapter's table field, so the woven class needs a Table field of
			// that name.
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/codeaffine/eclipse/swt/widget/scrollable/TableAdapter", "table", "Lorg/eclipse/swt/widgets/Table;");
			mv.visitLdcInsn(new String("skip.css.background"));
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Table", "getData", "(Ljava/lang/String;)Ljava/lang/Object;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			Label l1 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(552, l2);
			mv.visitInsn(Opcodes.RETURN);
			mv.visitLabel(l1);
			mv.visitLineNumber(554, l1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/codeaffine/eclipse/swt/widget/scrollable/TableAdapter", "_setBackground", "(Lorg/eclipse/swt/graphics/Color;)V", false);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(555, l3);
			mv.visitInsn(Opcodes.RETURN);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLocalVariable("this", "Lcom/codeaffine/eclipse/swt/widget/scrollable/TableAdapter;", null, l0, l4, 0);
			mv.visitLocalVariable("color", "Lorg/eclipse/swt/graphics/Color;", null, l0, l4, 1);
			// A max stack of 3 holds the "true" constant, the table and the key during getData;
			// the 2 locals are this and the color.
			mv.visitMaxs(3, 2);
			mv.visitEnd();
		}
	}

}
