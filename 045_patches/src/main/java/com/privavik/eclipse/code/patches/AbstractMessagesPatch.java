/*
 * Sets static String fields of a class to fixed values by inserting PUTSTATIC assignments before
 * the final return of its static initializer. A field the class lacks is declared as public static
 * String. The subclass supplies the name/value pairs through getReplacements.
 */
package com.privavik.eclipse.code.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

public abstract class AbstractMessagesPatch extends AbstractClassPatch {

    @Override
    protected final boolean weave(ClassNode wovenClass) {
        MethodNode mn = findMethod(wovenClass, "<clinit>", "()V");
        // A class without a static initializer is left unchanged.
        if (mn == null)
            return false;
        return insertBeforeReturn(mn.instructions, generatePatch(wovenClass));
    }

    private InsnList generatePatch(ClassNode wovenClass) {
        MethodNode holder = new MethodNode();
        String[] replacements = getReplacements();
        // Pairs are read as name then value. For example, {"A","x","B","y"} assigns A="x", then
        // B="y", and a trailing odd name is ignored.
        for (int i = 0; i < replacements.length - 1; i += 2) {
            holder.visitLdcInsn(replacements[i + 1]);
            holder.visitFieldInsn(Opcodes.PUTSTATIC, wovenClass.name,
                    replacements[i], "Ljava/lang/String;");
            if (findField(wovenClass, replacements[i]) == null)
                wovenClass.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC,
                        replacements[i], "Ljava/lang/String;", null, null);

        }
        return holder.instructions;
    }

    protected abstract String[] getReplacements();
}
