package com.privavik.eclipse.javascript.tern.metrics;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.internal.collector.MetricsCollector;

import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.internal.core.resources.IDETernProject;

public class TernModulesMetricsProvidersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A workspace project with the Tern nature whose folder is the given one (no workspace runs in these tests). */
	private static IProject ternProject(File dir) {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class }, (proxy, m, args) -> {
			switch (m.getName()) {
			case "getLocation":
				return new Path(dir.getAbsolutePath());
			case "getName":
				return dir.getName();
			case "isAccessible":
			case "hasNature":
				return true;
			case "getFile":
				return Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class }, (p, fm, fargs) -> null);
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return null;
			}
		});
	}

	@Test
	public void eachLibraryAndPluginOfATernProjectIsCountedOnSend() throws Exception {
		File dir = tmp.newFolder("web");
		Files.write(new File(dir, ".tern-project").toPath(),
				"{\"libs\": [\"browser\", \"jquery\"], \"plugins\": {\"node\": {}}}".getBytes());
		TernCorePlugin.getDefault(); // the Tern core plug-in is loaded: its resources manager finds the projects
		Map<IPath, Long> counted = new HashMap<IPath, Long>();

		new TernProjectsOnSendMetricsProvider().provideMetrics((path, value) -> counted.merge(path, value, Long::sum),
				ternProject(dir), 0L);

		assertEquals(3, counted.size());
		assertEquals(Long.valueOf(1), counted.get(new Path("javascript/tern/module/browser")));
		assertEquals(Long.valueOf(1), counted.get(new Path("javascript/tern/module/jquery")));
		assertEquals(Long.valueOf(1), counted.get(new Path("javascript/tern/module/node")));
	}

	@Test
	public void eachModuleChangeIsCountedOnlyWhileAServerCollectorMonitors() {
		MetricsCollector server = new MetricsCollector(DataTarget.SERVER) {
		};
		server.addMetricsProvider(new TernModulesModifyMetricsProvider());
		server.startMonitoring();
		try {
			IDETernProject.TernModuleModifyBroadCastMonitor.fireEvent();
			IDETernProject.TernModuleModifyBroadCastMonitor.fireEvent();
			assertEquals(2, server.getMetricsLongIntRecord(new Path("javascript/tern/module/modifyCount")).getValue());
		} finally {
			server.stopMonitoring();
		}
		// stopped: the provider no longer listens (it would fail on the collector it let go)
		IDETernProject.TernModuleModifyBroadCastMonitor.fireEvent();
	}

	@Test
	public void aModuleChangeWhileOnlyAClientCollectorMonitorsCountsNothing() {
		MetricsCollector client = new MetricsCollector(DataTarget.CLIENT) {
		};
		client.addMetricsProvider(new TernModulesModifyMetricsProvider());
		client.startMonitoring();
		try {
			IDETernProject.TernModuleModifyBroadCastMonitor.fireEvent();
			assertEquals(0, client.getMetricsLongIntRecord(new Path("javascript/tern/module/modifyCount")).getValue());
		} finally {
			client.stopMonitoring();
		}
	}
}
