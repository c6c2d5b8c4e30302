/*
 * Patches tm4e's AbstractGrammarRegistryManager at the bytecode level. It renames
 * getGrammarForFileType to _ctGetGrammarForFileType, then adds a new public method under the old
 * name that returns null for a null file type and otherwise calls the renamed method. Because a
 * renamed copy marks a class as already patched, running weave again makes no change. weave
 * returns true only when it has rewritten the class.
 */
package com.privavik.eclipse.codetogether.ui.client.patch;

import com.privavik.eclipse.code.patches.AbstractClassPatch;
import com.privavik.eclipse.code.patches.PartiallyAppliedPatchException;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class AbstractGrammarRegistryManagerWeaver extends AbstractClassPatch {

  @Override
  protected boolean weave(ClassNode classNode) throws PartiallyAppliedPatchException {
    // Descriptor of one String argument returning IGrammar; both lookups and the generated wrapper
    // share it, so existing callers now land on the wrapper.
    String signature = "(Ljava/lang/String;)Lorg/eclipse/tm4e/core/grammar/IGrammar;";
    // CT-ed version exists - bail
    if (findMethod(classNode, "_ctGetGrammarForFileType", signature) != null) {
      return false;
    }
    // When the method is not present, this is null and weave returns false without touching the
    // class.
    MethodNode mn = findMethod(classNode, "getGrammarForFileType", signature);
    if (mn != null) {
      // Rename the original and add a wrapper that returns null for a null file type
      mn.name = "_ctGetGrammarForFileType";

      MethodVisitor mv =
          classNode.visitMethod(
              Opcodes.ACC_PUBLIC,
              "getGrammarForFileType",
              signature,
              null,
              null);
      mv.visitCode();
      Label l0 = new Label();
      mv.visitLabel(l0);
      mv.visitLineNumber(98, l0);
      // Slot 0 is this and slot 1 is fileType; a non-null value jumps to l1 to delegate, and a
      // null falls through to return null.
      mv.visitVarInsn(Opcodes.ALOAD, 1);
      Label l1 = new Label();
      mv.visitJumpInsn(Opcodes.IFNONNULL, l1);
      Label l2 = new Label();
      mv.visitLabel(l2);
      mv.visitLineNumber(99, l2);
      mv.visitInsn(Opcodes.ACONST_NULL);
      mv.visitInsn(Opcodes.ARETURN);
      mv.visitLabel(l1);
      mv.visitLineNumber(100, l1);
      // l1 is a jump target, so it needs a stack map frame; F_SAME fits because the locals are
      // unchanged and the stack is empty.
      mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
      mv.visitVarInsn(Opcodes.ALOAD, 0);
      mv.visitVarInsn(Opcodes.ALOAD, 1);
      // The owner is fixed to AbstractGrammarRegistryManager, and the call passes this and
      // fileType to the renamed original.
      mv.visitMethodInsn(
          Opcodes.INVOKEVIRTUAL,
          "org/eclipse/tm4e/registry/internal/AbstractGrammarRegistryManager",
          "_ctGetGrammarForFileType",
          signature,
          false);
      mv.visitInsn(Opcodes.ARETURN);
      Label l3 = new Label();
      mv.visitLabel(l3);
      mv.visitLocalVariable(
          "this",
          "Lorg/eclipse/tm4e/registry/internal/AbstractGrammarRegistryManager;",
          null,
          l0,
          l3,
          0);
      mv.visitLocalVariable("fileType", "Ljava/lang/String;", null, l0, l3, 1);
      // A max stack of 2 covers this plus fileType for the delegating call, and 2 local slots
      // cover this and fileType.
      mv.visitMaxs(2, 2);
      mv.visitEnd();
      return true;
    }
    return false;
  }
}
