/*
 * Edits a class node with ASM in two independent steps, each acting only when its own method
 * lookup succeeds. The first keeps the body of createSeeMoreOptionsLink under a new name and adds
 * a private method with the old name. That new method may rewrite the text argument before
 * delegating to the original. The second replaces getLearningCenterLink with a generated body that
 * returns a link chosen by the current product.
 */
package com.privavik.eclipse.code.core.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixDevStyleStartupWeaver extends AbstractWeaverExtension {

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}

	@Override
	protected void weave(ClassNode cw) {
		// Renames the original method and adds a wrapper that adjusts the link text when CodeMix is present
		if (findMethod(cw, "_createSeeMoreOptionsLink", "(Lorg/eclipse/swt/widgets/Composite;Ljava/lang/String;Ljava/lang/Runnable;)V") == null) {
			MethodNode method = findMethod(cw, "createSeeMoreOptionsLink",
					"(Lorg/eclipse/swt/widgets/Composite;Ljava/lang/String;Ljava/lang/Runnable;)V");
			if (method != null) {
				// Renaming in place keeps the original instructions as they are, while the wrapper
				// added next takes the old name and descriptor, so callers by that name reach it.
				method.name = "_createSeeMoreOptionsLink";
				MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PRIVATE, "createSeeMoreOptionsLink",
						"(Lorg/eclipse/swt/widgets/Composite;Ljava/lang/String;Ljava/lang/Runnable;)V", null, null);
				mv.visitCode();
				Label l0 = new Label();
				Label l10 = new Label();
				Label l20 = new Label();
				Label l30 = new Label();
				mv.visitLabel(l0);
				mv.visitLineNumber(203, l0);
				// When the product check returns false the jump skips the rewrite and text passes
				// on as given; when true, the link markup in slot 2 is replaced first.
				mv.visitMethodInsn(INVOKESTATIC, "com/privavik/eclipse/code/core/common/PrivavikProduct", "hasCodeMix", "()Z", false);
				mv.visitJumpInsn(IFEQ, l20);
				mv.visitLabel(l10);
				mv.visitLineNumber(204, l10);
				mv.visitVarInsn(ALOAD, 2);
				mv.visitLdcInsn("<a>Advanced</a>");
				mv.visitLdcInsn("More options available later!");
				mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "replace",
						"(Ljava/lang/CharSequence;Ljava/lang/CharSequence;)Ljava/lang/String;", false);
				mv.visitVarInsn(ASTORE, 2);
				mv.visitLabel(l20);
				mv.visitLineNumber(206, l20);
				mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
				// INVOKESPECIAL calls the renamed private original directly with this and the
				// three parameters, which is why max stack and max locals are both 4.
				mv.visitVarInsn(ALOAD, 0);
				mv.visitVarInsn(ALOAD, 1);
				mv.visitVarInsn(ALOAD, 2);
				mv.visitVarInsn(ALOAD, 3);
				mv.visitMethodInsn(INVOKESPECIAL, "com/privavik/eclipse/startup/dialogs/tabs/StylesTabFactory", "_createSeeMoreOptionsLink",
						"(Lorg/eclipse/swt/widgets/Composite;Ljava/lang/String;Ljava/lang/Runnable;)V", false);
				mv.visitLabel(l30);
				mv.visitLineNumber(207, l30);
				mv.visitInsn(RETURN);
				Label l3 = new Label();
				mv.visitLabel(l3);
				mv.visitLocalVariable("this", "Lcom/privavik/eclipse/startup/dialogs/tabs/StylesTabFactory;", null, l0, l3, 0);
				mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l0, l3, 1);
				mv.visitLocalVariable("text", "Ljava/lang/String;", null, l0, l3, 2);
				mv.visitLocalVariable("okRunnable", "Ljava/lang/Runnable;", null, l0, l3, 3);
				mv.visitMaxs(4, 4);
				mv.visitEnd();
			} 
		}
		// Replaces getLearningCenterLink with a version that picks the link by the current product
		if (removeMethod(cw, "getLearningCenterLink", "()Ljava/lang/String;")) {
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PRIVATE, "getLearningCenterLink", "()Ljava/lang/String;", null, null);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			Label l3 = new Label();
			Label l4 = new Label();
			Label l5 = new Label();
			Label l6 = new Label();
			Label l7 = new Label();
			Label l8 = new Label();
			Label l10 = new Label();
			Label l12 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(82, l0);
			// Slot 1 starts with the default link, so any case that stores nothing returns it.
			mv.visitLdcInsn("https://www.vendor.example/products/myeclipse/learning-center/");
			mv.visitVarInsn(ASTORE, 1);
			mv.visitLabel(l1);
			mv.visitLineNumber(83, l1);
			mv.visitMethodInsn(INVOKESTATIC, "com/privavik/eclipse/code/core/common/PrivavikProduct", "getCurrentProduct",
					"()Lcom/privavik/eclipse/code/core/common/PrivavikProduct;", false);
			mv.visitVarInsn(ASTORE, 2);
			mv.visitLabel(l2);
			mv.visitLineNumber(84, l2);
			// The ordinal indexes the int array from the switch table helper, and tableswitch
			// sends 1 and 2 to l3, 3 to l4, which keeps the default, 4 to l5, 6 to l6, and 5 or
			// anything outside 1 to 6 to l10.
			mv.visitMethodInsn(INVOKESTATIC, "com/privavik/eclipse/startup/dialogs/tabs/HowToTabFactory",
					"$SWITCH_TABLE$com$privavik$eclipse$code$core$common$PrivavikProduct", "()[I", false);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitMethodInsn(INVOKEVIRTUAL, "com/privavik/eclipse/code/core/common/PrivavikProduct", "ordinal", "()I", false);
			mv.visitInsn(IALOAD);
			mv.visitTableSwitchInsn(1, 6, l10, new Label[] { l3, l3, l4, l5, l10, l6 });
			mv.visitLabel(l4);
			mv.visitLineNumber(86, l4);
			// F_APPEND records the two locals set before the switch; later targets use F_SAME
			// because no path changes the local types.
			mv.visitFrame(Opcodes.F_APPEND, 2, new Object[] { "java/lang/String", "com/privavik/eclipse/code/core/common/PrivavikProduct" }, 0, null);
			mv.visitJumpInsn(GOTO, l10);
			mv.visitLabel(l6);
			mv.visitLineNumber(88, l6);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitLdcInsn("https://www.vendor.example/products/webclipse/learning-center/");
			mv.visitVarInsn(ASTORE, 1);
			mv.visitLabel(l7);
			mv.visitLineNumber(89, l7);
			mv.visitJumpInsn(GOTO, l10);
			mv.visitLabel(l5);
			mv.visitLineNumber(91, l5);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitLdcInsn("https://www.vendor.example/products/codemix/learning-center/");
			mv.visitVarInsn(ASTORE, 1);
			mv.visitLabel(l8);
			mv.visitLineNumber(92, l8);
			mv.visitJumpInsn(GOTO, l10);
			mv.visitLabel(l3);
			mv.visitLineNumber(95, l3);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitLdcInsn("https://www.vendor.example/products/angular-ide/learning-center/");
			mv.visitVarInsn(ASTORE, 1);
			// Every case ends here, the l3 case by falling through, and the link in slot 1 is
			// returned.
			mv.visitLabel(l10);
			mv.visitLineNumber(99, l10);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitInsn(ARETURN);
			mv.visitLabel(l12);
			mv.visitLocalVariable("this", "Lcom/privavik/eclipse/startup/dialogs/tabs/HowToTabFactory;", null, l0, l12, 0);
			mv.visitLocalVariable("learningCenterLink", "Ljava/lang/String;", null, l1, l12, 1);
			mv.visitLocalVariable("currentProduct", "Lcom/privavik/eclipse/code/core/common/PrivavikProduct;", null, l2, l12, 2);
			mv.visitMaxs(2, 3);
			mv.visitEnd();
		}
	}
}
