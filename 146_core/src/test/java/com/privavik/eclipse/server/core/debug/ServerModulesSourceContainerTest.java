package com.privavik.eclipse.server.core.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleDeployment;
import org.eclipse.wst.server.core.IRootDeployment;
import org.eclipse.wst.server.core.IServer;
import org.junit.Test;

public class ServerModulesSourceContainerTest {

	private final List<IRootDeployment> deployed = new ArrayList<IRootDeployment>();

	private final IServer server = (IServer) Proxy.newProxyInstance(IServer.class.getClassLoader(),
			new Class<?>[] { IServer.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "getDeployments":
					return deployed.toArray(new IRootDeployment[0]);
				case "getName":
					return "Local";
				default:
					throw new UnsupportedOperationException(m.getName());
				}
			});

	private static IRootDeployment deployment(final String moduleId, final IModuleDeployment... children) {
		final IModule module = (IModule) Proxy.newProxyInstance(IModule.class.getClassLoader(),
				new Class<?>[] { IModule.class }, (p, m, a) -> moduleId);
		return (IRootDeployment) Proxy.newProxyInstance(IRootDeployment.class.getClassLoader(),
				new Class<?>[] { IRootDeployment.class }, (p, m, a) -> {
					if (m.getName().equals("getModule"))
						return module;
					if (m.getName().equals("getChildDeployments"))
						return children.length == 0 ? Collections.emptyList() : java.util.Arrays.asList(children);
					return null;
				});
	}

	@Test
	public void sourceIsRebuiltOnlyWhenTheDeployedModulesChange() {
		ServerModulesSourceContainer container = new ServerModulesSourceContainer(server);
		assertEquals("Modules deployed to Local", container.getName());
		deployed.add(deployment("ear", deployment("web")));
		assertTrue(container.needsUpdate());
		assertFalse(container.needsUpdate());

		// a module deployed inside the EAR changes
		deployed.set(0, deployment("ear", deployment("web2")));
		assertTrue(container.needsUpdate());
		deployed.set(0, deployment("ear", deployment("web2")));
		assertFalse(container.needsUpdate());
	}
}
