/*
 * Adds two members to the JSDT RenameSupport class when they are absent: a private constructor
 * taking a RenameProcessor, a new name and int flags, and a public static create(RenameProcessor,
 * String) factory that calls that constructor with flags 1. Both are emitted with ASM's
 * MethodVisitor directly onto the ClassNode given to weave. The factory only works if the
 * constructor exists, so the two count as one unit. Adding both means the patch applied, adding
 * neither returns false, and adding only one raises PartiallyAppliedPatchException.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class RefactoringRenameRenameSupportPatch extends AbstractPatch {

	@Override
	protected boolean weave(ClassNode wovenClass)
			throws PartiallyAppliedPatchException {
		// Counts the members added here, so it ends as 0, 1 or 2.
		int modCount = 0;
		MethodNode mn = findMethod(
				wovenClass,
				"<init>",
				"(Lorg/eclipse/ltk/core/refactoring/participants/RenameProcessor;Ljava/lang/String;I)V");
		// A null result means the class lacks this constructor, so the constructor is generated
		// here.
		if (mn == null) {
			// add the private constructor RenameSupport(RenameProcessor, String, int)
			MethodVisitor mv = wovenClass
					.visitMethod(
							Opcodes.ACC_PRIVATE,
							"<init>",
							"(Lorg/eclipse/ltk/core/refactoring/participants/RenameProcessor;Ljava/lang/String;I)V",
							null, new String[] { "org/eclipse/core/runtime/CoreException" });
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(252, l0);
			// The Object super constructor must run on this before any PUTFIELD on this, or the
			// verifier rejects the constructor.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object",
					"<init>", "()V", false);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLineNumber(253, l1);
			// Builds a JavaRenameRefactoring around the processor in slot 1 and stores it in
			// fRefactoring, which is declared as the RenameRefactoring supertype.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitTypeInsn(Opcodes.NEW,
					"org/eclipse/wst/jsdt/internal/corext/refactoring/rename/JavaRenameRefactoring");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitMethodInsn(
					Opcodes.INVOKESPECIAL,
					"org/eclipse/wst/jsdt/internal/corext/refactoring/rename/JavaRenameRefactoring",
					"<init>",
					"(Lorg/eclipse/ltk/core/refactoring/participants/RenameProcessor;)V",
					false);
			mv.visitFieldInsn(
					Opcodes.PUTFIELD,
					"org/eclipse/wst/jsdt/ui/refactoring/RenameSupport",
					"fRefactoring",
					"Lorg/eclipse/ltk/core/refactoring/participants/RenameRefactoring;");
			Label l2 = new Label();
			mv.visitLabel(l2);
			mv.visitLineNumber(254, l2);
			// Passes the new field value, the name in slot 2 and the flags in slot 3 to the static
			// initialize method.
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitFieldInsn(
					Opcodes.GETFIELD,
					"org/eclipse/wst/jsdt/ui/refactoring/RenameSupport",
					"fRefactoring",
					"Lorg/eclipse/ltk/core/refactoring/participants/RenameRefactoring;");
			mv.visitVarInsn(Opcodes.ALOAD, 2);
			mv.visitVarInsn(Opcodes.ILOAD, 3);
			mv.visitMethodInsn(
					Opcodes.INVOKESTATIC,
					"org/eclipse/wst/jsdt/ui/refactoring/RenameSupport",
					"initialize",
					"(Lorg/eclipse/ltk/core/refactoring/participants/RenameRefactoring;Ljava/lang/String;I)V",
					false);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(255, l3);
			mv.visitInsn(Opcodes.RETURN);
			Label l4 = new Label();
			mv.visitLabel(l4);
			// Every parameter's debug entry spans from l0 to l4, and its slot index matches its
			// position after this in slot 0.
			mv.visitLocalVariable("this",
					"Lorg/eclipse/wst/jsdt/ui/refactoring/RenameSupport;",
					null, l0, l4, 0);
			mv.visitLocalVariable("processor",
					"Lorg/eclipse/ltk/core/refactoring/participants/RenameProcessor;",
					null, l0, l4, 1);
			mv.visitLocalVariable("newName", "Ljava/lang/String;", null, l0,
					l4, 2);
			mv.visitLocalVariable("flags", "I", null, l0, l4, 3);
			// Stack peaks at 4 (this, new object, its dup, processor); locals are this plus three
			// parameters, also 4.
			mv.visitMaxs(4, 4);
			mv.visitEnd();
			modCount += 1;
		}
		mn = findMethod(
				wovenClass,
				"create",
				"(Lorg/eclipse/ltk/core/refactoring/participants/RenameProcessor;Ljava/lang/String;)Lorg/eclipse/wst/jsdt/ui/refactoring/RenameSupport;");
		// Generated only when create is missing; it needs the constructor above, which it calls
		// with INVOKESPECIAL from inside the same class.
		if (mn == null) {
			// add the static factory method create(RenameProcessor, String)
			MethodVisitor mv = wovenClass
					.visitMethod(
							Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC,
							"create",
							"(Lorg/eclipse/ltk/core/refactoring/participants/RenameProcessor;Ljava/lang/String;)Lorg/eclipse/wst/jsdt/ui/refactoring/RenameSupport;",
							null, new String[] { "org/eclipse/core/runtime/CoreException" });
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(478, l0);
			mv.visitTypeInsn(Opcodes.NEW,
					"org/eclipse/wst/jsdt/ui/refactoring/RenameSupport");
			mv.visitInsn(Opcodes.DUP);
			mv.visitVarInsn(Opcodes.ALOAD, 0);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			// Passes the constant 1 as the flags argument to the three-argument constructor.
			mv.visitInsn(Opcodes.ICONST_1);
			mv.visitMethodInsn(
					Opcodes.INVOKESPECIAL,
					"org/eclipse/wst/jsdt/ui/refactoring/RenameSupport",
					"<init>",
					"(Lorg/eclipse/ltk/core/refactoring/participants/RenameProcessor;Ljava/lang/String;I)V",
					false);
			mv.visitInsn(Opcodes.ARETURN);
			Label l1 = new Label();
			mv.visitLabel(l1);
			mv.visitLocalVariable("processor",
					"Lorg/eclipse/ltk/core/refactoring/participants/RenameProcessor;",
					null, l0, l1, 0);
			mv.visitLocalVariable("newName", "Ljava/lang/String;", null, l0,
					l1, 1);
			// Stack peaks at 5 (new, dup, processor, name, int). The method is static, so there is
			// no this, leaving 2 locals.
			mv.visitMaxs(5, 2);
			mv.visitEnd();
			modCount += 1;
		}
		
		// For example, if the class already had the constructor but not create, modCount is 1 and
		// the class is reported as partly patched.
		if (modCount == 1) {
			throw new PartiallyAppliedPatchException();
		}
		else if (modCount == 2) {
			return true;
		}
		return false;
	}

}
