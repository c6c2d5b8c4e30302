/*
 * On Neon JSDT, keeps the parser's createAST method under the name createEsprimaAST and adds a new
 * createAST in its place that builds an empty JavaScriptUnit instead of parsing. The generated
 * method begins the monitor task, creates an AST and a unit, and attaches the parser's typeRoot
 * when it is a JavaScript unit. It calls done on the monitor on both the normal and the
 * exceptional exit, and returns the unit. The renamed method stays in the class, so calls
 * redirected to createEsprimaAST still reach the original parsing.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import com.privavik.eclipse.javascript.jsdt.JSDTCorePlugin;
import com.privavik.eclipse.patches.AbstractClassPatch;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class NeonSupportDisableJSDTEsprimaParserPatch extends AbstractClassPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) {
		// On other JSDT versions the class is left untouched and the patch counts as applied.
		if (!JSDTCorePlugin.isNeonJSDT()) {
			return true;
		}
		
		// find original createAST method
		MethodNode mn =  findMethod(wovenClass, "createAST", "(Lorg/eclipse/core/runtime/IProgressMonitor;)Lorg/eclipse/wst/jsdt/core/dom/ASTNode;");
		// Returns false before any change is made when no createAST with this descriptor exists.
		if (mn == null)
			return false;
		// rename method
		mn.name = "createEsprimaAST";
		
		{
			MethodVisitor mv = wovenClass.visitMethod(Opcodes.ACC_PUBLIC, "createAST", "(Lorg/eclipse/core/runtime/IProgressMonitor;)Lorg/eclipse/wst/jsdt/core/dom/ASTNode;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// A null catch type catches every Throwable, which gives a finally-style handler. The
			// range starts at l0, after beginTask, and ends at l2, so the normal-path done call at
			// l1 lies outside it.
			mv.visitTryCatchBlock(l0, l2, l2, null);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(639, l3);
			mv.visitInsn(Opcodes.ACONST_NULL);
			mv.visitVarInsn(Opcodes.ASTORE, 2);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(640, l4);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			// With a null monitor, beginTask is skipped and execution goes straight to AST
			// creation.
			mv.visitJumpInsn(Opcodes.IFNULL, l0);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(641, l5);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitLdcInsn("");
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/IProgressMonitor", "beginTask", "(Ljava/lang/String;I)V", true);
			mv.visitLabel(l0);
			mv.visitLineNumber(643, l0);
			// Explicit stack map frames are emitted at branch targets and must match the locals in
			// use; here slot 2, result, is appended as ASTNode. Adding locals or branches means
			// updating these frames.
			mv.visitFrame(Opcodes.F_APPEND,1, new Object[] {"org/eclipse/wst/jsdt/core/dom/ASTNode"}, 0, null);
			// Builds the AST with newAST(3) and default node flag 2, then creates the unit. The
			// unit is stored as result before any typeRoot handling, so result is set on every
			// normal exit.
			mv.visitInsn(Opcodes.ICONST_3);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/core/dom/AST", "newAST", "(I)Lorg/eclipse/wst/jsdt/core/dom/AST;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 3);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(644, l6);
			mv.visitVarInsn(Opcodes.ALOAD, 3);
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/core/dom/AST", "setDefaultNodeFlag", "(I)V", false);
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLineNumber(645, l7);
			mv.visitVarInsn(Opcodes.ALOAD, 3);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/core/dom/AST", "newJavaScriptUnit", "()Lorg/eclipse/wst/jsdt/core/dom/JavaScriptUnit;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 4);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(646, l8);
			mv.visitVarInsn(Opcodes.ALOAD, 4);
			mv.visitVarInsn(Opcodes.ASTORE, 2);
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(647, l9);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/core/dom/ASTParser", "typeRoot", "Lorg/eclipse/wst/jsdt/core/ITypeRoot;");
			mv.visitTypeInsn(Opcodes.INSTANCEOF, "org/eclipse/wst/jsdt/core/IJavaScriptUnit");
			Label l10 = new Label();
			// Only when typeRoot is an IJavaScriptUnit is it set on the unit, and the AST's
			// current modification count recorded as its original count. Otherwise control jumps
			// straight to l1.
			mv.visitJumpInsn(Opcodes.IFEQ, l1);
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(648, l11);
			mv.visitVarInsn(Opcodes.ALOAD, 4);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/core/dom/ASTParser", "typeRoot", "Lorg/eclipse/wst/jsdt/core/ITypeRoot;");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/core/dom/JavaScriptUnit", "setTypeRoot", "(Lorg/eclipse/wst/jsdt/core/ITypeRoot;)V", false);
			Label l12 = new Label();
			mv.visitLabel(l12);
			mv.visitLineNumber(649, l12);
			mv.visitVarInsn(Opcodes.ALOAD, 4);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/core/dom/JavaScriptUnit", "ast", "Lorg/eclipse/wst/jsdt/core/dom/AST;");
			mv.visitVarInsn(Opcodes.ALOAD, 4);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/core/dom/JavaScriptUnit", "ast", "Lorg/eclipse/wst/jsdt/core/dom/AST;");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/core/dom/AST", "modificationCount", "()J", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/core/dom/AST", "setOriginalModificationCount", "(J)V", false);
			mv.visitLabel(l10);
			mv.visitLineNumber(651, l10);
			mv.visitJumpInsn(Opcodes.GOTO, l1);
			mv.visitLabel(l2);
			mv.visitLineNumber(652, l2);
			// On the exception path, the throwable is kept in slot 5. Then done is called if a
			// monitor was given, and the throwable is rethrown unchanged.
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Throwable"});
			mv.visitVarInsn(Opcodes.ASTORE, 5);
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLineNumber(653, l13);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			Label l14 = new Label();
			mv.visitJumpInsn(Opcodes.IFNULL, l14);
			Label l15 = new Label();
			mv.visitLabel(l15);
			mv.visitLineNumber(654, l15);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/IProgressMonitor", "done", "()V", true);
			mv.visitLabel(l14);
			mv.visitLineNumber(655, l14);
			// Slots 3 and 4 are TOP here because the exception may arise before ast or unit is
			// assigned.
			mv.visitFrame(Opcodes.F_FULL, 6, new Object[] {"org/eclipse/wst/jsdt/core/dom/ASTParser", "org/eclipse/core/runtime/IProgressMonitor", "org/eclipse/wst/jsdt/core/dom/ASTNode", Opcodes.TOP, Opcodes.TOP, "java/lang/Throwable"}, 0, new Object[] {});
			mv.visitVarInsn(Opcodes.ALOAD, 5);
			mv.visitInsn(Opcodes.ATHROW);
			mv.visitLabel(l1);
			mv.visitLineNumber(653, l1);
			// The normal exit mirrors the handler: done is called on a non-null monitor, then
			// result is returned.
			mv.visitFrame(Opcodes.F_FULL, 3, new Object[] {"org/eclipse/wst/jsdt/core/dom/ASTParser", "org/eclipse/core/runtime/IProgressMonitor", "org/eclipse/wst/jsdt/core/dom/ASTNode"}, 0, new Object[] {});
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			Label l16 = new Label();
			mv.visitJumpInsn(Opcodes.IFNULL, l16);
			Label l17 = new Label();
			mv.visitLabel(l17);
			mv.visitLineNumber(654, l17);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/IProgressMonitor", "done", "()V", true);
			mv.visitLabel(l16);
			mv.visitLineNumber(656, l16);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitInsn(Opcodes.ARETURN);
			Label l18 = new Label();
			mv.visitLabel(l18);
			mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/core/dom/ASTParser;", null, l3, l18, 0);
			mv.visitLocalVariable("monitor", "Lorg/eclipse/core/runtime/IProgressMonitor;", null, l3, l18, 1);
			mv.visitLocalVariable("result", "Lorg/eclipse/wst/jsdt/core/dom/ASTNode;", null, l4, l18, 2);
			mv.visitLocalVariable("ast", "Lorg/eclipse/wst/jsdt/core/dom/AST;", null, l6, l10, 3);
			mv.visitLocalVariable("unit", "Lorg/eclipse/wst/jsdt/core/dom/JavaScriptUnit;", null, l8, l10, 4);
			// Stack depth 3 covers an AST reference plus the two-slot long from modificationCount.
			// Six locals cover this, monitor, result, ast, unit and the caught throwable.
			mv.visitMaxs(3, 6);
			mv.visitEnd();
		}
		return true;
	}
}
