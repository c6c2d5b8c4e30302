/*
 * Guards the first isDefaultPackage interface call in getTypeLabel with a null test. weave finds
 * that call and checks that an ALOAD comes before it and an IFNE after it. If both hold, it
 * inserts before that ALOAD a reload of the same local and an IFNULL to the IFNE target. Otherwise
 * it returns false and inserts nothing.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class TypeHierarchyJavaScriptElementLabelsPatch extends AbstractPatch
{
    /*
     * In getTypeLabel, guards the first isDefaultPackage() call with a null
     * check of its receiver: a null receiver jumps to the same target as a
     * true result of isDefaultPackage().
     */

    protected boolean weave(ClassNode wovenClass)
    {
        MethodNode node = findMethod(
            wovenClass,
            "getTypeLabel",
            "(Lorg/eclipse/wst/jsdt/core/IType;JLjava/lang/StringBuffer;)V");
        if (node == null)
            return false;

        // The scan stops at the first INVOKEINTERFACE whose name is isDefaultPackage, whatever its
        // owner.
        AbstractInsnNode finsn = node.instructions.getFirst();
        while (finsn != null
            && !(finsn.getOpcode() == INVOKEINTERFACE && ((MethodInsnNode) finsn).name
                .equals("isDefaultPackage")))
        {
            finsn = finsn.getNext();
        }
        if (finsn == null)
            return false;

        AbstractInsnNode fvar = finsn.getPrevious();
        if (fvar.getOpcode() != ALOAD)
            return false;
        AbstractInsnNode fis = finsn.getNext();
        if (fis.getOpcode() != IFNE)
            return false;

        // Both new instructions go before the existing load, and IFNULL consumes the reload, so
        // the stack is unchanged. A null receiver therefore jumps to the same place a true result
        // would.
        node.instructions.insertBefore(fvar, new VarInsnNode(ALOAD, ((VarInsnNode)fvar).var));
        node.instructions.insertBefore(fvar, new JumpInsnNode(IFNULL,((JumpInsnNode)fis).label));
        
        return true;
    }

    
}
