package com.privavik.eclipse.theming.core.internal.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;
import com.privavik.eclipse.theming.core.internal.colors.FixPinnedEditorSWTRenderer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.hooks.weaving.WovenClass;

/**
 * The weavers run as the patches plug-in runs them: through weave(WovenClass) on the bytes of the
 * platform class they are registered for.
 */
public class WeaverJobTest {

	private static byte[][] holder = new byte[1][];

	private static final java.util.List<String> dynamicImports = new java.util.ArrayList<>();

	private static WovenClass woven(String className) throws Exception {
		dynamicImports.clear();
		try (InputStream in = WeaverJobTest.class.getClassLoader()
				.getResourceAsStream(className.replace('.', '/') + ".class")) {
			holder[0] = in.readAllBytes();
		}
		return (WovenClass) Proxy.newProxyInstance(WeaverJobTest.class.getClassLoader(),
				new Class<?>[] { WovenClass.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getBytes":
						return holder[0];
					case "setBytes":
						holder[0] = (byte[]) args[0];
						return null;
					case "getClassName":
						return className;
					case "getDynamicImports":
						return dynamicImports;
					default:
						return null;
					}
				});
	}

	private static ClassNode read(byte[] bytes) {
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, 0);
		return node;
	}

	private static MethodNode method(ClassNode node, String name, String desc) {
		for (MethodNode m : node.methods) {
			if (m.name.equals(name) && m.desc.equals(desc)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void splashShellUnsetIsWrappedOnceInWorkbenchPlugin() throws Exception {
		WovenClass wc = woven("org.eclipse.ui.internal.WorkbenchPlugin");
		assertTrue(new FixWorkbenchPluginWeaver().weave(wc));
		byte[] once = holder[0];
		ClassNode node = read(once);
		String desc = "(Lorg/eclipse/swt/widgets/Display;)V";
		assertNotNull(method(node, "_unsetSplashShell", desc));
		assertNotNull(method(node, "unsetSplashShell", desc));
		// the woven class may name packages that its bundle does not import
		assertTrue(dynamicImports.contains("*"));

		// a second weave finds the renamed original and adds nothing
		new FixWorkbenchPluginWeaver().weave(wc);
		ClassNode again = read(holder[0]);
		assertEquals(node.methods.size(), again.methods.size());
	}

	@Test
	public void partRendererWeavesWhenTheContextLoaderCannotSeeTheModel() throws Exception {
		WovenClass wc = woven("org.eclipse.e4.ui.workbench.renderers.swt.SWTPartRenderer");
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		// as on the workbench thread, where the e4 model bundle is not visible
		thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			AbstractWeaverExtension weaver = new FixPinnedEditorSWTRenderer();
			assertTrue(weaver.weave(wc));
		} finally {
			thread.setContextClassLoader(previous);
		}
		assertNotNull(read(holder[0]).fields.stream().filter(f -> f.name.equals("pinImageDescriptor"))
				.findFirst().orElse(null));
	}
}
