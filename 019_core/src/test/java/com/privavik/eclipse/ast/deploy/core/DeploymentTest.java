package com.privavik.eclipse.ast.deploy.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.ast.deploy.core.packaging.IPackagingFilter;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.EARProject;
import com.privavik.eclipse.j2eedt.core.IJ2EEProject;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.j2eedt.core.WebProjectModule;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Web deployments through the deployment core: exploded and packaged deploys, the manager and its
 * listeners, resource changes, undeploys, the server's packaging filter and IAppServer4 servers.
 */
public class DeploymentTest {

	static TestWorkspace.Core core;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	TestWorkspace workspace;
	IWebProject web;
	IAppServer server;
	File deployDir;
	final List<String> heard = new ArrayList<String>();

	/** The J2EE model's plug-in outside the framework: it knows the test's web project only. */
	static class Model extends J2EECore {
		static final IPreferenceStore STORE = new PreferenceStore();
		static IJ2EEProject project;
		static EARProject ear;

		public IPreferenceStore getPreferenceStore() {
			return STORE;
		}

		public EARProject getEARProject(String name) {
			return ear != null && ear.getName().equals(name) ? ear : null;
		}

		public IJ2EEProject getJ2EEProject(String name) {
			return project != null && project.getName().equals(name) ? project : null;
		}
	}

	@BeforeClass
	public static void startModel() {
		new Model();
	}

	@Before
	public void setUp() throws IOException {
		core = new TestWorkspace.Core();
		DeploymentManager.getDefault().reset();
		workspace = new TestWorkspace(temp.newFolder("ws"));
		write("web/WebRoot/index.jsp", "<html/>");
		write("web/WebRoot/WEB-INF/web.xml", "<web-app/>");
		write("web/src/A.java", "class A {}");
		web = (IWebProject) workspace.webProject("web", new HashMap<String, Object>());
		Model.project = (IJ2EEProject) web;
		server = TestWorkspace.server("srv", Collections.<String, Object>emptyMap());
		deployDir = new File(temp.getRoot(), "deploy/web");
		DeploymentManager.getDefault().addDeploymentListener(new IDeploymentListener() {
			public void deployed(Deployment deployment, IStatus result) {
				heard.add("deployed " + deployment.getName());
			}

			public void undeployed(Deployment deployment, IStatus result) {
				heard.add("undeployed " + deployment.getName());
			}

			public void upToDateChanged(Deployment deployment, boolean upToDate) {
				heard.add("uptodate " + upToDate);
			}

			public void redeployed(Deployment deployment) {
				heard.add("redeployed");
			}
		});
	}

	private File write(String path, String text) throws IOException {
		File file = new File(workspace.root, path);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	private WebDeployment exploded(IAppServer server) throws Exception {
		return new WebDeployment(null, web, server, new Path(deployDir.getAbsolutePath()), "alt", true, false);
	}

	@Test
	public void explodedDeployCopiesTheWebRootAndJoinsTheManager() throws Exception {
		WebDeployment deployment = exploded(server);
		assertTrue(deployment.deploy(null));

		assertEquals("<html/>", FileUtils.readFileToString(new File(deployDir, "index.jsp"), StandardCharsets.UTF_8));
		assertTrue(new File(deployDir, "WEB-INF/web.xml").isFile());
		assertFalse(new File(deployDir, "src").exists());
		assertTrue(deployment.isDeployed());
		assertArrayEquals(new Deployment[] { deployment }, DeploymentManager.getDefault().getDeploymentsForServer(server));
		assertEquals(Collections.singletonList("deployed web"), heard);
		assertEquals("srv.web", core.store.getString(DeploymentManager.DEPLOYMENTS_KEY));
		assertEquals("WebDeployment", core.store.getString("srv.web.type"));
		assertEquals("/web", core.store.getString("srv.web.contextRoot"));
	}

	@Test
	public void aStoredDeploymentIsRestoredForItsServer() throws Exception {
		IAppServer registered = TestWorkspace.server("deploytest", Collections.<String, Object>emptyMap());
		EASIECore.getDefault().registerServer(registered);
		WebDeployment deployment = exploded(registered);
		deployment.deploy(null);

		DeploymentManager.getDefault().reset();
		Deployment[] restored = DeploymentManager.getDefault().getDeploymentsForServer(registered);
		assertEquals(1, restored.length);
		assertTrue(restored[0] != deployment);
		assertTrue(restored[0] instanceof WebDeployment);
		assertEquals("/web", ((WebDeployment) restored[0]).getContextRoot());
		assertEquals(deployDir.getAbsolutePath(), restored[0].getDeploymentPath().toOSString());
		assertTrue(restored[0].isExploded() && restored[0].isDeployed() && restored[0].isUptoDate());
	}

	@Test
	public void aRestoredModuleDeploymentDeploysItsEARsWebModule() throws Exception {
		IAppServer registered = TestWorkspace.server("moduletest", Collections.<String, Object>emptyMap());
		EASIECore.getDefault().registerServer(registered);
		write("ear/META-INF/application.xml", "<application/>");
		final WebProject moduleWeb = new WebProject((IProject) workspace.resource(new Path("/web"), IProject.class));
		Model.ear = new EARProject((IProject) workspace.resource(new Path("/ear"), IProject.class)) {
			public WebProjectModule[] getWebProjectModules() {
				return new WebProjectModule[] { new WebProjectModule(this, moduleWeb, "/shop") };
			}
		};
		WebDeployment deployment = new WebDeployment(Model.ear, web, registered,
				new Path(deployDir.getAbsolutePath()), "alt", true, false);
		assertTrue(deployment.isModuleDeployment());
		deployment.deploy(null);

		DeploymentManager.getDefault().reset();
		WebDeployment restored = (WebDeployment) DeploymentManager.getDefault().getDeploymentsForServer(registered)[0];
		assertTrue(restored.getEARProject() == Model.ear);
		assertTrue(restored.getProject() instanceof WebProjectModule);
		assertTrue(restored.getWebProject() == moduleWeb);
		assertNull(restored.getEARDeployment());
	}

	@Test
	public void packagedDeployWritesTheWarAndRemovingItDropsItsKeys() throws Exception {
		File war = new File(temp.getRoot(), "out/web.war");
		Deployment deployment = DeploymentManager.getDefault().createPackagedWebDeployment(null, web, server,
				new Path(war.getAbsolutePath()), "");
		assertTrue(deployment.isPackaged());
		assertTrue(deployment.deploy(null));
		try (ZipFile zip = new ZipFile(war)) {
			assertNotNull(zip.getEntry("index.jsp"));
			assertNotNull(zip.getEntry("WEB-INF/web.xml"));
			assertNull(zip.getEntry("A.java"));
		}
		DeploymentManager.getDefault().removeDeployment(deployment);
		assertEquals(0, DeploymentManager.getDefault().getDeploymentsForServer(server).length);
		assertEquals("", core.store.getString("srv.web.type"));
		assertEquals("", core.store.getString(DeploymentManager.DEPLOYMENTS_KEY));
		assertEquals(java.util.Arrays.asList("deployed web", "undeployed web"), heard);
	}

	@Test
	public void packagedEARDeployWritesTheEARProjectsFilesButNotItsMetadata() throws Exception {
		write("ear/META-INF/application.xml", "<application/>");
		write("ear/.project", "<projectDescription/>");
		EARProject ear = new EARProject((IProject) workspace.resource(new Path("/ear"), IProject.class));
		File earFile = new File(temp.getRoot(), "out/ear.ear");
		Deployment deployment = DeploymentManager.getDefault().createPackagedEARDeployment(ear, server,
				new Path(earFile.getAbsolutePath()));
		assertTrue(deployment.deploy(null));
		try (ZipFile zip = new ZipFile(earFile)) {
			assertNotNull(zip.getEntry("META-INF/application.xml"));
			assertNull(zip.getEntry(".project"));
		}
		assertTrue(heard.contains("deployed ear"));
	}

	@Test
	public void aChangedFileIsCopiedOnlyFromTheWebRoot() throws Exception {
		WebDeployment deployment = exploded(server);
		deployment.deploy(null);
		write("web/WebRoot/index.jsp", "<html>new</html>");
		write("web/src/A.java", "class A { int b; }");

		assertTrue(deployment.resourceChanged(workspace.resource(new Path("/web/WebRoot/index.jsp")), null));
		assertEquals("<html>new</html>", FileUtils.readFileToString(new File(deployDir, "index.jsp"), StandardCharsets.UTF_8));
		assertFalse(deployment.resourceChanged(workspace.resource(new Path("/web/src/A.java")), null));
	}

	@Test
	public void aPackagedDeploymentOnlyTurnsOutOfDateOnAChange() throws Exception {
		Deployment deployment = DeploymentManager.getDefault().createPackagedWebDeployment(null, web, server,
				new Path(new File(temp.getRoot(), "web.war").getAbsolutePath()), "");
		deployment.deploy(null);
		heard.clear();
		IFile changed = (IFile) workspace.resource(new Path("/web/WebRoot/index.jsp"));
		assertFalse(deployment.resourceChanged(changed, null));
		assertFalse(deployment.isUptoDate());
		assertEquals(Collections.singletonList("uptodate false"), heard);
		assertEquals(1, workspace.markers.get(new Path("/web")).size());
	}

	@Test
	public void undeployDeletesTheDirectoryAndLeavesTheManager() throws Exception {
		WebDeployment deployment = exploded(server);
		deployment.deploy(null);
		assertTrue(deployment.undeploy(true, null));
		assertFalse(deployDir.exists());
		assertFalse(deployment.isDeployed());
		assertEquals(0, DeploymentManager.getDefault().getDeploymentsForServer(server).length);
		assertTrue(heard.contains("undeployed web"));
	}

	@Test
	public void undeployingAPackagedDeploymentClearsItsDeployedFlag() throws Exception {
		File war = new File(temp.getRoot(), "out/web.war");
		Deployment deployment = DeploymentManager.getDefault().createPackagedWebDeployment(null, web, server,
				new Path(war.getAbsolutePath()), "");
		deployment.deploy(null);
		assertTrue(deployment.undeploy(true, null));
		assertFalse(war.exists());
		assertFalse(deployment.isDeployed());
	}

	@Test
	public void aCancelledPackagedDeployWritesNoArchive() throws Exception {
		File war = new File(temp.getRoot(), "out/web.war");
		Deployment deployment = DeploymentManager.getDefault().createPackagedWebDeployment(null, web, server,
				new Path(war.getAbsolutePath()), "");
		org.eclipse.core.runtime.NullProgressMonitor cancelled = new org.eclipse.core.runtime.NullProgressMonitor();
		cancelled.setCanceled(true);
		assertFalse(deployment.deploy(cancelled));
		assertFalse(war.exists());
	}

	@Test
	public void theServersFilterLeavesFilesOutBetweenBeginAndEnd() throws Exception {
		final List<String> calls = new ArrayList<String>();
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("beginDeploymentPackaging", (Function<Object[], Object>) args -> calls.add("begin"));
		answers.put("endDeploymentPackaging", (Function<Object[], Object>) args -> calls.add("end"));
		answers.put("accept", (Function<Object[], Object>) args -> !((File) args[0]).getName().endsWith(".jsp"));
		IAppServer filtering = TestWorkspace.server("srv", answers, IPackagingFilter.class);

		WebDeployment deployment = exploded(filtering);
		assertTrue(deployment.deploy(null));
		assertFalse(new File(deployDir, "index.jsp").exists());
		assertTrue(new File(deployDir, "WEB-INF/web.xml").exists());
		assertEquals(java.util.Arrays.asList("begin", "end"), calls);
	}

	@Test
	public void anAppServer4KeysByItsConfigurationAndRedeploysItself() throws Exception {
		final List<String> calls = new ArrayList<String>();
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getConfigurationId", "conf");
		answers.put("redeploy", (Function<Object[], Object>) args -> calls.add("redeploy"));
		answers.put("beforeDeployment", (Function<Object[], Object>) args -> { calls.add("before"); return null; });
		answers.put("afterDeployment", (Function<Object[], Object>) args -> { calls.add("after"); return null; });
		IAppServer server4 = TestWorkspace.server("s1", answers, IAppServer4.class);

		WebDeployment deployment = exploded(server4);
		deployment.deploy((IProgressMonitor) null);
		assertEquals("s1.conf.web", deployment.getUniqueKey());
		calls.clear();
		assertTrue(deployment.redeploy(null));
		assertEquals(Collections.singletonList("redeploy"), calls);
		assertTrue(heard.contains("redeployed"));
	}

	@Test
	public void aFailedDeployLeavesAMarkerAndTheDeploymentOutOfDate() throws Exception {
		// the server refuses through the checked exception that IAppServer4 declares
		IAppServer refusing = (IAppServer) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IAppServer4.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getId": return "s2";
					case "getName": return "Refusing";
					case "getConfigurationId": return "c";
					case "beforeDeployment": throw new com.privavik.eclipse.core.PrivavikCoreException("server down");
					case "hashCode": return 1;
					case "equals": return proxy == args[0];
					default: return null;
					}
				});
		WebDeployment deployment = exploded(refusing);
		assertFalse(deployment.deploy(null));
		assertFalse(deployment.isDeployed());
		assertFalse(deployment.isUptoDate());
		assertEquals(1, workspace.markers.get(new Path("/web")).size());
		assertTrue(core.logged.contains("Deploy failed"));
	}
}
