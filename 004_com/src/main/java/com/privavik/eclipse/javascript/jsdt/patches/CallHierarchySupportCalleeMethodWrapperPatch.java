/*
 * Replaces CalleeMethodWrapper.findChildren(IProgressMonitor) with generated bytecode. If the
 * wrapped member exists and its element type equals 9, the new body returns
 * TernUIBridge.getCallHierarchyCallees(getMember()). Otherwise it returns a new HashMap with
 * initial capacity 0. weave deletes the existing method first and then emits the new body through
 * the ClassNode's visitor. A class without that method is left unchanged and weave reports false.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

/**
 * 
 * Change CalleeMethodWrapper.findChildren(IProgressMonitor progressMonitor) 
 *
 */
public class CallHierarchySupportCalleeMethodWrapperPatch extends AbstractPatch 
{
	@Override
	protected boolean weave(ClassNode wovenClass) 
	{
		// The old method must be removed before visitMethod adds one with the same name and
		// descriptor; otherwise the class would hold two identical methods.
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
		// Line numbers are debug information only and do not change behaviour.
		mv.visitLineNumber(91, l0);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/corext/callhierarchy/CalleeMethodWrapper", 
				"getMember", "()Lorg/eclipse/wst/jsdt/core/IMember;", false);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/wst/jsdt/core/IMember", 
				"exists", "()Z", true);
		Label l1 = new Label();
		// When exists() returns false (0), IFEQ jumps straight to the empty-map path at l1 and
		// skips the element-type test.
		mv.visitJumpInsn(Opcodes.IFEQ, l1);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/corext/callhierarchy/CalleeMethodWrapper", 
				"getMember", "()Lorg/eclipse/wst/jsdt/core/IMember;", false);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/wst/jsdt/core/IMember", 
				"getElementType", "()I", true);
		// Compares getElementType() with 9; any other value also branches to l1.
		mv.visitIntInsn(Opcodes.BIPUSH, 9);
		mv.visitJumpInsn(Opcodes.IF_ICMPNE, l1);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(92, l2);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/corext/callhierarchy/CalleeMethodWrapper", 
				"getMember", "()Lorg/eclipse/wst/jsdt/core/IMember;", false);
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/wst/jsdt/ui/TernUIBridge", 
				"getCallHierarchyCallees", "(Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;)Ljava/util/Map;", false);
		// The bridge's map is returned as the method result, with no copy or null check.
		mv.visitInsn(Opcodes.ARETURN);
		mv.visitLabel(l1);
		mv.visitLineNumber(94, l1);
		// Builds new HashMap(0): NEW, DUP and ICONST_0 leave three values on the stack before the
		// constructor call.
		mv.visitTypeInsn(Opcodes.NEW, "java/util/HashMap");
		mv.visitInsn(Opcodes.DUP);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/HashMap", 
				"<init>", "(I)V", false);
		mv.visitInsn(Opcodes.ARETURN);
		Label l3 = new Label();
		mv.visitLabel(l3);
		// Each local variable entry spans l0 to l3, the whole body, so debuggers can see this and
		// progressMonitor.
		mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/corext/callhierarchy/CalleeMethodWrapper;", null, l0, l3, 0);
		mv.visitLocalVariable("progressMonitor", "Lorg/eclipse/core/runtime/IProgressMonitor;", null, l0, l3, 1);
		// A max stack of 3 comes from the NEW, DUP, ICONST_0 sequence. The 2 locals are this and
		// progressMonitor.
		mv.visitMaxs(3, 2);
		mv.visitEnd();
		return true;
	}
}
