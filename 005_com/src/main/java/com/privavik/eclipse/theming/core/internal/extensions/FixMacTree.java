/*
 * Rewires the focus test in drawInteriorWithFrame_inView so that it also takes the focused path
 * when Display.isMojaveDark is set. weave finds the method by name and descriptor and reads the
 * slot of the local named hasFocus from the debug table. It then scans for the first ILOAD of that
 * slot and hands the instruction right after it to injectAround. Only that first load is changed,
 * and the method returns at once. If the method or the local is missing, nothing is altered.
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

/**
 * Makes the focus check in drawInteriorWithFrame_inView of the Mac tree also pass when Display.isMojaveDark is set
 */
public class FixMacTree extends AbstractWeaverExtension {

    @Override
    protected void weave(ClassNode classNode) {

        MethodNode method = findMethod(classNode, "drawInteriorWithFrame_inView", "(JJLorg/eclipse/swt/internal/cocoa/NSRect;J)V");
        if (method != null) {
            // Stays -1 when no local is named hasFocus; no ILOAD uses a negative slot, so the scan
            // below then finds nothing and the bytecode is left as is.
            int hasFocusIndex = -1;
            for (Object localObj : method.localVariables) {
                if (!(localObj instanceof LocalVariableNode)) {
                    continue;
                }
                LocalVariableNode local = (LocalVariableNode) localObj;
                if (local.name.equals("hasFocus")) {
                    hasFocusIndex = local.index;
                    break;
                }
            }

            InsnList insns = method.instructions;
            for (int i = 0; i < insns.size(); i++) {
                AbstractInsnNode insn = insns.get(i);
                if (insn instanceof VarInsnNode) {
                    VarInsnNode var = (VarInsnNode) insn;
                    if (var.getOpcode() == Opcodes.ILOAD && var.var == hasFocusIndex) {
                        // Requires the loaded flag to feed straight into a conditional jump; if
                        // the next instruction is not a JumpInsnNode this cast throws
                        // ClassCastException.
                        JumpInsnNode jin = (JumpInsnNode) insns.get(i + 1);

                        injectAround(insns, jin);

                        return;
                    }
                }
            }

        }
    }

    private void injectAround(InsnList insns, AbstractInsnNode aroundNode) {
        InsnList toInsert = new InsnList();

        // if hasFocus is set, jump past the original check; otherwise the check tests isMojaveDark
        LabelNode labelStart = new LabelNode();
        toInsert.add(new JumpInsnNode(Opcodes.IFNE, labelStart));
        toInsert.add(new FieldInsnNode(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "isMojaveDark", "Z"));

        insns.insertBefore(aroundNode, toInsert);

        toInsert = new InsnList();
        // The label lands right after the original jump, so a taken IFNE resumes exactly where the
        // original check continues when it does not jump.
        toInsert.add(labelStart);
        toInsert.add(new FrameNode(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/swt/widgets/Display" }));

        insns.insert(aroundNode, toInsert);
    }

    @Override
    protected String getCommonSuperClass(String type1, String type2) {
        // Returns java/lang/Object for every pair of types without inspecting either of them.
        return "java/lang/Object";
    }
}
