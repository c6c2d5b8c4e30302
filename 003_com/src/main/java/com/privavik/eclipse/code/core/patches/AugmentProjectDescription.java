/*
 * Rewrites the bytecode of Eclipse's ProjectDescription using ASM's tree API. weave adds a private
 * BuildCommand field and, when removeMethod reports that getBuildSpec(boolean) was removed, emits
 * a replacement body instruction by instruction. The new method lazily creates and names one
 * cached builder command per instance, then scans the stored buildSpec array for a command with
 * that builder name. If one is found, it returns the stored array or a cloned copy. Otherwise it
 * returns a new array one slot longer, with the builder command first and the stored commands
 * shifted behind it.
 */
package com.privavik.eclipse.code.core.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

/**
 * Weaves org.eclipse.core.internal.resources.ProjectDescription so that its build spec always
 * reports the com.privavik.eclipse.code.ui.codeBuilder command, putting it first when the stored
 * spec lacks it.
 */
public class AugmentProjectDescription extends AbstractWeaverExtension {

	/**
	 * Runs on the parsed class node; every change is made by adding to or removing from cn. If
	 * findField locates the field, weave returns before touching anything, so the field and method
	 * are not added twice.
	 */
	@Override
	protected void weave(ClassNode cn) {
		//dupe prevention
		if (findField(cn, "_codemixBuilder", "Lorg/eclipse/core/internal/events/BuildCommand;") != null)
			return;
		
		//add our builder field
		FieldVisitor fv = cn.visitField(ACC_PRIVATE, "_codemixBuilder", "Lorg/eclipse/core/internal/events/BuildCommand;", null, null);
		// The field starts out null in every ProjectDescription instance; the woven getBuildSpec
		// fills it on its first call.
		fv.visitEnd();
		
		//inject our builder into the build spec
		if (removeMethod(cn, "getBuildSpec", "(Z)[Lorg/eclipse/core/resources/ICommand;")) {
			MethodVisitor mv;
			// Local slots used below: 0 is this, 1 is the makeCopy flag, and 2 holds buildSpec.
			// Slot 3 holds first the loop element and later the result array. Slot 4 holds first
			// the scan index and later the copy index. Slots 5 and 6 hold the scanned length and
			// array, and slots 7 and 8 hold the copied array and its index.
			mv = cn.visitMethod(ACC_PUBLIC, "getBuildSpec", "(Z)[Lorg/eclipse/core/resources/ICommand;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			// Attaches debug source positions to labels so stack traces through the woven method
			// point at a position; they do not affect behaviour.
			mv.visitLineNumber(335, l0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/core/internal/resources/ProjectDescription", "_codemixBuilder", "Lorg/eclipse/core/internal/events/BuildCommand;");
			Label l1 = new Label();
			mv.visitJumpInsn(IFNONNULL, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(336, l2);
			// Lazy creation: when the field is still null, a new BuildCommand is stored and named.
			// Later calls skip straight to label l1 and reuse the same object.
			mv.visitVarInsn(ALOAD, 0);
			mv.visitTypeInsn(NEW, "org/eclipse/core/internal/events/BuildCommand");
			mv.visitInsn(DUP);
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/core/internal/events/BuildCommand", "<init>", "()V", false);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/core/internal/resources/ProjectDescription", "_codemixBuilder", "Lorg/eclipse/core/internal/events/BuildCommand;");
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(337, l3);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/core/internal/resources/ProjectDescription", "_codemixBuilder", "Lorg/eclipse/core/internal/events/BuildCommand;");
			mv.visitLdcInsn("com.privavik.eclipse.code.ui.codeBuilder");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/internal/events/BuildCommand", "setName", "(Ljava/lang/String;)V", false);
			mv.visitLabel(l1);
			mv.visitLineNumber(339, l1);
			// Frame for l1, which is reached both by the null-check jump and by falling through
			// the initialisation, so the locals must match on both paths.
			mv.visitFrame(F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/core/internal/resources/ProjectDescription", "buildSpec", "[Lorg/eclipse/core/resources/ICommand;");
			mv.visitVarInsn(ASTORE, 2);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(340, l4);
			// A null or zero-length buildSpec skips the scan and goes to l5, which builds a
			// one-element result holding only the builder.
			mv.visitVarInsn(ALOAD, 2);
			Label l5 = new Label();
			mv.visitJumpInsn(IFNULL, l5);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitJumpInsn(IFLE, l5);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(341, l6);
			// Enhanced-for form of the scan: the array is kept in slot 6 and its length in slot 5,
			// and slot 4 counts from 0.
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ASTORE, 6);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitVarInsn(ISTORE, 5);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 4);
			Label l7 = new Label();
			mv.visitJumpInsn(GOTO, l7);
			Label l8 = new Label();
			mv.visitLabel(l8);
			// Slot 3 is TOP here because it has not been assigned when the loop head is first
			// reached from the GOTO.
			mv.visitFrame(F_FULL, 7, new Object[] {"org/eclipse/core/internal/resources/ProjectDescription", INTEGER, "[Lorg/eclipse/core/resources/ICommand;", TOP, INTEGER, INTEGER, "[Lorg/eclipse/core/resources/ICommand;"}, 0, new Object[] {});
			mv.visitVarInsn(ALOAD, 6);
			mv.visitVarInsn(ILOAD, 4);
			mv.visitInsn(AALOAD);
			mv.visitVarInsn(ASTORE, 3);
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(342, l9);
			// The constant is the receiver of equals, so a command whose getBuilderName returns
			// null just compares false instead of throwing.
			mv.visitLdcInsn("com.privavik.eclipse.code.ui.codeBuilder");
			mv.visitVarInsn(ALOAD, 3);
			mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/resources/ICommand", "getBuilderName", "()Ljava/lang/String;", true);
			mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			Label l10 = new Label();
			mv.visitJumpInsn(IFEQ, l10);
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(343, l11);
			// Builder already present and makeCopy false: the stored array itself is returned,
			// without adding a second builder entry.
			mv.visitVarInsn(ILOAD, 1);
			Label l12 = new Label();
			mv.visitJumpInsn(IFNE, l12);
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLineNumber(344, l13);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l12);
			mv.visitLineNumber(345, l12);
			// This frame differs from the loop frame only in slot 3, which now holds the matched
			// ICommand.
			mv.visitFrame(F_FULL, 7, new Object[] {"org/eclipse/core/internal/resources/ProjectDescription", INTEGER, "[Lorg/eclipse/core/resources/ICommand;", "org/eclipse/core/resources/ICommand", INTEGER, INTEGER, "[Lorg/eclipse/core/resources/ICommand;"}, 0, new Object[] {});
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARRAYLENGTH);
			// makeCopy true with the builder present: each element is cast to BuildCommand and
			// cloned into a new array of the same length. For example, two stored commands give
			// two clones.
			mv.visitTypeInsn(ANEWARRAY, "org/eclipse/core/resources/ICommand");
			mv.visitVarInsn(ASTORE, 7);
			Label l14 = new Label();
			mv.visitLabel(l14);
			mv.visitLineNumber(346, l14);
			
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 8);
			Label l15 = new Label();
			mv.visitLabel(l15);
			Label l16 = new Label();
			mv.visitJumpInsn(GOTO, l16);
			Label l17 = new Label();
			mv.visitLabel(l17);
			mv.visitLineNumber(347, l17);
			// Slots 7 and 8 (copy array and index) are appended to the frame for the copy loop's
			// body.
			mv.visitFrame(F_APPEND, 2, new Object[] {"[Lorg/eclipse/core/resources/ICommand;", INTEGER}, 0, null);
			mv.visitVarInsn(ALOAD, 7);
			mv.visitVarInsn(ILOAD, 8);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitVarInsn(ILOAD, 8);
			mv.visitInsn(AALOAD);
			mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/internal/events/BuildCommand");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/internal/events/BuildCommand", "clone", "()Ljava/lang/Object;", false);
			mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/ICommand");
			mv.visitInsn(AASTORE);
			Label l18 = new Label();
			mv.visitLabel(l18);
			mv.visitLineNumber(346, l18);
			mv.visitIincInsn(8, 1);
			mv.visitLabel(l16);
			mv.visitFrame(F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 8);
			mv.visitVarInsn(ALOAD, 7);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitJumpInsn(IF_ICMPLT, l17);
			Label l19 = new Label();
			mv.visitLabel(l19);
			mv.visitLineNumber(348, l19);
			mv.visitVarInsn(ALOAD, 7);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l10);
			mv.visitLineNumber(341, l10);
			// Resets the frame to the scan loop's shape before the index increment, so it matches
			// the loop head again.
			mv.visitFrame(F_FULL, 7, new Object[] {"org/eclipse/core/internal/resources/ProjectDescription", INTEGER, "[Lorg/eclipse/core/resources/ICommand;", TOP, INTEGER, INTEGER, "[Lorg/eclipse/core/resources/ICommand;"}, 0, new Object[] {});
			mv.visitIincInsn(4, 1);
			mv.visitLabel(l7);
			mv.visitFrame(F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 4);
			mv.visitVarInsn(ILOAD, 5);
			mv.visitJumpInsn(IF_ICMPLT, l8);
			mv.visitLabel(l5);
			mv.visitLineNumber(352, l5);
			// The locals shrink to this, makeCopy and buildSpec, because l5 is reached both from
			// the early null or empty test and from the end of an unsuccessful scan.
			mv.visitFrame(F_FULL, 3, new Object[] {"org/eclipse/core/internal/resources/ProjectDescription", INTEGER, "[Lorg/eclipse/core/resources/ICommand;"}, 0, new Object[] {});
			mv.visitVarInsn(ALOAD, 2);
			Label l20 = new Label();
			// Result length is stored length plus one, or 1 when buildSpec is null. For example,
			// two stored commands give a three-element array.
			mv.visitJumpInsn(IFNULL, l20);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IADD);
			Label l21 = new Label();
			mv.visitJumpInsn(GOTO, l21);
			mv.visitLabel(l20);
			mv.visitFrame(F_SAME, 0, null, 0, null);
			mv.visitInsn(ICONST_1);
			mv.visitLabel(l21);
			// The computed length is still on the operand stack at this merge point, so the frame
			// declares one INTEGER stack item.
			mv.visitFrame(F_SAME1, 0, null, 1, new Object[] {INTEGER});
			mv.visitTypeInsn(ANEWARRAY, "org/eclipse/core/resources/ICommand");
			mv.visitVarInsn(ASTORE, 3);
			Label l22 = new Label();
			mv.visitLabel(l22);
			mv.visitLineNumber(353, l22);
			// makeCopy false: slot 0 gets the cached builder itself, and the stored commands are
			// copied by reference into slots 1 and up.
			mv.visitVarInsn(ILOAD, 1);
			Label l23 = new Label();
			mv.visitJumpInsn(IFNE, l23);
			Label l24 = new Label();
			mv.visitLabel(l24);
			mv.visitLineNumber(355, l24);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/core/internal/resources/ProjectDescription", "_codemixBuilder", "Lorg/eclipse/core/internal/events/BuildCommand;");
			mv.visitInsn(AASTORE);
			Label l25 = new Label();
			mv.visitLabel(l25);
			mv.visitLineNumber(356, l25);
			// The arraycopy is skipped for a null or empty buildSpec, leaving just the builder
			// entry.
			mv.visitVarInsn(ALOAD, 2);
			Label l26 = new Label();
			mv.visitJumpInsn(IFNULL, l26);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitJumpInsn(IFLE, l26);
			Label l27 = new Label();
			mv.visitLabel(l27);
			mv.visitLineNumber(357, l27);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitInsn(ICONST_1);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARRAYLENGTH);
			// Copies oldCommands[0..n) into result[1..n], so [A, B] becomes [builder, A, B].
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/System", "arraycopy", "(Ljava/lang/Object;ILjava/lang/Object;II)V", false);
			Label l28 = new Label();
			mv.visitLabel(l28);
			mv.visitLineNumber(358, l28);
			mv.visitJumpInsn(GOTO, l26);
			mv.visitLabel(l23);
			mv.visitLineNumber(359, l23);
			// makeCopy true: slot 0 gets a clone of the cached builder, so callers cannot change
			// the cached instance through the returned array.
			mv.visitFrame(F_APPEND, 1, new Object[] {"[Lorg/eclipse/core/resources/ICommand;"}, 0, null);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/core/internal/resources/ProjectDescription", "_codemixBuilder", "Lorg/eclipse/core/internal/events/BuildCommand;");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/internal/events/BuildCommand", "clone", "()Ljava/lang/Object;", false);
			mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/ICommand");
			mv.visitInsn(AASTORE);
			Label l29 = new Label();
			mv.visitLabel(l29);
			mv.visitLineNumber(360, l29);
			// For a null buildSpec, the result holds only the cloned builder.
			mv.visitVarInsn(ALOAD, 2);
			mv.visitJumpInsn(IFNULL, l26);
			Label l30 = new Label();
			mv.visitLabel(l30);
			mv.visitLineNumber(361, l30);
			mv.visitInsn(ICONST_0);
			mv.visitVarInsn(ISTORE, 4);
			Label l31 = new Label();
			mv.visitLabel(l31);
			Label l32 = new Label();
			mv.visitJumpInsn(GOTO, l32);
			Label l33 = new Label();
			mv.visitLabel(l33);
			mv.visitLineNumber(362, l33);
			mv.visitFrame(F_APPEND, 1, new Object[] {INTEGER}, 0, null);
			// Each stored command is cast to BuildCommand, cloned and written one position later
			// to leave slot 0 for the builder.
			mv.visitVarInsn(ALOAD, 3);
			mv.visitVarInsn(ILOAD, 4);
			mv.visitInsn(ICONST_1);
			mv.visitInsn(IADD);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitVarInsn(ILOAD, 4);
			mv.visitInsn(AALOAD);
			mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/internal/events/BuildCommand");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/core/internal/events/BuildCommand", "clone", "()Ljava/lang/Object;", false);
			mv.visitTypeInsn(CHECKCAST, "org/eclipse/core/resources/ICommand");
			mv.visitInsn(AASTORE);
			Label l34 = new Label();
			mv.visitLabel(l34);
			mv.visitLineNumber(361, l34);
			mv.visitIincInsn(4, 1);
			mv.visitLabel(l32);
			mv.visitFrame(F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 4);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARRAYLENGTH);
			mv.visitJumpInsn(IF_ICMPLT, l33);
			mv.visitLabel(l26);
			mv.visitLineNumber(366, l26);
			// Both branches join here with slot 3 holding the result; F_CHOP drops the copy index
			// from the frame.
			mv.visitFrame(F_CHOP, 1, null, 0, null);
			mv.visitVarInsn(ALOAD, 3);
			mv.visitInsn(ARETURN);
			Label l35 = new Label();
			mv.visitLabel(l35);
			// Debug local-variable entries; slots 3 and 4 are listed twice because their scopes
			// cover different parts of the method.
			mv.visitLocalVariable("this", "Lorg/eclipse/core/internal/resources/ProjectDescription;", null, l0, l35, 0);
			mv.visitLocalVariable("makeCopy", "Z", null, l0, l35, 1);
			mv.visitLocalVariable("oldCommands", "[Lorg/eclipse/core/resources/ICommand;", null, l4, l35, 2);
			mv.visitLocalVariable("oldCommand", "Lorg/eclipse/core/resources/ICommand;", null, l9, l10, 3);
			mv.visitLocalVariable("result", "[Lorg/eclipse/core/resources/ICommand;", null, l14, l10, 7);
			mv.visitLocalVariable("i", "I", null, l15, l19, 8);
			mv.visitLocalVariable("result", "[Lorg/eclipse/core/resources/ICommand;", null, l22, l35, 3);
			mv.visitLocalVariable("i", "I", null, l31, l26, 4);
			// Five stack slots are needed for the System.arraycopy arguments, and nine locals
			// cover slots 0 to 8.
			mv.visitMaxs(5, 9);
			mv.visitEnd();
		}
		
	}

	/**
	 * Adds no behaviour of its own and defers to the base class for resolving common supertypes.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}

}
