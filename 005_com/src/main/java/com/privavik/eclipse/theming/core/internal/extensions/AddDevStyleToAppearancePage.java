/*
 * Injects a "DevStyle" row into the theme section of the workbench appearance preference page by
 * editing that page class's bytecode. weave adds four private widget fields, renames the existing
 * createColorsAndFontsThemeCombo(Composite) method, and adds a private method with the old name
 * and descriptor. The new method builds a label and a message composite, registers theme
 * listeners, and then calls the renamed original, so the extra row is built before the original
 * combo section. A public updateDevStyleMessage(boolean) is also added. It switches between the
 * "enabled" label plus link and the "disabled" label. It reads the same fields, so it only works
 * once the replacement method has filled them.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Weaver extension whose only step is weave. The descriptors and owner strings it writes all point
 * at org/eclipse/ui/internal/dialogs/ViewsPreferencePage, so the ClassNode handed in must be that
 * class.
 */
public class AddDevStyleToAppearancePage extends AbstractWeaverExtension{

	/**
	 * Edits the ClassNode in place through ASM's tree API. It adds fields, renames one method, and
	 * adds two methods. Nothing is returned. The caller sees the changes in the node it passed.
	 */
	@Override
	protected void weave(ClassNode classNode) {
		// already woven: the original method has been renamed before
		if(findMethod(classNode, "_createColorsAndFontsThemeCombo", "(Lorg/eclipse/swt/widgets/Composite;)V") != null) {
			// A method named _createColorsAndFontsThemeCombo only exists after the rename below.
			// Finding it means the class was already woven, and returning here keeps fields and
			// methods from being added twice.
			return;
		}
		
		// ClassNode.visitField appends a field to the node's field list. These four private fields
		// hold the widgets that the generated methods share. The replacement method assigns them,
		// and updateDevStyleMessage reads them.
		FieldVisitor fieldVisitor = classNode.visitField(Opcodes.ACC_PRIVATE, "enabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;", null, null);
        // Each FieldVisitor is ended at once because no annotations or attributes are attached to
        // these fields.
        fieldVisitor.visitEnd();
        fieldVisitor = classNode.visitField(Opcodes.ACC_PRIVATE, "enabledMessageLink", "Lorg/eclipse/swt/widgets/Link;", null, null);
        fieldVisitor.visitEnd();
        fieldVisitor = classNode.visitField(Opcodes.ACC_PRIVATE, "disabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;", null, null);
        fieldVisitor.visitEnd();
        fieldVisitor = classNode.visitField(Opcodes.ACC_PRIVATE, "devStyleMessageComposite", "Lorg/eclipse/swt/widgets/Composite;", null, null);
        fieldVisitor.visitEnd();
        
        // findMethod matches on both name and descriptor. The code treats a null result as "method
        // not present".
        MethodNode methodNode = findMethod(
        		classNode, "createColorsAndFontsThemeCombo", "(Lorg/eclipse/swt/widgets/Composite;)V");
        // When the target method is absent, the rename and the replacement are skipped. The fields
        // and updateDevStyleMessage below are still added.
        if(methodNode != null) {
        	// keep the original under a new name and add a replacement that adds the DevStyle row and then calls it
        	methodNode.name = "_createColorsAndFontsThemeCombo";
        	
        	// The replacement is private and has the same (Composite)void signature. Local slots
        	// are 0 for this, 1 for the parent Composite, and 2 to 7 for the locals listed in the
        	// local variable table at the end.
        	MethodVisitor methodVisitor = classNode.visitMethod(
        			Opcodes.ACC_PRIVATE,
        			"createColorsAndFontsThemeCombo", "(Lorg/eclipse/swt/widgets/Composite;)V", null, null);
        	// The visitLabel and visitLineNumber pairs around each statement only build debug
        	// position data and label ranges for the local variable table. They do not affect what
        	// the method does.
        	methodVisitor.visitCode();
        	Label l0 = new Label();
        	methodVisitor.visitLabel(l0);
        	methodVisitor.visitLineNumber(394, l0);
        	// Calls getContainer() on the page and keeps the result in slot 2, which is used only
        	// for the cast that follows.
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "getContainer", "()Lorg/eclipse/jface/preference/IPreferencePageContainer;", false);
        	methodVisitor.visitVarInsn(Opcodes.ASTORE, 2);
        	Label l1 = new Label();
        	methodVisitor.visitLabel(l1);
        	methodVisitor.visitLineNumber(395, l1);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
        	// The container is cast to FilteredPreferenceDialog to reach getWorkingCopyManager. If
        	// the page is shown in any other container type, this throws ClassCastException at run
        	// time.
        	methodVisitor.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog");
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/FilteredPreferenceDialog", "getWorkingCopyManager", "()Lorg/eclipse/ui/preferences/IWorkingCopyManager;", false);
        	// The working copy manager goes into slot 3. It is used here to open a preference
        	// working copy and later passed to ThemeSelectionListener.
        	methodVisitor.visitVarInsn(Opcodes.ASTORE, 3);
        	Label l2 = new Label();
        	methodVisitor.visitLabel(l2);
        	methodVisitor.visitLineNumber(396, l2);
        	// The manager stays on the operand stack as the receiver of getWorkingCopy. The
        	// InstanceScope node lookup is pushed on top of it as the argument.
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
        	Label l3 = new Label();
        	methodVisitor.visitLabel(l3);
        	methodVisitor.visitLineNumber(397, l3);
        	methodVisitor.visitFieldInsn(
        			Opcodes.GETSTATIC, "org/eclipse/core/runtime/preferences/InstanceScope", "INSTANCE", "Lorg/eclipse/core/runtime/preferences/IScopeContext;");
        	// Preference node name that is looked up in instance scope and then wrapped as a
        	// working copy.
        	methodVisitor.visitLdcInsn("org.eclipse.e4.ui.css.swt.theme");
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/preferences/IScopeContext", "getNode", "(Ljava/lang/String;)Lorg/eclipse/core/runtime/preferences/IEclipsePreferences;", true);
        	// Working through the manager's copy instead of the live node lets the dialog apply or
        	// discard edits together with its other pages.
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEINTERFACE, "org/eclipse/ui/preferences/IWorkingCopyManager", "getWorkingCopy", "(Lorg/eclipse/core/runtime/preferences/IEclipsePreferences;)Lorg/eclipse/core/runtime/preferences/IEclipsePreferences;", true);
        	Label l4 = new Label();
        	methodVisitor.visitLabel(l4);
        	methodVisitor.visitLineNumber(396, l4);
        	// Slot 4 holds the working-copy preferences node. It is used for the listener
        	// registration and for the themeid lookup.
        	methodVisitor.visitVarInsn(Opcodes.ASTORE, 4);
        	Label l5 = new Label();
        	methodVisitor.visitLabel(l5);
        	methodVisitor.visitLineNumber(398, l5);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
        	// Creates ThemePreferenceChangeListener with the page's themeIdCombo field and the
        	// parent's Display, and registers it on the preferences copy. Peak stack here is 5:
        	// node, new object, its duplicate, combo, display.
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/ui/internal/dialogs/ThemePreferenceChangeListener");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "themeIdCombo", "Lorg/eclipse/jface/viewers/ComboViewer;");
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
        	methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getDisplay", "()Lorg/eclipse/swt/widgets/Display;", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/ui/internal/dialogs/ThemePreferenceChangeListener", "<init>", "(Lorg/eclipse/jface/viewers/ComboViewer;Lorg/eclipse/swt/widgets/Display;)V", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/preferences/IEclipsePreferences", "addPreferenceChangeListener", "(Lorg/eclipse/core/runtime/preferences/IEclipsePreferences$IPreferenceChangeListener;)V", true);
        	Label l6 = new Label();
        	methodVisitor.visitLabel(l6);
        	methodVisitor.visitLineNumber(400, l6);
        	// The constant string is the receiver of equals and the stored value is the argument.
        	// A missing "themeid" key makes get return the null default, and equals(null) gives
        	// false instead of throwing.
        	methodVisitor.visitLdcInsn("com.privavik.eclipse.themes.dark");
        	Label l7 = new Label();
        	methodVisitor.visitLabel(l7);
        	methodVisitor.visitLineNumber(401, l7);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 4);
        	methodVisitor.visitLdcInsn("themeid");
        	methodVisitor.visitInsn(Opcodes.ACONST_NULL);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/preferences/IEclipsePreferences", "get", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", true);
        	methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
        	Label l8 = new Label();
        	methodVisitor.visitLabel(l8);
        	methodVisitor.visitLineNumber(400, l8);
        	// Slot 5 holds the boolean result: 1 when the stored theme id matches the constant,
        	// otherwise 0. It is passed to updateDevStyleMessage further down.
        	methodVisitor.visitVarInsn(Opcodes.ISTORE, 5);
        	Label l9 = new Label();
        	methodVisitor.visitLabel(l9);
        	methodVisitor.visitLineNumber(403, l9);
        	// The "DevStyle: " caption label is created directly in parent with style 0. This puts
        	// it in the parent's next grid cell, beside the composite created next.
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Label");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Label", "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
        	methodVisitor.visitVarInsn(Opcodes.ASTORE, 6);
        	Label l10 = new Label();
        	methodVisitor.visitLabel(l10);
        	methodVisitor.visitLineNumber(404, l10);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
        	methodVisitor.visitLdcInsn("DevStyle: ");
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setText", "(Ljava/lang/String;)V", false);
        	Label l11 = new Label();
        	methodVisitor.visitLabel(l11);
        	methodVisitor.visitLineNumber(405, l11);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESTATIC, "org/eclipse/jface/layout/GridDataFactory", "fillDefaults", "()Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	// The two int values go to GridDataFactory.align as the horizontal and vertical
        	// alignment, exactly as given.
        	methodVisitor.visitIntInsn(Opcodes.SIPUSH, 16384);
        	methodVisitor.visitIntInsn(Opcodes.SIPUSH, 128);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "align", "(II)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 6);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "applyTo", "(Lorg/eclipse/swt/widgets/Control;)V", false);
        	Label l12 = new Label();
        	methodVisitor.visitLabel(l12);
        	methodVisitor.visitLineNumber(406, l12);
        	// The message composite is stored in devStyleMessageComposite, not in a local.
        	// updateDevStyleMessage later needs it to reach the parent and relayout.
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Composite");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Composite", "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
        	methodVisitor.visitFieldInsn(
        			Opcodes.PUTFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "devStyleMessageComposite", "Lorg/eclipse/swt/widgets/Composite;");
        	Label l13 = new Label();
        	methodVisitor.visitLabel(l13);
        	methodVisitor.visitLineNumber(407, l13);
        	// Grid layout with zero margins, horizontal spacing 0 and vertical spacing 2. The
        	// stacked messages sit 2 pixels apart with no border inside the composite.
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESTATIC, "org/eclipse/jface/layout/GridLayoutFactory", "fillDefaults", "()Lorg/eclipse/jface/layout/GridLayoutFactory;", false);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridLayoutFactory", "margins", "(II)Lorg/eclipse/jface/layout/GridLayoutFactory;", false);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitInsn(Opcodes.ICONST_2);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridLayoutFactory", "spacing", "(II)Lorg/eclipse/jface/layout/GridLayoutFactory;", false);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(
        			Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "devStyleMessageComposite", "Lorg/eclipse/swt/widgets/Composite;");
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridLayoutFactory", "applyTo", "(Lorg/eclipse/swt/widgets/Composite;)V", false);
        	Label l14 = new Label();
        	methodVisitor.visitLabel(l14);
        	methodVisitor.visitLineNumber(408, l14);
        	// grab(true, false) lets the composite take extra horizontal space but not extra
        	// vertical space.
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESTATIC, "org/eclipse/jface/layout/GridDataFactory", "fillDefaults", "()Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitInsn(Opcodes.ICONST_1);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "grab", "(ZZ)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(
        			Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "devStyleMessageComposite", "Lorg/eclipse/swt/widgets/Composite;");
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "applyTo", "(Lorg/eclipse/swt/widgets/Control;)V", false);
        	Label l15 = new Label();
        	methodVisitor.visitLabel(l15);
        	methodVisitor.visitLineNumber(409, l15);
        	// The enabled message label is a child of the composite, not of parent, and is created
        	// with style value 64. Its text is set right after.
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Label");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "devStyleMessageComposite", "Lorg/eclipse/swt/widgets/Composite;");
        	methodVisitor.visitIntInsn(Opcodes.BIPUSH, 64);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Label", "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
        	methodVisitor.visitFieldInsn(
        			Opcodes.PUTFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        	Label l16 = new Label();
        	methodVisitor.visitLabel(l16);
        	methodVisitor.visitLineNumber(410, l16);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        	methodVisitor.visitLdcInsn("To tailor the DevStyle theme, use the DevStyle > Color Themes preference page.");
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setText", "(Ljava/lang/String;)V", false);
        	Label l17 = new Label();
        	methodVisitor.visitLabel(l17);
        	methodVisitor.visitLineNumber(411, l17);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        	Label l18 = new Label();
        	methodVisitor.visitLabel(l18);
        	methodVisitor.visitLineNumber(412, l18);
        	// Builds GridData with horizontal grab and a hint Point of (250, -1). Peak stack is 6
        	// while the Point is built: label, factory, Point, its duplicate, 250 and -1. That
        	// equals the max stack declared in visitMaxs.
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESTATIC, "org/eclipse/jface/layout/GridDataFactory", "fillDefaults", "()Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitInsn(Opcodes.ICONST_1);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "grab", "(ZZ)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/Point");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitIntInsn(Opcodes.SIPUSH, 250);
        	methodVisitor.visitInsn(Opcodes.ICONST_M1);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/Point", "<init>", "(II)V", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "hint", "(Lorg/eclipse/swt/graphics/Point;)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	// create() produces a real GridData that is set as layout data. updateDevStyleMessage
        	// casts getLayoutData() to GridData, so this type must stay GridData.
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "create", "()Lorg/eclipse/swt/layout/GridData;", false);
        	Label l19 = new Label();
        	methodVisitor.visitLabel(l19);
        	methodVisitor.visitLineNumber(411, l19);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setLayoutData", "(Ljava/lang/Object;)V", false);
        	Label l20 = new Label();
        	methodVisitor.visitLabel(l20);
        	methodVisitor.visitLineNumber(413, l20);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	// The link is also a child of the composite, with style 0. It is stored in
        	// enabledMessageLink so it can be shown and hidden later.
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Link");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "devStyleMessageComposite", "Lorg/eclipse/swt/widgets/Composite;");
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Link", "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
        	methodVisitor.visitFieldInsn(
        			Opcodes.PUTFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLink", "Lorg/eclipse/swt/widgets/Link;");
        	Label l21 = new Label();
        	methodVisitor.visitLabel(l21);
        	methodVisitor.visitLineNumber(414, l21);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLink", "Lorg/eclipse/swt/widgets/Link;");
        	// The anchor tags mark the part of the Link text that fires selection events.
        	methodVisitor.visitLdcInsn("<a>Open Color Themes page</a>");
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setText", "(Ljava/lang/String;)V", false);
        	Label l22 = new Label();
        	methodVisitor.visitLabel(l22);
        	methodVisitor.visitLineNumber(415, l22);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLink", "Lorg/eclipse/swt/widgets/Link;");
        	// OpenDevStylePageListener is built with the page's Shell and added as the link's
        	// selection listener. Clicking the anchor text is what reaches it.
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/ui/internal/dialogs/OpenDevStylePageListener");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "getShell", "()Lorg/eclipse/swt/widgets/Shell;", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/ui/internal/dialogs/OpenDevStylePageListener", "<init>", "(Lorg/eclipse/swt/widgets/Shell;)V", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "addSelectionListener", "(Lorg/eclipse/swt/events/SelectionListener;)V", false);
        	Label l23 = new Label();
        	methodVisitor.visitLabel(l23);
        	methodVisitor.visitLineNumber(416, l23);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLink", "Lorg/eclipse/swt/widgets/Link;");
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESTATIC, "org/eclipse/jface/layout/GridDataFactory", "fillDefaults", "()Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitInsn(Opcodes.ICONST_1);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "grab", "(ZZ)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/Point");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitIntInsn(Opcodes.SIPUSH, 250);
        	methodVisitor.visitInsn(Opcodes.ICONST_M1);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/Point", "<init>", "(II)V", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "hint", "(Lorg/eclipse/swt/graphics/Point;)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "create", "()Lorg/eclipse/swt/layout/GridData;", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setLayoutData", "(Ljava/lang/Object;)V", false);
        	Label l24 = new Label();
        	methodVisitor.visitLabel(l24);
        	methodVisitor.visitLineNumber(418, l24);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	// Third child of the composite, also created with style value 64. It is the message
        	// shown when the stored theme id does not match.
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Label");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "devStyleMessageComposite", "Lorg/eclipse/swt/widgets/Composite;");
        	methodVisitor.visitIntInsn(Opcodes.BIPUSH, 64);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Label", "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
        	methodVisitor.visitFieldInsn(
        			Opcodes.PUTFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "disabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        	Label l25 = new Label();
        	methodVisitor.visitLabel(l25);
        	methodVisitor.visitLineNumber(419, l25);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "disabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        	Label l26 = new Label();
        	methodVisitor.visitLabel(l26);
        	methodVisitor.visitLineNumber(420, l26);
        	// The receiver was loaded before this string, so the stack is label then text when
        	// setText runs.
        	methodVisitor.visitLdcInsn("Choose \"DevStyle Theme\" above to get access to an array of workbench color options including the #1 Darkest Dark theme.");
        	Label l27 = new Label();
        	methodVisitor.visitLabel(l27);
        	methodVisitor.visitLineNumber(419, l27);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setText", "(Ljava/lang/String;)V", false);
        	Label l28 = new Label();
        	methodVisitor.visitLabel(l28);
        	methodVisitor.visitLineNumber(421, l28);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "disabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        	Label l29 = new Label();
        	methodVisitor.visitLabel(l29);
        	methodVisitor.visitLineNumber(422, l29);
        	// Same grab and 250-wide hint as the other two messages, so all three share a width
        	// hint when switched.
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESTATIC, "org/eclipse/jface/layout/GridDataFactory", "fillDefaults", "()Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitInsn(Opcodes.ICONST_1);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "grab", "(ZZ)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/graphics/Point");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitIntInsn(Opcodes.SIPUSH, 250);
        	methodVisitor.visitInsn(Opcodes.ICONST_M1);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/graphics/Point", "<init>", "(II)V", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "hint", "(Lorg/eclipse/swt/graphics/Point;)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "create", "()Lorg/eclipse/swt/layout/GridData;", false);
        	Label l30 = new Label();
        	methodVisitor.visitLabel(l30);
        	methodVisitor.visitLineNumber(421, l30);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setLayoutData", "(Ljava/lang/Object;)V", false);
        	Label l31 = new Label();
        	methodVisitor.visitLabel(l31);
        	methodVisitor.visitLineNumber(424, l31);
        	// The initial visibility state comes from the boolean in slot 5. This call must follow
        	// the creation and layout-data setup of all three widgets, because
        	// updateDevStyleMessage dereferences them and casts their layout data. Example: a
        	// stored themeid equal to the constant gives true, which shows the enabled label and
        	// link.
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitVarInsn(Opcodes.ILOAD, 5);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "updateDevStyleMessage", "(Z)V", false);
        	Label l32 = new Label();
        	methodVisitor.visitLabel(l32);
        	methodVisitor.visitLineNumber(425, l32);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	// A ThemeSelectionListener is built with the working copy manager and the page, then
        	// added to themeIdCombo as a selection-changed listener.
        	methodVisitor.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "themeIdCombo", "Lorg/eclipse/jface/viewers/ComboViewer;");
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/ui/internal/dialogs/ThemeSelectionListener");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/ui/internal/dialogs/ThemeSelectionListener", "<init>", "(Lorg/eclipse/ui/preferences/IWorkingCopyManager;Lorg/eclipse/ui/internal/dialogs/ViewsPreferencePage;)V", false);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/viewers/ComboViewer", "addSelectionChangedListener", "(Lorg/eclipse/jface/viewers/ISelectionChangedListener;)V", false);
        	Label l33 = new Label();
        	methodVisitor.visitLabel(l33);
        	methodVisitor.visitLineNumber(427, l33);
        	// An empty label spanning two columns and one row, kept in slot 7 and not used again.
        	// The span of 2 assumes the parent grid has two columns, matching the caption plus
        	// composite pair above.
        	methodVisitor.visitTypeInsn(Opcodes.NEW, "org/eclipse/swt/widgets/Label");
        	methodVisitor.visitInsn(Opcodes.DUP);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
        	methodVisitor.visitInsn(Opcodes.ICONST_0);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Label", "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V", false);
        	methodVisitor.visitVarInsn(Opcodes.ASTORE, 7);
        	Label l34 = new Label();
        	methodVisitor.visitLabel(l34);
        	methodVisitor.visitLineNumber(428, l34);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESTATIC, "org/eclipse/jface/layout/GridDataFactory", "fillDefaults", "()Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitInsn(Opcodes.ICONST_2);
        	methodVisitor.visitInsn(Opcodes.ICONST_1);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "span", "(II)Lorg/eclipse/jface/layout/GridDataFactory;", false);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 7);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/layout/GridDataFactory", "applyTo", "(Lorg/eclipse/swt/widgets/Control;)V", false);
        	Label l35 = new Label();
        	methodVisitor.visitLabel(l35);
        	methodVisitor.visitLineNumber(429, l35);
        	// The renamed original runs last, with the same parent, via INVOKESPECIAL, so no
        	// virtual dispatch is involved. Everything it creates in parent comes after the
        	// DevStyle row and the spacer.
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
        	methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
        	methodVisitor.visitMethodInsn(
        			Opcodes.INVOKESPECIAL, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "_createColorsAndFontsThemeCombo", "(Lorg/eclipse/swt/widgets/Composite;)V", false);
        	Label l36 = new Label();
        	methodVisitor.visitLabel(l36);
        	methodVisitor.visitLineNumber(430, l36);
        	// The void method ends with RETURN. The label that follows marks the end of every
        	// local variable's range.
        	methodVisitor.visitInsn(Opcodes.RETURN);
        	Label l37 = new Label();
        	methodVisitor.visitLabel(l37);
        	// Debug table entries. Each local's range starts at the label where it is first
        	// stored, and all end at the final label. Slot numbers must match the ASTORE and
        	// ISTORE slots used above.
        	methodVisitor.visitLocalVariable("this", "Lorg/eclipse/ui/internal/dialogs/ViewsPreferencePage;", null, l0, l37, 0);
        	methodVisitor.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l37, 1);
        	methodVisitor.visitLocalVariable("container", "Lorg/eclipse/jface/preference/IPreferencePageContainer;", null, l1, l37, 2);
        	methodVisitor.visitLocalVariable("workingCopyManager", "Lorg/eclipse/ui/preferences/IWorkingCopyManager;", null, l2, l37, 3);
        	methodVisitor.visitLocalVariable("swtPrefs", "Lorg/eclipse/core/runtime/preferences/IEclipsePreferences;", null, l5, l37, 4);
        	methodVisitor.visitLocalVariable("devStyleIsEnabled", "Z", null, l9, l37, 5);
        	methodVisitor.visitLocalVariable("devStyleLabel", "Lorg/eclipse/swt/widgets/Label;", null, l10, l37, 6);
        	methodVisitor.visitLocalVariable("lb", "Lorg/eclipse/swt/widgets/Label;", null, l34, l37, 7);
        	// Explicit limits: max stack 6 from the Point construction traced above, and 8 locals
        	// for slots 0 to 7.
        	methodVisitor.visitMaxs(6, 8);
        	methodVisitor.visitEnd();
        }

        // shows either the enabled message and link or the disabled message
        MethodVisitor visitMethod = classNode.visitMethod(Opcodes.ACC_PUBLIC, "updateDevStyleMessage", "(Z)V", null, null);
        visitMethod.visitCode();
        Label l0 = new Label();
        visitMethod.visitLabel(l0);
        visitMethod.visitLineNumber(433, l0);
        // Sets enabledMessageLabel's GridData.exclude to the inverse of the flag. With true the
        // label takes part in layout, and with false it takes no space.
        visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
        visitMethod.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "getLayoutData", "()Ljava/lang/Object;", false);
        visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData");
        visitMethod.visitVarInsn(Opcodes.ILOAD, 1);
        Label l1 = new Label();
        // The ternary is built from a jump: IFEQ branches to push 1 when the flag is 0, otherwise
        // 0 is pushed and control goes to the join. Example: flag 1 falls through, pushes 0, so
        // exclude becomes false.
        visitMethod.visitJumpInsn(Opcodes.IFEQ, l1);
        visitMethod.visitInsn(Opcodes.ICONST_0);
        Label l2 = new Label();
        visitMethod.visitJumpInsn(Opcodes.GOTO, l2);
        visitMethod.visitLabel(l1);
        // Stack map frame at the branch target: locals are unchanged and one GridData is on the
        // stack. The frame must describe the stack exactly as the jump leaves it.
        visitMethod.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/layout/GridData"});
        visitMethod.visitInsn(Opcodes.ICONST_1);
        visitMethod.visitLabel(l2);
        // Full frame at the join, where both paths meet with locals this and int, and stack
        // GridData plus int. If any instruction before the join changes, these frame entries must
        // be updated to match.
        visitMethod.visitFrame(Opcodes.F_FULL, 2, new Object[] {"org/eclipse/ui/internal/dialogs/ViewsPreferencePage", Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/layout/GridData", Opcodes.INTEGER});
        visitMethod.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z");
        Label l3 = new Label();
        visitMethod.visitLabel(l3);
        visitMethod.visitLineNumber(434, l3);
        visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
        visitMethod.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        visitMethod.visitVarInsn(Opcodes.ILOAD, 1);
        // Visibility follows the flag directly. Together with exclude, a hidden label neither
        // draws nor reserves space.
        visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setVisible", "(Z)V", false);
        Label l4 = new Label();
        visitMethod.visitLabel(l4);
        visitMethod.visitLineNumber(435, l4);
        visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
        visitMethod.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLink", "Lorg/eclipse/swt/widgets/Link;");
        // The same exclude and visibility pattern is repeated for the link, with its own branch
        // labels and frames.
        visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "getLayoutData", "()Ljava/lang/Object;", false);
        visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData");
        visitMethod.visitVarInsn(Opcodes.ILOAD, 1);
        Label l5 = new Label();
        visitMethod.visitJumpInsn(Opcodes.IFEQ, l5);
        visitMethod.visitInsn(Opcodes.ICONST_0);
        Label l6 = new Label();
        visitMethod.visitJumpInsn(Opcodes.GOTO, l6);
        visitMethod.visitLabel(l5);
        visitMethod.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/layout/GridData"});
        visitMethod.visitInsn(Opcodes.ICONST_1);
        visitMethod.visitLabel(l6);
        visitMethod.visitFrame(Opcodes.F_FULL, 2, new Object[] {"org/eclipse/ui/internal/dialogs/ViewsPreferencePage", Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/layout/GridData", Opcodes.INTEGER});
        visitMethod.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z");
        Label l7 = new Label();
        visitMethod.visitLabel(l7);
        visitMethod.visitLineNumber(436, l7);
        visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
        visitMethod.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "enabledMessageLink", "Lorg/eclipse/swt/widgets/Link;");
        visitMethod.visitVarInsn(Opcodes.ILOAD, 1);
        visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Link", "setVisible", "(Z)V", false);
        Label l8 = new Label();
        visitMethod.visitLabel(l8);
        visitMethod.visitLineNumber(438, l8);
        // For the disabled label the flag is stored into exclude without inversion. Example: flag
        // 1 gives exclude true, so the label is left out of layout.
        visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
        visitMethod.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "disabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "getLayoutData", "()Ljava/lang/Object;", false);
        visitMethod.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/swt/layout/GridData");
        visitMethod.visitVarInsn(Opcodes.ILOAD, 1);
        visitMethod.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/layout/GridData", "exclude", "Z");
        Label l9 = new Label();
        visitMethod.visitLabel(l9);
        visitMethod.visitLineNumber(439, l9);
        visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
        visitMethod.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "disabledMessageLabel", "Lorg/eclipse/swt/widgets/Label;");
        visitMethod.visitVarInsn(Opcodes.ILOAD, 1);
        Label l10 = new Label();
        // Visibility is the inverse of the flag. The branch and frames are the same shape as
        // before, but the value under the int on the stack is the Label itself, so the frames list
        // Label instead of GridData.
        visitMethod.visitJumpInsn(Opcodes.IFEQ, l10);
        visitMethod.visitInsn(Opcodes.ICONST_0);
        Label l11 = new Label();
        visitMethod.visitJumpInsn(Opcodes.GOTO, l11);
        visitMethod.visitLabel(l10);
        visitMethod.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"org/eclipse/swt/widgets/Label"});
        visitMethod.visitInsn(Opcodes.ICONST_1);
        visitMethod.visitLabel(l11);
        visitMethod.visitFrame(Opcodes.F_FULL, 2, new Object[] {"org/eclipse/ui/internal/dialogs/ViewsPreferencePage", Opcodes.INTEGER}, 2, new Object[] {"org/eclipse/swt/widgets/Label", Opcodes.INTEGER});
        visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Label", "setVisible", "(Z)V", false);
        Label l12 = new Label();
        visitMethod.visitLabel(l12);
        visitMethod.visitLineNumber(440, l12);
        visitMethod.visitVarInsn(Opcodes.ALOAD, 0);
        visitMethod.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/ui/internal/dialogs/ViewsPreferencePage", "devStyleMessageComposite", "Lorg/eclipse/swt/widgets/Composite;");
        // Calls layout(true, true) on the composite's parent so the changed exclude flags take
        // effect. This re-lays out the parent and all its descendants, and the row can grow or
        // shrink.
        visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "getParent", "()Lorg/eclipse/swt/widgets/Composite;", false);
        visitMethod.visitInsn(Opcodes.ICONST_1);
        visitMethod.visitInsn(Opcodes.ICONST_1);
        visitMethod.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/swt/widgets/Composite", "layout", "(ZZ)V", false);
        Label l13 = new Label();
        visitMethod.visitLabel(l13);
        visitMethod.visitLineNumber(441, l13);
        visitMethod.visitInsn(Opcodes.RETURN);
        Label l14 = new Label();
        visitMethod.visitLabel(l14);
        visitMethod.visitLocalVariable("this", "Lorg/eclipse/ui/internal/dialogs/ViewsPreferencePage;", null, l0, l14, 0);
        visitMethod.visitLocalVariable("devStyleEnabled", "Z", null, l0, l14, 1);
        // Max stack is 3, reached by the composite's parent plus the two boolean arguments to
        // layout. Max locals is 2: this and the flag.
        visitMethod.visitMaxs(3, 2);
        visitMethod.visitEnd();
	}

}
