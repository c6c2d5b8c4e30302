package com.privavik.eclipse.rest.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestPathTest {

	@Test
	public void slashesInsideTemplatesStayInTheirSegment() {
		RestPath path = new RestPath("//api/{id/x}/items/");
		assertEquals(3, path.segmentCount());
		assertEquals("/api/{id/x}/items", path.toString());
		assertEquals("items", path.lastSegment());
		assertEquals("/", new RestPath((String) null).toString());
	}

	@Test
	public void relativePathClimbsOutOfTheSegmentsNotShared() {
		assertEquals("/../b/c", new RestPath("/a/b/c").makeRelativeTo(new RestPath("/a/d")).toString());
		assertEquals(RestPath.EMPTY, new RestPath("/a/b").makeRelativeTo(new RestPath("a/b")));
		assertEquals("/a", new RestPath("/a/b/c").removeLastSegments(2).toString());
		assertEquals(0, new RestPath("/a").removeLastSegments(5).segmentCount());
	}
}
