package com.privavik.eclipse.server.core.deployment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jst.j2ee.internal.deployables.J2EEFlexProjDeployable;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.DeployMode;
import org.eclipse.wst.server.core.model.IModuleFolder;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.IModuleResourceDelta;
import org.eclipse.wst.server.core.model.IPublishedModuleDeployment;
import org.eclipse.wst.server.core.model.ModuleDeltaKind;
import org.eclipse.wst.server.core.model.ModulePublishState;
import org.eclipse.wst.server.core.model.PublishDeltaKind;
import org.eclipse.wst.server.core.util.ModuleFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Publishing a module: its files copied into its deployment directory or packed into an archive,
 * and the rules that decide what a child deployment's publish must clean first.
 */
public class DeploymentProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final MultiStatus status = new MultiStatus("test", 0, "", null);

	/** A module folder of the test's resources. */
	static class Folder implements IModuleFolder {
		final String name;
		final IPath path;
		final IModuleResource[] members;

		Folder(String name, IPath path, IModuleResource... members) {
			this.name = name;
			this.path = path;
			this.members = members;
		}

		public String getName() {
			return name;
		}

		public IPath getModuleRelativePath() {
			return path;
		}

		public IModuleResource[] members() {
			return members;
		}

		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}
	}

	/** A deployment as the server's publish hands it to the processors. */
	static class Deployment implements IPublishedModuleDeployment {
		Deployment parent;
		String location;
		ModuleDeltaKind delta = ModuleDeltaKind.CHANGED;
		ModulePublishState state;
		IStatus moduleStatus;
		IModuleResource[] resources = new IModuleResource[0];
		final List<IPublishedModuleDeployment> children = new ArrayList<>();
		final IModule module = (IModule) Proxy.newProxyInstance(IModule.class.getClassLoader(), new Class<?>[] { IModule.class },
				(p, m, a) -> m.getName().equals("loadAdapter") ? new J2EEFlexProjDeployable(null, null) : null);

		public IModule getModule() {
			return module;
		}

		public org.eclipse.core.resources.IProject getProject() {
			return null;
		}

		public IServer getServer() {
			return (IServer) Proxy.newProxyInstance(IServer.class.getClassLoader(), new Class<?>[] { IServer.class },
					(p, m, a) -> null);
		}

		public IPublishedModuleDeployment getParentDeployment() {
			return parent;
		}

		public List<IPublishedModuleDeployment> getChildDeployments() {
			return children;
		}

		public DeployMode getDeployMode() {
			return DeployMode.PACKAGED;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setAttribute(String name, String value) {
		}

		public void storeDeployMode() {
		}

		public ModuleDeltaKind getModuleDeltaKind() {
			return delta;
		}

		public ModulePublishState getModulePublishState() {
			return state;
		}

		public void setModulePublishState(ModulePublishState state) {
			this.state = state;
		}

		public void setModuleStatus(IStatus status) {
			moduleStatus = status;
		}

		public IModuleResource[] getResources() {
			return resources;
		}

		public IModuleResourceDelta[] getPublishedResourceDelta() {
			return new IModuleResourceDelta[0];
		}

		public IModule[] getModulePath() {
			return new IModule[] { module };
		}

		public String getAttribute(String name) {
			return null;
		}

		public IStatus getModuleStatus() {
			return moduleStatus;
		}

		public org.eclipse.wst.server.core.model.ActivityState getModuleState() {
			return null;
		}

		public void setModuleState(org.eclipse.wst.server.core.model.ActivityState state) {
		}
	}

	private ModuleFile file(String rel, String text) throws Exception {
		File f = new File(tmp.getRoot(), "src/" + rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		IPath path = new Path(rel);
		return new ModuleFile(f, path.lastSegment(), path.removeLastSegments(1));
	}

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

	@Test
	public void filesAreCopiedAndRemovedButChildModuleLocationsAreLeftAlone() throws Exception {
		File target = tmp.newFolder("deploy");
		ModuleFile index = file("index.html", "<p>shop</p>");
		ModuleFile web = file("WEB-INF/web.xml", "<web-app/>");
		ModuleFile util = file("WEB-INF/lib/util.jar", "jar");
		IModuleResource webInf = new Folder("WEB-INF", Path.EMPTY, web,
				new Folder("lib", new Path("WEB-INF"), util));
		List<IPath> children = new ArrayList<>(Arrays.asList(new Path("WEB-INF/lib/util.jar")));
		ModuleFilesDeployer deployer = new ModuleFilesDeployer(children, target, status);

		deployer.saveResources(new IModuleResource[] { index, webInf }, SubMonitor.convert(null));
		assertEquals("<p>shop</p>", new String(Files.readAllBytes(new File(target, "index.html").toPath()), "UTF-8"));
		assertTrue(new File(target, "WEB-INF/web.xml").isFile());
		assertFalse("a child module deploys itself", new File(target, "WEB-INF/lib/util.jar").exists());

		Files.write(new File(tmp.getRoot(), "src/index.html").toPath(), "<p>new</p>".getBytes("UTF-8"));
		deployer.saveResources(new IModuleResourceDelta[] { delta(index, IModuleResourceDelta.CHANGED) }, SubMonitor.convert(null));
		assertEquals("<p>new</p>", new String(Files.readAllBytes(new File(target, "index.html").toPath()), "UTF-8"));

		deployer.removeResources(new IModuleResourceDelta[] { delta(webInf, IModuleResourceDelta.CHANGED,
				delta(web, IModuleResourceDelta.REMOVED)) }, SubMonitor.convert(null));
		assertFalse(new File(target, "WEB-INF/web.xml").exists());
		assertTrue(new File(target, "index.html").exists());
		assertTrue(status.isOK());
	}

	@Test
	public void anArchiveStartsWithItsManifestAndLeavesOutTheSettings() throws Exception {
		Deployment war = new Deployment();
		war.location = new File(tmp.getRoot(), "shop.war").getPath();
		war.resources = new IModuleResource[] { file("index.html", "<p>shop</p>"),
				new Folder(".settings", Path.EMPTY, file(".settings/x.prefs", "a=b")),
				new Folder("META-INF", Path.EMPTY, file("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nX-Shop: yes\r\n\r\n")) };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ModuleArchiver(null, war, out, status).processDeployment(SubMonitor.convert(null));

		assertArrayEquals(new String[] { "META-INF/MANIFEST.MF", "index.html", "META-INF/" }, entries(out).toArray());
		assertEquals(ModulePublishState.PUBLISH_STATE_NONE, war.state);
		assertNull(war.moduleStatus);

		war.resources = new IModuleResource[] { file("index.html", "<p>shop</p>") };
		out = new ByteArrayOutputStream();
		new ModuleArchiver(null, war, out, status).processDeployment(SubMonitor.convert(null));
		assertEquals("a manifest is written when the module has none", Arrays.asList("META-INF/MANIFEST.MF", "index.html"), entries(out));
	}

	private static List<String> entries(ByteArrayOutputStream out) throws Exception {
		List<String> names = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;)
				names.add(e.getName());
		}
		return names;
	}

	@Test
	public void aChildMovedToAnotherLocationIsDeletedThereAndPublishedClean() throws Exception {
		Deployment ear = new Deployment();
		ear.location = tmp.getRoot().getPath();
		Deployment web = new Deployment();
		web.parent = ear;
		web.location = "old.war";
		File old = tmp.newFolder("old.war");

		assertEquals(PublishDeltaKind.PUBLISH_CLEAN, DeploymentUtils.processChildDeployment(PublishDeltaKind.PUBLISH_INCREMENTAL,
				web, "shop.war", SubMonitor.convert(null), status));
		assertFalse(old.exists());
		assertEquals("shop.war", web.location);
		assertEquals(new File(tmp.getRoot(), "shop.war"), DeploymentUtils.getModuleDeploymentPhysicalLocation(web));

		assertEquals("same place: the publish stays incremental", PublishDeltaKind.PUBLISH_INCREMENTAL,
				DeploymentUtils.processChildDeployment(PublishDeltaKind.PUBLISH_INCREMENTAL, web, "shop.war", SubMonitor.convert(null), status));
		web.delta = ModuleDeltaKind.DEPLOY_MODE_CHANGED;
		assertEquals(PublishDeltaKind.PUBLISH_CLEAN, DeploymentUtils.processChildDeployment(PublishDeltaKind.PUBLISH_INCREMENTAL,
				web, "shop.war", SubMonitor.convert(null), status));
	}

	@Test
	public void aRemovedChildNeverPublishedNeedsNothingAndAChildWithoutLocationIsAnError() throws Exception {
		Deployment child = new Deployment();
		child.delta = ModuleDeltaKind.REMOVED;
		assertNull(DeploymentUtils.processChildDeployment(PublishDeltaKind.PUBLISH_FULL, child, null, SubMonitor.convert(null), status));

		child.delta = ModuleDeltaKind.ADDED;
		try {
			DeploymentUtils.processChildDeployment(PublishDeltaKind.PUBLISH_FULL, child, null, SubMonitor.convert(null), status);
			fail("no location for a child that is deployed");
		} catch (PrivavikCoreException expected) {
		}
	}
}
