/*
 * Edits the first handleEvent method of JavaScriptThread by replacing the first int constant 0
 * pushed after its markSuspended call with the constant 16. If the call or such a constant is not
 * found, the method is left unchanged.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class JavaScriptThreadBreakpointFocusPatch extends AbstractPatch {

	@Override
	protected void weave(ClassNode wovenClass) {		
		for(Object o : wovenClass.methods){
			MethodNode mn = (MethodNode)o;
			if(!mn.name.equals("handleEvent"))
				continue;
			
			AbstractInsnNode instr = mn.instructions.getFirst();

			// Forward scan for the first call to markSuspended owned by JavaScriptThread.
			while(instr != null){			
				if(!(instr instanceof MethodInsnNode)){
					instr = instr.getNext();
					continue;
				}

				String methodName = ((MethodInsnNode)instr).name;
				String className = ((MethodInsnNode)instr).owner;
				
				if((methodName.equals("markSuspended")) && 
						className.equals("org/eclipse/wst/jsdt/debug/internal/core/model/JavaScriptThread"))
					break;

				instr = instr.getNext();
			}
			
			if(instr == null)
				return;
			
			// find the first ICONST_0 after the markSuspended call
			while(instr != null){
				// The scan starts at the markSuspended call itself, which is not ICONST_0, so it
				// always moves past that call first.
				if(instr.getOpcode() != Opcodes.ICONST_0 || (instr instanceof MethodInsnNode))
					instr = instr.getNext();
				else
					break;	
			}
			
			if(instr == null || (instr instanceof MethodInsnNode))
				return;
			
			// replace the constant with 16
			IntInsnNode newNode = new IntInsnNode(Opcodes.BIPUSH, 16);			
			
			// Inserting the new node after the old one and then removing the old one puts the new
			// push at exactly the old position.
			mn.instructions.insert(instr, newNode);
			mn.instructions.remove(instr);
			
			// Only one handleEvent method is ever patched.
			break;
		}
		
	}

}
