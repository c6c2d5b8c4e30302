/*
 * Adds a public four-argument constructor to the class given to weave, unless one exists, by
 * emitting its bytecode directly with ASM. The constructor takes a target object, a method name, a
 * return Type and an array of argument Types. It sets the object, method, argCount, isStatic,
 * isArrayBased and errorResult fields. It then builds a signature string by passing each argument
 * Type, then the return Type, through a TypeListener used as a Function. Finally it hands the
 * fields to the static bind method and stores the long result in address. Every branch target gets
 * an explicit full stack map frame.
 */
package com.privavik.eclipse.code.core.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class FixChromiumOnNeon extends AbstractWeaverExtension {

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		return super.getCommonSuperClass(type1, type2);
	}

	@Override
	protected void weave(ClassNode cw) {
		// Adds the Callback(Object, String, Type, Type[]) constructor when the class does not have it
		MethodNode method = findMethod(cw, "<init>",
				"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/reflect/Type;[Ljava/lang/reflect/Type;)V");
		// An existing constructor with this descriptor leaves the class untouched, so weaving the
		// same class twice adds no duplicate method.
		if (method != null)
			return;
		// ClassNode.visitMethod appends a new MethodNode, and each visit call below writes into it
		// in order; no generic signature or exceptions are declared.
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>",
				"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/reflect/Type;[Ljava/lang/reflect/Type;)V", null, null);
		mv.visitCode();
		Label l0 = new Label();
		Label l10 = new Label();
		Label l20 = new Label();
		Label l30 = new Label();
		Label l40 = new Label();
		Label l50 = new Label();
		Label l60 = new Label();
		Label l70 = new Label();
		Label l80 = new Label();
		Label l90 = new Label();
		Label l100 = new Label();
		Label l110 = new Label();
		Label l120 = new Label();
		Label l130 = new Label();
		Label l140 = new Label();
		Label l150 = new Label();
		Label l160 = new Label();
		Label l170 = new Label();
		Label l180 = new Label();
		Label l190 = new Label();
		Label l200 = new Label();
		Label l210 = new Label();
		Label l220 = new Label();
		Label l230 = new Label();
		Label l240 = new Label();
		Label l250 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(183, l0);
		// Object's no-argument constructor is invoked as the superclass constructor before any
		// field is written, so the bytecode expects Object as the direct superclass.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
		mv.visitLabel(l10);
		mv.visitLineNumber(184, l10);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "object", "Ljava/lang/Object;");
		mv.visitLabel(l20);
		mv.visitLineNumber(185, l20);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 2);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "method", "Ljava/lang/String;");
		mv.visitLabel(l30);
		mv.visitLineNumber(186, l30);
		// this is pushed before the ternary so both branches leave an int above it for one
		// PUTFIELD: arguments.length, or 0 when arguments is null, so three Types give argCount 3.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitJumpInsn(IFNULL, l40);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitInsn(ARRAYLENGTH);
		mv.visitJumpInsn(GOTO, l50);
		mv.visitLabel(l40);
		mv.visitFrame(Opcodes.F_FULL, 5, new Object[] { "org/eclipse/swt/internal/Callback", "java/lang/Object", "java/lang/String",
				"java/lang/reflect/Type", "[Ljava/lang/reflect/Type;" }, 1, new Object[] { "org/eclipse/swt/internal/Callback" });
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitLabel(l50);
		mv.visitFrame(Opcodes.F_FULL, 5, new Object[] { "org/eclipse/swt/internal/Callback", "java/lang/Object", "java/lang/String",
				"java/lang/reflect/Type", "[Ljava/lang/reflect/Type;" }, 2, new Object[] { "org/eclipse/swt/internal/Callback", Opcodes.INTEGER });
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "argCount", "I");
		mv.visitLabel(l60);
		mv.visitLineNumber(187, l60);
		// isStatic is true exactly when the target object is itself a Class instance; the next two
		// stores fix isArrayBased to false and errorResult to 0L.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitTypeInsn(INSTANCEOF, "java/lang/Class");
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "isStatic", "Z");
		mv.visitLabel(l70);
		mv.visitLineNumber(188, l70);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "isArrayBased", "Z");
		mv.visitLabel(l80);
		mv.visitLineNumber(189, l80);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitInsn(Opcodes.LCONST_0);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "errorResult", "J");
		mv.visitLabel(l90);
		mv.visitLineNumber(191, l90);	
		// The TypeListener in slot 5 is treated from here on, in frames, calls and the local
		// table, as a Function from Type to String; the string per Type is decided inside that
		// class.
		mv.visitTypeInsn(NEW, "org/eclipse/swt/internal/TypeListener");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/swt/internal/TypeListener", "<init>", "()V", false);
		mv.visitVarInsn(ASTORE, 5);
		mv.visitLabel(l220);
		mv.visitLineNumber(193, l220);
		mv.visitTypeInsn(NEW, "java/lang/StringBuilder");
		mv.visitInsn(DUP);
		mv.visitLdcInsn("(");
		mv.visitMethodInsn(INVOKESPECIAL, "java/lang/StringBuilder", "<init>", "(Ljava/lang/String;)V", false);
		mv.visitVarInsn(ASTORE, 6);
		mv.visitLabel(l100);
		mv.visitLineNumber(194, l100);
		// The loop keeps the array reference in slot 10, its length in slot 9 and the index in
		// slot 8. A null array jumps past the loop to l160. Otherwise the next jump goes to the
		// test at l110, so an empty array runs no body and the signature starts as "()".
		mv.visitVarInsn(ALOAD, 4);
		mv.visitJumpInsn(IFNULL, l160);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitInsn(Opcodes.DUP);
		mv.visitVarInsn(ASTORE, 10);
		mv.visitInsn(ARRAYLENGTH);
		mv.visitVarInsn(ISTORE, 9);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitVarInsn(ISTORE, 8);
		mv.visitJumpInsn(GOTO, l110);
		mv.visitLabel(l120);
		// Slot 7 is TOP in this frame because on the first entry no element has been stored there
		// yet.
		mv.visitFrame(Opcodes.F_FULL, 11, new Object[] { "org/eclipse/swt/internal/Callback", "java/lang/Object", "java/lang/String",
				"java/lang/reflect/Type", "[Ljava/lang/reflect/Type;", "java/util/function/Function", "java/lang/StringBuilder", Opcodes.TOP,
				Opcodes.INTEGER, Opcodes.INTEGER, "[Ljava/lang/reflect/Type;" }, 0, new Object[] {});
		mv.visitVarInsn(ALOAD, 10);
		mv.visitVarInsn(ILOAD, 8);
		mv.visitInsn(Opcodes.AALOAD);
		mv.visitVarInsn(ASTORE, 7);
		mv.visitLabel(l130);
		mv.visitLineNumber(195, l130);
		// Each element is compared with Void.TYPE; only a match calls SWT.error with code 5, no
		// cause and the message, while any other Type jumps straight to l140 to be appended.
		mv.visitVarInsn(ALOAD, 7);
		mv.visitFieldInsn(GETSTATIC, "java/lang/Void", "TYPE", "Ljava/lang/Class;");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "equals", "(Ljava/lang/Object;)Z", false);
		mv.visitJumpInsn(IFEQ, l140);
		mv.visitLabel(l230);
		mv.visitLineNumber(196, l230);
		mv.visitInsn(Opcodes.ICONST_5); // error code
		mv.visitInsn(Opcodes.ACONST_NULL); // no throwable
		mv.visitLdcInsn("void is not a valid argument");
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/SWT", "error", "(ILjava/lang/Throwable;Ljava/lang/String;)V", false);
		mv.visitLabel(l140);
		mv.visitLineNumber(198, l140);
		mv.visitFrame(Opcodes.F_FULL, 11, new Object[] { "org/eclipse/swt/internal/Callback", "java/lang/Object", "java/lang/String",
				"java/lang/reflect/Type", "[Ljava/lang/reflect/Type;", "java/util/function/Function", "java/lang/StringBuilder", "java/lang/reflect/Type",
				Opcodes.INTEGER, Opcodes.INTEGER, "[Ljava/lang/reflect/Type;" }, 0, new Object[] {});
		// The builder is loaded before the Function call so append gets the converted string, and
		// POP drops append's returned builder to leave the stack empty at the back edge.
		mv.visitVarInsn(ALOAD, 6);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/function/Function", "apply", "(Ljava/lang/Object;)Ljava/lang/Object;", true);
		mv.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/String");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
		mv.visitInsn(Opcodes.POP);
		mv.visitLabel(l150);
		mv.visitLineNumber(194, l150);
		// The index grows before the test at l110, which jumps back to l120 while it is below the
		// saved length; with two arguments the body runs for 0 and 1 and exits at 2.
		mv.visitIincInsn(8, 1);
		mv.visitLabel(l110);
		mv.visitFrame(Opcodes.F_FULL, 11, new Object[] { "org/eclipse/swt/internal/Callback", "java/lang/Object", "java/lang/String",
				"java/lang/reflect/Type", "[Ljava/lang/reflect/Type;", "java/util/function/Function", "java/lang/StringBuilder", Opcodes.TOP,
				Opcodes.INTEGER, Opcodes.INTEGER, "[Ljava/lang/reflect/Type;" }, 0, new Object[] {});
		mv.visitVarInsn(ILOAD, 8);
		mv.visitVarInsn(ILOAD, 9);
		mv.visitJumpInsn(IF_ICMPLT, l120);
		mv.visitLabel(l160);
		mv.visitLineNumber(200, l160);
		// Only seven locals appear here because l160 is also reached from the null-array jump,
		// where slots 7 to 10 were never set.
		mv.visitFrame(Opcodes.F_FULL, 7, new Object[] { "org/eclipse/swt/internal/Callback", "java/lang/Object", "java/lang/String",
				"java/lang/reflect/Type", "[Ljava/lang/reflect/Type;", "java/util/function/Function", "java/lang/StringBuilder" }, 0, new Object[] {});
		// The closing parenthesis comes before the return Type's string, so the result reads as
		// argument strings in parentheses followed by the return string.
		mv.visitVarInsn(ALOAD, 6);
		mv.visitLdcInsn(")");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
		mv.visitInsn(Opcodes.POP);
		mv.visitLabel(l170);
		mv.visitLineNumber(201, l170);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitVarInsn(ALOAD, 5);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/function/Function", "apply", "(Ljava/lang/Object;)Ljava/lang/Object;", true);
		mv.visitTypeInsn(CHECKCAST, "java/lang/String");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;", false);
		mv.visitInsn(Opcodes.POP);
		mv.visitLabel(l180);
		mv.visitLineNumber(202, l180);
		// The string is stored in the field before the pointer size check because the rewrite
		// below reads it back from the field, not the builder.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 6);
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/StringBuilder", "toString", "()Ljava/lang/String;", false);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "signature", "Ljava/lang/String;");
		mv.visitLabel(l190);
		mv.visitLineNumber(203, l190);
		// Only when C.PTR_SIZEOF equals 4 is every "J" replaced by "I", so "(JJ)J" would become
		// "(II)I"; any other size skips to l200 with the signature unchanged.
		mv.visitFieldInsn(GETSTATIC, "org/eclipse/swt/internal/C", "PTR_SIZEOF", "I");
		mv.visitInsn(Opcodes.ICONST_4);
		mv.visitJumpInsn(IF_ICMPNE, l200);
		mv.visitLabel(l210);
		mv.visitLineNumber(204, l210);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/Callback", "signature", "Ljava/lang/String;");
		mv.visitLdcInsn("J");
		mv.visitLdcInsn("I");
		mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "replace", "(Ljava/lang/CharSequence;Ljava/lang/CharSequence;)Ljava/lang/String;", false);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "signature", "Ljava/lang/String;");
		mv.visitLabel(l200);
		mv.visitLineNumber(207, l200);
		mv.visitFrame(Opcodes.F_FULL, 7, new Object[] { "org/eclipse/swt/internal/Callback", "java/lang/Object", "java/lang/String",
				"java/lang/reflect/Type", "[Ljava/lang/reflect/Type;", "java/util/function/Function", "java/lang/StringBuilder" }, 0, new Object[] {});
		// The first this is the target of the final PUTFIELD to address, the second is bind's
		// first argument, and each later this is consumed by the GETFIELD right after it.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/Callback", "object", "Ljava/lang/Object;");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/Callback", "method", "Ljava/lang/String;");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/Callback", "signature", "Ljava/lang/String;");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/Callback", "argCount", "I");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/Callback", "isStatic", "Z");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/Callback", "isArrayBased", "Z");
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, "org/eclipse/swt/internal/Callback", "errorResult", "J");
		mv.visitMethodInsn(INVOKESTATIC, "org/eclipse/swt/internal/Callback", "bind",
				"(Lorg/eclipse/swt/internal/Callback;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;IZZJ)J", false);
		mv.visitFieldInsn(PUTFIELD, "org/eclipse/swt/internal/Callback", "address", "J");
		mv.visitLabel(l240);
		mv.visitLineNumber(208, l240);
		mv.visitInsn(RETURN);
		mv.visitLabel(l250);
		// This local variable table is debug information; t is scoped to the loop body from l130
		// to l150, and getTypeLetter carries a generic signature for its Function type.
		mv.visitLocalVariable("this", "Lorg/eclipse/swt/internal/Callback;", null, l0, l250, 0);
		mv.visitLocalVariable("object", "Ljava/lang/Object;", null, l0, l250, 1);
		mv.visitLocalVariable("method", "Ljava/lang/String;", null, l0, l250, 2);
		mv.visitLocalVariable("returnType", "Ljava/lang/reflect/Type;", null, l0, l250, 3);
		mv.visitLocalVariable("arguments", "[Ljava/lang/reflect/Type;", null, l0, l250, 4);
		mv.visitLocalVariable("getTypeLetter", "Ljava/util/function/Function;",
				"Ljava/util/function/Function<Ljava/lang/reflect/Type;Ljava/lang/String;>;", l220, l250, 5);
		mv.visitLocalVariable("signature", "Ljava/lang/StringBuilder;", null, l100, l250, 6);
		mv.visitLocalVariable("t", "Ljava/lang/reflect/Type;", null, l130, l150, 7);
		// Stack depth peaks at 10 at the bind call: this twice, then object, method, signature,
		// argCount, isStatic, isArrayBased and the two-slot errorResult; 11 locals cover slots 0
		// to 10.
		mv.visitMaxs(10, 11);
		mv.visitEnd();
	}
}
