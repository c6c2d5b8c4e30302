/*
 * Rewrites a class by deleting its getArrayCount(char[]) method and emitting a replacement body
 * with ASM, so that the class ends up with a single method of that name and descriptor. The new
 * body counts how many leading chars of the array equal 91. It turns an index overrun into an
 * IllegalArgumentException.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class NPEFixSignaturePatch extends AbstractPatch {

	/**
	 * Returns false, adding nothing, when removeMethod reports failure. Removal must come before
	 * visitMethod, or the class would hold two methods with the same name and descriptor.
	 */
	protected boolean weave(ClassNode wovenClass) {
		// remove the original method
		if (!removeMethod(wovenClass, "getArrayCount", "([C)I"))
			return false;
		
		MethodVisitor mv = wovenClass.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "getArrayCount", "([C)I", null, new String[] { "java/lang/IllegalArgumentException" });
		{
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// Two try ranges share the handler at l2. The range l0 to l1 covers the empty check,
			// and l3 to l4 covers the counting loop. Neither return instruction lies inside a
			// range.
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/ArrayIndexOutOfBoundsException");
			Label l3 = new Label();
			Label l4 = new Label();
			mv.visitTryCatchBlock(l3, l4, l2, "java/lang/ArrayIndexOutOfBoundsException");
			mv.visitLabel(l0);
			mv.visitLineNumber(490, l0);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, 1);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(491, l5);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitInsn(Opcodes.ARRAYLENGTH);
			Label l6 = new Label();
			// An empty array returns 0 here without reading any element.
			mv.visitJumpInsn(Opcodes.IFNE, l6);
			mv.visitLabel(l1);
			mv.visitLineNumber(492, l1);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitInsn(Opcodes.IRETURN);
			mv.visitLabel(l3);
			mv.visitLineNumber(495, l3);
			// This is the loop body: count is incremented, then control falls into the test at l6.
			// That test reads the element at count and jumps back while it equals 91, so {91, 91,
			// x} yields 2.
			mv.visitIincInsn(1, 1);
			mv.visitLabel(l6);
			mv.visitLineNumber(494, l6);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ILOAD, 1);
			mv.visitInsn(Opcodes.CALOAD);
			mv.visitIntInsn(Opcodes.BIPUSH, 91);
			mv.visitJumpInsn(Opcodes.IF_ICMPEQ, l3);
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLineNumber(497, l7);
			mv.visitVarInsn(Opcodes.ILOAD, 1);
			mv.visitLabel(l4);
			mv.visitInsn(Opcodes.IRETURN);
			mv.visitLabel(l2);
			mv.visitLineNumber(498, l2);
			// When every element equals 91, the index runs past the end. The handler stores the
			// caught exception in slot 1, reusing count's slot, and throws a new
			// IllegalArgumentException with no cause attached.
			mv.visitVarInsn(Opcodes.ASTORE, 1);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(499, l8);
			mv.visitTypeInsn(Opcodes.NEW, "java/lang/IllegalArgumentException");
			mv.visitInsn(Opcodes.DUP);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/IllegalArgumentException", "<init>", "()V", false);
			mv.visitInsn(Opcodes.ATHROW);
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLocalVariable("typeSignature", "[C", null, l0, l9, 0);
			mv.visitLocalVariable("count", "I", null, l5, l2, 1);
			mv.visitLocalVariable("e", "Ljava/lang/ArrayIndexOutOfBoundsException;", null, l8, l9, 1);
			// Stack depth 2 covers array plus index, or NEW plus DUP. Two locals suffice because
			// count and the caught exception share slot 1.
			mv.visitMaxs(2, 2);
			mv.visitEnd();
		}
		return true;
	}
}
