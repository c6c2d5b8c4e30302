/*
 * Rebuilds both constructors of the woven action group, the one taking a view part and the one
 * taking a JSDT editor, so the open action they hold comes from
 * TernUIBridge.createOpenDeclarationAction. weave removes and re-emits them one after another. The
 * generated code addresses this as OpenEditorActionGroup, sets fSite and fOpen, and then calls
 * initialize with the site's selection provider. A missing first constructor leaves the class
 * untouched and returns false.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class OpenDeclarationActionPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {

		// Counts constructors replaced so far; it reaches 2 only after both bodies are emitted.
		int applied = 0;
		final String NAME = "<init>";
		final String DESC_VIEW = "(Lorg/eclipse/ui/IViewPart;)V";
		final String PACKAGE_PATH = "org/eclipse/wst/jsdt/ui/actions";
		final String SUPER = "org/eclipse/ui/actions/ActionGroup";
		final String OPENER = "org/eclipse/wst/jsdt/ui/actions/OpenEditorActionGroup";

		if (!removeMethod(wovenClass, NAME, DESC_VIEW))
			return false;

		MethodVisitor mv = wovenClass.visitMethod(ACC_PUBLIC, NAME, DESC_VIEW,
				null, null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(59, l0);
		// The superclass no-arg constructor runs first, before any field of the new object is
		// assigned.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKESPECIAL, SUPER, "<init>", "()V", false);
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(60, l1);
		// fSite is stored from the view part's site and read back from the field for each later
		// use.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IViewPart",
				"getSite", "()Lorg/eclipse/ui/IWorkbenchPartSite;", true);
		mv.visitFieldInsn(PUTFIELD, OPENER, "fSite",
				"Lorg/eclipse/ui/IWorkbenchSite;");
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(61, l2);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OPENER, "fSite",
				"Lorg/eclipse/ui/IWorkbenchSite;");
		// fOpen is built from the site alone; its action definition id is then set to the
		// editor-open command id.
		mv.visitMethodInsn(INVOKESTATIC,
				"org/eclipse/wst/jsdt/ui/TernUIBridge",
				"createOpenDeclarationAction",
				"(Lorg/eclipse/ui/IWorkbenchSite;)Lorg/eclipse/wst/jsdt/ui/actions/OpenAction;",
				false);
		mv.visitFieldInsn(PUTFIELD, OPENER, "fOpen",
				"L" + PACKAGE_PATH + "/OpenAction;");
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(62, l3);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OPENER, "fOpen",
				"L" + PACKAGE_PATH + "/OpenAction;");
		mv.visitLdcInsn("org.eclipse.wst.jsdt.ui.edit.text.java.open.editor");
		mv.visitMethodInsn(INVOKEVIRTUAL, PACKAGE_PATH + "/OpenAction",
				"setActionDefinitionId", "(Ljava/lang/String;)V", false);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(63, l4);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OPENER, "fSite",
				"Lorg/eclipse/ui/IWorkbenchSite;");
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IWorkbenchSite",
				"getSelectionProvider",
				"()Lorg/eclipse/jface/viewers/ISelectionProvider;", true);
		// initialize is called with INVOKESPECIAL on this class, as for a private method, so the
		// call is bound without virtual dispatch.
		mv.visitMethodInsn(
				INVOKESPECIAL,
				OPENER,
				"initialize",
				"(Lorg/eclipse/jface/viewers/ISelectionProvider;)V",
				false);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(64, l5);
		mv.visitInsn(RETURN);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLocalVariable("this", "L" + OPENER + ";", null, l0, l6, 0);
		mv.visitLocalVariable("part", "Lorg/eclipse/ui/IViewPart;", null, l0,
				l6, 1);
		// Max stack 2 covers this plus one argument; the two locals are this and part.
		mv.visitMaxs(2, 2);
		mv.visitEnd();

		applied++;

		final String DESC_EDITOR = "(Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;)V";
		// The IViewPart constructor has already been replaced at this point, so a missing editor
		// constructor means the patch is only partially applied.
		if (!removeMethod(wovenClass, NAME, DESC_EDITOR))
			throw new PartiallyAppliedPatchException();

		mv = wovenClass.visitMethod(ACC_PUBLIC, NAME, DESC_EDITOR, null, null);
		mv.visitCode();
		l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(70, l0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKESPECIAL, SUPER, "<init>", "()V", false);
		l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLineNumber(71, l1);
		mv.visitVarInsn(ALOAD, 0);
		// fIsEditorOwner is set to true in the editor constructor only.
		mv.visitInsn(ICONST_1);
		mv.visitFieldInsn(PUTFIELD, OPENER, "fIsEditorOwner", "Z");
		l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(72, l2);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(
				INVOKESTATIC,
				"org/eclipse/wst/jsdt/ui/TernUIBridge",
				"createOpenDeclarationAction",
				"(Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;)Lorg/eclipse/wst/jsdt/ui/actions/OpenAction;",
				false);
		mv.visitFieldInsn(PUTFIELD, OPENER, "fOpen",
				"L" + PACKAGE_PATH + "/OpenAction;");
		l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(73, l3);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OPENER, "fOpen",
				"L" + PACKAGE_PATH + "/OpenAction;");
		mv.visitLdcInsn("org.eclipse.wst.jsdt.ui.edit.text.java.open.editor");
		mv.visitMethodInsn(INVOKEVIRTUAL, PACKAGE_PATH + "/OpenAction",
				"setActionDefinitionId", "(Ljava/lang/String;)V", false);
		l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(74, l4);
		// Registers the new action with the editor under the id OpenEditor via setAction; editor,
		// key and action on the stack at once need three slots, hence visitMaxs(3, 2).
		mv.visitVarInsn(ALOAD, 1);
		mv.visitLdcInsn("OpenEditor");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OPENER, "fOpen",
				"L" + PACKAGE_PATH + "/OpenAction;");
		mv.visitMethodInsn(
						INVOKEVIRTUAL,
						"org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
						"setAction",
						"(Ljava/lang/String;Lorg/eclipse/jface/action/IAction;)V",
						false);
		l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(75, l5);
		// Unlike the view constructor, fSite is set after fOpen is created, from the editor's
		// site, and is then used only to get the selection provider for initialize.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(
				INVOKEVIRTUAL,
				"org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor",
				"getEditorSite", "()Lorg/eclipse/ui/IEditorSite;", false);
		mv.visitFieldInsn(PUTFIELD, OPENER, "fSite",
				"Lorg/eclipse/ui/IWorkbenchSite;");
		Label l7 = new Label();
		mv.visitLabel(l7);
		mv.visitLineNumber(76, l7);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OPENER, "fSite",
				"Lorg/eclipse/ui/IWorkbenchSite;");
		mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/ui/IWorkbenchSite",
				"getSelectionProvider",
				"()Lorg/eclipse/jface/viewers/ISelectionProvider;", true);
		mv.visitMethodInsn(
				INVOKESPECIAL,
				OPENER,
				"initialize",
				"(Lorg/eclipse/jface/viewers/ISelectionProvider;)V",
				false);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(77, l8);
		mv.visitInsn(RETURN);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLocalVariable("this", "L" + OPENER + ";", null, l0, l9, 0);
		mv.visitLocalVariable(
				"editor",
				"Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;",
				null, l0, l9, 1);
		mv.visitMaxs(3, 2);
		mv.visitEnd();
	    
		// Both constructors have been rebuilt by this point, so applied goes from 1 to 2 and the
		// method returns true.
		if ((++applied)==1) {
			throw new PartiallyAppliedPatchException();
		} else if (applied == 2) {
			return true;
		}
		else {
			return false;
		}
	}

}
