/*
 * Patches every method named launch in the remote launch delegate so that a copy of the map held
 * in local 7 also carries the launch object (local 3) under the key "launch_obj".
 * patchLaunchMethod locates the first ATHROW and expects a label after it. It then skips an
 * optional line number and frame and requires ALOAD 5 before inserting the new code. If any part
 * of that pattern differs, the method is left unchanged.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

@SuppressWarnings("nls")
public class RemoteSupportRemoteJSLaunchDelegatePatch extends AbstractPatch {
	
	@Override
	protected void weave(ClassNode wovenClass) {
		// Each method named launch is patched, whatever its descriptor.
		for(Object m : wovenClass.methods){
			if(((MethodNode)m).name.equals("launch"))
				patchLaunchMethod((MethodNode)m);
		}		
	}
	
	private void patchLaunchMethod(MethodNode m) {
		AbstractInsnNode node = m.instructions.getFirst();
		
		// The first ATHROW in the method marks where the pattern search begins.
		while(node != null && ( node.getOpcode() != Opcodes.ATHROW))
			node = node.getNext();
		
		if(node == null)
			return;
		
		node = node.getNext();
		
		// Code right after a throw is reachable only through a jump to this label, so the new code
		// must follow the label to run at all.
		if(!(node instanceof LabelNode))
			return;
				
		node = node.getNext();
		
		if(node instanceof LineNumberNode)
			node = node.getNext();
		
		if(node instanceof FrameNode)
			node = node.getNext();
		
		if(!(node instanceof VarInsnNode))
			return;
		
		VarInsnNode varNode = (VarInsnNode)node;
		
		// Local 5 must be loaded here for the pattern to match.
		if(varNode.getOpcode() != Opcodes.ALOAD || varNode.var != 5)
			return;
		
		// copy the map in local 7 and put the launch object (local 3) into it under "launch_obj"
		InsnList list = new InsnList();

		list.add(new TypeInsnNode(Opcodes.NEW, "java/util/HashMap"));
		list.add(new InsnNode(Opcodes.DUP));
		// Local 7 must hold a non-null Map here, because HashMap's copy constructor throws
		// NullPointerException on null. Copying leaves the original map unchanged.
		list.add(new VarInsnNode(Opcodes.ALOAD, 7));
		list.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "java/util/HashMap", "<init>", "(Ljava/util/Map;)V", false));
		list.add(new VarInsnNode(Opcodes.ASTORE, 7));
		list.add(new VarInsnNode(Opcodes.ALOAD, 7));
		list.add(new LdcInsnNode("launch_obj"));
		list.add(new VarInsnNode(Opcodes.ALOAD, 3));
		list.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true));
		// The previous value returned by put is discarded to keep the stack balanced.
		list.add(new InsnNode(Opcodes.POP));

		// Inserting before the ALOAD keeps the new code after the label and frame, so it runs on
		// every path that jumps there.
		m.instructions.insertBefore(varNode, list);
		
	}
	
}
