package com.privavik.eclipse.jee.common.core.monitor;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.j2eedt.core.DirProjects;
import com.privavik.eclipse.monitor.collector.IOnSendServerMetricsProvider.IOnSendServerMetricsCollector;

/**
 * The facet counts that go with each server metrics send: one count per installed facet and
 * version, the editor time added to every facet, and a "none" count for a project without facets.
 */
public class FacetedProjectsOnSendMetricsProviderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Map<String, Long> sent = new TreeMap<String, Long>();
	private final IOnSendServerMetricsCollector collector = (path, value) -> sent.merge(path.toString(), value, Long::sum);

	@Test
	public void countsEachFacetWithItsVersionAndEditorTime() throws Exception {
		new FacetedProjectsOnSendMetricsProvider().provideMetrics(collector, DirProjects.project("shop", DirProjects.module(tmp.newFolder("shop"), "shop", "jst.web", "3.0")), 100);
		assertEquals(Long.valueOf(1), sent.get("facet/count/jst.web"));
		assertEquals(Long.valueOf(1), sent.get("facet/version/count/jst.web/3.0"));
		assertEquals(Long.valueOf(1), sent.get("facet/version/count/java/1.8"));
		assertEquals(Long.valueOf(100), sent.get("facet/editorTime/java"));
		assertEquals(Long.valueOf(100), sent.get("facet/editorTime/jst.web"));
		assertEquals(6, sent.size());
	}

	@Test
	public void projectWithoutFacetsCountsAsNone() throws Exception {
		new FacetedProjectsOnSendMetricsProvider().provideMetrics(collector, DirProjects.project("plain", tmp.newFolder("plain")), 100);
		assertEquals(Long.valueOf(1), sent.get("facet/count/none"));
		assertEquals(1, sent.size());
	}
}
