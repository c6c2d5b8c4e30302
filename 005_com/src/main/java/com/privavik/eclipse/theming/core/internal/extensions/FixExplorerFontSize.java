/*
 * Adds a public static hook, explorerFontCallback, to DelegatingStyledCellLabelProvider and routes
 * update(ViewerCell) through it. weave first adds the field, then renames the existing update to a
 * package-private _update. It generates a public update that calls _update(cell) and afterwards,
 * when the field is non-null, invokes the stored Method reflectively with a null receiver and the
 * cell as its only argument. While the field stays null the new update behaves like the old one.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixExplorerFontSize extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode wovenClass) {
		
		// The field is added before update is looked up, so its presence makes later passes skip
		// the class even when no update method was found.
		if (findField(wovenClass, "explorerFontCallback", "Ljava/lang/reflect/Method;") != null) {
			// already patched
			return;
		}
		
		{
			FieldVisitor fv = wovenClass.visitField(ACC_PUBLIC + ACC_STATIC, "explorerFontCallback", "Ljava/lang/reflect/Method;", null, null);
			fv.visitEnd();
		}

		MethodNode method = findMethod(wovenClass, "update", "(Lorg/eclipse/jface/viewers/ViewerCell;)V");
		
		if (method != null) {
			// Setting access to 0 clears all of the old method's flags, leaving _update
			// package-private and non-static.
			method.access = 0;
			method.name = "_update";
			MethodVisitor mv = wovenClass.visitMethod(ACC_PUBLIC, "update", "(Lorg/eclipse/jface/viewers/ViewerCell;)V", null, null);
            mv.visitCode();
            Label l0 = new Label();
            Label l1 = new Label();
            Label l2 = new Label();
            // The try range l0 to l1 covers the second field read, the argument array and
            // Method.invoke; the call to _update and the null check lie outside, so exceptions
            // from _update still propagate.
            mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
            Label l3 = new Label();
            mv.visitLabel(l3);
            mv.visitLineNumber(112, l3);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/jface/viewers/DelegatingStyledCellLabelProvider", "_update", "(Lorg/eclipse/jface/viewers/ViewerCell;)V", false);
            Label l4 = new Label();
            mv.visitLabel(l4);
            mv.visitLineNumber(113, l4);
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/jface/viewers/DelegatingStyledCellLabelProvider", "explorerFontCallback", "Ljava/lang/reflect/Method;");
            Label l5 = new Label();
            mv.visitJumpInsn(IFNULL, l5);
            mv.visitLabel(l0);
            mv.visitLineNumber(115, l0);
            mv.visitFieldInsn(GETSTATIC, "org/eclipse/jface/viewers/DelegatingStyledCellLabelProvider", "explorerFontCallback", "Ljava/lang/reflect/Method;");
            // invoke(null, new Object[] { cell }) calls the hook as a static method taking one
            // argument; its result is popped.
            mv.visitInsn(ACONST_NULL);
            mv.visitInsn(ICONST_1);
            mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
            mv.visitInsn(DUP);
            mv.visitInsn(ICONST_0);
            mv.visitVarInsn(ALOAD, 1);
            mv.visitInsn(AASTORE);
            mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
            mv.visitInsn(POP);
            mv.visitLabel(l1);
            mv.visitLineNumber(116, l1);
            mv.visitJumpInsn(GOTO, l5);
            // Any Exception thrown by invoke, including one wrapping an exception from the
            // callback, is stored in local 2 and ignored before returning.
            mv.visitLabel(l2);
            mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
            mv.visitVarInsn(ASTORE, 2);
            mv.visitLabel(l5);
            mv.visitLineNumber(120, l5);
            mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
            mv.visitInsn(RETURN);
            Label l6 = new Label();
            mv.visitLabel(l6);
            mv.visitLocalVariable("this", "Lorg/eclipse/jface/viewers/DelegatingStyledCellLabelProvider;", null, l3, l6, 0);
            mv.visitLocalVariable("cell", "Lorg/eclipse/jface/viewers/ViewerCell;", null, l3, l6, 1);
            // Max stack 6 is the Method, the null receiver, the array, its duplicate, index 0 and
            // cell just before AASTORE.
            mv.visitMaxs(6, 3);
            mv.visitEnd();
		}
	}
	
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}
}
