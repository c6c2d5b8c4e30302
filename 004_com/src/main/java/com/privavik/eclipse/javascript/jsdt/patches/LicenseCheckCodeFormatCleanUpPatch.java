/*
 * Replaces the woven class's createFix(IJavaScriptUnit) with a regenerated body that is emitted
 * through ASM's MethodVisitor. visitMethod appends the new method to wovenClass, so removeMethod
 * has to succeed first; when it fails, weave returns false and adds nothing. The new body reads
 * the cleanup options through isEnabled and lets TernUIBridge.checkFormatOnSave() veto formatting.
 * It then passes the unit and three booleans to CodeFormatFix.createCleanUp.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class LicenseCheckCodeFormatCleanUpPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) throws PartiallyAppliedPatchException {
		if (!removeMethod(wovenClass, "createFix", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptUnit;)Lorg/eclipse/wst/jsdt/internal/corext/fix/IFix;")) {
			return false;
		}
		MethodVisitor mv = wovenClass.visitMethod(Opcodes.ACC_PUBLIC, "createFix", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptUnit;)Lorg/eclipse/wst/jsdt/internal/corext/fix/IFix;", null, new String[] { "org/eclipse/core/runtime/CoreException" });
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(42, l0);
		// A null compilation unit (local 1) returns null straight away, without reading any
		// option.
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		Label l1 = new Label();
		mv.visitJumpInsn(Opcodes.IFNONNULL, l1);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(43, l2);
		mv.visitInsn(Opcodes.ACONST_NULL);
		mv.visitInsn(Opcodes.ARETURN);
		mv.visitLabel(l1);
		mv.visitLineNumber(45, l1);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitLdcInsn("cleanup.remove_trailing_whitespaces");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/fix/CodeFormatCleanUp", "isEnabled", "(Ljava/lang/String;)Z", false);
		mv.visitVarInsn(Opcodes.ISTORE, 2);
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(47, l3);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitLdcInsn("cleanup.format_source_code");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/fix/CodeFormatCleanUp", "isEnabled", "(Ljava/lang/String;)Z", false);
		mv.visitVarInsn(Opcodes.ISTORE, 3);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(49, l4);
		// When "cleanup.format_source_code" is off, control jumps to l5, which skips both the
		// bridge check and the whitespace adjustment below.
		mv.visitVarInsn(Opcodes.ILOAD, 3);
		Label l5 = new Label();
		mv.visitJumpInsn(Opcodes.IFEQ, l5);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(50, l6);
		// formatting on save is gated by TernUIBridge
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/ui/TernUIBridge", "checkFormatOnSave", "()Z", false);
		// The bridge result overwrites format, so a false result turns formatting off even though
		// the option is enabled.
		mv.visitVarInsn(Opcodes.ISTORE, 3);
		Label l7 = new Label();
		mv.visitLabel(l7);
		mv.visitLineNumber(51, l7);
		// removeWhitespaces is cleared only when it was set and the bridge has just cleared
		// format. For example, with both options on and checkFormatOnSave() returning false,
		// createCleanUp receives (unit, false, false, false).
		mv.visitVarInsn(Opcodes.ILOAD, 2);
		mv.visitJumpInsn(Opcodes.IFEQ, l5);
		mv.visitVarInsn(Opcodes.ILOAD, 3);
		mv.visitJumpInsn(Opcodes.IFNE, l5);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(52, l8);
		mv.visitVarInsn(Opcodes.ILOAD, 3);
		mv.visitVarInsn(Opcodes.ISTORE, 2);
		mv.visitLabel(l5);
		mv.visitLineNumber(56, l5);
		// The call arguments are pushed in order: the unit, then format, then the two booleans
		// computed below.
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		mv.visitVarInsn(Opcodes.ILOAD, 3);
		mv.visitVarInsn(Opcodes.ILOAD, 2);
		Label l9 = new Label();
		// Computes removeWhitespaces && isEnabled("cleanup.remove_trailing_whitespaces_all"). The
		// ICONST_1 / GOTO / ICONST_0 pattern leaves a single boolean on the stack.
		mv.visitJumpInsn(Opcodes.IFEQ, l9);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitLdcInsn("cleanup.remove_trailing_whitespaces_all");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/fix/CodeFormatCleanUp", "isEnabled", "(Ljava/lang/String;)Z", false);
		mv.visitJumpInsn(Opcodes.IFEQ, l9);
		mv.visitInsn(Opcodes.ICONST_1);
		Label l10 = new Label();
		mv.visitJumpInsn(Opcodes.GOTO, l10);
		mv.visitLabel(l9);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitLabel(l10);
		// Computes the fourth argument in the same way: removeWhitespaces &&
		// isEnabled("cleanup.remove_trailing_whitespaces_ignore_empty").
		mv.visitVarInsn(Opcodes.ILOAD, 2);
		Label l11 = new Label();
		mv.visitJumpInsn(Opcodes.IFEQ, l11);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitLdcInsn("cleanup.remove_trailing_whitespaces_ignore_empty");
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/ui/fix/CodeFormatCleanUp", "isEnabled", "(Ljava/lang/String;)Z", false);
		mv.visitJumpInsn(Opcodes.IFEQ, l11);
		mv.visitInsn(Opcodes.ICONST_1);
		Label l12 = new Label();
		mv.visitJumpInsn(Opcodes.GOTO, l12);
		mv.visitLabel(l11);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitLabel(l12);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/internal/ui/fix/CodeFormatFix", "createCleanUp", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptUnit;ZZZ)Lorg/eclipse/wst/jsdt/internal/corext/fix/IFix;", false);
		mv.visitInsn(Opcodes.ARETURN);
		Label l13 = new Label();
		mv.visitLabel(l13);
		// The local variable table names slots 0 to 3. The two booleans come into scope only from
		// the labels where each is first stored.
		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/ui/fix/CodeFormatCleanUp;", null, l0, l13, 0);
		mv.visitLocalVariable("compilationUnit", "Lorg/eclipse/wst/jsdt/core/IJavaScriptUnit;", null, l0, l13, 1);
		mv.visitLocalVariable("removeWhitespaces", "Z", null, l3, l13, 2);
		mv.visitLocalVariable("format", "Z", null, l4, l13, 3);
		// The stack peaks at 5 while the third argument is computed: the unit, format and
		// removeWhitespaces, plus this and the option string for isEnabled. The four locals are
		// this, the unit and the two booleans.
		mv.visitMaxs(5, 4);
		mv.visitEnd();
		return true;
	}
}
