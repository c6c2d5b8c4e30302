/*
 * weave finds the first INVOKEINTERFACE on ITheme in lambda$0(Event) and inserts right after it
 * the instructions from getInstructions. Those instructions consume the string that call left on
 * the stack and return from the handler on a prefix match. Otherwise they push ITheme.getId() from
 * local 1 again, so the following code sees the stack it expects. A method _lambda$0 with the same
 * descriptor makes weave return without changes.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * <p>
 * Patches the theme event handler <code>lambda$0</code> so that it returns early
 * when the id of the theme starts with <code>com.privavik.eclipse.themes</code>.
 * </p>
 */
public class FixCocoaDarkThemeProcessor extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode wovenClass) {
		if (findMethod(wovenClass, "_lambda$0", "(Lorg/osgi/service/event/Event;)V") != null) {
			// already woven
			return;
		}
		MethodNode node = findMethod(wovenClass, "lambda$0", "(Lorg/osgi/service/event/Event;)V");
		if (node != null) {
			
			AbstractInsnNode insn = node.instructions.getFirst();
			
			// The scan advances before testing, so the method's first instruction is never
			// examined; insn ends null when no ITheme call follows.
			while (insn != null) {
				insn = insn.getNext();
				if (insn != null && insn instanceof MethodInsnNode) {
					if (insn.getOpcode() == INVOKEINTERFACE) {
						MethodInsnNode methodInsn = (MethodInsnNode) insn;
						if ("org/eclipse/e4/ui/css/swt/theme/ITheme".equals(methodInsn.owner)) {
							break;
						}
					}
				};
			}

			if (insn != null) {
				InsnList instructions = getInstructions();
				node.instructions.insert(insn, instructions);
			}
		}
	}

	/**
	 * Requires a String on top of the stack and an ITheme in local 1. IFEQ jumps to l2 when
	 * startsWith returns false; the F_APPEND frame there declares that ITheme local and must match
	 * the handler's real locals at that point.
	 */
	private InsnList getInstructions() {
		InsnList list = new InsnList();
		
		// if (theme.getId().startsWith("com.privavik.eclipse.themes")) return;
		list.add(new LdcInsnNode("com.privavik.eclipse.themes"));
		list.add(new MethodInsnNode(INVOKEVIRTUAL, "java/lang/String", "startsWith", "(Ljava/lang/String;)Z", false));
		LabelNode l2 = new LabelNode();
		list.add(new JumpInsnNode(IFEQ, l2));
		LabelNode l3 = new LabelNode();
		list.add(l3);
		list.add(new InsnNode(RETURN));

		// reload the theme id consumed by the check above
		list.add(l2);
		list.add(new FrameNode(F_APPEND, 1, new Object[] {"org/eclipse/e4/ui/css/swt/theme/ITheme"}, 0, null));
		list.add(new VarInsnNode(ALOAD, 1));
		list.add(new MethodInsnNode(INVOKEINTERFACE, "org/eclipse/e4/ui/css/swt/theme/ITheme", "getId", "()Ljava/lang/String;", true));

		return list;
	}
	
	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}
}
