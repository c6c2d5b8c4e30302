/*
 * Patches the bytecode of TestNG's TestSearchEngine so that calls to isTest(IJavaElement) go
 * through a generated replacement. weave keeps the existing body under the name _isTest and emits
 * a new public static isTest with the same descriptor. The generated code reads s_isTestCache and
 * returns true for a cached TRUE. Otherwise it calls the doIsTest overload chosen by the element's
 * type and stores only positive answers back in the cache. Stack map frames, the local-variable
 * table and the maximum sizes are all written by hand, so they must be edited together with the
 * instructions.
 */
package com.privavik.eclipse.codetogether.test.java.testng.patches;

import com.privavik.eclipse.codetogether.patches.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Renames TestNG's TestSearchEngine.isTest to _isTest and adds a new isTest
 * that returns cached positive results from s_isTestCache and otherwise
 * dispatches to doIsTest by element type.
 */
public class TestNGTestSearchEngineInjector extends AbstractWeaverExtension {

	/**
	 * Does nothing when _isTest already exists, so weaving the same class twice does not add a
	 * second isTest. It also does nothing when no isTest with this descriptor is found.
	 */
	@Override
	protected void weave(ClassNode classNode) {
		// rename original method
		if (findMethod(classNode, "_isTest", "(Lorg/eclipse/jdt/core/IJavaElement;)Z") != null) {
			return; // already patched
		}
		MethodNode originalMethod = findMethod(classNode, "isTest", "(Lorg/eclipse/jdt/core/IJavaElement;)Z");
		if (originalMethod == null) {
			return;
		}
		// Renaming frees the isTest name and descriptor for the generated method, while the old
		// body stays in the class as _isTest.
		originalMethod.name = "_isTest";

		// create replacement method
		MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, "isTest",
				"(Lorg/eclipse/jdt/core/IJavaElement;)Z", null, null);
		mv.visitCode();
		Label l0 = new Label();
		Label l1 = new Label();
		Label l2 = new Label();
		// The try range runs from l0 to l1, so it covers the element-type dispatch and the
		// doIsTest calls but not the cache lookup. A JavaModelException jumps to l2.
		mv.visitTryCatchBlock(l0, l1, l2, "org/eclipse/jdt/core/JavaModelException");
		Label l3 = new Label();
		mv.visitLabel(l3);
		mv.visitLineNumber(213, l3);
		mv.visitFieldInsn(Opcodes.GETSTATIC, "org/testng/eclipse/util/TestSearchEngine", "s_isTestCache",
				"Ljava/util/Map;");
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "get",
				"(Ljava/lang/Object;)Ljava/lang/Object;", true);
		mv.visitTypeInsn(Opcodes.CHECKCAST, "java/lang/Boolean");
		mv.visitVarInsn(Opcodes.ASTORE, 1);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(214, l4);
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		// A missing entry (null) and a cached FALSE both fall through to l0 and recompute, because
		// this method only ever writes TRUE into the cache.
		mv.visitJumpInsn(Opcodes.IFNULL, l0);
		mv.visitVarInsn(Opcodes.ALOAD, 1);
		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Boolean", "booleanValue", "()Z", false);
		mv.visitJumpInsn(Opcodes.IFEQ, l0);
		Label l5 = new Label();
		mv.visitLabel(l5);
		mv.visitLineNumber(215, l5);
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitInsn(Opcodes.IRETURN);
		mv.visitLabel(l0);
		mv.visitLineNumber(221, l0);
		mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { "java/lang/Boolean" }, 0, null);
		// Each branch pushes a constant and compares it with getElementType(). On a match the
		// element is cast to the type the matching doIsTest overload expects (here IMethod), and
		// the answer goes to local 2.
		mv.visitIntInsn(Opcodes.BIPUSH, 9);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/jdt/core/IJavaElement", "getElementType", "()I",
				true);
		Label l6 = new Label();
		mv.visitJumpInsn(Opcodes.IF_ICMPNE, l6);
		Label l7 = new Label();
		mv.visitLabel(l7);
		mv.visitLineNumber(222, l7);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/jdt/core/IMethod");
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/testng/eclipse/util/TestSearchEngine", "doIsTest",
				"(Lorg/eclipse/jdt/core/IMethod;)Z", false);
		mv.visitVarInsn(Opcodes.ISTORE, 2);
		Label l8 = new Label();
		mv.visitLabel(l8);
		mv.visitLineNumber(223, l8);
		Label l9 = new Label();
		mv.visitJumpInsn(Opcodes.GOTO, l9);
		mv.visitLabel(l6);
		mv.visitLineNumber(224, l6);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitInsn(Opcodes.ICONST_5);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/jdt/core/IJavaElement", "getElementType", "()I",
				true);
		Label l10 = new Label();
		mv.visitJumpInsn(Opcodes.IF_ICMPNE, l10);
		Label l11 = new Label();
		mv.visitLabel(l11);
		mv.visitLineNumber(225, l11);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/jdt/core/ICompilationUnit");
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/testng/eclipse/util/TestSearchEngine", "doIsTest",
				"(Lorg/eclipse/jdt/core/ICompilationUnit;)Z", false);
		mv.visitVarInsn(Opcodes.ISTORE, 2);
		Label l12 = new Label();
		mv.visitLabel(l12);
		mv.visitLineNumber(226, l12);
		mv.visitJumpInsn(Opcodes.GOTO, l9);
		mv.visitLabel(l10);
		mv.visitLineNumber(227, l10);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitIntInsn(Opcodes.BIPUSH, 7);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/jdt/core/IJavaElement", "getElementType", "()I",
				true);
		Label l13 = new Label();
		mv.visitJumpInsn(Opcodes.IF_ICMPNE, l13);
		Label l14 = new Label();
		mv.visitLabel(l14);
		mv.visitLineNumber(228, l14);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitTypeInsn(Opcodes.CHECKCAST, "org/eclipse/jdt/core/IType");
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/testng/eclipse/util/TestSearchEngine", "doIsTest",
				"(Lorg/eclipse/jdt/core/IType;)Z", false);
		mv.visitVarInsn(Opcodes.ISTORE, 2);
		Label l15 = new Label();
		mv.visitLabel(l15);
		mv.visitLineNumber(229, l15);
		mv.visitJumpInsn(Opcodes.GOTO, l9);
		mv.visitLabel(l13);
		mv.visitLineNumber(231, l13);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		// An element of any other type gives false without calling doIsTest.
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitVarInsn(Opcodes.ISTORE, 2);
		mv.visitLabel(l1);
		mv.visitLineNumber(233, l1);
		mv.visitJumpInsn(Opcodes.GOTO, l9);
		mv.visitLabel(l2);
		mv.visitLineNumber(234, l2);
		// The handler frame has the exception as its single stack item. It is stored in local 3
		// and the method returns false, skipping the cache update.
		mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/jdt/core/JavaModelException" });
		mv.visitVarInsn(Opcodes.ASTORE, 3);
		Label l16 = new Label();
		mv.visitLabel(l16);
		mv.visitLineNumber(235, l16);
		mv.visitInsn(Opcodes.ICONST_0);
		mv.visitInsn(Opcodes.IRETURN);
		mv.visitLabel(l9);
		mv.visitLineNumber(238, l9);
		// All three doIsTest branches and the fallback reach l9 with an int result in local 2,
		// which this frame appends.
		mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] { Opcodes.INTEGER }, 0, null);
		mv.visitVarInsn(Opcodes.ILOAD, 2);
		Label l17 = new Label();
		mv.visitJumpInsn(Opcodes.IFEQ, l17);
		Label l18 = new Label();
		mv.visitLabel(l18);
		mv.visitLineNumber(239, l18);
		// A true result is stored as Boolean.TRUE under the element, and the previous value
		// returned by put is popped.
		mv.visitFieldInsn(Opcodes.GETSTATIC, "org/testng/eclipse/util/TestSearchEngine", "s_isTestCache",
				"Ljava/util/Map;");
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		mv.visitFieldInsn(Opcodes.GETSTATIC, "java/lang/Boolean", "TRUE", "Ljava/lang/Boolean;");
		mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put",
				"(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true);
		mv.visitInsn(Opcodes.POP);
		mv.visitLabel(l17);
		mv.visitLineNumber(242, l17);
		mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
		mv.visitVarInsn(Opcodes.ILOAD, 2);
		mv.visitInsn(Opcodes.IRETURN);
		Label l19 = new Label();
		mv.visitLabel(l19);
		mv.visitLocalVariable("ije", "Lorg/eclipse/jdt/core/IJavaElement;", null, l3, l19, 0);
		mv.visitLocalVariable("cachedResult", "Ljava/lang/Boolean;", null, l4, l19, 1);
		mv.visitLocalVariable("result", "Z", null, l8, l6, 2);
		mv.visitLocalVariable("result", "Z", null, l12, l10, 2);
		mv.visitLocalVariable("result", "Z", null, l15, l13, 2);
		mv.visitLocalVariable("result", "Z", null, l1, l2, 2);
		mv.visitLocalVariable("result", "Z", null, l9, l19, 2);
		mv.visitLocalVariable("jme", "Lorg/eclipse/jdt/core/JavaModelException;", null, l16, l9, 3);
		// Three stack slots cover the Map.put call (map, key, value). Four locals hold the
		// element, the cached value, the result and the exception. Both numbers must grow if the
		// generated code uses more.
		mv.visitMaxs(3, 4);
		mv.visitEnd();
	}

}
