package com.privavik.eclipse.meexplorer.jdt.patches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.hooks.weaving.WovenClass;

import com.privavik.eclipse.patches.PartiallyAppliedPatchException;

public class PerformanceJavaNavigatorContentProviderPatchTest {

	private static final String PROVIDER = "org.eclipse.jdt.internal.ui.navigator.JavaNavigatorContentProvider";

	private static byte[] providerBytes() throws Exception {
		try (InputStream in = PerformanceJavaNavigatorContentProviderPatchTest.class.getClassLoader()
				.getResourceAsStream(PROVIDER.replace('.', '/') + ".class")) {
			return in.readAllBytes();
		}
	}

	private static byte[] weave(byte[] bytes) throws Exception {
		byte[][] holder = { bytes };
		new PerformanceJavaNavigatorContentProviderPatch().weave((WovenClass) Proxy.newProxyInstance(
				WovenClass.class.getClassLoader(), new Class<?>[] { WovenClass.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getBytes": return holder[0];
					case "setBytes": holder[0] = (byte[]) args[0]; return null;
					case "getClassName": return PROVIDER;
					default: return null;
					}
				}));
		return holder[0];
	}

	private static IResource resourceAt(String path) {
		return (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
				(proxy, method, args) -> "getFullPath".equals(method.getName()) ? new Path(path) : null);
	}

	@Test
	public void theWovenProviderLoadsAndFiltersFoldersUnderNodeModules() throws Exception {
		byte[] woven = weave(providerBytes());
		Class<?> provider = new ClassLoader(getClass().getClassLoader()) {
			Class<?> define() {
				return defineClass(PROVIDER, woven, 0, woven.length);
			}
		}.define();
		// the provider's own constructor needs a running workbench; isFiltered reads no field
		Object instance = sun.reflect.ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(provider, Object.class.getDeclaredConstructor()).newInstance();
		Method isFiltered = provider.getDeclaredMethod("isFiltered", IResource.class);
		isFiltered.setAccessible(true);
		assertTrue((Boolean) isFiltered.invoke(instance, resourceAt("/web/node_modules/lib")));
		assertTrue((Boolean) isFiltered.invoke(instance, resourceAt("/web/node_modules")));
		// the project's own segment does not count
		assertFalse((Boolean) isFiltered.invoke(instance, resourceAt("/node_modules/src")));
		assertFalse((Boolean) isFiltered.invoke(instance, resourceAt("/web/src/app.js")));
	}

	@Test
	public void weavingTwiceAddsNothingMore() throws Exception {
		ClassNode twice = new ClassNode();
		new ClassReader(weave(weave(providerBytes()))).accept(twice, 0);
		int converters = 0;
		for (MethodNode method : twice.methods)
			if (method.name.equals("convertToJavaElements"))
				converters++;
		assertEquals(2, converters);
	}

	@Test(expected = PartiallyAppliedPatchException.class)
	public void aProviderWithoutTheConvertersIsReportedAsPartlyPatched() throws Exception {
		ClassNode node = new ClassNode();
		new ClassReader(providerBytes()).accept(node, 0);
		node.methods.removeIf(method -> method.name.equals("convertToJavaElements") && method.desc.startsWith("(Ljava/util/Set;"));
		new PerformanceJavaNavigatorContentProviderPatch().weave(node);
	}
}
