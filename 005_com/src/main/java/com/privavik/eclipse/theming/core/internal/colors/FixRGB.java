/*
 * Replaces the three-int constructor of the RGB class with generated bytecode that checks red,
 * green and blue against 0..255. When any component is out of range, it first scans the current
 * thread's stack for one fixed class name. If that class appears anywhere on the stack, the
 * components are clamped into range instead of being rejected. Otherwise the unchanged values fail
 * the final check and SWT.error is called. For example, new RGB(300, -4, 10) stores (255, 0, 10)
 * under that caller and reaches SWT.error under any other.
 */
package com.privavik.eclipse.theming.core.internal.colors;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class FixRGB extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		// A replacement is emitted only when removeMethod returns true, so a class without this
		// constructor gets no new one.
		if (removeMethod(classNode, "<init>", "(III)V")) {
			MethodVisitor methodVisitor = classNode.visitMethod(Opcodes.ACC_PUBLIC,
					"<init>", "(III)V", null, null);
			methodVisitor.visitCode();
			Label label0 = new Label();
			methodVisitor.visitLabel(label0);
			methodVisitor.visitLineNumber(72, label0);
			// The constructor calls Object's no-arg constructor directly. The frames and field
			// owners below name org/eclipse/swt/graphics/RGB, so this code is valid only in that
			// class.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESPECIAL,
					"java/lang/Object", "<init>", "()V", false);
			Label label1 = new Label();
			methodVisitor.visitLabel(label1);
			methodVisitor.visitLineNumber(73, label1);
			// Fast path: with all three components in 0..255, IFGE jumps to label3 and the stack
			// scan is skipped. The upper bounds are tested first, then the lower, and any failure
			// lands on label2.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 1);
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			Label label2 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGT, label2);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 2);
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGT, label2);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 3);
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGT, label2);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 1);
			methodVisitor.visitJumpInsn(Opcodes.IFLT, label2);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 2);
			methodVisitor.visitJumpInsn(Opcodes.IFLT, label2);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 3);
			Label label3 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFGE, label3);
			methodVisitor.visitLabel(label2);
			methodVisitor.visitLineNumber(74, label2);
			// A full frame is needed here because label2 is the first frame in the method. Slot 0
			// is already an initialized RGB since the super call has run.
			methodVisitor.visitFrame(Opcodes.F_FULL, 4,
					new Object[] { "org/eclipse/swt/graphics/RGB", Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.INTEGER },
					0, new Object[] {});
			// The stack array goes to slot 7, its length to slot 6 and index 0 to slot 5. GOTO
			// then enters the loop at its test, so this is a for-each over the array.
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Thread",
					"currentThread", "()Ljava/lang/Thread;", false);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Thread",
					"getStackTrace", "()[Ljava/lang/StackTraceElement;", false);
			methodVisitor.visitInsn(Opcodes.DUP);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 7);
			methodVisitor.visitInsn(Opcodes.ARRAYLENGTH);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 6);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 5);
			Label label4 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.GOTO, label4);
			Label label5 = new Label();
			methodVisitor.visitLabel(label5);
			// Slot 4 is TOP in this frame because on the first pass no element has been stored
			// there yet.
			methodVisitor.visitFrame(Opcodes.F_FULL, 8,
					new Object[] { "org/eclipse/swt/graphics/RGB", Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.TOP,
							Opcodes.INTEGER, Opcodes.INTEGER,
							"[Ljava/lang/StackTraceElement;" },
					0, new Object[] {});
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 5);
			methodVisitor.visitInsn(Opcodes.AALOAD);
			methodVisitor.visitVarInsn(Opcodes.ASTORE, 4);
			Label label6 = new Label();
			methodVisitor.visitLabel(label6);
			methodVisitor.visitLineNumber(75, label6);
			// Each frame's class name is compared with one fixed name. A match anywhere on the
			// current thread's stack counts, not only the direct caller.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL,
					"java/lang/StackTraceElement", "getClassName",
					"()Ljava/lang/String;", false);
			methodVisitor.visitLdcInsn(
					"com.ibm.team.filesystem.ui.FilteringElementSelector");
			methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String",
					"equals", "(Ljava/lang/Object;)Z", false);
			Label label7 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFEQ, label7);
			Label label8 = new Label();
			methodVisitor.visitLabel(label8);
			methodVisitor.visitLineNumber(76, label8);
			// Each component is clamped as max(0, min(255, v)). Red 300 gives min(255, 300) = 255,
			// then max(0, 255) = 255. Green -4 gives min(255, -4) = -4, then max(0, -4) = 0.
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math",
					"min", "(II)I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 1);
			Label label9 = new Label();
			methodVisitor.visitLabel(label9);
			methodVisitor.visitLineNumber(77, label9);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 1);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math",
					"max", "(II)I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 1);
			Label label10 = new Label();
			methodVisitor.visitLabel(label10);
			methodVisitor.visitLineNumber(78, label10);
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 2);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math",
					"min", "(II)I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 2);
			Label label11 = new Label();
			methodVisitor.visitLabel(label11);
			methodVisitor.visitLineNumber(79, label11);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 2);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math",
					"max", "(II)I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 2);
			Label label12 = new Label();
			methodVisitor.visitLabel(label12);
			methodVisitor.visitLineNumber(80, label12);
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 3);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math",
					"min", "(II)I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 3);
			Label label13 = new Label();
			methodVisitor.visitLabel(label13);
			methodVisitor.visitLineNumber(81, label13);
			methodVisitor.visitInsn(Opcodes.ICONST_0);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 3);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Math",
					"max", "(II)I", false);
			methodVisitor.visitVarInsn(Opcodes.ISTORE, 3);
			// Non-matching frames join here too. The loop keeps going after a match, and clamping
			// again changes nothing because the values are already in range.
			methodVisitor.visitLabel(label7);
			methodVisitor.visitLineNumber(74, label7);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			methodVisitor.visitIincInsn(5, 1);
			methodVisitor.visitLabel(label4);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The loop runs while index < length, and IF_ICMPLT branches back into the body.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 5);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 6);
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPLT, label5);
			methodVisitor.visitLabel(label3);
			methodVisitor.visitLineNumber(86, label3);
			// The fast path and the loop exit meet here with only slots 0 to 3 live, so a full
			// frame drops slots 4 to 7.
			methodVisitor.visitFrame(Opcodes.F_FULL, 4,
					new Object[] { "org/eclipse/swt/graphics/RGB", Opcodes.INTEGER,
							Opcodes.INTEGER, Opcodes.INTEGER },
					0, new Object[] {});
			// The same range check runs again on the possibly clamped values. For a non-matching
			// caller nothing changed, so an out-of-range component still reaches SWT.error.
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 1);
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			Label label14 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGT, label14);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 1);
			methodVisitor.visitJumpInsn(Opcodes.IFLT, label14);
			Label label15 = new Label();
			methodVisitor.visitLabel(label15);
			methodVisitor.visitLineNumber(87, label15);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 2);
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGT, label14);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 2);
			methodVisitor.visitJumpInsn(Opcodes.IFLT, label14);
			Label label16 = new Label();
			methodVisitor.visitLabel(label16);
			methodVisitor.visitLineNumber(88, label16);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 3);
			methodVisitor.visitIntInsn(Opcodes.SIPUSH, 0xff);
			methodVisitor.visitJumpInsn(Opcodes.IF_ICMPGT, label14);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 3);
			Label label17 = new Label();
			methodVisitor.visitJumpInsn(Opcodes.IFGE, label17);
			methodVisitor.visitLabel(label14);
			methodVisitor.visitLineNumber(89, label14);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// SWT.error is called with code 5.
			methodVisitor.visitInsn(Opcodes.ICONST_5);
			methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/SWT",
					"error", "(I)V", false);
			methodVisitor.visitLabel(label17);
			methodVisitor.visitLineNumber(90, label17);
			methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// The fields are written only after the checks, with the clamped values when clamping
			// ran.
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 1);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD,
					"org/eclipse/swt/graphics/RGB", "red", "I");
			Label label18 = new Label();
			methodVisitor.visitLabel(label18);
			methodVisitor.visitLineNumber(91, label18);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 2);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD,
					"org/eclipse/swt/graphics/RGB", "green", "I");
			Label label19 = new Label();
			methodVisitor.visitLabel(label19);
			methodVisitor.visitLineNumber(92, label19);
			methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
			methodVisitor.visitVarInsn(Opcodes.ILOAD, 3);
			methodVisitor.visitFieldInsn(Opcodes.PUTFIELD,
					"org/eclipse/swt/graphics/RGB", "blue", "I");
			Label label20 = new Label();
			methodVisitor.visitLabel(label20);
			methodVisitor.visitLineNumber(93, label20);
			methodVisitor.visitInsn(Opcodes.RETURN);
			Label label21 = new Label();
			methodVisitor.visitLabel(label21);
			methodVisitor.visitLocalVariable("this",
					"Lorg/eclipse/swt/graphics/RGB;", null, label0, label21, 0);
			methodVisitor.visitLocalVariable("red", "I", null, label0, label21, 1);
			methodVisitor.visitLocalVariable("green", "I", null, label0, label21, 2);
			methodVisitor.visitLocalVariable("blue", "I", null, label0, label21, 3);
			// The name e covers only the loop body, while slots 5 to 7 get no debug names.
			methodVisitor.visitLocalVariable("e",
					"Ljava/lang/StackTraceElement;", null, label6, label7, 4);
			// The stack never holds more than two values, such as 255 and a component for min or
			// max. Eight locals cover slots 0 to 7.
			methodVisitor.visitMaxs(2, 8);
			methodVisitor.visitEnd();
		}
	}

}
