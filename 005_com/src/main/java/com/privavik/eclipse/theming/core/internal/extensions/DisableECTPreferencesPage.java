/*
 * Rewrites the bytecode of a color theme preference page so that it changes its behavior while a
 * static flag on SWT's Display, useDarkestDarkColors, is set. For each of createContents,
 * performOk and contributeButtons that the class has, weave renames the existing method to a
 * private underscore-prefixed copy and adds a new method under the original name and descriptor.
 * Each new method reads the flag and either calls the renamed original or runs replacement logic.
 * The presence of _createContents marks a class that has already been woven, so a second pass
 * changes nothing.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class DisableECTPreferencesPage extends AbstractWeaverExtension {

	/**
	 * Receives the parsed class tree and edits it in place, renaming existing MethodNodes and
	 * adding new ones through cw.visitMethod, which on a ClassNode appends a fresh MethodNode to
	 * its method list.
	 */
	@Override
	protected void weave(ClassNode cw) {
		MethodNode mn = findMethod(cw, "_createContents",
				"(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;");
		// Renaming again would add a second createContents wrapper that calls itself through
		// _createContents, so a class that already has the renamed method is left as it is.
		if (mn != null) {
			// already weaved
			return;
		}

		// The descriptor has to match exactly (Composite in, Control out), so an overload with a
		// different signature is not renamed or wrapped.
		mn = findMethod(cw, "createContents",
				"(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;");
		if (mn != null) {
			mn.name = "_createContents";
			// Assigning the access word replaces every previous flag, so the renamed copy ends up
			// plain private whatever modifiers it had.
			mn.access = Opcodes.ACC_PRIVATE;

			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PROTECTED, "createContents",
					"(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(72, l0);
			// When the flag is false, IFEQ jumps straight to l1, which only calls the original
			// method, so the page builds as before with no warning row and no disabled controls.
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z");
			Label l1 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(73, l2);
			// Builds a two-column row in slot 2, a Composite with style 0 on the parent using
			// GridLayout(2, false): the warning image goes in the first column and the message
			// link in the second.
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Composite");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "<init>",
					"(Lorg/eclipse/swt/widgets/Composite;I)V", false);
			mv.visitVarInsn(Opcodes.ASTORE, 2);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(74, l3);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/layout/GridLayout");
			mv.visitInsn(Opcodes.DUP);
			mv.visitInsn(Opcodes.ICONST_2);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/layout/GridLayout", "<init>", "(IZ)V", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "setLayout",
					"(Lorg/eclipse/swt/widgets/Layout;)V", false);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(75, l4);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/jface/resource/JFaceResources", "getImageRegistry",
					"()Lorg/eclipse/jface/resource/ImageRegistry;", false);
			mv.visitLdcInsn("org.eclipse.jface.fieldassist.IMG_DEC_FIELD_WARNING");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/resource/ImageRegistry", "getDescriptor",
					"(Ljava/lang/String;)Lorg/eclipse/jface/resource/ImageDescriptor;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 3);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(76, l5);
			// The image label and the link are both children of the warning row, so GridLayout
			// places them side by side.
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Label");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Label", "<init>",
					"(Lorg/eclipse/swt/widgets/Composite;I)V", false);
			mv.visitVarInsn(Opcodes.ASTORE, 4);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(77, l6);
			mv.visitVarInsn(Opcodes.ALOAD, 4);
			mv.visitLdcInsn("org.eclipse.jface.fieldassist.IMG_DEC_FIELD_WARNING");
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/jface/resource/JFaceResources", "getImage",
					"(Ljava/lang/String;)Lorg/eclipse/swt/graphics/Image;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setImage",
					"(Lorg/eclipse/swt/graphics/Image;)V", false);
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLineNumber(78, l7);
			mv.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Link");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Link", "<init>",
					"(Lorg/eclipse/swt/widgets/Composite;I)V", false);
			mv.visitVarInsn(Opcodes.ASTORE, 5);
			Label l8 = new Label();
			mv.visitLabel(l8);
			mv.visitLineNumber(79, l8);
			mv.visitVarInsn(Opcodes.ALOAD, 5);
			// Only the text inside the <a> tags becomes the clickable part of the SWT Link, and
			// selecting it fires the listener added below.
			mv.visitLdcInsn(
					"You have the Darkest Dark theme selected, please use <a>Darkest Dark</a> preferences page instead");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText",
					"(Ljava/lang/String;)V", false);
			Label l9 = new Label();
			mv.visitLabel(l9);
			mv.visitLineNumber(80, l9);
			// The listener is built with the page's shell, which the page supplies through
			// getShell on slot 0.
			mv.visitVarInsn(Opcodes.ALOAD, 5);
			mv.visitTypeInsn(Opcodes.NEW, "com/github/taldalin/preferences/OpenDDPageListneer");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"getShell", "()Lorg/eclipse/swt/widgets/Shell;", false);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "com/github/taldalin/preferences/OpenDDPageListneer",
					"<init>", "(Lorg/eclipse/swt/widgets/Shell;)V", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "addSelectionListener",
					"(Lorg/eclipse/swt/events/SelectionListener;)V", false);
			Label l10 = new Label();
			mv.visitLabel(l10);
			mv.visitLineNumber(82, l10);
			// Runs during content creation, before the page contributes its buttons, so the
			// Defaults and Apply buttons are not created while the flag is set.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"noDefaultAndApplyButton", "()V", false);
			// Both paths meet here; slot 2 is reused for the returned Control because the warning
			// row's scope ends at l1, as the local variable table below records.
			mv.visitLabel(l1);
			mv.visitLineNumber(85, l1);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"_createContents", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitVarInsn(Opcodes.ASTORE, 2);
			Label l11 = new Label();
			mv.visitLabel(l11);
			mv.visitLineNumber(86, l11);
			// This check has to follow the call to _createContents, because the fields disabled
			// below are read from the page only after that call, and reading them earlier could
			// find them unset.
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z");
			Label l12 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l12);
			Label l13 = new Label();
			mv.visitLabel(l13);
			mv.visitLineNumber(87, l13);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"themeSelectionList", "Lorg/eclipse/swt/widgets/List;");
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/List", "setEnabled", "(Z)V", false);
			Label l14 = new Label();
			mv.visitLabel(l14);
			mv.visitLineNumber(88, l14);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"forceDefaultBG", "Lorg/eclipse/swt/widgets/Button;");
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Button", "setEnabled", "(Z)V", false);
			Label l15 = new Label();
			mv.visitLabel(l15);
			mv.visitLineNumber(89, l15);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"websiteLink", "Lorg/eclipse/swt/widgets/Link;");
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setEnabled", "(Z)V", false);
			Label l16 = new Label();
			mv.visitLabel(l16);
			mv.visitLineNumber(90, l16);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"browser", "Lorg/eclipse/swt/browser/Browser;");
			mv.visitLdcInsn("");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/browser/Browser", "setText",
					"(Ljava/lang/String;)Z", false);
			// Browser.setText returns a boolean, and it is popped so the stack is empty again
			// before the next statement.
			mv.visitInsn(Opcodes.POP);
			Label l17 = new Label();
			mv.visitLabel(l17);
			mv.visitLineNumber(91, l17);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"browser", "Lorg/eclipse/swt/browser/Browser;");
			// Gives the cleared browser the parent's background color so the now-empty area blends
			// in with the page.
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getBackground",
					"()Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/browser/Browser", "setBackground",
					"(Lorg/eclipse/swt/graphics/Color;)V", false);
			Label l18 = new Label();
			mv.visitLabel(l18);
			mv.visitLineNumber(92, l18);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"browser", "Lorg/eclipse/swt/browser/Browser;");
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/browser/Browser", "setEnabled", "(Z)V", false);
			Label l19 = new Label();
			mv.visitLabel(l19);
			mv.visitLineNumber(93, l19);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"container", "Lorg/eclipse/swt/widgets/Composite;");
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "setEnabled", "(Z)V", false);
			mv.visitLabel(l12);
			mv.visitLineNumber(96, l12);
			// Both paths return the Control built by the original method, so callers always
			// receive the page's normal contents; the warning row is only an extra sibling on the
			// parent.
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitInsn(Opcodes.ARETURN);
			Label l20 = new Label();
			mv.visitLabel(l20);
			// These entries only add debug names; slot 2 is declared twice, once as warningComp
			// and once as contents, with ranges that do not overlap.
			mv.visitLocalVariable("this", "Lcom/github/taldalin/preferences/ColorThemePreferencePage;", null,
					l0, l20, 0);
			mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l20, 1);
			mv.visitLocalVariable("warningComp", "Lorg/eclipse/swt/widgets/Composite;", null, l3, l1, 2);
			mv.visitLocalVariable("descriptor", "Lorg/eclipse/jface/resource/ImageDescriptor;", null, l5, l1, 3);
			mv.visitLocalVariable("imgLabel", "Lorg/eclipse/swt/widgets/Label;", null, l6, l1, 4);
			mv.visitLocalVariable("messageLink", "Lorg/eclipse/swt/widgets/Link;", null, l8, l1, 5);
			mv.visitLocalVariable("contents", "Lorg/eclipse/swt/widgets/Control;", null, l11, l20, 2);
			// Traced maximum stack is 5, reached while building the GridLayout (warning row, new
			// layout, its copy, 2, 0), and six local slots are used, numbered 0 to 5.
			mv.visitMaxs(5, 6);
			mv.visitEnd();

		}

		// Renaming before visitMethod matters: the new public performOk is added afterwards, so
		// this lookup can only find the original method.
		mn = findMethod(cw, "performOk", "()Z");
		if (mn != null) {
			mn.name = "_performOk";
			mn.access = Opcodes.ACC_PRIVATE;
			
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "performOk", "()Z", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(225, l0);
			// With the flag set, the first selected theme name is compared with the stored
			// colorTheme preference. Element 0 is read from the selection, so this path relies on
			// the list having at least one selected entry.
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z");
			Label l1 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l1);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(Opcodes.GETFIELD, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"themeSelectionList", "Lorg/eclipse/swt/widgets/List;");
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/List", "getSelection",
					"()[Ljava/lang/String;", false);
			mv.visitInsn(Opcodes.ICONST_0);
			mv.visitInsn(Opcodes.AALOAD);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"getPreferenceStore", "()Lorg/eclipse/jface/preference/IPreferenceStore;", false);
			mv.visitLdcInsn("colorTheme");
			mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/jface/preference/IPreferenceStore", "getString",
					"(Ljava/lang/String;)Ljava/lang/String;", true);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals",
					"(Ljava/lang/Object;)Z", false);
			// Example: selection "A" and stored "A" fall through to the plain save below; stored
			// "B", or a stored null (equals returns false), jumps to _performOk.
			mv.visitJumpInsn(Opcodes.IFEQ, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(226, l2);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			// INVOKESPECIAL calls PreferencePage.performOk directly instead of through virtual
			// dispatch, so the page's own save logic is skipped and this wrapper is not entered
			// again.
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/jface/preference/PreferencePage", "performOk", "()Z",
					false);
			mv.visitInsn(Opcodes.IRETURN);
			mv.visitLabel(l1);
			mv.visitLineNumber(228, l1);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"_performOk", "()Z", false);
			mv.visitInsn(Opcodes.IRETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable("this", "Lcom/github/taldalin/preferences/ColorThemePreferencePage;", null, l0, l3, 0);
			// Maximum stack is 3, at the selected string, the preference store and the
			// "colorTheme" key just before getString; only slot 0 (this) is used.
			mv.visitMaxs(3, 1);
			mv.visitEnd();

		}
		
	    mn = findMethod(cw, "contributeButtons", "(Lorg/eclipse/swt/widgets/Composite;)V");
		if (mn != null) {
			mn.name = "_contributeButtons";
			mn.access = Opcodes.ACC_PRIVATE;
			
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PROTECTED, "contributeButtons", "(Lorg/eclipse/swt/widgets/Composite;)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(289, l0);
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useDarkestDarkColors", "Z");
			Label l1 = new Label();
			// The condition is the reverse of the other two wrappers: IFNE jumps past the delegate
			// when the flag is set, so no extra buttons are added in that mode.
			mv.visitJumpInsn(Opcodes.IFNE, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(290, l2);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "com/github/taldalin/preferences/ColorThemePreferencePage",
					"_contributeButtons", "(Lorg/eclipse/swt/widgets/Composite;)V", false);
			mv.visitLabel(l1);
			mv.visitLineNumber(292, l1);
			mv.visitInsn(Opcodes.RETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable("this", "Lcom/github/taldalin/preferences/ColorThemePreferencePage;", null, 
					l0, l3, 0);
			mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l3, 1);
			// Two stack entries, this and parent, are needed for the delegate call, and both are
			// also the only two local slots.
			mv.visitMaxs(2, 2);
			mv.visitEnd();

		}
	}

	/**
	 * Only this exact argument order is matched; the reversed pair, and every other pair, goes to
	 * the superclass. Object is correct here because one type descends from Throwable and the
	 * other is a collection class, so they share no other ancestor.
	 */
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// answer this pair directly instead of resolving it through the class hierarchy
		if (type1.equals("org/eclipse/ui/PartInitException") && type2.equals("java/util/ArrayList"))
			return "java/lang/Object";
		return super.getCommonSuperClass(type1, type2);
	}
}
