/*
 * Makes two wraps in MarkupViewerPreferencePage. createContents is renamed _createContents and
 * replaced by a method that calls it, then schedulePreviewUpdate, and returns the created control.
 * updatePreview is renamed _updatePreview and replaced by a private method. When the isDark system
 * property is true, that method sets the preview StyledText foreground to the system black, and it
 * then calls _updatePreview in every case. The early return tests only for _createContents; the
 * updatePreview wrap runs even when createContents is missing.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixWikitextAppearancePage extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		
		// An existing _createContents is taken as the sign that this class was already woven.
		MethodNode mn = findMethod(classNode, "_createContents", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;");
		if (mn != null) {
			return;
		}
		
		MethodNode m1 = findMethod(classNode, "createContents", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;");
		if (m1 != null) {
			// The rename comes first so that the new createContents does not clash with the
			// original.
			m1.name = "_createContents";
			MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PROTECTED, "createContents", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(78, l0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			// The result is kept in local 2 so that schedulePreviewUpdate runs after the contents
			// exist and the control can still be returned.
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/mylyn/internal/wikitext/tasks/ui/preferences/MarkupViewerPreferencePage", "_createContents", "(Lorg/eclipse/swt/widgets/Composite;)Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitVarInsn(ASTORE, 2);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(79, l1);
			mv.visitVarInsn(ALOAD, 0);
			// INVOKESPECIAL binds to the declaration in MarkupViewerPreferencePage itself, without
			// virtual dispatch.
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/mylyn/internal/wikitext/tasks/ui/preferences/MarkupViewerPreferencePage", "schedulePreviewUpdate", "()V", false);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(80, l2);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitInsn(ARETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable("this", "Lorg/eclipse/mylyn/internal/wikitext/tasks/ui/preferences/MarkupViewerPreferencePage;", null, l0, l3, 0);
			mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l3, 1);
			mv.visitLocalVariable("c", "Lorg/eclipse/swt/widgets/Control;", null, l1, l3, 2);
			// Max stack 2 is this and parent for the call; the three locals are this, parent and
			// c.
			mv.visitMaxs(2, 3);
			mv.visitEnd();
		}

		MethodNode m2 = findMethod(classNode, "updatePreview", "()V");
		if (m2 != null) {
			// Without updatePreview there is nothing further to wrap, so weaving stops here after
			// the createContents wrap.
			m2.name = "_updatePreview";
		} else {
			return;
		}
		
		{
			// The try range covers the property check and the color step; the handler drops any
			// Exception and falls into the _updatePreview call, so the original update runs
			// whether the color step succeeds, fails or is skipped.
			MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PRIVATE, "updatePreview", "()V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			mv.visitLabel(l0);
			mv.visitLineNumber(159, l0);
			mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean", "(Ljava/lang/String;)Z", false);
			Label l3 = new Label();
			mv.visitJumpInsn(IFEQ, l3);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLineNumber(160, l4);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/mylyn/internal/wikitext/tasks/ui/preferences/MarkupViewerPreferencePage", "previewViewer", "Lorg/eclipse/mylyn/wikitext/ui/viewer/HtmlViewer;");
			// The StyledText stays on the stack as the receiver of setForeground while the display
			// and the color are fetched.
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/mylyn/wikitext/ui/viewer/HtmlViewer", "getTextWidget", "()Lorg/eclipse/swt/custom/StyledText;", false);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(161, l5);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/mylyn/internal/wikitext/tasks/ui/preferences/MarkupViewerPreferencePage", "previewViewer", "Lorg/eclipse/mylyn/wikitext/ui/viewer/HtmlViewer;");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/mylyn/wikitext/ui/viewer/HtmlViewer", "getControl", "()Lorg/eclipse/swt/widgets/Control;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Control", "getDisplay", "()Lorg/eclipse/swt/widgets/Display;", false);
			mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/SWT", "COLOR_BLACK", "I");
			// The color is a system color owned by the control's display, so nothing here
			// allocates or disposes a Color.
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "getSystemColor", "(I)Lorg/eclipse/swt/graphics/Color;", false);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/custom/StyledText", "setForeground", "(Lorg/eclipse/swt/graphics/Color;)V", false);
			mv.visitLabel(l1);
			mv.visitLineNumber(163, l1);
			mv.visitJumpInsn(GOTO, l3);
			mv.visitLabel(l2);
			// The handler is entered with the exception on the stack; it is stored in local 1 and
			// ignored.
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
			mv.visitVarInsn(ASTORE, 1);
			mv.visitLabel(l3);
			mv.visitLineNumber(166, l3);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 0);
			// Calls the renamed original directly through INVOKESPECIAL, so the original preview
			// logic runs after the color change.
			mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/mylyn/internal/wikitext/tasks/ui/preferences/MarkupViewerPreferencePage", "_updatePreview", "()V", false);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(167, l6);
			mv.visitInsn(RETURN);
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLocalVariable("this", "Lorg/eclipse/mylyn/internal/wikitext/tasks/ui/preferences/MarkupViewerPreferencePage;", null, l0, l7, 0);
			// Peak stack 3 is StyledText, the Display and the system color constant.
			// Locals 2 are this and the caught exception.
			mv.visitMaxs(3, 2);
			mv.visitEnd();
		}
		
	}

}
