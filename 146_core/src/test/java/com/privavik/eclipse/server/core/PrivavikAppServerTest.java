package com.privavik.eclipse.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.core.DirProjects;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jst.server.core.IWebModule;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleDeployment;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.model.DeployMode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An application server of the suite: which modules it takes, the URL of a deployed web module,
 * and how a module inside another is deployed.
 */
public class PrivavikAppServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final IModuleType web = type("jst.web", "Web Module");
	private final IModuleType ejb = type("jst.ejb", "EJB Module");
	private Server server;
	private PrivavikAppServer delegate;

	private static IModuleType type(String id, String name) {
		return (IModuleType) Proxy.newProxyInstance(IModuleType.class.getClassLoader(), new Class<?>[] { IModuleType.class },
				(p, m, a) -> m.getName().equals("getId") ? id : m.getName().equals("getName") ? name
						: m.getName().equals("getVersion") ? "3.0" : m.getName().equals("hashCode") ? System.identityHashCode(p)
						: m.getName().equals("equals") ? p == a[0] : null);
	}

	private static IModule module(IModuleType type, IProject project) {
		final IWebModule webModule = () -> new IModule[0];
		return (IModule) Proxy.newProxyInstance(IModule.class.getClassLoader(), new Class<?>[] { IModule.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getModuleType":
				return type;
			case "getProject":
				return project;
			case "loadAdapter":
				return a[0] == IWebModule.class ? webModule : null;
			default:
				return null;
			}
		});
	}

	@Before
	public void newServer() {
		server = new Server("srv", "Local", null);
		delegate = new PrivavikAppServer() {
		};
		server.setDelegate(delegate, null);
	}

	private void runtimeFor(IModuleType... types) {
		IRuntimeType runtimeType = (IRuntimeType) Proxy.newProxyInstance(IRuntimeType.class.getClassLoader(),
				new Class<?>[] { IRuntimeType.class }, (p, m, a) -> m.getName().equals("getModuleTypes") ? types : null);
		server.setRuntime((IRuntime) Proxy.newProxyInstance(IRuntime.class.getClassLoader(), new Class<?>[] { IRuntime.class },
				(p, m, a) -> m.getName().equals("getRuntimeType") ? runtimeType
						: m.getName().equals("isWorkingCopy") ? Boolean.FALSE : null));
	}

	@Test
	public void onlyModulesOfItsRuntimesTypesAreTaken() {
		IModule webModule = module(web, null);
		assertEquals("Server does not have a runtime assigned",
				delegate.canModifyModules(new IModule[] { webModule }, null).getMessage());

		runtimeFor(web);
		assertTrue(delegate.canModifyModules(new IModule[] { webModule }, null).isOK());
		IStatus refused = delegate.canModifyModules(new IModule[] { webModule, module(ejb, null) }, null);
		assertEquals(IStatus.ERROR, refused.getSeverity());
		assertEquals("EJB Module 3.0 is not supported", refused.getMessage());
	}

	@Test
	public void aWebModulesUrlIsItsContextRootOnTheWebPort() throws Exception {
		File dir = DirProjects.module(tmp.newFolder("shop"), "shop", "jst.web", "3.0");
		IModule shop = module(web, DirProjects.project("shop", dir, "org.eclipse.wst.common.modulecore.ModuleCoreNature"));
		assertNull("no web port", delegate.getModuleRootURL(new IModule[] { shop }));

		server.setServerPorts(new ServerPort[] { new ServerPort("admin", "Admin", 9060, "http"),
				new ServerPort("http", "HTTP", 9080, "http", new String[] { "web" }, false) });
		assertEquals("http://localhost:9080/shop/", delegate.getModuleRootURL(new IModule[] { shop }).toString());
		server.setServerPorts(new ServerPort[] { new ServerPort("http", "HTTP", 80, "HTTP", new String[] { "web" }, false) });
		assertEquals("http://localhost/shop/", delegate.getModuleRootURL(new IModule[] { shop }).toString());
		assertNull("a web module inside a module that is no EAR", delegate.getModuleRootURL(new IModule[] { shop, shop }));
	}

	private static IModuleDeployment deployment(DeployMode mode, IModuleDeployment parent) {
		return (IModuleDeployment) Proxy.newProxyInstance(IModuleDeployment.class.getClassLoader(),
				new Class<?>[] { IModuleDeployment.class },
				(p, m, a) -> m.getName().equals("getDeployMode") ? mode : m.getName().equals("getParentDeployment") ? parent : null);
	}

	@Test
	public void aChildIsExplodedOnlyInsideAnExplodedParent() {
		assertEquals(DeployMode.DEFAULT, delegate.calculateDeployMode(deployment(null, deployment(DeployMode.DEFAULT, null))));
		assertEquals(DeployMode.PACKAGED, delegate.calculateDeployMode(deployment(null, deployment(DeployMode.PACKAGED, null))));
		assertEquals("not a Java EE project", DeployMode.PACKAGED,
				delegate.calculateDeployMode(deployment(null, deployment(DeployMode.EXPLODED, null))));
	}

	@Test
	public void aRuntimeBeingEditedIsObservedOnceAndReleasedOnDispose() {
		List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
		Server edited = new Server("srv", "Local", null);
		PrivavikAppServer observer = new PrivavikAppServer() {
		};
		edited.setRuntime((IRuntime) Proxy.newProxyInstance(IRuntimeWorkingCopy.class.getClassLoader(),
				new Class<?>[] { IRuntimeWorkingCopy.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "isWorkingCopy":
						return Boolean.TRUE;
					case "addPropertyChangeListener":
						return listeners.add((PropertyChangeListener) a[0]);
					case "removePropertyChangeListener":
						return listeners.remove(a[0]);
					default:
						return null;
					}
				}));
		edited.setDelegate(observer, null);
		assertEquals(1, listeners.size());

		observer.serverAttributeChanged("runtime-obj", null, null);
		assertEquals(1, listeners.size());
		observer.dispose();
		assertTrue(listeners.isEmpty());
	}
}
