package com.privavik.copilot4eclipse.preprocess.fix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.osgi.framework.hooks.weaving.WovenClass;

public class StagingViewFixTest {

	private static final String VIEW = "org/eclipse/egit/ui/internal/staging/StagingView";

	/** A stand-in StagingView whose updateToolbar() counts its calls in the static field "updates". */
	static byte[] stagingView() {
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES);
		cw.visit(Opcodes.V11, Opcodes.ACC_PUBLIC, VIEW, null, "java/lang/Object", null);
		cw.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "updates", "I", null, null).visitEnd();
		MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
		init.visitCode();
		init.visitVarInsn(Opcodes.ALOAD, 0);
		init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
		init.visitInsn(Opcodes.RETURN);
		init.visitMaxs(0, 0);
		init.visitEnd();
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "updateToolbar", "()V", null, null);
		mv.visitCode();
		mv.visitFieldInsn(Opcodes.GETSTATIC, VIEW, "updates", "I");
		mv.visitInsn(Opcodes.ICONST_1);
		mv.visitInsn(Opcodes.IADD);
		mv.visitFieldInsn(Opcodes.PUTSTATIC, VIEW, "updates", "I");
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(0, 0);
		mv.visitEnd();
		cw.visitEnd();
		return cw.toByteArray();
	}

	static byte[] weave(byte[] bytes) {
		byte[][] holder = { bytes };
		new StagingViewFix().weave((WovenClass) Proxy.newProxyInstance(WovenClass.class.getClassLoader(),
				new Class<?>[] { WovenClass.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getBytes": return holder[0];
					case "setBytes": holder[0] = (byte[]) args[0]; return null;
					default: return null;
					}
				}));
		return holder[0];
	}

	@Test
	public void updateToolbarRunsTheOriginalBodyFirst() throws Exception {
		byte[] woven = weave(stagingView());
		Class<?> view = new ClassLoader(getClass().getClassLoader()) {
			Class<?> define() {
				return defineClass(VIEW.replace('/', '.'), woven, 0, woven.length);
			}
		}.define();
		Object instance = view.getConstructor().newInstance();
		assertNotNull(view.getDeclaredMethod("_updateToolbar"));

		java.lang.reflect.Method update = view.getDeclaredMethod("updateToolbar");
		update.setAccessible(true);
		update.invoke(instance);
		// the original body ran; the missing chat plug-in is passed over
		assertEquals(1, view.getField("updates").get(null));
	}

	@Test
	public void weavingTwiceChangesNothingMore() {
		ClassNode once = new ClassNode();
		new ClassReader(weave(stagingView())).accept(once, 0);
		ClassNode twice = new ClassNode();
		new ClassReader(weave(weave(stagingView()))).accept(twice, 0);
		assertEquals(once.methods.size(), twice.methods.size());
	}
}
