/*
 * Rewrites the bytecode of the SWT `Color` class so that chosen colors can be swapped for others
 * as they are created. `weave` adds two public static fields: a reflective callback and an array
 * of RGB values to watch. It renames the existing `init(IIII)V` to `_init` and generates a new
 * `init` in its place. The new `init` checks a static flag on `Display`, then scans the watched
 * colors for an exact red/green/blue match. On a match it asks the callback for a replacement
 * before delegating to `_init` with the possibly changed components.
 */
package com.privavik.eclipse.theming.core.internal.colors;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixColor extends AbstractWeaverExtension {

	/**
	 * Returns early when the class was already woven, which it detects by an existing `_init`.
	 * Otherwise the fields would be added twice and `init` renamed again. Nothing is done to the
	 * method if `init(IIII)V` is absent, though the two fields are still added.
	 */
	@Override
	protected void weave(ClassNode classNode) {
		// solves duplicated weaving
		if (findMethod(classNode, "_init", "(IIII)V") != null) {
			return;
		}

		// adds a color converter callback
		FieldVisitor fv = classNode.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "colorReplacer", "Ljava/lang/reflect/Method;", null, null);
		fv.visitEnd();

		// Null by default. When null, the generated `init` skips the scan and passes the arguments
		// through unchanged.
		fv = classNode.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "colorsToWatch", "[Lorg/eclipse/swt/graphics/RGB;", null, null);
		fv.visitEnd();

		// The ASM descriptor `(IIII)V` means four ints (red, green, blue, alpha) and a void
		// return.
		MethodNode init = findMethod(classNode, "init", "(IIII)V"); //$NON-NLS-1$
		if (init != null) {
			// the original init is kept as _init and called by the generated wrapper
			init.name = "_init";
			// Access 0 makes the renamed method package-private and non-static, so the wrapper's
			// `INVOKEVIRTUAL` on `Color` can still reach it.
			init.access = 0;
			MethodVisitor mv = classNode.visitMethod(0, "init", "(IIII)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// The try range runs from l0 to l1 only, so it covers just the callback lookup and
			// call. Any `Exception` there, such as a failed reflective call or a bad cast, lands
			// on l2 and falls through to the plain `_init` call with the original values.
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(424, l3);
			// When `Display.useReplacementIcons` is false, control jumps straight to l4 and calls
			// `_init` with the arguments untouched.
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
			Label l4 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l4);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(425, l5);
			mv.visitInsn(Opcodes.ICONST_0);
			// Local 5 is the match flag. Locals 7, 8 and 9 hold the loop index, the array length
			// and a copy of the array reference, so the loop reads one snapshot of the static
			// field.
			mv.visitVarInsn(Opcodes.ISTORE, 5);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(426, l6);
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/graphics/Color", "colorsToWatch", "[Lorg/eclipse/swt/graphics/RGB;");
			Label l7 = new Label();
			mv.visitJumpInsn(Opcodes.IFNULL, l7);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(427, l8);
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/graphics/Color", "colorsToWatch", "[Lorg/eclipse/swt/graphics/RGB;");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ASTORE, 9);
			mv.visitInsn(Opcodes.ARRAYLENGTH);
			mv.visitVarInsn(Opcodes.ISTORE, 8);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, 7);
			Label l9 = new Label();
			mv.visitJumpInsn(Opcodes.GOTO, l9);
			Label l10 = new Label();
			mv.visitLabel(l10);
			// Full frame at the loop head, with 10 locals. Slot 6 is `TOP` because the current RGB
			// element is only stored after this point.
			mv.visitFrame(Opcodes.F_FULL, 10, new Object[] {"org/eclipse/swt/graphics/Color", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.TOP, Opcodes.INTEGER, Opcodes.INTEGER, "[Lorg/eclipse/swt/graphics/RGB;"}, 0, new Object[] {});
			mv.visitVarInsn(Opcodes.ALOAD, 9);
			mv.visitVarInsn(Opcodes.ILOAD, 7);
			mv.visitInsn(Opcodes.AALOAD);
			mv.visitVarInsn(Opcodes.ASTORE, 6);
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(428, l11);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "red", "I");
			mv.visitVarInsn(Opcodes.ILOAD, 1);
			Label l12 = new Label();
			// An entry matches only if red, green and blue are all equal; alpha is never compared.
			// Any mismatch jumps to l12, which advances the index.
			mv.visitJumpInsn(Opcodes.IF_ICMPNE, l12);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "green", "I");
			mv.visitVarInsn(Opcodes.ILOAD, 2);
			mv.visitJumpInsn(Opcodes.IF_ICMPNE, l12);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "blue", "I");
			mv.visitVarInsn(Opcodes.ILOAD, 3);
			mv.visitJumpInsn(Opcodes.IF_ICMPNE, l12);
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLineNumber(429, l13);
			mv.visitInsn(Opcodes.ICONST_1);
			// On the first match the loop exits via l7, so duplicate entries in the watch array
			// have no extra effect.
			mv.visitVarInsn(Opcodes.ISTORE, 5);
			Label l14 = new Label();
			mv.visitLabel(l14);
			mv.visitLineNumber(430, l14);
			mv.visitJumpInsn(Opcodes.GOTO, l7);
			mv.visitLabel(l12);
			mv.visitLineNumber(427, l12);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitIincInsn(7, 1);
			mv.visitLabel(l9);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ILOAD, 7);
			mv.visitVarInsn(Opcodes.ILOAD, 8);
			// Loops while index < length. An empty array therefore ends at l7 with the flag still
			// 0.
			mv.visitJumpInsn(Opcodes.IF_ICMPLT, l10);
			mv.visitLabel(l7);
			mv.visitLineNumber(434, l7);
			// Only the five arguments and the flag are live here; the loop slots are dropped from
			// the frame.
			mv.visitFrame(Opcodes.F_FULL, 6, new Object[] {"org/eclipse/swt/graphics/Color", Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER}, 0, new Object[] {});
			mv.visitVarInsn(Opcodes.ILOAD, 5);
			mv.visitJumpInsn(Opcodes.IFEQ, l4);
			mv.visitLabel(l0);
			mv.visitLineNumber(436, l0);
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/graphics/Color", "colorReplacer", "Ljava/lang/reflect/Method;");
			// A match with no callback set is ignored, and the original color is kept.
			mv.visitJumpInsn(Opcodes.IFNULL, l4);
			Label l15 = new Label();
			mv.visitLabel(l15);
			mv.visitLineNumber(437, l15);
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/graphics/Color", "colorReplacer", "Ljava/lang/reflect/Method;");
			mv.visitInsn(Opcodes.ACONST_NULL);
			mv.visitInsn(Opcodes.ICONST_3);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ILOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitVarInsn(Opcodes.ILOAD, 2);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitInsn(Opcodes.AASTORE);
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitVarInsn(Opcodes.ILOAD, 3);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
			mv.visitInsn(Opcodes.AASTORE);
			// Calls the callback with a null receiver and the boxed red, green and blue. The
			// result is cast to `RGB` and reuses slot 6.
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/graphics/RGB");
			mv.visitVarInsn(Opcodes.ASTORE, 6);
			Label l16 = new Label();
			mv.visitLabel(l16);
			mv.visitLineNumber(438, l16);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			// A null result means "keep the original". Otherwise its components overwrite argument
			// slots 1 to 3. Example: watching (255,255,255) with a callback returning (30,30,30)
			// turns `init(255,255,255,a)` into `_init(30,30,30,a)`.
			mv.visitJumpInsn(Opcodes.IFNULL, l4);
			Label l17 = new Label();
			mv.visitLabel(l17);
			mv.visitLineNumber(439, l17);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "red", "I");
			mv.visitVarInsn(Opcodes.ISTORE, 1);
			Label l18 = new Label();
			mv.visitLabel(l18);
			mv.visitLineNumber(440, l18);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "blue", "I");
			mv.visitVarInsn(Opcodes.ISTORE, 3);
			Label l19 = new Label();
			mv.visitLabel(l19);
			mv.visitLineNumber(441, l19);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/RGB", "green", "I");
			mv.visitVarInsn(Opcodes.ISTORE, 2);
			mv.visitLabel(l1);
			mv.visitLineNumber(445, l1);
			mv.visitJumpInsn(Opcodes.GOTO, l4);
			mv.visitLabel(l2);
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
			mv.visitVarInsn(Opcodes.ASTORE, 6);
			mv.visitLabel(l4);
			mv.visitLineNumber(451, l4);
			// The frame chops one local relative to the handler's frame, leaving `this` and the
			// four int arguments, which are all that `_init` needs.
			mv.visitFrame(Opcodes.F_CHOP,1, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ILOAD, 1);
			mv.visitVarInsn(Opcodes.ILOAD, 2);
			mv.visitVarInsn(Opcodes.ILOAD, 3);
			mv.visitVarInsn(Opcodes.ILOAD, 4);
			// Alpha (slot 4) is always passed through as given; only red, green and blue can be
			// replaced.
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/graphics/Color", "_init", "(IIII)V", false);
			Label l20 = new Label();
			mv.visitLabel(l20);
			mv.visitLineNumber(452, l20);
			mv.visitInsn(Opcodes.RETURN);
			Label l21 = new Label();
			mv.visitLabel(l21);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/graphics/Color;", null, l3, l21, 0);
			mv.visitLocalVariable("red", "I", null, l3, l21, 1);
			mv.visitLocalVariable("green", "I", null, l3, l21, 2);
			mv.visitLocalVariable("blue", "I", null, l3, l21, 3);
			mv.visitLocalVariable("alpha", "I", null, l3, l21, 4);
			// Slot 6 is shared by three values: the loop element `next`, the callback result
			// `rgba`, and the caught exception. Their debug ranges do not overlap.
			mv.visitLocalVariable("needToReplace", "Z", null, l6, l4, 5);
			mv.visitLocalVariable("next", "Lorg/eclipse/swt/graphics/RGB;", null, l11, l12, 6);
			mv.visitLocalVariable("rgba", "Lorg/eclipse/swt/graphics/RGB;", null, l16, l1, 6);
			// Stack depth 6 is reached while filling the argument array: Method, null, array,
			// duplicated array, index and boxed value. Locals cover slots 0 to 9.
			mv.visitMaxs(6, 10);
			mv.visitEnd();
		}
	}
}
