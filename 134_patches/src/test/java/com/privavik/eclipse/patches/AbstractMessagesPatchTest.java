package com.privavik.eclipse.patches;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.osgi.framework.hooks.weaving.WovenClass;

public class AbstractMessagesPatchTest {

	/** A WovenClass over the given bytes; holder[0] takes what the weaver sets. */
	static WovenClass woven(String name, byte[] bytes, byte[][] holder) {
		holder[0] = bytes;
		return (WovenClass) Proxy.newProxyInstance(WovenClass.class.getClassLoader(), new Class<?>[] { WovenClass.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getBytes": return holder[0];
					case "setBytes": holder[0] = (byte[]) args[0]; return null;
					case "getClassName": return name;
					default: return null;
					}
				});
	}

	static byte[] sample(boolean withInitializer) {
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		cw.visit(Opcodes.V11, Opcodes.ACC_PUBLIC, "sample/Texts", null, "java/lang/Object", null);
		cw.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "TITLE", "Ljava/lang/String;", null, null).visitEnd();
		if (withInitializer) {
			MethodVisitor mv = cw.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
			mv.visitCode();
			mv.visitLdcInsn("old");
			mv.visitFieldInsn(Opcodes.PUTSTATIC, "sample/Texts", "TITLE", "Ljava/lang/String;");
			mv.visitInsn(Opcodes.RETURN);
			mv.visitMaxs(0, 0);
			mv.visitEnd();
		}
		cw.visitEnd();
		return cw.toByteArray();
	}

	static Class<?> load(String name, byte[] bytes) {
		return new ClassLoader(AbstractMessagesPatchTest.class.getClassLoader()) {
			Class<?> define() {
				return defineClass(name, bytes, 0, bytes.length);
			}
		}.define();
	}

	private final AbstractMessagesPatch patch = new AbstractMessagesPatch() {
		@Override
		protected String[] getReplacements() {
			return new String[] { "TITLE", "new", "ADDED", "added", "TRAILING" };
		}
	};

	@Test
	public void replacesValuesAndDeclaresMissingFields() throws Exception {
		byte[][] holder = new byte[1][];
		assertTrue(patch.weave(woven("sample.Texts", sample(true), holder)));

		Class<?> texts = load("sample.Texts", holder[0]);
		assertEquals("new", texts.getField("TITLE").get(null));
		assertEquals("added", texts.getField("ADDED").get(null));
		// an unpaired trailing name is skipped
		assertFalse(java.util.Arrays.stream(texts.getFields()).anyMatch(f -> f.getName().equals("TRAILING")));
	}

	@Test
	public void leavesClassWithoutStaticInitializerUntouched() throws Exception {
		byte[] original = sample(false);
		byte[][] holder = new byte[1][];
		assertFalse(patch.weave(woven("sample.Texts", original, holder)));
		assertArrayEquals(original, holder[0]);
	}
}
