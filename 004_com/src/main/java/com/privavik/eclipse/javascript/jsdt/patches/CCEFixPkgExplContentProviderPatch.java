/*
 * Deletes one CHECKCAST to IJavaScriptElement from handleAffectedChildren, so the result of
 * internalGetParent() goes into local 7 with no cast check. weave finds the method by name and
 * descriptor. It then scans the method's instructions for one exact three-instruction shape and
 * removes only the cast. It returns false if the method or the shape is missing.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Fix for a ClassCastException in
 * PackageExplorerContentProvider.handleAffectedChildren: removes the cast of the
 * internalGetParent() result to IJavaScriptElement.
 */
public class CCEFixPkgExplContentProviderPatch extends AbstractPatch 
{
	protected boolean weave(ClassNode wovenClass)
	{
		MethodNode mn = findMethod(wovenClass, "handleAffectedChildren", 
		"(Lorg/eclipse/wst/jsdt/core/IJavaScriptElementDelta;Lorg/eclipse/wst/jsdt/core/IJavaScriptElement;Ljava/util/Collection;)V");
		if(mn == null)
		{
			return false;
		}
		AbstractInsnNode node = mn.instructions.getFirst();
		while(node != null)
		{
			// Matches only INVOKEVIRTUAL internalGetParent, then CHECKCAST IJavaScriptElement,
			// then ASTORE 7. The null checks keep the neighbour lookups from failing at either end
			// of the list, and each opcode test runs before its cast, so the casts are valid.
			if(node.getOpcode() == Opcodes.CHECKCAST 
					&& ((TypeInsnNode) node).desc.equals("org/eclipse/wst/jsdt/core/IJavaScriptElement") 
					&& node.getPrevious() != null 
						&& node.getPrevious().getOpcode() == Opcodes.INVOKEVIRTUAL
						&& ((MethodInsnNode) node.getPrevious()).name.equals("internalGetParent")
					&& node.getNext() != null 
						&& node.getNext().getOpcode() == Opcodes.ASTORE
						&& ((VarInsnNode) node.getNext()).var == 7)
			{
				break;
			}
			node = node.getNext();
		}
		if(node == null)
		{
			return false;
		}
		// A CHECKCAST pops one reference and pushes one back, so deleting it leaves the stack
		// depth unchanged.
		mn.instructions.remove(node);
		return true;
	}
}
