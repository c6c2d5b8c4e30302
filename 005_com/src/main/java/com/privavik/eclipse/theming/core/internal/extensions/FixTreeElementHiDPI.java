/*
 * Patches the tree item paint listener of the CSS tree element so that, when the darkest dark
 * colors are on and the device zoom is 200, it paints a small 12 by 11 filled rectangle and shifts
 * a horizontal position in handleEvent. weave first looks for an existing getOffset method and
 * stops if one is found, so weaving twice adds nothing. Otherwise it adds a static int field zoom
 * shared by all listener instances and generates a private getOffset method with ASM's visitor
 * API. It then edits handleEvent's instruction list so that local slot 10 gets getOffset's result
 * added just before its first fillRectangle statement.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * The generated bytecode names org/eclipse/e4/ui/css/swt/dom/TreeElement$TreeItemPaintListener as
 * the owner of zoom and getOffset, so the ClassNode passed in must be that class for the new code
 * to link.
 */
public class FixTreeElementHiDPI extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode cn) {
		// this handles adding a lower offset on HiDPI
		if (findMethod(cn, "getOffset", "(Lorg/eclipse/swt/widgets/Event;Lorg/eclipse/swt/widgets/Tree;I)I") != null) { //$NON-NLS-1$ //$NON-NLS-2$
			// getOffset is added in the same weave call, so finding it means the class is already
			// patched; without this guard a second pass would add a duplicate field, method and
			// call.
			return;
		}
		{
			// zoom starts at the JVM default of 0, which getOffset reads as "not yet looked up";
			// being static, one lookup serves every listener instance.
			FieldVisitor fv = cn.visitField(
					Opcodes.ACC_PRIVATE + Opcodes.ACC_STATIC, "zoom", //$NON-NLS-1$
					"I", //$NON-NLS-1$
					null, null);
			fv.visitEnd();
		}
		{
			// Parameters map to slots 0 this, 1 event, 2 parent Tree, 3 baseX; slot 4 is offsetX
			// and slots 5 and 6 are temporaries.
			MethodVisitor mv = cn.visitMethod(Opcodes.ACC_PRIVATE,
					"getOffset", //$NON-NLS-1$
					"(Lorg/eclipse/swt/widgets/Event;Lorg/eclipse/swt/widgets/Tree;I)I", //$NON-NLS-1$
					null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// Only the reflective lookup between l0 and l1 is guarded; any Exception thrown there
			// jumps to l2.
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception"); //$NON-NLS-1$
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(99, l3);
			// offsetX starts at 0, which is the value returned whenever the feature does not
			// apply.
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitVarInsn(Opcodes.ISTORE, 4);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(100, l4);
			mv.visitFieldInsn(
					Opcodes.GETSTATIC,
					"org/eclipse/swt/widgets/Display", //$NON-NLS-1$
					"useDarkestDarkColors", "Z"); //$NON-NLS-1$ //$NON-NLS-2$
			Label l5 = new Label();
			// When useDarkestDarkColors is false, control jumps straight to the return at l5, so
			// nothing is painted and 0 is returned.
			mv.visitJumpInsn(Opcodes.IFEQ, l5);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(101, l6);
			mv.visitFieldInsn(
					Opcodes.GETSTATIC,
					"org/eclipse/e4/ui/css/swt/dom/TreeElement$TreeItemPaintListener", //$NON-NLS-1$
					"zoom", "I"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitInsn(Opcodes.ICONST_0);
			Label l7 = new Label();
			// The reflective lookup runs only while zoom equals 0. Any other value is reused as
			// is.
			mv.visitJumpInsn(Opcodes.IF_ICMPNE, l7);
			mv.visitLabel(l0);
			mv.visitLineNumber(103, l0);
			// Loads DPIUtil through the SWT bundle's class loader and calls its no-argument
			// getDeviceZoom method reflectively, passing null as the receiver for a static call.
			mv.visitLdcInsn("org.eclipse.swt"); //$NON-NLS-1$
			mv.visitMethodInsn(
					Opcodes.INVOKESTATIC,
					"org/eclipse/core/runtime/Platform", //$NON-NLS-1$
					"getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", //$NON-NLS-1$ //$NON-NLS-2$
					false);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(104, l8);
			mv.visitLdcInsn("org.eclipse.swt.internal.DPIUtil"); //$NON-NLS-1$
			mv.visitMethodInsn(
					Opcodes.INVOKEINTERFACE,
					"org/osgi/framework/Bundle", //$NON-NLS-1$
					"loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", //$NON-NLS-1$ //$NON-NLS-2$
					true);
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(103, l9);
			mv.visitVarInsn(Opcodes.ASTORE, 5);

			Label l10 = new Label();
			mv.visitLabel(l10);
			mv.visitLineNumber(105, l10);
			mv.visitVarInsn(Opcodes.ALOAD, 5);
			mv.visitLdcInsn("getDeviceZoom"); //$NON-NLS-1$
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class"); //$NON-NLS-1$
			mv.visitMethodInsn(
					Opcodes.INVOKEVIRTUAL,
					"java/lang/Class", //$NON-NLS-1$
					"getMethod", //$NON-NLS-1$
					"(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", //$NON-NLS-1$
					false);
			mv.visitVarInsn(Opcodes.ASTORE, 6);
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(106, l11);
			mv.visitVarInsn(Opcodes.ALOAD, 6);
			mv.visitInsn(Opcodes.ACONST_NULL);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object"); //$NON-NLS-1$
			mv.visitMethodInsn(
					Opcodes.INVOKEVIRTUAL,
					"java/lang/reflect/Method", //$NON-NLS-1$
					"invoke", //$NON-NLS-1$
					"(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", //$NON-NLS-1$
					false);
			// The boxed result is cast to Integer and unboxed before being cached in zoom; a null
			// or non-Integer result throws inside the try range and takes the catch path.
			mv.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Integer"); //$NON-NLS-1$
			mv.visitMethodInsn(
					Opcodes.INVOKEVIRTUAL,
					"java/lang/Integer", //$NON-NLS-1$
					"intValue", "()I", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitFieldInsn(
					Opcodes.PUTSTATIC,
					"org/eclipse/e4/ui/css/swt/dom/TreeElement$TreeItemPaintListener", //$NON-NLS-1$
					"zoom", "I"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLabel(l1);
			mv.visitLineNumber(107, l1);
			mv.visitJumpInsn(Opcodes.GOTO, l7);
			mv.visitLabel(l2);
			// A full frame is needed at the handler because slots 5 and 6 may or may not be set
			// there; only slots 0 to 4 are declared, and the stack holds the caught exception.
			mv.visitFrame(
					Opcodes.F_FULL,
					5,
					new Object[] {
							"org/eclipse/e4/ui/css/swt/dom/TreeElement$TreeItemPaintListener", "org/eclipse/swt/widgets/Event", "org/eclipse/swt/widgets/Tree", Opcodes.INTEGER, Opcodes.INTEGER }, 1, new Object[] { "java/lang/Exception" }); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitVarInsn(Opcodes.ASTORE, 5);
			Label l12 = new Label();
			mv.visitLabel(l12);
			mv.visitLineNumber(108, l12);
			// On any failure zoom becomes 100, so the lookup is not retried, and since 100 is not
			// 200, getOffset then always returns 0.
			mv.visitIntInsn(Opcodes.BIPUSH, 100);
			mv.visitFieldInsn(
					Opcodes.PUTSTATIC,
					"org/eclipse/e4/ui/css/swt/dom/TreeElement$TreeItemPaintListener", //$NON-NLS-1$
					"zoom", "I"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLabel(l7);
			mv.visitLineNumber(113, l7);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitFieldInsn(
					Opcodes.GETSTATIC,
					"org/eclipse/e4/ui/css/swt/dom/TreeElement$TreeItemPaintListener", //$NON-NLS-1$
					"zoom", "I"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitIntInsn(Opcodes.SIPUSH, 200);
			// Only an exact zoom of 200 continues; for example, a zoom of 100 or 150 jumps to the
			// return with offsetX still 0.
			mv.visitJumpInsn(Opcodes.IF_ICMPNE, l5);
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLineNumber(114, l13);
			// The offset is cached per Tree under the data key "offsetX", so event.x decides it
			// only on the first paint of each tree.
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitLdcInsn("offsetX"); //$NON-NLS-1$
			mv.visitMethodInsn(
					Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Tree", //$NON-NLS-1$
					"getData",
					"(Ljava/lang/String;)Ljava/lang/Object;", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitVarInsn(Opcodes.ASTORE, 5);
			Label l14 = new Label();
			mv.visitLabel(l14);
			mv.visitLineNumber(116, l14);
			mv.visitVarInsn(Opcodes.ALOAD, 5);
			Label l15 = new Label();
			mv.visitJumpInsn(Opcodes.IFNULL, l15);
			Label l16 = new Label();
			mv.visitLabel(l16);
			mv.visitLineNumber(117, l16);
			// A cached value is reused as is and control skips the selection and setData, going
			// straight to the rectangle painting at l18.
			mv.visitVarInsn(Opcodes.ALOAD, 5);
			mv.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Integer"); //$NON-NLS-1$
			mv.visitMethodInsn(
					Opcodes.INVOKEVIRTUAL,
					"java/lang/Integer", //$NON-NLS-1$
					"intValue", "()I", false); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitVarInsn(Opcodes.ISTORE, 4);
			Label l17 = new Label();
			mv.visitLabel(l17);
			mv.visitLineNumber(118, l17);
			Label l18 = new Label();
			mv.visitJumpInsn(Opcodes.GOTO, l18);
			mv.visitLabel(l15);
			mv.visitLineNumber(119, l15);
			mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "java/lang/Object" }, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/swt/widgets/Event", //$NON-NLS-1$
					"x", "I"); //$NON-NLS-1$ //$NON-NLS-2$
			// With no cached value, event.x selects the offset: above 19 gives -1, 16 to 19 gives
			// 2, and 15 or less gives 7; for example, x = 17 yields 2.
			mv.visitIntInsn(Opcodes.BIPUSH, 19);
			Label l19 = new Label();
			mv.visitJumpInsn(Opcodes.IF_ICMPLE, l19);
			Label l20 = new Label();
			mv.visitLabel(l20);
			mv.visitLineNumber(120, l20);
			mv.visitInsn(Opcodes.ICONST_M1);
			mv.visitVarInsn(Opcodes.ISTORE, 4);
			Label l21 = new Label();
			mv.visitLabel(l21);
			mv.visitLineNumber(121, l21);
			Label l22 = new Label();
			mv.visitJumpInsn(Opcodes.GOTO, l22);
			mv.visitLabel(l19);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/swt/widgets/Event", //$NON-NLS-1$
					"x", "I"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitIntInsn(Opcodes.BIPUSH, 15);
			Label l23 = new Label();
			mv.visitJumpInsn(Opcodes.IF_ICMPLE, l23);
			Label l24 = new Label();
			mv.visitLabel(l24);
			mv.visitLineNumber(122, l24);
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitVarInsn(Opcodes.ISTORE, 4);
			Label l25 = new Label();
			mv.visitLabel(l25);
			mv.visitLineNumber(123, l25);
			mv.visitJumpInsn(Opcodes.GOTO, l22);
			mv.visitLabel(l23);
			mv.visitLineNumber(124, l23);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitIntInsn(Opcodes.BIPUSH, 7);
			mv.visitVarInsn(Opcodes.ISTORE, 4);
			mv.visitLabel(l22);
			mv.visitLineNumber(126, l22);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			// Stores the chosen offset on the tree so later paints of any item in it take the
			// cached branch.
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitLdcInsn("offsetX"); //$NON-NLS-1$
			mv.visitVarInsn(Opcodes.ILOAD, 4);
			mv.visitMethodInsn(
					Opcodes.INVOKESTATIC,
					"java/lang/Integer", //$NON-NLS-1$
					"valueOf",
					"(I)Ljava/lang/Integer;", //$NON-NLS-1$ //$NON-NLS-2$
					false);
			mv.visitMethodInsn(
					Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/widgets/Tree", //$NON-NLS-1$
					"setData", //$NON-NLS-1$
					"(Ljava/lang/String;Ljava/lang/Object;)V", //$NON-NLS-1$
					false);
			mv.visitLabel(l18);
			mv.visitLineNumber(128, l18);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);

			// Paints a 12 by 11 rectangle at x = baseX + offsetX - 1 and y = event.y + 4 with the
			// GC's current background; for example, baseX = 40 and offsetX = 2 fill from (41, y +
			// 4).
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/swt/widgets/Event", //$NON-NLS-1$
					"gc", "Lorg/eclipse/swt/graphics/GC;"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitVarInsn(Opcodes.ILOAD, 3);
			mv.visitVarInsn(Opcodes.ILOAD, 4);
			mv.visitInsn(Opcodes.IADD);
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitInsn(Opcodes.ISUB);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/swt/widgets/Event", //$NON-NLS-1$
					"y", "I"); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitInsn(Opcodes.ICONST_4);
			mv.visitInsn(Opcodes.IADD);
			mv.visitIntInsn(Opcodes.BIPUSH, 12);
			mv.visitIntInsn(Opcodes.BIPUSH, 11);
			mv.visitMethodInsn(
					Opcodes.INVOKEVIRTUAL,
					"org/eclipse/swt/graphics/GC", //$NON-NLS-1$
					"fillRectangle", "(IIII)V", false); //$NON-NLS-1$ //$NON-NLS-2$

			mv.visitLabel(l5);
			mv.visitLineNumber(131, l5);
			// The chop drops the slot 5 Object from the frame, since l5 is also reached from the
			// early jumps, where slot 5 was never set.
			mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
			mv.visitVarInsn(Opcodes.ILOAD, 4);
			// The caller adds this result to its own x value, so it must be 0 whenever no
			// rectangle was painted.
			mv.visitInsn(Opcodes.IRETURN);

			Label l26 = new Label();
			mv.visitLabel(l26);
			// Slot 5 is shared by dpiUtilClazz, e and o, whose ranges do not overlap; slot 6 holds
			// method only inside the try range.
			mv.visitLocalVariable(
					"this", //$NON-NLS-1$
					"Lorg/eclipse/e4/ui/css/swt/dom/TreeElement$TreeItemPaintListener;", //$NON-NLS-1$
					null, l3, l26, 0);
			mv.visitLocalVariable(
					"event", //$NON-NLS-1$
					"Lorg/eclipse/swt/widgets/Event;", //$NON-NLS-1$
					null, l3, l26, 1);
			mv.visitLocalVariable(
					"parent", //$NON-NLS-1$
					"Lorg/eclipse/swt/widgets/Tree;", //$NON-NLS-1$
					null, l3, l26, 2);
			mv.visitLocalVariable(
					"baseX", //$NON-NLS-1$
					"I", null, l3, l26, 3); //$NON-NLS-1$
			mv.visitLocalVariable(
					"offsetX", //$NON-NLS-1$
					"I", null, l4, l26, 4); //$NON-NLS-1$
			mv.visitLocalVariable(
					"dpiUtilClazz", //$NON-NLS-1$
					"Ljava/lang/Class;", "Ljava/lang/Class<*>;", l10, l1, 5); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitLocalVariable(
					"method", //$NON-NLS-1$
					"Ljava/lang/reflect/Method;", null, l11, l1, 6); //$NON-NLS-1$
			mv.visitLocalVariable(
					"e", //$NON-NLS-1$
					"Ljava/lang/Exception;", //$NON-NLS-1$
					null, l12, l7, 5);
			mv.visitLocalVariable(
					"o", //$NON-NLS-1$
					"Ljava/lang/Object;",
					null, l14, l5, 5);
			// A stack of 5 covers the gc reference plus the four int arguments of fillRectangle,
			// and 7 locals cover slots 0 through 6.
			mv.visitMaxs(5, 7);
			mv.visitEnd();
		}

		{
			MethodNode method = findMethod(cn, "handleEvent",
					"(Lorg/eclipse/swt/widgets/Event;)V"); //$NON-NLS-1$

			{
				InsnList ins = method.instructions;
				AbstractInsnNode mityp = ins.getFirst();
				// Scans forward to the first call whose name is fillRectangle, whatever its owner
				// or descriptor; if none exists, mityp ends as null.
				while (mityp != null) {
					if (mityp instanceof MethodInsnNode) {
						if (((MethodInsnNode) mityp).name
								.equals("fillRectangle")) { //$NON-NLS-1$
							break;
						}
					}
					mityp = mityp.getNext();
				}

				// Walks back to the nearest preceding label so the new code is inserted before the
				// whole statement that sets up the fillRectangle arguments, not between its pushed
				// operands.
				while (mityp != null && !(mityp instanceof LabelNode)) {
					mityp = mityp.getPrevious();
				}
				// When no fillRectangle call or no label before it is found, handleEvent is left
				// unchanged, although the field and getOffset have already been added.
				if (mityp != null) {
					InsnList addIns = new InsnList();
					LabelNode startL = new LabelNode();
					addIns.add(startL);
					addIns.add(new LineNumberNode(92, startL));
					// Computes slot10 = slot10 + getOffset(this, slot 1, slot 4, slot10); the
					// value is loaded twice, once to add to and once as the baseX argument.
					VarInsnNode aload = new VarInsnNode(Opcodes.ILOAD, 10);
					addIns.add(aload);
					addIns.add(new VarInsnNode(Opcodes.ALOAD, 0));
					addIns.add(new VarInsnNode(Opcodes.ALOAD, 1));
					addIns.add(new VarInsnNode(Opcodes.ALOAD, 4));
					addIns.add(new VarInsnNode(Opcodes.ILOAD, 10));
					// INVOKESPECIAL fits here because getOffset is a private instance method of
					// the same class.
					addIns.add(new MethodInsnNode(
							Opcodes.INVOKESPECIAL,
							"org/eclipse/e4/ui/css/swt/dom/TreeElement$TreeItemPaintListener", //$NON-NLS-1$
							"getOffset", //$NON-NLS-1$
							"(Lorg/eclipse/swt/widgets/Event;Lorg/eclipse/swt/widgets/Tree;I)I", //$NON-NLS-1$
							false));
					addIns.add(new InsnNode(Opcodes.IADD));
					addIns.add(new VarInsnNode(Opcodes.ISTORE, 10));
					// Inserting before the label leaves existing jumps to that label bypassing the
					// new code; only code that falls through into the label runs it.
					method.instructions.insertBefore(mityp, addIns);
				}
			}
		}
	}

}
