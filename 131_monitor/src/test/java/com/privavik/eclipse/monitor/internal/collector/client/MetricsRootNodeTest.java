package com.privavik.eclipse.monitor.internal.collector.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.monitor.IMetricsContainer;
import com.privavik.eclipse.monitor.IMetricsData;
import com.privavik.eclipse.monitor.IMetricsNode;
import com.privavik.eclipse.monitor.IMetricsVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * The client metrics tree that the server upload visits: keys "<id>/<yyyyMMdd>" from several
 * files become container and data nodes, and values are summed over a range of days.
 */
public class MetricsRootNodeTest {

	private static Date day(String yyyyMMdd) throws Exception {
		return ClientMetricsCollector.parseDate(yyyyMMdd);
	}

	private static MetricsRootNode root() throws Exception {
		SortedMap<String, String> current = new TreeMap<String, String>();
		current.put("editor/org.eclipse.ui.DefaultTextEditor/20240102", "300");
		current.put("editor/org.eclipse.ui.DefaultTextEditor/20240103", "200");
		current.put("project/demo/devTime/20240103", "500");
		SortedMap<String, String> older = new TreeMap<String, String>();
		older.put("editor/org.eclipse.ui.DefaultTextEditor/20240102", "40");
		older.put("editor/org.eclipse.jdt.ui.CompilationUnitEditor/20231201", "7"); // outside the range
		older.put("broken-key", "1");
		return new MetricsRootNode(day("20240101"), day("20240131"), Arrays.asList(current, older));
	}

	@Test
	public void visitsDataNodesWithTheirRangeSums() throws Exception {
		final List<String> seen = new ArrayList<String>();
		root().visitChildren(new IMetricsVisitor() {
			public boolean accept(IMetricsContainer container) {
				return true;
			}

			public void accept(IMetricsData data) {
				seen.add(data.getPath().removeTrailingSeparator() + "=" + data.getName() + ":"
						+ data.getLongIntValue(new Date(0), new Date()));
			}
		});
		assertEquals(Arrays.asList("editor/org.eclipse.ui.DefaultTextEditor=org.eclipse.ui.DefaultTextEditor:540",
				"project/demo/devTime=devTime:500"), seen);
	}

	@Test
	public void rangeSumCountsTheEndDayWhenItsTimeIsEarlierThanTheStartsTime() throws Exception {
		IMetricsData data = (IMetricsData) root().getChild(new Path("editor/org.eclipse.ui.DefaultTextEditor"));
		// 2024-01-02 15:00 through 2024-01-03 10:00 covers both days: 300 + 40 + 200
		Date start = new Date(day("20240102").getTime() + 15 * 3600000L);
		Date end = new Date(day("20240103").getTime() + 10 * 3600000L);
		assertEquals(540, data.getLongIntValue(start, end));
	}

	@Test
	public void childrenAndLookupsByPath() throws Exception {
		MetricsRootNode root = root();
		assertEquals("<root>", root.getName());
		IMetricsNode[] top = root.getChildren();
		assertEquals(2, top.length);
		assertEquals("editor", top[0].getName());
		assertTrue(!top[0].hasData());
		IMetricsNode data = root.getChild(new Path("project/demo/devTime"));
		assertTrue(data.hasData());
		assertEquals(500, ((IMetricsData) data).getLongIntValue(day("20240103")));
		assertEquals(0, ((IMetricsData) data).getLongIntValue(day("20240102")));
		assertNull(root.getChild(new Path("editor/org.eclipse.jdt.ui.CompilationUnitEditor")));
	}
}
