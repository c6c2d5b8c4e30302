/*
 * Patches drawInteriorWithFrame_inView so that the first branch on its hasFocus local is decided
 * by Display.isMojaveDark whenever hasFocus is false. weave finds the local's slot from the debug
 * table and locates the first ILOAD of that slot. It then hands the following jump to
 * injectAround, which splices in the second test.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class FixMacTable extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		MethodNode methodNode = findMethod(classNode,
				"drawInteriorWithFrame_inView", "(JJLorg/eclipse/swt/internal/cocoa/NSRect;J)V");

		if (methodNode != null) {
			// Stays -1 when the debug table has no hasFocus entry; since slots are never negative,
			// no ILOAD then matches and the method is left unchanged.
			int hasFocusVar = -1;
			for (Object obj : methodNode.localVariables) {
				if (!(obj instanceof LocalVariableNode)) {
					continue;
				}
				LocalVariableNode localVar = (LocalVariableNode) obj;
				if (localVar.name.equals("hasFocus")) {
					hasFocusVar = localVar.index;
					break;
				}
			}

			InsnList insns = methodNode.instructions;
			for (int i = 0; i < insns.size(); i++) {
				AbstractInsnNode insn = insns.get(i);
				if (insn instanceof VarInsnNode) {
					VarInsnNode viNode = (VarInsnNode) insn;
					if (viNode.getOpcode() == Opcodes.ILOAD
							&& viNode.var == hasFocusVar) {
						// found "if(hasFocus".
						JumpInsnNode jmpNode = (JumpInsnNode) insns.get(i + 1);
						injectAround(insns, jmpNode);
						return;
					}
				}
			}
		}
	}

	private void injectAround(InsnList insns, AbstractInsnNode jmpNode) {
		InsnList toAdd = new InsnList();
		LabelNode ln = new LabelNode();
		// The resulting order is ILOAD hasFocus, IFNE ln, GETSTATIC isMojaveDark, the original
		// jump, then ln. A nonzero hasFocus jumps past the original test to its fall-through. With
		// zero, the original jump tests isMojaveDark instead, so with an IFEQ jump the guarded
		// code runs when either value is true.
		toAdd.add(new JumpInsnNode(Opcodes.IFNE, ln));
		toAdd.add(new FieldInsnNode(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display",
				"isMojaveDark", "Z"));
		insns.insertBefore(jmpNode, toAdd);
		toAdd = new InsnList();
		toAdd.add(ln);
		toAdd.add(new FrameNode(Opcodes.F_SAME1, 0, null, 1,
				new Object[] { "org/eclipse/swt/widgets/Display" }));
		insns.insert(jmpNode, toAdd);
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}

}
