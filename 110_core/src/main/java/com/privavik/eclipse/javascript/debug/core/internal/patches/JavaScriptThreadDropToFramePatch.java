/*
 * Rewrites one JavaScriptThread constructor so that its final enable call targets the resume
 * request instead of the suspend request. weave walks the bytecode backwards from the end and
 * checks the exact pattern "this.suspendreq.setEnabled(true)". It also requires that the nearest
 * earlier field instruction is the store into resumereq. The field access and the call owner are
 * retargeted in place only when every check passes.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class JavaScriptThreadDropToFramePatch extends AbstractPatch {
	@Override
	protected void weave(ClassNode wovenClass) {
		for(Object o : wovenClass.methods){
			MethodNode mn = (MethodNode)o;
			if(!mn.name.equals("<init>"))
				continue;
			
			// Only the constructor taking a debug target and a thread reference is considered.
			if(!"(Lorg/eclipse/wst/jsdt/debug/internal/core/model/JavaScriptDebugTarget;Lorg/eclipse/wst/jsdt/debug/core/jsdi/ThreadReference;)V".equals(mn.desc))
				continue;
			
			AbstractInsnNode ins = mn.instructions.getLast();
			
			// The backward scan finds the last setEnabled call on SuspendRequest in the
			// constructor.
			while(ins != null){
				if(!(ins instanceof MethodInsnNode)){
					ins = ins.getPrevious();
					continue;
				}
				
				String methodName = ((MethodInsnNode)ins).name;
				String className = ((MethodInsnNode)ins).owner;
				
				if(methodName.equals("setEnabled") && 
						className.equals("org/eclipse/wst/jsdt/debug/core/jsdi/request/SuspendRequest"))
					break;
				
				ins = ins.getPrevious();
			}
			
			if(ins == null)
				return;
			
			MethodInsnNode methodNode = (MethodInsnNode) ins;
			
			ins = ins.getPrevious();
			
			if(ins.getOpcode() != Opcodes.ICONST_1)
				return;
			
			ins = ins.getPrevious();
			
			// Opcode 180 is GETFIELD, so this requires a read of suspendreq to supply the receiver
			// of setEnabled.
			if(!(ins instanceof FieldInsnNode) || (!((FieldInsnNode)ins).name.equals("suspendreq")) || ins.getOpcode() != 180)
				return;
			
			FieldInsnNode fieldNode = (FieldInsnNode)ins;
			
			ins = ins.getPrevious();
			while(ins != null && !(ins instanceof FieldInsnNode))
				ins = ins.getPrevious();
						
			// Opcode 181 is PUTFIELD. Requiring that resumereq was stored earlier means the
			// retargeted read sees an assigned field.
			if(ins == null || ins.getOpcode() != 181 || !((FieldInsnNode)ins).name.equals("resumereq"))
				return;

			// enable the resume request instead of the suspend request
			methodNode.owner = "org/eclipse/wst/jsdt/debug/core/jsdi/request/ResumeRequest";
			// The field's owner is kept, and only its name and descriptor change, so the read and
			// the call agree on the ResumeRequest type.
			fieldNode.name = "resumereq";
			fieldNode.desc = "Lorg/eclipse/wst/jsdt/debug/core/jsdi/request/ResumeRequest;";
			
			return;
		}
	}
}
