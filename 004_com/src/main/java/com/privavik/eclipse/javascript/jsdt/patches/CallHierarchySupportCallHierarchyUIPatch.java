/*
 * In isOpenInEditor, renames the first INVOKEVIRTUAL of CallLocation.getCalledMember to getMember,
 * keeping its owner and descriptor. It returns false when the method or that call is missing.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Change method invocation getCalledMember -> getMember
 */
public class CallHierarchySupportCallHierarchyUIPatch extends AbstractPatch 
{
	@Override
	protected boolean weave(ClassNode wovenClass) 
	{
		MethodNode mn = findMethod(wovenClass, "isOpenInEditor", "(Ljava/lang/Object;)Lorg/eclipse/ui/IEditorPart;");
		if(mn == null) {
			return false;
		}
		
		AbstractInsnNode node = mn.instructions.getFirst();
		while (node != null)
		{
			// The opcode is checked first so the MethodInsnNode cast below is valid.
			if(node.getOpcode() == Opcodes.INVOKEVIRTUAL)
			{
				if(((MethodInsnNode) node).name.equals("getCalledMember") &&
						((MethodInsnNode) node).owner.equals("org/eclipse/wst/jsdt/internal/corext/callhierarchy/CallLocation"))
				{
					break;
				}
			}
			node = node.getNext();
		}
		// Only the first matching call is renamed. Because the descriptor stays the same, the new
		// call resolves to a CallLocation.getMember with that same descriptor.
		if(node == null) {
			return false;
		}
		((MethodInsnNode)node).name = "getMember";
		return true;
	}
}
