/*
 * Rewrites createCompletionProposalPopup in JFace's ContentAssistSubjectControlAdapter as
 * generated bytecode. The existing method is removed first, and a package-private replacement is
 * then emitted. For asynchronous requests the replacement scans the current thread's stack trace,
 * and if any frame's class name ends with "ClClientEditor" it builds
 * CTAsyncCompletionProposalPopup instead of AsyncCompletionProposalPopup. Synchronous requests
 * build CompletionProposalPopup. Each path passes fContentAssistSubjectControl to the constructor
 * when that field is non-null and fViewer otherwise.
 */
package com.privavik.eclipse.codetogether.ui.client.patch;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class ContentAssistSubjectControlAdapterWeaver extends AbstractClassPatch {
  /**
   * Holds the visitor for the method being generated; it is set and used only inside weave.
   */
  private MethodVisitor mv;

  @Override
  protected boolean weave(ClassNode classNode) throws PartiallyAppliedPatchException {

    // Parameters land in slot 1 (ContentAssistant), slot 2 (AdditionalInfoController) and slot 3
    // (the asynchronous boolean); slot 0 is this.
    String description =
        "(Lorg/eclipse/jface/text/contentassist/ContentAssistant;Lorg/eclipse/jface/text/contentassist/AdditionalInfoController;Z)Lorg/eclipse/jface/text/contentassist/CompletionProposalPopup;";
    boolean modified = removeMethod(classNode, "createCompletionProposalPopup", description);
    // When removeMethod reports no removal, weave returns true at once and generates nothing.
    if (!modified) {
      return true;
    }

    // CompletionProposalPopup createCompletionProposalPopup(ContentAssistant
    // contentAssistant, AdditionalInfoController controller, boolean asynchronous) {
    mv =
        classNode.visitMethod(
            0,
            "createCompletionProposalPopup",
            description,
            null,
            null);

    // An access value of 0 gives the new method package-level access with no other modifiers.
    mv.visitCode();
    Label l0 = new Label();
    mv.visitLabel(l0);
    mv.visitLineNumber(273, l0);
    // A false asynchronous flag (0) jumps to l2, the synchronous branch, so the stack scan runs
    // only for asynchronous requests.
    mv.visitVarInsn(Opcodes.ILOAD, 3);
    Label l2 = new Label();
    mv.visitJumpInsn(Opcodes.IFEQ, l2);
    Label l4 = new Label();
    mv.visitLabel(l4);
    mv.visitLineNumber(274, l4);
    // Slot 4 holds the isCT flag, which starts false and is only ever set to true inside the loop.
    mv.visitInsn(Opcodes.ICONST_0);
    mv.visitVarInsn(Opcodes.ISTORE, 4);
    Label l5 = new Label();
    mv.visitLabel(l5);
    mv.visitLineNumber(275, l5);
    // The stack trace array goes to slot 8, its length to slot 7 and the loop index to slot 6. The
    // GOTO to l9 tests the condition first, so an empty array skips the body entirely.
    mv.visitMethodInsn(
        Opcodes.INVOKESTATIC,
        "java/lang/Thread",
        "currentThread",
        "()Ljava/lang/Thread;",
        false);
    mv.visitMethodInsn(
        Opcodes.INVOKEVIRTUAL,
        "java/lang/Thread",
        "getStackTrace",
        "()[Ljava/lang/StackTraceElement;",
        false);
    mv.visitInsn(Opcodes.DUP);
    mv.visitVarInsn(Opcodes.ASTORE, 8);
    mv.visitInsn(Opcodes.ARRAYLENGTH);
    mv.visitVarInsn(Opcodes.ISTORE, 7);
    mv.visitInsn(Opcodes.ICONST_0);
    mv.visitVarInsn(Opcodes.ISTORE, 6);
    Label l9 = new Label();
    mv.visitJumpInsn(Opcodes.GOTO, l9);
    Label l10 = new Label();
    mv.visitLabel(l10);
    String editorContentAssistantClass =
        "org/eclipse/jface/text/contentassist/ContentAssistant";
    // l10 is the target of the backward loop jump, so it needs a full frame listing nine locals.
    // Slot 5 is TOP because the current element is not yet assigned when the loop is first
    // entered, and the stack is empty.
    mv.visitFrame(
        Opcodes.F_FULL,
        9,
        new Object[] {
          "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
          editorContentAssistantClass,
          "org/eclipse/jface/text/contentassist/AdditionalInfoController",
          Opcodes.INTEGER,
          Opcodes.INTEGER,
          Opcodes.TOP,
          Opcodes.INTEGER,
          Opcodes.INTEGER,
          "[Ljava/lang/StackTraceElement;"
        },
        0,
        new Object[] {});
    // Copies the array element at the current index into slot 5 so that its class name can be
    // read.
    mv.visitVarInsn(Opcodes.ALOAD, 8);
    mv.visitVarInsn(Opcodes.ILOAD, 6);
    mv.visitInsn(Opcodes.AALOAD);
    mv.visitVarInsn(Opcodes.ASTORE, 5);
    Label l12 = new Label();
    mv.visitLabel(l12);
    mv.visitLineNumber(276, l12);
    mv.visitVarInsn(Opcodes.ALOAD, 5);
    mv.visitMethodInsn(
        Opcodes.INVOKEVIRTUAL,
        "java/lang/StackTraceElement",
        "getClassName",
        "()Ljava/lang/String;",
        false);
    // Matching is by class-name suffix, so a frame from any package whose class name ends this way
    // counts. The loop has no break, so it always walks the whole array even after a match.
    mv.visitLdcInsn("ClClientEditor");
    mv.visitMethodInsn(
        Opcodes.INVOKEVIRTUAL, "java/lang/String", "endsWith", "(Ljava/lang/String;)Z", false);
    Label l14 = new Label();
    mv.visitJumpInsn(Opcodes.IFEQ, l14);
    Label l15 = new Label();
    mv.visitLabel(l15);
    mv.visitLineNumber(277, l15);
    mv.visitInsn(Opcodes.ICONST_1);
    mv.visitVarInsn(Opcodes.ISTORE, 4);
    mv.visitLabel(l14);
    mv.visitLineNumber(275, l14);
    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
    // The index is incremented and compared at l9; the body repeats while index < length, so a
    // trace of length 3 runs the body for indexes 0, 1 and 2.
    mv.visitIincInsn(6, 1);
    mv.visitLabel(l9);
    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
    mv.visitVarInsn(Opcodes.ILOAD, 6);
    mv.visitVarInsn(Opcodes.ILOAD, 7);
    mv.visitJumpInsn(Opcodes.IF_ICMPLT, l10);
    Label l16 = new Label();
    mv.visitLabel(l16);
    mv.visitLineNumber(280, l16);
    // After the scan, a false isCT jumps to l18 to build the standard async popup; a true one
    // falls through to the CT popup.
    mv.visitVarInsn(Opcodes.ILOAD, 4);
    Label l18 = new Label();
    mv.visitJumpInsn(Opcodes.IFEQ, l18);
    Label l19 = new Label();
    mv.visitLabel(l19);
    mv.visitLineNumber(281, l19);
    // When fContentAssistSubjectControl is null, control jumps to l20 and the fViewer constructor
    // is used instead.
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fContentAssistSubjectControl",
        "Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;");
    Label l20 = new Label();
    mv.visitJumpInsn(Opcodes.IFNULL, l20);
    Label l21 = new Label();
    mv.visitLabel(l21);
    mv.visitLineNumber(282, l21);
    mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/jface/text/contentassist/CTAsyncCompletionProposalPopup");
    mv.visitInsn(Opcodes.DUP);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fContentAssistSubjectControl",
        "Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;");
    mv.visitVarInsn(Opcodes.ALOAD, 2);
    mv.visitMethodInsn(
        Opcodes.INVOKESPECIAL,
        "org/eclipse/jface/text/contentassist/CTAsyncCompletionProposalPopup",
        "<init>",
        "(Lorg/eclipse/jface/text/contentassist/ContentAssistant;Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;Lorg/eclipse/jface/text/contentassist/AdditionalInfoController;)V",
        false);
    mv.visitInsn(Opcodes.ARETURN);
    mv.visitLabel(l20);
    mv.visitLineNumber(283, l20);
    // This frame declares only the five locals still in use, so the verifier treats the loop slots
    // 5 to 8 as unusable from here on.
    mv.visitFrame(
        Opcodes.F_FULL,
        5,
        new Object[] {
          "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
          editorContentAssistantClass,
          "org/eclipse/jface/text/contentassist/AdditionalInfoController",
          Opcodes.INTEGER,
          Opcodes.INTEGER
        },
        0,
        new Object[] {});
    mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/jface/text/contentassist/CTAsyncCompletionProposalPopup");
    mv.visitInsn(Opcodes.DUP);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fViewer",
        "Lorg/eclipse/jface/text/ITextViewer;");
    mv.visitVarInsn(Opcodes.ALOAD, 2);
    mv.visitMethodInsn(
        Opcodes.INVOKESPECIAL,
        "org/eclipse/jface/text/contentassist/CTAsyncCompletionProposalPopup",
        "<init>",
        "(Lorg/eclipse/jface/text/contentassist/ContentAssistant;Lorg/eclipse/jface/text/ITextViewer;Lorg/eclipse/jface/text/contentassist/AdditionalInfoController;)V",
        false);
    mv.visitInsn(Opcodes.ARETURN);
    mv.visitLabel(l18);
    mv.visitLineNumber(285, l18);
    // l18 is reached from the isCT test with the same five locals as the frame at l20, so F_SAME
    // is enough.
    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fContentAssistSubjectControl",
        "Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;");
    Label l24 = new Label();
    mv.visitJumpInsn(Opcodes.IFNULL, l24);
    Label l25 = new Label();
    mv.visitLabel(l25);
    mv.visitLineNumber(286, l25);
    // This path uses the standard async popup, with the same choice between subject control and
    // viewer as the CT path.
    mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/jface/text/contentassist/AsyncCompletionProposalPopup");
    mv.visitInsn(Opcodes.DUP);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fContentAssistSubjectControl",
        "Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;");
    mv.visitVarInsn(Opcodes.ALOAD, 2);
    mv.visitMethodInsn(
        Opcodes.INVOKESPECIAL,
        "org/eclipse/jface/text/contentassist/AsyncCompletionProposalPopup",
        "<init>",
        "(Lorg/eclipse/jface/text/contentassist/ContentAssistant;Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;Lorg/eclipse/jface/text/contentassist/AdditionalInfoController;)V",
        false);
    mv.visitInsn(Opcodes.ARETURN);
    mv.visitLabel(l24);
    mv.visitLineNumber(287, l24);
    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
    mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/jface/text/contentassist/AsyncCompletionProposalPopup");
    mv.visitInsn(Opcodes.DUP);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fViewer",
        "Lorg/eclipse/jface/text/ITextViewer;");
    mv.visitVarInsn(Opcodes.ALOAD, 2);
    mv.visitMethodInsn(
        Opcodes.INVOKESPECIAL,
        "org/eclipse/jface/text/contentassist/AsyncCompletionProposalPopup",
        "<init>",
        "(Lorg/eclipse/jface/text/contentassist/ContentAssistant;Lorg/eclipse/jface/text/ITextViewer;Lorg/eclipse/jface/text/contentassist/AdditionalInfoController;)V",
        false);
    mv.visitInsn(Opcodes.ARETURN);
    mv.visitLabel(l2);
    mv.visitLineNumber(290, l2);
    // F_CHOP 1 drops slot 4 from the previous frame, leaving this and the three parameters. That
    // matches the state at the jump from the asynchronous test, which happens before isCT exists.
    mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fContentAssistSubjectControl",
        "Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;");
    Label l27 = new Label();
    mv.visitJumpInsn(Opcodes.IFNULL, l27);
    Label l28 = new Label();
    mv.visitLabel(l28);
    mv.visitLineNumber(291, l28);
    // The synchronous path always builds a plain CompletionProposalPopup and never inspects the
    // stack.
    mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/jface/text/contentassist/CompletionProposalPopup");
    mv.visitInsn(Opcodes.DUP);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fContentAssistSubjectControl",
        "Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;");
    mv.visitVarInsn(Opcodes.ALOAD, 2);
    mv.visitMethodInsn(
        Opcodes.INVOKESPECIAL,
        "org/eclipse/jface/text/contentassist/CompletionProposalPopup",
        "<init>",
        "(Lorg/eclipse/jface/text/contentassist/ContentAssistant;Lorg/eclipse/jface/contentassist/IContentAssistSubjectControl;Lorg/eclipse/jface/text/contentassist/AdditionalInfoController;)V",
        false);
    mv.visitInsn(Opcodes.ARETURN);
    mv.visitLabel(l27);
    mv.visitLineNumber(292, l27);
    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
    mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/jface/text/contentassist/CompletionProposalPopup");
    mv.visitInsn(Opcodes.DUP);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitFieldInsn(
        Opcodes.GETFIELD,
        "org/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter",
        "fViewer",
        "Lorg/eclipse/jface/text/ITextViewer;");
    mv.visitVarInsn(Opcodes.ALOAD, 2);
    mv.visitMethodInsn(
        Opcodes.INVOKESPECIAL,
        "org/eclipse/jface/text/contentassist/CompletionProposalPopup",
        "<init>",
        "(Lorg/eclipse/jface/text/contentassist/ContentAssistant;Lorg/eclipse/jface/text/ITextViewer;Lorg/eclipse/jface/text/contentassist/AdditionalInfoController;)V",
        false);
    mv.visitInsn(Opcodes.ARETURN);
    Label l30 = new Label();
    mv.visitLabel(l30);
    mv.visitLocalVariable(
        "this",
        "Lorg/eclipse/jface/text/contentassist/ContentAssistSubjectControlAdapter;",
        null,
        l0,
        l30,
        0);
    mv.visitLocalVariable(
        "contentAssistant",
        "Lorg/eclipse/jface/text/contentassist/ContentAssistant;",
        null,
        l0,
        l30,
        1);
    mv.visitLocalVariable(
        "controller",
        "Lorg/eclipse/jface/text/contentassist/AdditionalInfoController;",
        null,
        l0,
        l30,
        2);
    mv.visitLocalVariable("asynchronous", "Z", null, l0, l30, 3);
    // Debug scopes follow the generated ranges: isCT is live from its initialisation up to the
    // synchronous branch, and next only inside one loop iteration.
    mv.visitLocalVariable("isCT", "Z", null, l5, l2, 4);
    mv.visitLocalVariable(
        "next",
        "Ljava/lang/StackTraceElement;",
        null,
        l12,
        l14,
        5);
    // A max stack of 5 covers NEW, DUP and the three constructor arguments; 9 local slots cover
    // slots 0 through 8.
    mv.visitMaxs(5, 9);
    mv.visitEnd();
    // Reached only after the old method was removed and the replacement fully emitted.
    return true;
  }
}
