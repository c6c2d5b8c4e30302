package com.privavik.eclipse.news.weaving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * The weaver as the patches plug-in calls it on the news notifications' bridge class as it loads.
 */
public class NotificationInjectWeaverTest {

	private static final String BRIDGE = "org/eclipse/recommenders/internal/news/rcp/notifications/NotificationBridge";

	/** The bridge as it comes: a handlePollingResults(Collection) that does nothing. */
	private static byte[] bridge() {
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		cw.visit(Opcodes.V11, Opcodes.ACC_PUBLIC, BRIDGE, null, "java/lang/Object", null);
		MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "handlePollingResults", "(Ljava/util/Collection;)V", null,
				null);
		mv.visitCode();
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(0, 0);
		mv.visitEnd();
		cw.visitEnd();
		return cw.toByteArray();
	}

	/** Weaves the bytes through WovenClass as the weaving hook hands them over. */
	private static byte[] weave(byte[] bytes) throws Exception {
		byte[][] holder = { bytes };
		WovenClass woven = (WovenClass) Proxy.newProxyInstance(WovenClass.class.getClassLoader(),
				new Class<?>[] { WovenClass.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getBytes":
						return holder[0];
					case "setBytes":
						holder[0] = (byte[]) args[0];
						return null;
					case "getClassName":
						return BRIDGE.replace('/', '.');
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		assertTrue(new NotificationInjectWeaver().weave(woven));
		return holder[0];
	}

	private static List<MethodNode> methods(byte[] bytes, String name) {
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, 0);
		return node.methods.stream().filter(m -> m.name.equals(name)).collect(Collectors.toList());
	}

	@Test
	public void replacesPollingHandlerAndAddsInjector() throws Exception {
		byte[] woven = weave(bridge());

		List<MethodNode> handlers = methods(woven, "handlePollingResults");
		assertEquals(1, handlers.size());
		// the new handler still receives the polling results from the event broker
		List<String> annotations = handlers.get(0).visibleAnnotations.stream().map(a -> a.desc)
				.collect(Collectors.toList());
		assertTrue(annotations.contains("Ljavax/inject/Inject;"));
		AnnotationNode topic = handlers.get(0).visibleParameterAnnotations[0].get(0);
		assertEquals("org_eclipse_recommenders_news/pollingResults", topic.values.get(1));
		// and hands the notifications it built to the injector
		assertTrue(Arrays.stream(handlers.get(0).instructions.toArray())
				.anyMatch(i -> i instanceof MethodInsnNode && ((MethodInsnNode) i).name.equals("injectPrivavikFeed")));

		List<MethodNode> injectors = methods(woven, "injectPrivavikFeed");
		assertEquals(1, injectors.size());
		assertEquals("(Ljava/util/List;Ljava/lang/Object;)V", injectors.get(0).desc);
	}

	@Test
	public void leavesAWovenClassAlone() throws Exception {
		byte[] once = weave(bridge());
		byte[] twice = weave(once);

		assertEquals(1, methods(twice, "handlePollingResults").size());
		assertEquals(1, methods(twice, "injectPrivavikFeed").size());
		assertEquals(methods(once, "handlePollingResults").get(0).instructions.size(),
				methods(twice, "handlePollingResults").get(0).instructions.size());
	}
}
