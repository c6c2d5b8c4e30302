/*
 * Rewrites RecentWorkspacesPreferencePage bytecode with ASM so that its prompt-option area also
 * shows a startup notice and a link. weave keeps the original createPromptOption under the name
 * _createPromptOption. It then generates a new createPromptOption that first calls the original
 * and then builds a composite holding a label and a link below it. A ShowHideStartupNotice
 * listener attached to the page's promptOption button receives the composite and its layout data.
 * Running weave twice adds nothing, because the renamed method's presence marks the class as
 * already rewritten.
 */
package com.privavik.eclipse.startup.patches;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.patches.AbstractClassPatch;
import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class AddNewDialogPrefPatch extends AbstractClassPatch {

    private static final String INVALID_WEAVER_MSG = "RecentWorkspacesPreferencePage has changed, add custom dialog checkbox class weaving is no longer valid";

    @Override
    protected boolean weave(ClassNode classNode) throws PartiallyAppliedPatchException {
        // might have already been weaved
        if (findMethod(classNode, "_createPromptOption", "(Lorg/eclipse/swt/widgets/Composite;)V") != null) {
            return false;
        }

        // The match needs both the name and the exact descriptor (one Composite argument, void
        // result); if no such method exists, nothing is renamed or added.
        MethodNode method = findMethod(classNode, "createPromptOption", "(Lorg/eclipse/swt/widgets/Composite;)V");
        if (method != null) {
            // The rename must come before visitMethod, otherwise the class node would hold two
            // methods with the same name and descriptor, which the JVM rejects.
            method.name = "_createPromptOption";
            // new createPromptOption calls the original and adds the startup notice below it
            {
                // Local slots used below: 0 this, 1 parent, 2 comp, 3 gd, 4 lb, 5 messageLink, 6
                // listener, matching the local variable table written at the end.
                MethodVisitor mv = classNode.visitMethod(ACC_PROTECTED, "createPromptOption",
                        "(Lorg/eclipse/swt/widgets/Composite;)V", null, null);
                mv.visitCode();
                Label l0 = new Label();
                mv.visitLabel(l0);
                mv.visitLineNumber(145, l0);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitVarInsn(ALOAD, 1);
                // The INVOKEVIRTUAL of the renamed method runs the original body unchanged before
                // anything new is built.
                mv.visitMethodInsn(INVOKEVIRTUAL,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage",
                        "_createPromptOption", "(Lorg/eclipse/swt/widgets/Composite;)V", false);
                Label l1 = new Label();
                mv.visitLabel(l1);
                mv.visitLineNumber(147, l1);
                // comp = new Composite(parent, 0); NEW plus DUP leaves one reference for the
                // constructor call and one to store in slot 2.
                mv.visitTypeInsn(NEW, "org/eclipse/swt/widgets/Composite");
                mv.visitInsn(DUP);
                mv.visitVarInsn(ALOAD, 1);
                mv.visitInsn(ICONST_0);
                mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "<init>",
                        "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
                mv.visitVarInsn(ASTORE, 2);
                Label l2 = new Label();
                mv.visitLabel(l2);
                mv.visitLineNumber(148, l2);
                // GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 2).applyTo(comp): no
                // margins, no horizontal spacing and two pixels of vertical spacing between the
                // notice's children.
                mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jface/layout/GridLayoutFactory", "fillDefaults",
                        "()Lorg/eclipse/jface/layout/GridLayoutFactory;", false);
                mv.visitInsn(ICONST_0);
                mv.visitInsn(ICONST_0);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/layout/GridLayoutFactory", "margins",
                        "(II)Lorg/eclipse/jface/layout/GridLayoutFactory;", false);
                mv.visitInsn(ICONST_0);
                mv.visitInsn(ICONST_2);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/layout/GridLayoutFactory", "spacing",
                        "(II)Lorg/eclipse/jface/layout/GridLayoutFactory;", false);
                mv.visitVarInsn(ALOAD, 2);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/layout/GridLayoutFactory", "applyTo",
                        "(Lorg/eclipse/swt/widgets/Composite;)V", false);
                Label l3 = new Label();
                mv.visitLabel(l3);
                mv.visitLineNumber(149, l3);
                // gd = GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create(): it
                // grabs extra width only and spans two columns and one row; it is kept in slot 3
                // because it is both set on comp and handed to the listener.
                mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/jface/layout/GridDataFactory", "fillDefaults",
                        "()Lorg/eclipse/jface/layout/GridDataFactory;", false);
                mv.visitInsn(ICONST_1);
                mv.visitInsn(ICONST_0);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "grab",
                        "(ZZ)Lorg/eclipse/jface/layout/GridDataFactory;", false);
                mv.visitInsn(ICONST_2);
                mv.visitInsn(ICONST_1);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "span",
                        "(II)Lorg/eclipse/jface/layout/GridDataFactory;", false);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "create",
                        "()Lorg/eclipse/swt/layout/GridData;", false);
                mv.visitVarInsn(ASTORE, 3);
                Label l4 = new Label();
                mv.visitLabel(l4);
                mv.visitLineNumber(150, l4);
                mv.visitVarInsn(ALOAD, 2);
                mv.visitVarInsn(ALOAD, 3);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "setLayoutData",
                        "(Ljava/lang/Object;)V", false);
                Label l5 = new Label();
                mv.visitLabel(l5);
                mv.visitLineNumber(151, l5);
                // lb = new Label(comp, 64), whose fixed notice text is set just after.
                mv.visitTypeInsn(NEW, "org/eclipse/swt/widgets/Label");
                mv.visitInsn(DUP);
                mv.visitVarInsn(ALOAD, 2);
                mv.visitIntInsn(BIPUSH, 64);
                mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Label", "<init>",
                        "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
                mv.visitVarInsn(ASTORE, 4);
                Label l6 = new Label();
                mv.visitLabel(l6);
                mv.visitLineNumber(152, l6);
                mv.visitVarInsn(ALOAD, 4);
                mv.visitLdcInsn("NOTICE: Keep this enabled to use the full DevStyle Startup experience.");
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setText",
                        "(Ljava/lang/String;)V", false);
                Label l7 = new Label();
                mv.visitLabel(l7);
                mv.visitLineNumber(153, l7);
                // messageLink = new Link(comp, 0); the <a> tags in its text make the clickable
                // part, and selecting it is handled by the listener added next.
                mv.visitTypeInsn(NEW, "org/eclipse/swt/widgets/Link");
                mv.visitInsn(DUP);
                mv.visitVarInsn(ALOAD, 2);
                mv.visitInsn(ICONST_0);
                mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/Link", "<init>",
                        "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
                mv.visitVarInsn(ASTORE, 5);
                Label l8 = new Label();
                mv.visitLabel(l8);
                mv.visitLineNumber(154, l8);
                mv.visitVarInsn(ALOAD, 5);
                mv.visitLdcInsn("<a>Learn more about DevStyle</a>");
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText",
                        "(Ljava/lang/String;)V", false);
                Label l9 = new Label();
                mv.visitLabel(l9);
                mv.visitLineNumber(155, l9);
                // Stack order: messageLink as receiver, then the new listener built from this and
                // this.getShell(); the second ALOAD 0 is the receiver for getShell, not a
                // constructor argument.
                mv.visitVarInsn(ALOAD, 5);
                mv.visitTypeInsn(NEW,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage$OpenDevStylePageListener");
                mv.visitInsn(DUP);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitMethodInsn(INVOKEVIRTUAL,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage", "getShell",
                        "()Lorg/eclipse/swt/widgets/Shell;", false);
                mv.visitMethodInsn(INVOKESPECIAL,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage$OpenDevStylePageListener",
                        "<init>",
                        "(Lorg/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage;Lorg/eclipse/swt/widgets/Shell;)V",
                        false);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "addSelectionListener",
                        "(Lorg/eclipse/swt/events/SelectionListener;)V", false);
                Label l10 = new Label();
                mv.visitLabel(l10);
                mv.visitLineNumber(156, l10);
                // listener = new ShowHideStartupNotice(this, parent, gd, comp, this.promptOption,
                // null). The nested types used here and for the link are referenced only by name,
                // so the target class must provide them for this method to link when it runs. The
                // stack peaks at eight values: NEW, DUP, this, parent, gd, comp, promptOption and
                // null.
                mv.visitTypeInsn(NEW,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage$ShowHideStartupNotice");
                mv.visitInsn(DUP);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitVarInsn(ALOAD, 1);
                mv.visitVarInsn(ALOAD, 3);
                mv.visitVarInsn(ALOAD, 2);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage",
                        "promptOption", "Lorg/eclipse/swt/widgets/Button;");
                mv.visitInsn(ACONST_NULL);
                mv.visitMethodInsn(INVOKESPECIAL,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage$ShowHideStartupNotice",
                        "<init>",
                        "(Lorg/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage;Lorg/eclipse/swt/widgets/Composite;Lorg/eclipse/swt/layout/GridData;Lorg/eclipse/swt/widgets/Composite;Lorg/eclipse/swt/widgets/Button;Lorg/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage$ShowHideStartupNotice;)V",
                        false);
                mv.visitVarInsn(ASTORE, 6);
                Label l11 = new Label();
                mv.visitLabel(l11);
                mv.visitLineNumber(157, l11);
                // Registering on promptOption makes each toggle of that button rerun the listener.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage",
                        "promptOption", "Lorg/eclipse/swt/widgets/Button;");
                mv.visitVarInsn(ALOAD, 6);
                mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Button", "addSelectionListener",
                        "(Lorg/eclipse/swt/events/SelectionListener;)V", false);
                Label l12 = new Label();
                mv.visitLabel(l12);
                mv.visitLineNumber(158, l12);
                // This direct call with a null event runs the listener once at creation, so its
                // widgetSelected must accept a null SelectionEvent.
                mv.visitVarInsn(ALOAD, 6);
                mv.visitInsn(ACONST_NULL);
                mv.visitMethodInsn(INVOKEVIRTUAL,
                        "org/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage$ShowHideStartupNotice",
                        "widgetSelected", "(Lorg/eclipse/swt/events/SelectionEvent;)V", false);
                Label l13 = new Label();
                mv.visitLabel(l13);
                mv.visitLineNumber(159, l13);
                mv.visitInsn(RETURN);
                Label l14 = new Label();
                mv.visitLabel(l14);
                // Each variable's range starts at the label after its store and ends at l14, past
                // the RETURN; the slot numbers must match the ASTOREs above.
                mv.visitLocalVariable("this",
                        "Lorg/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage;", null,
                        l0, l14, 0);
                mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l14, 1);
                mv.visitLocalVariable("comp", "Lorg/eclipse/swt/widgets/Composite;", null, l2, l14, 2);
                mv.visitLocalVariable("gd", "Lorg/eclipse/swt/layout/GridData;", null, l4, l14, 3);
                mv.visitLocalVariable("lb", "Lorg/eclipse/swt/widgets/Label;", null, l6, l14, 4);
                mv.visitLocalVariable("messageLink", "Lorg/eclipse/swt/widgets/Link;", null, l8, l14, 5);
                mv.visitLocalVariable("listener",
                        "Lorg/eclipse/ui/internal/ide/application/dialogs/RecentWorkspacesPreferencePage$ShowHideStartupNotice;",
                        null, l11, l14, 6);
                // Max stack 8 comes from the ShowHideStartupNotice construction, and 7 locals
                // covers slots 0 to 6.
                mv.visitMaxs(8, 7);
                mv.visitEnd();
            }
        }
        return true;
    }
}
