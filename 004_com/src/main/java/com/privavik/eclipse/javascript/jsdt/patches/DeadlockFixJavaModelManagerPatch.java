/*
 * Deletes the last INVOKEVIRTUAL of Job.schedule in startup(), together with the ALOAD directly
 * before it, found by scanning backwards from the method's end. Removing the load along with the
 * call leaves the operand stack as it was. weave returns false when the method or a suitable call
 * is missing.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * 
 * Removes the last Job.schedule() call (and its receiver load) from startup().
 *
 */
public class DeadlockFixJavaModelManagerPatch extends AbstractPatch 
{
	@Override
	protected boolean weave(ClassNode wovenClass) 
	{
		MethodNode mn = findMethod(wovenClass, "startup", "()V");
		if(mn == null) {
			return false;
		}
		
		// Walking backwards from getLast() means the last matching call in the method is the one
		// chosen.
		AbstractInsnNode node = mn.instructions.getLast();
		while (node != null)
		{
			if(node.getOpcode() == Opcodes.INVOKEVIRTUAL)
			{
				if(((MethodInsnNode) node).owner.equals("org/eclipse/core/runtime/jobs/Job") && 
						((MethodInsnNode) node).name.equals("schedule"))
				{
					break;
				}
			}
			node = node.getPrevious();
		}
		
		// If the call follows anything other than an ALOAD, such as an argument push, nothing is
		// removed and false is returned.
		if (node == null || node.getPrevious().getOpcode() != Opcodes.ALOAD)
		{
			return false;
		}
		
		// The ALOAD is removed first, while node still links to it through getPrevious().
		mn.instructions.remove(node.getPrevious());
		mn.instructions.remove(node);
		
		return true;
		
	}
}
