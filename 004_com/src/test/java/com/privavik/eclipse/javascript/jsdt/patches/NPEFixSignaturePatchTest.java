package com.privavik.eclipse.javascript.jsdt.patches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

public class NPEFixSignaturePatchTest {

	/** A class sample.Signature whose getArrayCount([C)I (when present) always throws. */
	private static ClassNode sample(boolean withMethod) {
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "sample/Signature", null, "java/lang/Object", null);
		if (withMethod) {
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "getArrayCount", "([C)I", null, null);
			mv.visitCode();
			mv.visitTypeInsn(Opcodes.NEW, "java/lang/IllegalStateException");
			mv.visitInsn(Opcodes.DUP);
			mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "()V", false);
			mv.visitInsn(Opcodes.ATHROW);
			mv.visitMaxs(0, 0);
			mv.visitEnd();
		}
		cw.visitEnd();
		ClassNode node = new ClassNode();
		new ClassReader(cw.toByteArray()).accept(node, 0);
		return node;
	}

	private static Method getArrayCount(ClassNode node) throws Exception {
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		node.accept(cw);
		byte[] bytes = cw.toByteArray();
		Class<?> cls = new ClassLoader(NPEFixSignaturePatchTest.class.getClassLoader()) {
			Class<?> define() {
				return defineClass("sample.Signature", bytes, 0, bytes.length);
			}
		}.define();
		return cls.getMethod("getArrayCount", char[].class);
	}

	@Test
	public void replacedMethodCountsDimensionsAndAcceptsAnEmptySignature() throws Exception {
		ClassNode node = sample(true);
		assertTrue(new NPEFixSignaturePatch().weave(node));

		Method m = getArrayCount(node);
		assertEquals(2, m.invoke(null, (Object) "[[I".toCharArray()));
		assertEquals(0, m.invoke(null, (Object) "I".toCharArray()));
		assertEquals(0, m.invoke(null, (Object) new char[0]));
		try {
			m.invoke(null, (Object) "[[".toCharArray());
			fail("a signature of only brackets is rejected");
		} catch (InvocationTargetException e) {
			assertEquals(IllegalArgumentException.class, e.getCause().getClass());
		}
	}

	@Test
	public void classWithoutTheMethodIsLeftAlone() {
		ClassNode node = sample(false);
		assertFalse(new NPEFixSignaturePatch().weave(node));
		assertTrue(node.methods.isEmpty());
	}
}
