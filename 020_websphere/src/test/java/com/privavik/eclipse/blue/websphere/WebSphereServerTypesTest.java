package com.privavik.eclipse.blue.websphere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.blue.websphere.configuration.TestProfile;
import com.privavik.eclipse.blue.websphere.v70.WebSphere70Behaviour;
import com.privavik.eclipse.server.core.IPrivavikServerLaunchConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jdt.internal.launching.StandardVMType;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WebSphere server adapters as the bundle registers them (its plugin.xml at the server core's
 * serverTypes and runtimeTypes): a server created from its type reads its profile from its runtime's
 * installation folder and gets the version's behaviour.
 */
public class WebSphereServerTypesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void registry() throws Exception {
		Object master = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, master, null);
		for (String[] plugin : new String[][] { { "stubs/org.eclipse.wst.server.core/plugin.xml", "org.eclipse.wst.server.core" },
				{ "020_websphere/plugin.xml", WebSpherePlugin.PLUGIN_ID } }) {
			try (InputStream in = new FileInputStream(plugin[0])) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(plugin[1]), false, "plugin.xml", null, master);
			}
		}
		// Another test class of the run may have set its own registry first.
		RegistryProviderFactory.releaseDefault();
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		javaVMsAsInAStartedWorkbench();
	}

	/**
	 * JDT launching's VM registry as a started workbench has it: the standard VM type with this
	 * test's JRE as the default VM (outside the workbench its start-up needs the launching plug-in
	 * and the preferences).
	 */
	static void javaVMsAsInAStartedWorkbench() throws Exception {
		StandardVMType standard = new StandardVMType();
		standard.setInitializationData((IConfigurationElement) Proxy.newProxyInstance(IConfigurationElement.class.getClassLoader(),
				new Class<?>[] { IConfigurationElement.class }, (p, m, a) -> "id".equals(a == null ? null : a[0]) ? StandardVMType.ID_STANDARD_VM_TYPE : null),
				"class", null);
		Class.forName(JavaRuntime.class.getName(), true, JavaRuntime.class.getClassLoader());
		Field types = JavaRuntime.class.getDeclaredField("fgVMTypes");
		types.setAccessible(true);
		types.set(null, new LinkedHashSet<Object>(Collections.singleton(standard)));
		IVMInstall jre = standard.createVMInstall("test-jre");
		jre.setInstallLocation(new File(System.getProperty("java.home")));
		Field defaultVM = JavaRuntime.class.getDeclaredField("fgDefaultVMId");
		defaultVM.setAccessible(true);
		defaultVM.set(null, JavaRuntime.getCompositeIdFromVM(jre));
	}

	@Test
	public void aServerCreatedFromTheRegisteredTypeRunsOnItsRuntimesProfile() throws Exception {
		TestProfile profile = new TestProfile(tmp.getRoot());
		IServerType type = ServerCore.findServerType("com.privavik.blue.websphere.server.v70");
		assertEquals("WebSphere Application Server 7.0", type.getName());

		IRuntimeWorkingCopy runtime = type.getRuntimeType().createRuntime(null, null);
		assertTrue(runtime.loadAdapter(WebSphereRuntime.class, null) instanceof WebSphereRuntime);
		runtime.setLocation(new Path(profile.install.getPath()));
		IRuntime saved = runtime.save(true, null);
		IServerWorkingCopy wc = type.createServer(null, null, saved, null);
		wc.setName("WebSphere 7 at localhost");
		IServer server = wc.save(true, null);

		assertTrue(Arrays.asList(ServerCore.getServers()).contains(server));
		WebSphereServer delegate = (WebSphereServer) server.loadAdapter(WebSphereServer.class, null);
		assertEquals(profile.install.getPath(), delegate.getServerAttribute("server-location"));
		assertEquals("AppSrv01", delegate.getServerAttribute("profile-name"));
		assertEquals("8880", delegate.getServerAttribute("port-soap"));
		WebSphere70Behaviour behaviour = (WebSphere70Behaviour) server.loadAdapter(WebSphere70Behaviour.class, null);
		IPrivavikServerLaunchConfig start = behaviour.getServerLaunchConfig(false);
		assertNotNull(start);
		assertNull(behaviour.getServerLaunchConfig(true));
		// the start runs in the runtime's installation folder
		assertEquals(profile.install.getPath(), start.getEnvironmentVars().get("WAS_HOME"));
	}

	@Test
	public void aRequestedStubRuntimeIsCreatedOnceForItsVersionOnTheSameInstallation() throws Exception {
		TestProfile profile = new TestProfile(tmp.getRoot());
		IRuntimeType type = ServerCore.findRuntimeType("com.privavik.blue.websphere.runtime.v70");
		for (int i = 0; i < 2; i++) {
			IRuntimeWorkingCopy runtime = type.createRuntime(null, null);
			runtime.setLocation(new Path(profile.install.getPath()));
			((WebSphereRuntime) runtime.loadAdapter(WebSphereRuntime.class, null)).setCreateStubRuntime(true);
			runtime.save(true, null);
		}

		IRuntime stub = ServerCore.findRuntime("was.base.v7");
		assertEquals("WebSphere Application Server 7.0 Stub", stub.getName());
		assertEquals(new Path(profile.install.getPath()), stub.getLocation());
		assertEquals(type, stub.getRuntimeType());
		int stubs = 0;
		for (IRuntime runtime : ServerCore.getRuntimes()) {
			if (runtime.getId().equals("was.base.v7"))
				stubs++;
		}
		assertEquals(1, stubs);
	}
}
