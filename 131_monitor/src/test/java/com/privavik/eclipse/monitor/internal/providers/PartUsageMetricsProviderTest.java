package com.privavik.eclipse.monitor.internal.providers;

import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;
import com.privavik.eclipse.monitor.collector.DataTarget;
import com.privavik.eclipse.monitor.internal.collector.MetricsCollector;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.junit.Test;

/**
 * Focused editor time on a client collector, with no workbench: the part events are handed to the
 * provider's listener directly.
 */
public class PartUsageMetricsProviderTest {

	@Test
	public void stoppingTheClientCollectorChargesTheActiveEditorsTimeToItsProject() throws Exception {
		MetricsCollector collector = new MetricsCollector(DataTarget.CLIENT) {};
		collector.startMonitoring();
		PartUsageMetricsProvider provider = new PartUsageMetricsProvider();
		provider.startMonitoring(collector);
		// One object answers as the editor, its site, its file input, the file and its project "demo".
		Object editor = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorPart.class,
				IEditorSite.class, IFileEditorInput.class, IFile.class, IProject.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getSite": case "getPart": case "getEditorInput": case "getFile": case "getProject":
						return proxy;
					case "getId":
						return "demo.editor";
					case "getName":
						return "demo";
					case "exists":
						return true;
					default:
						return null;
					}
				});
		Field listener = PartUsageMetricsProvider.class.getDeclaredField("listener");
		listener.setAccessible(true);
		((AllInOneWorkbenchListener) listener.get(provider)).partActivated((IWorkbenchPart) editor);
		Thread.sleep(20);

		provider.stopMonitoring(collector);

		assertTrue(collector.getMetricsLongIntRecord(new Path("project/demo/devTime")).getValue() >= 20);
	}
}
