/*
 * Replaces CallerMethodWrapper.findChildren(IProgressMonitor) with a body that always returns
 * TernUIBridge.getCallHierarchyCallers(getMember()) and ignores the progress monitor. The old
 * method is removed first; if it is missing, weave returns false and adds nothing.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * 
 * Change CallerMethodWrapper.findChildren(IProgressMonitor progressMonitor)
 *
 */
public class CallHierarchySupportCallerMethodWrapperPatch extends
		AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass) 
	{
		// Removing first keeps the class from holding two findChildren methods with the same
		// descriptor.
		if(!removeMethod(wovenClass, "findChildren", "(Lorg/eclipse/core/runtime/IProgressMonitor;)Ljava/util/Map;"))
		{
			return false;
		}
		
		MethodVisitor mv = wovenClass.visitMethod(Opcodes.ACC_PROTECTED, 
				"findChildren", 
				"(Lorg/eclipse/core/runtime/IProgressMonitor;)Ljava/util/Map;", 
				null,
				null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(58, l0);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/corext/callhierarchy/CallerMethodWrapper", 
				"getMember", "()Lorg/eclipse/wst/jsdt/core/IMember;", false);
		// getMember's result goes straight to the bridge, and the returned map becomes the method
		// result.
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/ui/TernUIBridge", 
				"getCallHierarchyCallers", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;)Ljava/util/Map;", false);
		mv.visitInsn(Opcodes.ARETURN);
		Label l1 = new Label();
		mv.visitLabel(l1);
		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/corext/callhierarchy/CallerMethodWrapper;", null, l0, l1, 0);
		mv.visitLocalVariable("progressMonitor", "Lorg/eclipse/core/runtime/IProgressMonitor;", null, l0, l1, 1);
		// A stack depth of 1 holds the member and then the returned map in turn. The 2 locals are
		// this and progressMonitor.
		mv.visitMaxs(1, 2);
		mv.visitEnd();
		return true;
		
		
	}

}
