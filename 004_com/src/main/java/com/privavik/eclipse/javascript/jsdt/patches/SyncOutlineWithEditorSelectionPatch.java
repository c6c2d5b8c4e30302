/*
 * Rewrites three JavaEditor methods, synchronizeOutlinePage, selectionChanged and
 * isJavaOutlinePageActive, so that outline syncing goes through fTernOutlinePage. Each method is
 * passed to removeMethod and then re-emitted as bytecode. The new selectionChanged takes its
 * element from TernUIBridge.getEditorSelection. The new synchronizeOutlinePage detaches
 * fOutlineSelectionChangedListener from the Tern page, sets the outline selection through
 * TernUIBridge and reattaches the listener. isJavaOutlinePageActive tests whether the active
 * ContentOutline is showing that page. The sections run in a fixed order: once the first method is
 * replaced, a later removeMethod failure throws PartiallyAppliedPatchException instead of
 * returning false.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class SyncOutlineWithEditorSelectionPatch extends AbstractPatch
{
    /*
     * protected void synchronizeOutlinePage(ISourceReference element, boolean
     * checkIfOutlinePageActive) { if (fTernOutlinePage != null && element !=
     * null && (!checkIfOutlinePageActive || !isJavaOutlinePageActive())) {
     * fOutlineSelectionChangedListener.uninstall(fTernOutlinePage);
     * TernUIBridge.setOutlineSelection(element, fTernOutlinePage);
     * fOutlineSelectionChangedListener.install(fTernOutlinePage); } }
     */
    protected boolean weave(ClassNode wovenClass)
        throws PartiallyAppliedPatchException
    {
        // Counts the replaced methods; each completed section adds one, so a full run ends at 3.
        int result = 0;

        // Only this first removal returns false quietly, because at this point the patch has
        // emitted nothing into the class.
        if (!removeMethod(wovenClass, "synchronizeOutlinePage",
            "(Lorg/eclipse/wst/jsdt/core/ISourceReference;Z)V"))
        {
            return false;
        }

        // Both the generic signature and the throws list are null.
        MethodVisitor visitor = wovenClass
            .visitMethod(
                ACC_PROTECTED,
                "synchronizeOutlinePage",
                "(Lorg/eclipse/wst/jsdt/core/ISourceReference;Z)V",
                null,
                null);
        visitor.visitCode();
        Label l0 = new Label();
        visitor.visitLabel(l0);
        visitor.visitLineNumber(1774, l0);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fTernOutlinePage",
                "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;");
        Label l1 = new Label();
        // Guard chain: a null fTernOutlinePage or a null element jumps to l1, which is the plain
        // return.
        visitor.visitJumpInsn(IFNULL, l1);
        visitor.visitVarInsn(ALOAD, 1);
        visitor.visitJumpInsn(IFNULL, l1);
        // When checkIfOutlinePageActive is 0, IFEQ goes straight to the body at l2. When it is 1,
        // isJavaOutlinePageActive is called and a nonzero result skips to l1. Example: with the
        // flag true and the page active the call gives 1, so nothing is synchronized; with the
        // flag true and the page inactive it gives 0, so the body runs.
        visitor.visitVarInsn(ILOAD, 2);
        Label l2 = new Label();
        visitor.visitJumpInsn(IFEQ, l2);
        visitor.visitVarInsn(ALOAD, 0);
        // INVOKESPECIAL makes a non-virtual call to JavaEditor's own isJavaOutlinePageActive.
        visitor.visitMethodInsn(INVOKESPECIAL,
            "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
            "isJavaOutlinePageActive", "()Z", false);
        visitor.visitJumpInsn(IFNE, l1);
        visitor.visitLabel(l2);
        visitor.visitLineNumber(1775, l2);
        // The listener is uninstalled from the Tern page before setOutlineSelection and installed
        // again after it, so the selection is set while the listener is detached from that page.
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fOutlineSelectionChangedListener",
                "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$AbstractSelectionChangedListener;");
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fTernOutlinePage",
                "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;");
        visitor
            .visitMethodInsn(
                INVOKEVIRTUAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$AbstractSelectionChangedListener",
                "uninstall",
                "(Lorg/eclipse/jface/viewers/ISelectionProvider;)V",
                false);
        Label l3 = new Label();
        visitor.visitLabel(l3);
        visitor.visitLineNumber(1776, l3);
        // Operand order matches the static descriptor: the element first, then the page.
        visitor.visitVarInsn(ALOAD, 1);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fTernOutlinePage",
                "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;");
        visitor
            .visitMethodInsn(
                INVOKESTATIC,
                "org/eclipse/wst/jsdt/ui/TernUIBridge",
                "setOutlineSelection",
                "(Lorg/eclipse/wst/jsdt/core/ISourceReference;Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;)V",
                false);
        Label l4 = new Label();
        visitor.visitLabel(l4);
        visitor.visitLineNumber(1777, l4);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fOutlineSelectionChangedListener",
                "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$AbstractSelectionChangedListener;");
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fTernOutlinePage",
                "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;");
        visitor
            .visitMethodInsn(
                INVOKEVIRTUAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$AbstractSelectionChangedListener",
                "install",
                "(Lorg/eclipse/jface/viewers/ISelectionProvider;)V",
                false);
        // Shared exit for every failed guard and for the end of the body.
        visitor.visitLabel(l1);
        visitor.visitLineNumber(1779, l1);
        visitor.visitInsn(RETURN);
        Label l5 = new Label();
        visitor.visitLabel(l5);
        // The local variable entries span l0 to l5, so this, element and the flag are described
        // across the whole method.
        visitor.visitLocalVariable("this",
            "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;", null,
            l0, l5, 0);
        visitor
            .visitLocalVariable("element",
                "Lorg/eclipse/wst/jsdt/core/ISourceReference;", null, l0, l5, 1);
        visitor.visitLocalVariable("checkIfOutlinePageActive", "Z", null, l0,
            l5, 2);
        // Max stack 2 covers the widest calls, such as listener and page for uninstall or install,
        // or element and page for setOutlineSelection; 3 locals hold this, element and the
        // boolean.
        visitor.visitMaxs(2, 3);
        visitor.visitEnd();

        result++;

        /*
         * protected void selectionChanged() { if (getSelectionProvider() ==
         * null) return; ISourceReference element =
         * TernUIBridge.getEditorSelection(getSourceViewer());
         * if (getPreferenceStore().getBoolean(
         * "JavaEditor.SyncOutlineOnCursorMove"))
         * synchronizeOutlinePage(element); setSelection(element, false);
         * if (!fSelectionChangedViaGotoAnnotation) updateStatusLine();
         * fSelectionChangedViaGotoAnnotation= false; }
         */
        if (!removeMethod(wovenClass, "selectionChanged", "()V"))
        {
            // The class already holds the new synchronizeOutlinePage at this point, so a failure
            // is reported as a partial application rather than as false.
            throw new PartiallyAppliedPatchException();
        }

        // The new selectionChanged takes no arguments and returns void; local 1 holds the element.
        visitor = wovenClass.visitMethod(ACC_PROTECTED, "selectionChanged",
            "()V", null, null);
        visitor.visitCode();
        Label l6 = new Label();
        visitor.visitLabel(l6);
        visitor.visitLineNumber(1861, l6);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitMethodInsn(
                INVOKEVIRTUAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "getSelectionProvider",
                "()Lorg/eclipse/jface/viewers/ISelectionProvider;",
                false);
        Label l7 = new Label();
        // A null selection provider falls through to the early RETURN; a non-null one jumps to l7.
        visitor.visitJumpInsn(IFNONNULL, l7);
        Label l8 = new Label();
        visitor.visitLabel(l8);
        visitor.visitLineNumber(1862, l8);
        visitor.visitInsn(RETURN);
        visitor.visitLabel(l7);
        visitor.visitLineNumber(1863, l7);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitMethodInsn(
                INVOKEVIRTUAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "getSourceViewer",
                "()Lorg/eclipse/jface/text/source/ISourceViewer;",
                false);
        // The static call consumes the viewer returned by getSourceViewer, and its result is
        // stored in local 1 for the rest of the method.
        visitor
            .visitMethodInsn(
                INVOKESTATIC,
                "org/eclipse/wst/jsdt/ui/TernUIBridge",
                "getEditorSelection",
                "(Lorg/eclipse/jface/text/source/ISourceViewer;)Lorg/eclipse/wst/jsdt/core/ISourceReference;",
                false);
        visitor.visitVarInsn(ASTORE, 1);
        Label l9 = new Label();
        visitor.visitLabel(l9);
        visitor.visitLineNumber(1864, l9);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitMethodInsn(
                INVOKEVIRTUAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "getPreferenceStore",
                "()Lorg/eclipse/jface/preference/IPreferenceStore;",
                false);
        // This key is read as a boolean from the editor's preference store; a false value makes
        // IFEQ jump to l10, so only the outline synchronization is skipped and setSelection still
        // runs.
        visitor.visitLdcInsn("JavaEditor.SyncOutlineOnCursorMove");
        visitor.visitMethodInsn(INVOKEINTERFACE,
            "org/eclipse/jface/preference/IPreferenceStore", "getBoolean",
            "(Ljava/lang/String;)Z", true);
        Label l10 = new Label();
        visitor.visitJumpInsn(IFEQ, l10);
        Label l11 = new Label();
        visitor.visitLabel(l11);
        visitor.visitLineNumber(1865, l11);
        visitor.visitVarInsn(ALOAD, 0);
        visitor.visitVarInsn(ALOAD, 1);
        // This calls the one-argument synchronizeOutlinePage overload, not the two-argument method
        // emitted above.
        visitor
            .visitMethodInsn(
                INVOKEVIRTUAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "synchronizeOutlinePage",
                "(Lorg/eclipse/wst/jsdt/core/ISourceReference;)V",
                false);
        visitor.visitLabel(l10);
        visitor.visitLineNumber(1866, l10);
        visitor.visitVarInsn(ALOAD, 0);
        visitor.visitVarInsn(ALOAD, 1);
        // ICONST_0 pushes false as setSelection's second argument.
        visitor.visitInsn(ICONST_0);
        visitor
            .visitMethodInsn(
                INVOKEVIRTUAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "setSelection",
                "(Lorg/eclipse/wst/jsdt/core/ISourceReference;Z)V",
                false);
        Label l12 = new Label();
        visitor.visitLabel(l12);
        visitor.visitLineNumber(1867, l12);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fSelectionChangedViaGotoAnnotation", "Z");
        Label l13 = new Label();
        // updateStatusLine runs only when fSelectionChangedViaGotoAnnotation is false. Both paths
        // then reach l13, where the flag is reset to false, so a set flag suppresses the status
        // update for one selection change only.
        visitor.visitJumpInsn(IFNE, l13);
        Label l14 = new Label();
        visitor.visitLabel(l14);
        visitor.visitLineNumber(1868, l14);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitMethodInsn(
                INVOKEVIRTUAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "updateStatusLine", "()V", false);
        visitor.visitLabel(l13);
        visitor.visitLineNumber(1869, l13);
        visitor.visitVarInsn(ALOAD, 0);
        visitor.visitInsn(ICONST_0);
        visitor
            .visitFieldInsn(
                PUTFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fSelectionChangedViaGotoAnnotation", "Z");
        Label l15 = new Label();
        visitor.visitLabel(l15);
        visitor.visitLineNumber(1870, l15);
        visitor.visitInsn(RETURN);
        Label l16 = new Label();
        visitor.visitLabel(l16);
        visitor.visitLocalVariable("this",
            "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;", null,
            l6, l16, 0);
        visitor.visitLocalVariable("element",
            "Lorg/eclipse/wst/jsdt/core/ISourceReference;", null, l9, l16, 1);
        // Max stack 3 is reached at setSelection (this, element, false); the 2 locals are this and
        // element.
        visitor.visitMaxs(3, 2);
        visitor.visitEnd();

        result++;

        /*
         * protected boolean isJavaOutlinePageActive() { IWorkbenchPart part=
         * getActivePart(); return part instanceof ContentOutline &&
         * ((ContentOutline)part).getCurrentPage() == fTernOutlinePage; }
         */
        if (!removeMethod(wovenClass, "isJavaOutlinePageActive", "()Z"))
        {
            // Two methods have been replaced by now, so this failure is also reported as partial.
            throw new PartiallyAppliedPatchException();
        }

        visitor = wovenClass.visitMethod(ACC_PROTECTED,
            "isJavaOutlinePageActive", "()Z", null, null);
        visitor.visitCode();
        Label l17 = new Label();
        visitor.visitLabel(l17);
        visitor.visitLineNumber(2088, l17);
        visitor.visitVarInsn(ALOAD, 0);
        // getActivePart is called non-virtually and its result is stored in local 1 as part.
        visitor
            .visitMethodInsn(
                INVOKESPECIAL,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "getActivePart", "()Lorg/eclipse/ui/IWorkbenchPart;", false);
        visitor.visitVarInsn(ASTORE, 1);
        Label l18 = new Label();
        visitor.visitLabel(l18);
        visitor.visitLineNumber(2089, l18);

        visitor.visitVarInsn(ALOAD, 1);
        // A part that is not a ContentOutline, including null, fails INSTANCEOF and jumps to l19,
        // which returns false.
        visitor.visitTypeInsn(INSTANCEOF,
            "org/eclipse/ui/views/contentoutline/ContentOutline");
        Label l19 = new Label();
        visitor.visitJumpInsn(IFEQ, l19);
        visitor.visitVarInsn(ALOAD, 1);
        visitor.visitTypeInsn(CHECKCAST,
            "org/eclipse/ui/views/contentoutline/ContentOutline");
        visitor.visitMethodInsn(INVOKEVIRTUAL,
            "org/eclipse/ui/views/contentoutline/ContentOutline",
            "getCurrentPage", "()Lorg/eclipse/ui/part/IPage;", false);
        visitor.visitVarInsn(ALOAD, 0);
        visitor
            .visitFieldInsn(
                GETFIELD,
                "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
                "fTernOutlinePage",
                "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;");
        // IF_ACMPNE compares references, so the method returns true only when the current page is
        // the very fTernOutlinePage object.
        visitor.visitJumpInsn(IF_ACMPNE, l19);

        visitor.visitInsn(ICONST_1);
        visitor.visitInsn(IRETURN);
        visitor.visitLabel(l19);
        visitor.visitInsn(ICONST_0);
        visitor.visitInsn(IRETURN);

        Label l20 = new Label();
        visitor.visitLabel(l20);
        visitor.visitLocalVariable("this",
            "Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;", null,
            l17, l20, 0);
        visitor.visitLocalVariable("part",
            "Lorg/eclipse/ui/IWorkbenchPart;", null, l18, l20, 1);
        // Max stack 2 covers the two references being compared; the locals are this and part.
        visitor.visitMaxs(2, 2);
        visitor.visitEnd();

        result++;

        // Execution reaches this point only after all three sections have run, so result is 3 here
        // and weave returns true.
        if (result < 3)
            throw new PartiallyAppliedPatchException();

        return result == 3;
    }

}
