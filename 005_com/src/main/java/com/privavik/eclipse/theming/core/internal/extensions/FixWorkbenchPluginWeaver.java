package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Renames WorkbenchPlugin.unsetSplashShell to _unsetSplashShell. A static wrapper with the old
 * name and descriptor then calls it only while the display is not disposed.
 */
public class FixWorkbenchPluginWeaver extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {

		// Only do anything if _unsetSplashShell is not there already, so that we 
		// do not do it twice
		MethodNode originalMethod = findMethod(classNode, "_unsetSplashShell", "(Lorg/eclipse/swt/widgets/Display;)V"); //$NON-NLS-1$ //$NON-NLS-2$
		// Finding the renamed method means the class is already woven, so it is left unchanged.
		if (originalMethod != null)
			return;

		originalMethod = findMethod(classNode, "unsetSplashShell", "(Lorg/eclipse/swt/widgets/Display;)V"); //$NON-NLS-1$ //$NON-NLS-2$
		//  Only do if we found it
		if (originalMethod != null) {
			// Rename the original so the new method can delegate to it
			originalMethod.name = "_unsetSplashShell"; //$NON-NLS-1$

			// The wrapper keeps the original signature, so existing callers pass through the
			// disposal check without changes.
			MethodVisitor mv = classNode.visitMethod(ACC_PUBLIC | ACC_STATIC, "unsetSplashShell", "(Lorg/eclipse/swt/widgets/Display;)V", null, null); //$NON-NLS-1$ //$NON-NLS-2$
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(1268, l0);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/swt/widgets/Display", "isDisposed", "()Z", false);  //$NON-NLS-1$//$NON-NLS-2$
			Label l1 = new Label();
			// isDisposed returning true skips the delegation, and the method simply returns.
			mv.visitJumpInsn(IFNE, l1);
			Label l2 = new Label();
			mv.visitLabel(l2);

			mv.visitLineNumber(1269, l2);
			mv.visitVarInsn(ALOAD, 0);
			mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/ui/internal/WorkbenchPlugin", "_unsetSplashShell", "(Lorg/eclipse/swt/widgets/Display;)V", false);  //$NON-NLS-1$//$NON-NLS-2$
			mv.visitLabel(l1);
			mv.visitLineNumber(1270, l1);
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(RETURN);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLocalVariable("display", "Lorg/eclipse/swt/widgets/Display;", null, l0, l3, 0);  //$NON-NLS-1$//$NON-NLS-2$
			// Max stack 1 is the display reference. The only local is the display parameter.
			mv.visitMaxs(1, 1);
			mv.visitEnd();
		}
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Every type pair merges to java/lang/Object for frame computation.
		return "java/lang/Object";  //$NON-NLS-1$
	}

}
