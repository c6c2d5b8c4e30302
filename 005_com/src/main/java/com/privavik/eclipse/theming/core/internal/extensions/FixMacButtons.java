package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixMacButtons extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		if( findMethod(classNode, "_checkStyle","(I)I") != null ) {
			return;
		}
		
		// rename the original checkStyle and wrap it so that styles with bit 8 also get bit 8388608
		MethodNode mn = findMethod(classNode, "checkStyle","(I)I");
		if( mn != null ) {
			mn.name = "_checkStyle";
			// Only ACC_STATIC is set, so the new method is package-private. For style 8, 8 & 8 is
			// nonzero and the style becomes 8388616 before delegating; for style 4, 4 & 8 is 0 and
			// the style passes unchanged.
			MethodVisitor mv = classNode.visitMethod(ACC_STATIC, "checkStyle", "(I)I", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(211, l0);
			mv.visitVarInsn(ILOAD, 0);
			mv.visitIntInsn(BIPUSH, 8);
			mv.visitInsn(IAND);
			Label l1 = new Label();
			mv.visitJumpInsn(IFEQ, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(212, l2);
			mv.visitVarInsn(ILOAD, 0);
			mv.visitLdcInsn(new Integer(8388608));
			mv.visitInsn(IOR);
			mv.visitVarInsn(ISTORE, 0);
			mv.visitLabel(l1);
			mv.visitLineNumber(214, l1);
			// F_SAME fits here because the jump target keeps the single int local and an empty
			// stack.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitVarInsn(ILOAD, 0);
			// The call target is hard-wired to Button, so the wrapper only resolves in that class.
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/widgets/Button", "_checkStyle", "(I)I", false);
			mv.visitInsn(IRETURN);
			Label l4 = new Label();
			mv.visitLabel(l4);
			mv.visitLocalVariable("style", "I", null, l0, l4, 0);
			mv.visitMaxs(2, 1);
			mv.visitEnd();
		}
	}
	
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Returns the base implementation's result unchanged.
		return super.getCommonSuperClass(type1, type2);
	}
}
