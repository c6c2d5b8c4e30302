/*
 * Rewrites the bytecode of the correction proposal class named in the emitted instructions so that
 * its apply(IDocument) entry point can behave differently when called from the language-server
 * binding. weave renames the existing apply to _apply, then emits a replacement apply and a
 * private isCTAction helper through ASM visitor calls. The replacement asks isCTAction which path
 * to take. It either delegates to _apply, or runs its own sequence that validates the edit, finds
 * or opens an editor and calls performChange. An existing _apply marks the class as already woven,
 * so weaving it again leaves it unchanged.
 */
package com.privavik.eclipse.codetogether.binding.jdt;

import com.privavik.eclipse.code.patches.AbstractClassPatch;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixCUCorrectionProposal extends AbstractClassPatch implements Opcodes {
	
	/**
	 * Renames the original apply(IDocument) to _apply and adds a new apply that delegates to it,
	 * unless the call comes from the JDT language server, and a private isCTAction helper that checks the call stack.
	 */
	protected boolean weave(ClassNode classNode) {
		// Finding _apply means an earlier pass already renamed the original, so returning false
		// here keeps a second pass from renaming the replacement apply and wrapping it again.
		MethodNode _apply = findMethod( classNode, "_apply", "(Lorg/eclipse/jface/text/IDocument;)V");
		if (_apply != null) {
			return false;
		}
		// Only the exact apply(IDocument) descriptor is touched; if the class lacks it, nothing is
		// added and the method reports false.
		MethodNode apply = findMethod( classNode, "apply", "(Lorg/eclipse/jface/text/IDocument;)V");
		if (apply != null) {
			// Renaming keeps the original body and access flags under the new name and frees the
			// apply name for the replacement emitted below, whose delegation path calls _apply.
			apply.name = "_apply";

			{
			    // The replacement is public and declares no generic signature or exceptions; slot
			    // 0 is this and slot 1 the document argument, which a later branch may overwrite
			    // with the editor's document.
			    MethodVisitor mv = classNode.visitMethod(ACC_PUBLIC, "apply", "(Lorg/eclipse/jface/text/IDocument;)V", null, null);
			    mv.visitCode();
			    Label l0 = new Label();
			    Label l1 = new Label();
			    Label l2 = new Label();
			    // Two CoreException ranges share one handler at l2: the first covers the start of
			    // the language-server branch up to l1, the second resumes at l3 and runs through
			    // performChange, so the early return at l1 lies outside both.
			    mv.visitTryCatchBlock(l0, l1, l2, "org/eclipse/core/runtime/CoreException");
			    Label l3 = new Label();
			    Label l4 = new Label();
			    mv.visitTryCatchBlock(l3, l4, l2, "org/eclipse/core/runtime/CoreException");
			    Label l5 = new Label();
			    mv.visitLabel(l5);
			    mv.visitLineNumber(153, l5);
			    mv.visitVarInsn(ALOAD, 0);
			    // isCTAction is the private helper emitted further down; a nonzero result jumps to
			    // l0, while zero falls through to plain delegation.
			    mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal", "isCTAction", "()Z", false);
			    mv.visitJumpInsn(IFNE, l0);
			    Label l6 = new Label();
			    mv.visitLabel(l6);
			    mv.visitLineNumber(154, l6);
			    mv.visitVarInsn(ALOAD, 0);
			    mv.visitVarInsn(ALOAD, 1);
			    // Callers other than the language server get the original behaviour by calling the
			    // renamed body and then jumping straight to the final return at l8.
			    mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal", "_apply", "(Lorg/eclipse/jface/text/IDocument;)V", false);
			    Label l7 = new Label();
			    mv.visitLabel(l7);
			    mv.visitLineNumber(155, l7);
			    Label l8 = new Label();
			    mv.visitJumpInsn(GOTO, l8);
			    mv.visitLabel(l0);
			    mv.visitLineNumber(157, l0);
			    // Each jump target needs a stack map frame matching its incoming paths; here the
			    // locals are the same as at method entry.
			    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			    mv.visitVarInsn(ALOAD, 0);
			    mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal", "getCompilationUnit", "()Lorg/eclipse/jdt/core/ICompilationUnit;", false);
			    // Slot 2 holds the compilation unit and slot 3 the editor part, which starts as
			    // null so it can still be passed to performChange when no editor is found.
			    mv.visitVarInsn(ASTORE, 2);
			    Label l9 = new Label();
			    mv.visitLabel(l9);
			    mv.visitLineNumber(158, l9);
			    mv.visitInsn(ACONST_NULL);
			    mv.visitVarInsn(ASTORE, 3);
			    Label l10 = new Label();
			    mv.visitLabel(l10);
			    mv.visitLineNumber(159, l10);
			    mv.visitVarInsn(ALOAD, 2);
			    mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/jdt/core/ICompilationUnit", "getResource", "()Lorg/eclipse/core/resources/IResource;", true);
			    mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/core/resources/IResource", "exists", "()Z", true);
			    Label l11 = new Label();
			    // If the unit's resource does not exist, validation and editor lookup are skipped
			    // and control reaches l11 with part null and the caller's document.
			    mv.visitJumpInsn(IFEQ, l11);
			    Label l12 = new Label();
			    mv.visitLabel(l12);
			    mv.visitLineNumber(160, l12);
			    mv.visitVarInsn(ALOAD, 0);
			    mv.visitVarInsn(ALOAD, 2);
			    mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal", "performValidateEdit", "(Lorg/eclipse/jdt/core/ICompilationUnit;)Z", false);
			    mv.visitVarInsn(ISTORE, 4);
			    Label l13 = new Label();
			    mv.visitLabel(l13);
			    mv.visitLineNumber(161, l13);
			    mv.visitVarInsn(ILOAD, 4);
			    // A true result from performValidateEdit continues at l3; false falls to the bare
			    // return at l1, ending apply with no change and outside the handler's ranges.
			    mv.visitJumpInsn(IFNE, l3);
			    mv.visitLabel(l1);
			    mv.visitLineNumber(162, l1);
			    mv.visitInsn(RETURN);
			    mv.visitLabel(l3);
			    mv.visitLineNumber(164, l3);
			    // The appended frame records the three locals (unit, part, canEdit) that are live
			    // on the jump into l3.
			    mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] {"org/eclipse/jdt/core/ICompilationUnit", "org/eclipse/ui/IEditorPart", Opcodes.INTEGER}, 0, null);
			    mv.visitVarInsn(ALOAD, 2);
			    mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jdt/internal/ui/javaeditor/EditorUtility", "isOpenInEditor", "(Ljava/lang/Object;)Lorg/eclipse/ui/IEditorPart;", false);
			    mv.visitVarInsn(ASTORE, 3);
			    Label l14 = new Label();
			    mv.visitLabel(l14);
			    mv.visitLineNumber(165, l14);
			    mv.visitVarInsn(ALOAD, 3);
			    // An editor already showing the unit is reused, and performChange receives the
			    // caller's document.
			    mv.visitJumpInsn(IFNONNULL, l11);
			    Label l15 = new Label();
			    mv.visitLabel(l15);
			    mv.visitLineNumber(166, l15);
			    mv.visitVarInsn(ALOAD, 2);
			    mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jdt/ui/JavaUI", "openInEditor", "(Lorg/eclipse/jdt/core/IJavaElement;)Lorg/eclipse/ui/IEditorPart;", false);
			    mv.visitVarInsn(ASTORE, 3);
			    Label l16 = new Label();
			    mv.visitLabel(l16);
			    mv.visitLineNumber(167, l16);
			    mv.visitVarInsn(ALOAD, 3);
			    // If opening an editor yields null, performChange still runs with a null part and
			    // the original document.
			    mv.visitJumpInsn(IFNULL, l11);
			    Label l17 = new Label();
			    mv.visitLabel(l17);
			    mv.visitLineNumber(168, l17);
			    mv.visitVarInsn(ALOAD, 0);
			    mv.visitInsn(ICONST_1);
			    // After a new editor is opened, fSwitchedEditor is set and slot 1 is replaced by
			    // the document the document provider holds for that editor's input, so the change
			    // targets the editor's copy.
			    mv.visitFieldInsn(PUTFIELD, "org/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal", "fSwitchedEditor", "Z");
			    Label l18 = new Label();
			    mv.visitLabel(l18);
			    mv.visitLineNumber(169, l18);
			    mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jdt/ui/JavaUI", "getDocumentProvider", "()Lorg/eclipse/ui/texteditor/IDocumentProvider;", false);
			    mv.visitVarInsn(ALOAD, 3);
			    mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IEditorPart", "getEditorInput", "()Lorg/eclipse/ui/IEditorInput;", true);
			    mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/texteditor/IDocumentProvider", "getDocument", "(Ljava/lang/Object;)Lorg/eclipse/jface/text/IDocument;", true);
			    mv.visitVarInsn(ASTORE, 1);
			    mv.visitLabel(l11);
			    mv.visitLineNumber(173, l11);
			    // l11 is reached both with and without canEdit assigned, so the frame drops that
			    // last local and keeps only unit and part.
			    mv.visitFrame(Opcodes.F_CHOP,1, null, 0, null);
			    mv.visitVarInsn(ALOAD, 0);
			    mv.visitVarInsn(ALOAD, 3);
			    mv.visitVarInsn(ALOAD, 1);
			    mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal", "performChange", "(Lorg/eclipse/ui/IEditorPart;Lorg/eclipse/jface/text/IDocument;)V", false);
			    mv.visitLabel(l4);
			    mv.visitLineNumber(174, l4);
			    mv.visitJumpInsn(GOTO, l8);
			    mv.visitLabel(l2);
			    // The handler frame restates only this and the document, because the exception can
			    // arise before unit or part is set; the caught exception then reuses slot 2.
			    mv.visitFrame(Opcodes.F_FULL, 2, new Object[] {"org/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal", "org/eclipse/jface/text/IDocument"}, 1, new Object[] {"org/eclipse/core/runtime/CoreException"});
			    mv.visitVarInsn(ASTORE, 2);
			    Label l19 = new Label();
			    mv.visitLabel(l19);
			    mv.visitLineNumber(175, l19);
			    mv.visitVarInsn(ALOAD, 2);
			    mv.visitFieldInsn(GETSTATIC, "org/eclipse/jdt/internal/ui/text/correction/CorrectionMessages", "CUCorrectionProposal_error_title", "Ljava/lang/String;");
			    mv.visitFieldInsn(GETSTATIC, "org/eclipse/jdt/internal/ui/text/correction/CorrectionMessages", "CUCorrectionProposal_error_message", "Ljava/lang/String;");
			    // The exception is reported through JDT's ExceptionHandler with the correction
			    // error title and message instead of being propagated, and apply then returns
			    // normally.
			    mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jdt/internal/ui/util/ExceptionHandler", "handle", "(Lorg/eclipse/core/runtime/CoreException;Ljava/lang/String;Ljava/lang/String;)V", false);
			    mv.visitLabel(l8);
			    mv.visitLineNumber(178, l8);
			    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			    mv.visitInsn(RETURN);
			    Label l20 = new Label();
			    mv.visitLabel(l20);
			    mv.visitLocalVariable("this", "Lorg/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal;", null, l5, l20, 0);
			    mv.visitLocalVariable("document", "Lorg/eclipse/jface/text/IDocument;", null, l5, l20, 1);
			    mv.visitLocalVariable("unit", "Lorg/eclipse/jdt/core/ICompilationUnit;", null, l9, l4, 2);
			    mv.visitLocalVariable("part", "Lorg/eclipse/ui/IEditorPart;", null, l10, l4, 3);
			    mv.visitLocalVariable("canEdit", "Z", null, l13, l11, 4);
			    mv.visitLocalVariable("e", "Lorg/eclipse/core/runtime/CoreException;", null, l19, l8, 2);
			    // A stack depth of three covers the this, part and document operands of
			    // performChange; five locals cover this, document, unit, part and canEdit.
			    mv.visitMaxs(3, 5);
			    mv.visitEnd();
			}
			{
			    // isCTAction scans the current thread's stack trace and returns true at the first
			    // frame whose class name equals the language-server binding class; otherwise it
			    // returns false, including when the trace is empty.
			    MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PRIVATE, "isCTAction", "()Z", null, null);
			    mv.visitCode();
			    Label l0 = new Label();
			    mv.visitLabel(l0);
			    mv.visitLineNumber(142, l0);
			    mv.visitMethodInsn(INVOKESTATIC, "java/lang/Thread", "currentThread", "()Ljava/lang/Thread;", false);
			    mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Thread", "getStackTrace", "()[Ljava/lang/StackTraceElement;", false);
			    mv.visitInsn(DUP);
			    // The trace array is kept in slot 4, its length in slot 3 and the index in slot 2
			    // starting at 0, the layout of an enhanced for loop over the array.
			    mv.visitVarInsn(ASTORE, 4);
			    mv.visitInsn(ARRAYLENGTH);
			    mv.visitVarInsn(ISTORE, 3);
			    mv.visitInsn(ICONST_0);
			    mv.visitVarInsn(ISTORE, 2);
			    Label l1 = new Label();
			    mv.visitJumpInsn(GOTO, l1);
			    Label l2 = new Label();
			    mv.visitLabel(l2);
			    // On the first pass the element variable in slot 1 has not been assigned, so the
			    // frame types it as TOP.
			    mv.visitFrame(Opcodes.F_FULL, 5, new Object[] {"org/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal", Opcodes.TOP, Opcodes.INTEGER, Opcodes.INTEGER, "[Ljava/lang/StackTraceElement;"}, 0, new Object[] {});
			    mv.visitVarInsn(ALOAD, 4);
			    mv.visitVarInsn(ILOAD, 2);
			    mv.visitInsn(AALOAD);
			    mv.visitVarInsn(ASTORE, 1);
			    Label l3 = new Label();
			    mv.visitLabel(l3);
			    mv.visitLineNumber(143, l3);
			    mv.visitLdcInsn("com.privavik.eclipse.codetogether.binding.jdt.JDTLanguageServer");
			    mv.visitVarInsn(ALOAD, 1);
			    mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StackTraceElement", "getClassName", "()Ljava/lang/String;", false);
			    mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			    Label l4 = new Label();
			    mv.visitJumpInsn(IFEQ, l4);
			    Label l5 = new Label();
			    mv.visitLabel(l5);
			    mv.visitLineNumber(144, l5);
			    mv.visitInsn(ICONST_1);
			    mv.visitInsn(IRETURN);
			    mv.visitLabel(l4);
			    mv.visitLineNumber(142, l4);
			    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			    mv.visitIincInsn(2, 1);
			    mv.visitLabel(l1);
			    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			    mv.visitVarInsn(ILOAD, 2);
			    mv.visitVarInsn(ILOAD, 3);
			    // The loop runs while the index is below the length; for a 12-frame trace with no
			    // match, indices 0 to 11 are tested and the method falls through to return false.
			    mv.visitJumpInsn(IF_ICMPLT, l2);
			    Label l6 = new Label();
			    mv.visitLabel(l6);
			    mv.visitLineNumber(147, l6);
			    mv.visitInsn(ICONST_0);
			    mv.visitInsn(IRETURN);
			    Label l7 = new Label();
			    mv.visitLabel(l7);
			    mv.visitLocalVariable("this", "Lorg/eclipse/jdt/ui/text/java/correction/CUCorrectionProposal;", null, l0, l7, 0);
			    mv.visitLocalVariable("next", "Ljava/lang/StackTraceElement;", null, l3, l4, 1);
			    mv.visitMaxs(2, 5);
			    mv.visitEnd();
			}
			// True tells the caller that the class was changed.
			return true;
		}
		return false;
	}
}
