/*
 * Wraps VT100TerminalControl.setupControls: the original is renamed _setupControls, and a new
 * setupControls calls it first. When the system property ending in isDark is true, the new method
 * then sets the text canvas's GridData horizontal indent to 6. If _setupControls already exists,
 * the class counts as woven and nothing changes; if setupControls is missing, nothing changes
 * either. Any Exception from the indent step is caught and dropped, while exceptions from
 * _setupControls lie outside the try range and propagate.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixVT100TerminalControl extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		
		MethodNode mnx = findMethod(classNode, "_setupControls", "(Lorg/eclipse/swt/widgets/Composite;)V");
		if (mnx != null) {
			return;
		}
		
		MethodNode m1 = findMethod(classNode, "setupControls", "(Lorg/eclipse/swt/widgets/Composite;)V");
		if (m1 != null) {
			// The rename keeps the original body and access. It must come before visitMethod, or
			// the class would hold two methods with the same name and descriptor.
			m1.name = "_setupControls";
		} else {
			return;
		}
		
		{
			MethodVisitor mv = classNode.visitMethod(ACC_PROTECTED, "setupControls", "(Lorg/eclipse/swt/widgets/Composite;)V", null, null);
			// Records the parameter name in the method's parameter metadata, with no access flags.
			mv.visitParameter("parent", 0);
			mv.visitCode();
			Label l0 = new Label();
			Label l1 = new Label();
			Label l2 = new Label();
			mv.visitTryCatchBlock(l0, l1, l2, "java/lang/Exception");
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(772, l3);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitVarInsn(ALOAD, 1);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "_setupControls", "(Lorg/eclipse/swt/widgets/Composite;)V", false);
			mv.visitLabel(l0);
			mv.visitLineNumber(774, l0);
			mv.visitLdcInsn("com.privavik.eclipse.theming.ui.isDark");
			// Boolean.getBoolean is true only when the system property exists and equals "true",
			// ignoring case; any other value skips the indent.
			mv.visitMethodInsn(INVOKESTATIC, "java/lang/Boolean", "getBoolean", "(Ljava/lang/String;)Z", false);
			Label l4 = new Label();
			mv.visitJumpInsn(IFEQ, l4);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLineNumber(775, l5);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitFieldInsn(GETFIELD, "org/eclipse/tm/internal/terminal/emulator/VT100TerminalControl", "fCtlText", "Lorg/eclipse/tm/internal/terminal/textcanvas/TextCanvas;");
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/tm/internal/terminal/textcanvas/TextCanvas", "getLayoutData", "()Ljava/lang/Object;", false);
			// If the layout data is not a GridData, the cast throws ClassCastException; if it is
			// null, the cast passes and PUTFIELD throws NullPointerException. The handler catches
			// both.
			mv.visitTypeInsn(CHECKCAST, "org/eclipse/swt/layout/GridData");
			mv.visitVarInsn(ASTORE, 2);
			Label l6 = new Label();
			mv.visitLabel(l6);
			mv.visitLineNumber(776, l6);
			mv.visitVarInsn(ALOAD, 2);
			mv.visitIntInsn(BIPUSH, 6);
			mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/layout/GridData", "horizontalIndent", "I");
			mv.visitLabel(l1);
			mv.visitLineNumber(778, l1);
			mv.visitJumpInsn(GOTO, l4);
			mv.visitLabel(l2);
			// The handler is entered with the exception as the only stack item; it is stored in
			// local 2 and ignored.
			mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"java/lang/Exception"});
			mv.visitVarInsn(ASTORE, 2);
			mv.visitLabel(l4);
			mv.visitLineNumber(781, l4);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(RETURN);
			Label l7 = new Label();
			mv.visitLabel(l7);
			mv.visitLocalVariable("this", "Lorg/eclipse/tm/internal/terminal/emulator/VT100TerminalControl;", null, l3, l7, 0);
			mv.visitLocalVariable("parent", "Lorg/eclipse/swt/widgets/Composite;", null, l3, l7, 1);
			mv.visitLocalVariable("gd", "Lorg/eclipse/swt/layout/GridData;", null, l6, l1, 2);
			// Max stack 2 covers this and parent for the call, or GridData and 6 for PUTFIELD; the
			// three locals are this, parent and gd or the caught exception.
			mv.visitMaxs(2, 3);
			mv.visitEnd();
		}

	}
	
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Every type pair resolves to Object here.
		return "java/lang/Object";		
	}	
	
	

}
