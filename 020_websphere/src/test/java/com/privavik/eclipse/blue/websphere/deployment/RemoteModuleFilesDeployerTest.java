package com.privavik.eclipse.blue.websphere.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.v70.WebSphere70Behaviour;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.IModuleFolder;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.IModuleResourceDelta;
import org.eclipse.wst.server.core.model.ModuleDeltaKind;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.PublishDeltaKind;
import org.eclipse.wst.server.core.util.ModuleFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A remote publish keeps removed files and lists them for the server's partial application update. */
public class RemoteModuleFilesDeployerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IModuleResourceDelta delta(final IModuleResource resource, final int kind, final IModuleResourceDelta... children) {
		return new IModuleResourceDelta() {
			public IModuleResource getModuleResource() {
				return resource;
			}

			public int getKind() {
				return kind;
			}

			public IModuleResourceDelta[] getAffectedChildren() {
				return children;
			}
		};
	}

	private static IModuleFolder folder(final String name) {
		return new IModuleFolder() {
			public String getName() {
				return name;
			}

			public IPath getModuleRelativePath() {
				return Path.EMPTY;
			}

			public IModuleResource[] members() {
				return new IModuleResource[0];
			}

			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
	}

	@Test
	public void removedFilesAreListedOnceWithEscapedDotsAndKept() throws Exception {
		File target = tmp.newFolder("deploy");
		File page = new File(target, "WEB-INF/a.jsp");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "x".getBytes("UTF-8"));
		MultiStatus status = new MultiStatus("test", 0, "", null);
		RemoteModuleFilesDeployer deployer = new RemoteModuleFilesDeployer(new ArrayList<IPath>(), target, status);

		deployer.removeResources(new IModuleResourceDelta[] {
				delta(folder("WEB-INF"), IModuleResourceDelta.CHANGED,
						delta(new ModuleFile(page, "a.jsp", new Path("WEB-INF")), IModuleResourceDelta.REMOVED)),
				delta(new ModuleFile(new File(target, "b.html"), "b.html", Path.EMPTY), IModuleResourceDelta.REMOVED) },
				SubMonitor.convert(null));

		File list = new File(target, "META-INF/ibm-partialapp-delete.props");
		assertEquals(Arrays.asList("WEB-INF/a\\.jsp", "b\\.html"), Files.readAllLines(list.toPath()));
		assertTrue("the server removes the file itself", page.isFile());
		assertTrue(status.isOK());
	}

	@Test
	public void nothingRemovedWritesNoList() throws Exception {
		File target = tmp.newFolder("deploy");
		RemoteModuleFilesDeployer deployer = new RemoteModuleFilesDeployer(new ArrayList<IPath>(), target,
				new MultiStatus("test", 0, "", null));
		deployer.removeResources(new IModuleResourceDelta[] { delta(folder("WEB-INF"), IModuleResourceDelta.CHANGED) },
				SubMonitor.convert(null));
		assertFalse(new File(target, "META-INF/ibm-partialapp-delete.props").exists());
	}

	@Test
	public void failedPartialUpdateKeepsTheChangesForTheNextHotSync() throws Exception {
		final File temp = tmp.newFolder("temp");
		File changed = new File(temp, "app/web.war/a.jsp");
		changed.getParentFile().mkdirs();
		Files.write(changed.toPath(), "x".getBytes("UTF-8"));
		final IWebSphereAdminClient client = (IWebSphereAdminClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IWebSphereAdminClient.class }, (p, m, a) -> {
					throw new CoreException(Status.error("connection refused"));
				});
		WebSphere70Behaviour behaviour = new WebSphere70Behaviour() {
			public IWebSphereAdminClient getAdminClient() {
				return client;
			}

			public IPath getTempServerAssemblyLocation() {
				return new Path(temp.getPath());
			}
		};
		IPublishedModuleDeployment deployment = (IPublishedModuleDeployment) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPublishedModuleDeployment.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getDeployMode":
						return DeployMode.EXPLODED;
					case "getModulePublishState":
						return ModulePublishState.PUBLISH_STATE_INCREMENTAL;
					case "getModuleDeltaKind":
						return ModuleDeltaKind.CHANGED;
					case "getAttribute":
						return "app-name".equals(a[0]) ? "app" : null;
					default:
						return null;
					}
				});
		RemoteDeploymentPublisher publisher = new RemoteDeploymentPublisher(behaviour, deployment) {
			protected HashMap<String, Object> createDeploymentConfig() {
				return new HashMap<String, Object>();
			}
		};

		try {
			publisher.publishDeployment(PublishDeltaKind.PUBLISH_INCREMENTAL, SubMonitor.convert(null));
			fail("the failed update is reported");
		} catch (CoreException expected) {
		}
		assertTrue("the next hot sync uploads the change again", changed.isFile());
	}
}
