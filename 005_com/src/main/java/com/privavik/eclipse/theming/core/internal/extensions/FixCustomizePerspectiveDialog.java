/*
 * Wraps the compiled method getToolbarLabel(MUIElement) of the customize-perspective dialog so
 * that a NullPointerException inside it no longer escapes. weave renames the existing method to
 * _getToolbarLabel, keeping its access flags and body, and adds a private getToolbarLabel that
 * calls it inside a try block. On NullPointerException the wrapper returns "Invalid element: "
 * plus the element when the element's id is null, and null otherwise. The presence of
 * _getToolbarLabel marks the class as already patched, so a second pass adds nothing.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixCustomizePerspectiveDialog extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode wovenClass) {
		if (findMethod(wovenClass, "_getToolbarLabel", "(Lorg/eclipse/e4/ui/model/application/ui/MUIElement;)Ljava/lang/String;") != null) {
			return;
		}
		MethodNode method = findMethod(wovenClass, "getToolbarLabel", "(Lorg/eclipse/e4/ui/model/application/ui/MUIElement;)Ljava/lang/String;");
		if (method != null) {
			method.name = "_getToolbarLabel";
			// The new method takes over the original name and descriptor, so existing callers
			// reach the wrapper; it reaches the renamed body through INVOKEVIRTUAL on
			// CustomizePerspectiveDialog.
			MethodVisitor mv = wovenClass.visitMethod(ACC_PRIVATE, "getToolbarLabel", "(Lorg/eclipse/e4/ui/model/application/ui/MUIElement;)Ljava/lang/String;", null, null);
	        mv.visitCode();
	        Label l0 = new Label();
	        Label l1 = new Label();
	        Label l2 = new Label();
	        // The try range l0 to l1 covers only the delegating call; the ARETURN after l1 lies
	        // outside it, and the handler at l2 stores the exception in local 2.
	        mv.visitTryCatchBlock(l0, l1, l2, "java/lang/NullPointerException");
	        mv.visitLabel(l0);
	        mv.visitLineNumber(1382, l0);
	        mv.visitVarInsn(ALOAD, 0);
	        mv.visitVarInsn(ALOAD, 1);
	        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/ui/internal/dialogs/cpd/CustomizePerspectiveDialog", "_getToolbarLabel", "(Lorg/eclipse/e4/ui/model/application/ui/MUIElement;)Ljava/lang/String;", false);
	        mv.visitLabel(l1);
	        mv.visitInsn(ARETURN);
	        mv.visitLabel(l2);
	        mv.visitLineNumber(1383, l2);
	        mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/NullPointerException"});
	        mv.visitVarInsn(ASTORE, 2);
	        Label l4 = new Label();
	        mv.visitLabel(l4);
	        mv.visitLineNumber(1384, l4);
	        // Example: if the call throws and elt.getElementId() returns null, the result is
	        // "Invalid element: " followed by String.valueOf(elt) as appended by
	        // StringBuilder.append(Object); with a non-null id the wrapper returns null.
	        mv.visitVarInsn(ALOAD, 1);
	        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/e4/ui/model/application/ui/MUIElement", "getElementId", "()Ljava/lang/String;", true);
	        Label l5 = new Label();
	        mv.visitJumpInsn(IFNONNULL, l5);
	        Label l6 = new Label();
	        mv.visitLabel(l6);
	        mv.visitLineNumber(1385, l6);
	        mv.visitTypeInsn(NEW, "java/lang/StringBuilder");
	        mv.visitInsn(DUP);
	        mv.visitLdcInsn("Invalid element: ");
	        mv.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);
	        mv.visitVarInsn(ALOAD, 1);
	        mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/Object;)Ljava/lang/StringBuilder;", false);
	        mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);
	        mv.visitInsn(ARETURN);
	        mv.visitLabel(l5);
	        mv.visitLineNumber(1389, l5);
	        mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
	        mv.visitInsn(ACONST_NULL);
	        mv.visitInsn(ARETURN);
	        Label l7 = new Label();
	        mv.visitLabel(l7);
	        mv.visitLocalVariable("this", "Lorg/eclipse/ui/internal/dialogs/cpd/CustomizePerspectiveDialog;", null, l0, l7, 0);
	        mv.visitLocalVariable("elt", "Lorg/eclipse/e4/ui/model/application/ui/MUIElement;", null, l0, l7, 1);
	        mv.visitLocalVariable("e", "Ljava/lang/NullPointerException;", null, l4, l5, 2);
	        // Max stack 3 covers the StringBuilder, its duplicate and the prefix string during
	        // construction; max locals 3 are this, elt and the caught exception.
	        mv.visitMaxs(3, 3);
	        mv.visitEnd();
		}
	}
}
