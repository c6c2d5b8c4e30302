/*
 * Edits the bytecode of the class being woven with the ASM tree API, changing the first method
 * named "run" found when scanning its method list from the end. The edits happen in
 * patchRunMethod, in two steps. First, after the first interface call (getResource, stored into
 * local 3), it inserts a fallback that reloads local 3 from the outer adapter's getResource when
 * the value is null or does not exist. Second, it finds the script_path key constant and replaces
 * the value stored under it with local 3's absolute full path. The second search starts from the
 * position where the first one stopped.
 */
package com.privavik.eclipse.javascript.debug.core.internal.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public class ToggleBreakpointAdapterNonJSBrkptsPatch extends AbstractPatch {
	
	public ToggleBreakpointAdapterNonJSBrkptsPatch() {
	}
	
	/**
	 * Scans from the last method backwards; the counter ends the loop after the first match, so
	 * only one "run" method is patched.
	 */
	protected void weave(ClassNode wovenClass) {
		int cnt = 0;
		for (int i = wovenClass.methods.size() - 1; i >= 0; i--) {
			MethodNode method = wovenClass.methods.get(i);
			String name = method.name;
			if (name.equals("run")) {
				patchRunMethod(method);
				if (++cnt == 1) 
					break;
			}
		}
		
	}

	private void patchRunMethod(MethodNode method) {
		// locate the first interface call, expected to be getResource(...) stored into local 3
		AbstractInsnNode ptr = method.instructions.getFirst();
		// The search stops at the first INVOKEINTERFACE; the method is left unchanged if that call
		// is not getResource or the next instruction is not an ASTORE.
		while (ptr.getOpcode() != Opcodes.INVOKEINTERFACE)
			ptr = ptr.getNext();
		
		MethodInsnNode methInsn = (MethodInsnNode) ptr;
		if (!methInsn.name.equals("getResource")) return;
		
		ptr = ptr.getNext();
		// ptr now points at the ASTORE, so the fallback is inserted just after the resource has
		// been stored.
		if (ptr.getOpcode() != Opcodes.ASTORE) return;
		
		// if the resource is null or does not exist, fall back to the editor's resource
		InsnList patch = new InsnList();
		LabelNode continueLabel = new LabelNode();
		patch.add(continueLabel);
		LineNumberNode line = new LineNumberNode(1, continueLabel);
		patch.add(line);
		
		// A null local 3 jumps to the fallback. A true exists() result (IFNE, non-zero) jumps past
		// it. A false result falls through into it.
		patch.add(new VarInsnNode(Opcodes.ALOAD, 3));
		LabelNode nextLabel = new LabelNode();
		patch.add(new JumpInsnNode(Opcodes.IFNULL, nextLabel));
		patch.add(new VarInsnNode(Opcodes.ALOAD, 3));
		patch.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "org/eclipse/core/resources/IResource", "exists", "()Z", true));
		LabelNode continueLabel2 = new LabelNode();
		patch.add(new JumpInsnNode(Opcodes.IFNE, continueLabel2));
			
		patch.add(nextLabel);
		line = new LineNumberNode(2, nextLabel);
		patch.add(line);
		
		// Fallback: loads the outer ToggleBreakpointAdapter (this$0) and the captured part
		// (val$part), casts the part to IEditorPart, calls getResource and overwrites local 3.
		patch.add(new VarInsnNode(Opcodes.ALOAD, 0));
		patch.add(new FieldInsnNode(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/debug/internal/ui/breakpoints/ToggleBreakpointAdapter$1", "this$0", "Lorg/eclipse/wst/jsdt/debug/internal/ui/breakpoints/ToggleBreakpointAdapter;"));
		patch.add(new VarInsnNode(Opcodes.ALOAD, 0));
		patch.add(new FieldInsnNode(Opcodes.GETFIELD, "org/eclipse/wst/jsdt/debug/internal/ui/breakpoints/ToggleBreakpointAdapter$1", "val$part", "Lorg/eclipse/ui/IWorkbenchPart;"));
		patch.add(new TypeInsnNode(Opcodes.CHECKCAST, "org/eclipse/ui/IEditorPart"));
		patch.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "org/eclipse/wst/jsdt/debug/internal/ui/breakpoints/ToggleBreakpointAdapter", "getResource", "(Lorg/eclipse/ui/IEditorPart;)Lorg/eclipse/core/resources/IResource;", false));
		patch.add(new VarInsnNode(Opcodes.ASTORE, 3));

		patch.add(continueLabel2);
		
		// insert places the code after ptr without moving ptr, so the next search walks forward
		// through the inserted instructions too.
		method.instructions.insert(ptr, patch);
	
		// replace the script path value with the resource's absolute full path
		while (ptr.getOpcode() != Opcodes.LDC || !((LdcInsnNode)ptr).cst.equals("org.eclipse.wst.jsdt.debug.core.script_path"))
			ptr = ptr.getNext();
		AbstractInsnNode remove = ptr.getNext();
		// The original value code must begin with ALOAD 0; otherwise the put of the script path is
		// left as it was.
		if (remove.getOpcode() != Opcodes.ALOAD || ((VarInsnNode)remove).var != 0)
			return;
		// Removes the ALOAD 0 and the five instructions after it, six in total, right after the
		// key. The inserted code expects the map and the key to be on the stack already.
		method.instructions.remove(remove);
		for (int i = 0; i < 5; i++) {
			remove = ptr.getNext();
			method.instructions.remove(remove);
		}
		
		patch = new InsnList();
		patch.add(new VarInsnNode(Opcodes.ALOAD, 3));
		patch.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "org/eclipse/core/resources/IResource", "getFullPath", "()Lorg/eclipse/core/runtime/IPath;", true));
		patch.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/IPath", "makeAbsolute", "()Lorg/eclipse/core/runtime/IPath;", true));
		patch.add(new MethodInsnNode(Opcodes.INVOKEINTERFACE, "org/eclipse/core/runtime/IPath", "toString", "()Ljava/lang/String;", true));
		patch.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/util/HashMap", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", false));
		
		// Goes right after the key constant. It pushes local 3's absolute full path as a string
		// and completes the HashMap.put.
		method.instructions.insert(ptr, patch);
	}	    

}
