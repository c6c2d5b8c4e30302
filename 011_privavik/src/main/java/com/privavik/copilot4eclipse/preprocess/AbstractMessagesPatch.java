/*
 * Appends static String assignments to a class's static initializer: each name/value pair from
 * getReplacements becomes an LDC and PUTSTATIC placed before the initializer's last plain return.
 * A public static String field is declared when none of that name exists.
 */
package com.privavik.copilot4eclipse.preprocess;

import java.lang.reflect.Modifier;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

public abstract class AbstractMessagesPatch extends AbstractClassPatch {

  @Override
  protected final boolean weave(ClassNode wovenClass) {
    MethodNode clinitMethod = findMethod(wovenClass, "<clinit>", "()V");
    if (clinitMethod == null) {
      return false;
    }
    InsnList methodInsns = clinitMethod.instructions;
    return insertBeforeReturn(methodInsns, generatePatch(wovenClass));
  }

  private InsnList generatePatch(ClassNode wovenClass) {
    MethodNode insertHelper = new MethodNode();
    String[] replacements = getReplacements();
    // Entries alternate field name, value; an odd trailing entry is skipped, e.g. length 5 yields
    // two pairs.
    for (int i = 0; i < replacements.length - 1; i += 2) {
      insertHelper.visitLdcInsn(replacements[i + 1]);
      insertHelper.visitFieldInsn(Opcodes.PUTSTATIC, wovenClass.name, replacements[i], "Ljava/lang/String;");

      if (findField(wovenClass, replacements[i]) == null) {
        wovenClass.visitField(Modifier.PUBLIC | Modifier.STATIC, replacements[i], "Ljava/lang/String;", null, null);
      }
    }
    InsnList setNLS = insertHelper.instructions;
    return setNLS;
  }

  protected abstract String[] getReplacements();

}
