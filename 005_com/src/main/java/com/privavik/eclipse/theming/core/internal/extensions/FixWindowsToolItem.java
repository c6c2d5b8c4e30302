/*
 * Patches the SWT ToolBar constructor that takes (Composite, int) so that, at its end, a
 * ToolBarPainter2 paint listener may be added to the new toolbar. The inserted instructions are
 * built separately and then placed before the constructor's return. ToolBarPainter2 is declared a
 * nest member of the woven class. Type merging is left to the base class.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

public class FixWindowsToolItem extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {

		// This is the only constructor patched; ToolBars built through other constructors do not
		// get the listener.
		MethodNode method = findMethod(classNode, "<init>", "(Lorg/eclipse/swt/widgets/Composite;I)V"); //$NON-NLS-1$ //$NON-NLS-2$

		InsnList toolBarPaintListener = addToolBarPaintListener();

		// Recording ToolBarPainter2 as a nest member gives it nestmate access to the private
		// members of the woven class.
		classNode.visitNestMember("org/eclipse/swt/widgets/ToolBar$ToolBarPainter2"); //$NON-NLS-1$

		// Insertion before the return runs the snippet after the constructor body has finished, so
		// the toolbar is already set up when the listener is added.
		insertBeforeReturn(method.instructions, toolBarPaintListener);

	}

	/**
	 * Builds a snippet that adds a ToolBarPainter2 paint listener only when the system property
	 * com.privavik.eclipse.theming.ui.isDevStyle reads as true under Boolean.getBoolean.
	 */
	private InsnList addToolBarPaintListener() {
		// A scratch MethodNode gathers the instructions through the visitor API, and only its
		// instruction list is returned.
		MethodNode method = new MethodNode();
		Label l0 = new Label();
		method.visitLabel(l0);
		method.visitLineNumber(179, l0);
		method.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		method.visitLdcInsn("com.privavik.eclipse.theming.ui.isDevStyle"); //$NON-NLS-1$
		method.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean", "(Ljava/lang/String;)Z", false); //$NON-NLS-1$ //$NON-NLS-2$
		Label l1 = new Label();
		// If the property is false, execution jumps past the listener code to l1.
		method.visitJumpInsn(IFEQ, l1);
		Label l2 = new Label();
		method.visitLabel(l2);
		method.visitLineNumber(180, l2);
		// Stack order: this as the receiver of addPaintListener, then the new painter, which is
		// built with this as its ToolBar argument.
		method.visitVarInsn(ALOAD, 0);
		method.visitTypeInsn(NEW, "org/eclipse/swt/widgets/ToolBar$ToolBarPainter2"); //$NON-NLS-1$
		method.visitInsn(DUP);
		method.visitVarInsn(ALOAD, 0);
		method.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/widgets/ToolBar$ToolBarPainter2", "<init>", "(Lorg/eclipse/swt/widgets/ToolBar;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
		method.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/ToolBar", "addPaintListener", "(Lorg/eclipse/swt/events/PaintListener;)V", false); //$NON-NLS-1$ //$NON-NLS-2$
		method.visitLabel(l1);
		method.visitLineNumber(181, l1);
		return method.instructions;
	}
	
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}


}
