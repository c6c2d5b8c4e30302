/*
 * Rewrites a class that has a static isOpenInEditor(ITask) so that callers reach a generated
 * method. That method first tries to find an open editor on its own and otherwise defers to the
 * renamed original. weave finds the method by name and descriptor, renames it, and then emits the
 * new body through ASM visitor calls, including try/catch ranges, stack-map frames and debug line
 * and variable tables. The renamed original and the new method share one class, and the generated
 * fallback call names EditorUtility as its owner.
 */
package com.privavik.eclipse.code.core.patches;

import com.privavik.eclipse.code.patches.IWeavingExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixJSDTEditorUtility extends AbstractWeaverExtension implements IWeavingExtension {

	@Override
	protected void weave(ClassNode cw) {
		// When the lookup yields null, the class has no method with this exact name and
		// descriptor, and nothing is changed.
		final MethodNode method = findMethod(cw, "isOpenInEditor", "(Lorg/eclipse/wst/jsdt/js/common/build/system/ITask;)Lorg/eclipse/ui/IEditorPart;");
		if (method != null) {
			// keep the original as _isOpenInEditor and generate a guarded replacement that falls back to it
			method.name = "_isOpenInEditor";
			// The original has already been renamed, so adding a method with the old name and
			// descriptor sends existing callers to the new body, while the renamed original keeps
			// its own access flags.
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "isOpenInEditor", "(Lorg/eclipse/wst/jsdt/js/common/build/system/ITask;)Lorg/eclipse/ui/IEditorPart;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			// There are two handlers. Throwable covers only the reflective getParent attempt (l0
			// to l1) and resumes at the null check. Exception covers everything from getBuildFile
			// to the findEditor return and leads to the fallback.
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Throwable");
			Label l3 = new Label();
			Label l4 = new Label();
			Label l5 = new Label();
			mv.visitTryCatchBlock(l3, l4, l5, "java/lang/Exception");
			mv.visitLabel(l3);
			mv.visitLineNumber(37, l3);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/wst/jsdt/js/common/build/system/ITask", "getBuildFile", "()Lorg/eclipse/core/resources/IFile;", true);
			mv.visitVarInsn(Opcodes.ASTORE, 1);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(38, l6);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			Label l7 = new Label();
			// A non-null build file skips the editor search and goes straight to the original
			// method, so only a task without a build file is searched here.
			mv.visitJumpInsn(Opcodes.IFNONNULL, l7);
			mv.visitLabel(l0);
			mv.visitLineNumber(40, l0);
			// With no build file, reflection calls a public no-argument getParent on the task's
			// runtime class. A missing method, a failing call or a non-IFile result all throw into
			// the Throwable handler, while a null result passes the cast and later reaches the
			// fallback.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
			mv.visitLdcInsn("getParent");
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/core/resources/IFile");
			mv.visitVarInsn(Opcodes.ASTORE, 1);
			mv.visitLabel(l1);
			mv.visitLineNumber(41, l1);
			Label l8 = new Label();
			mv.visitJumpInsn(Opcodes.GOTO, l8);
			mv.visitLabel(l2);
			// The handler frame lists task and file as locals with the Throwable on the stack. The
			// caught value is parked in slot 2 and dropped, so file still holds the null from
			// getBuildFile.
			mv.visitFrame(Opcodes.F_FULL, 2, new Object[] { "org/eclipse/wst/jsdt/js/common/build/system/ITask", "org/eclipse/core/resources/IFile" }, 1,
					new Object[] { "java/lang/Throwable" });
			mv.visitVarInsn(Opcodes.ASTORE, 2);
			mv.visitLabel(l8);
			mv.visitLineNumber(44, l8);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			// If file is still null after the reflective attempt, there is nothing to look up, and
			// control goes to the original method.
			mv.visitJumpInsn(Opcodes.IFNULL, l7);
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(45, l9);
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/ui/part/FileEditorInput");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/ui/part/FileEditorInput", "<init>", "(Lorg/eclipse/core/resources/IFile;)V", false);
			mv.visitVarInsn(Opcodes.ASTORE, 2);
			Label l10 = new Label();
			mv.visitLabel(l10);
			mv.visitLineNumber(46, l10);
			// Without an active workbench page the search cannot run, so the original method
			// decides instead.
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/js/common/CommonPlugin", "getActivePage", "()Lorg/eclipse/ui/IWorkbenchPage;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 3);
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(47, l11);
			mv.visitVarInsn(Opcodes.ALOAD, 3);
			mv.visitJumpInsn(Opcodes.IFNULL, l7);
			Label l12 = new Label();
			mv.visitLabel(l12);
			mv.visitLineNumber(48, l12);
			mv.visitVarInsn(Opcodes.ALOAD, 3);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			// findEditor's answer is returned as it is, null included, so the original is not
			// consulted once both a file and a page exist.
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/ui/IWorkbenchPage", "findEditor", "(Lorg/eclipse/ui/IEditorInput;)Lorg/eclipse/ui/IEditorPart;", true);
			mv.visitLabel(l4);
			mv.visitInsn(Opcodes.ARETURN);
			mv.visitLabel(l5);
			mv.visitLineNumber(52, l5);
			mv.visitFrame(Opcodes.F_FULL, 1, new Object[] { "org/eclipse/wst/jsdt/js/common/build/system/ITask" }, 1,
					new Object[] { "java/lang/Exception" });
			// Any Exception raised in the outer range, for example by the FileEditorInput
			// constructor or by findEditor, is stored and ignored before the fallback runs.
			mv.visitVarInsn(Opcodes.ASTORE, 1);
			mv.visitLabel(l7);
			mv.visitLineNumber(55, l7);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			// The owner is fixed to EditorUtility, so this call resolves only when the woven class
			// is that class.
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/js/common/util/EditorUtility", "_isOpenInEditor",
					"(Lorg/eclipse/wst/jsdt/js/common/build/system/ITask;)Lorg/eclipse/ui/IEditorPart;", false);
			mv.visitInsn(Opcodes.ARETURN);
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLocalVariable("task", "Lorg/eclipse/wst/jsdt/js/common/build/system/ITask;", null, l3, l13, 0);
			mv.visitLocalVariable("file", "Lorg/eclipse/core/resources/IFile;", null, l6, l5, 1);
			mv.visitLocalVariable("input", "Lorg/eclipse/ui/IEditorInput;", null, l10, l5, 2);
			mv.visitLocalVariable("p", "Lorg/eclipse/ui/IWorkbenchPage;", null, l11, l5, 3);
			// A max stack of 3 covers getMethod (class, name, array) and invoke (method, task,
			// array). The 4 locals are task, file, input and page.
			mv.visitMaxs(3, 4);
			mv.visitEnd();
		}
	}
}
