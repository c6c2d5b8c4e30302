package com.privavik.eclipse.lsp4e.operations.implementation;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.lsp4j.Contexts;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.junit.Test;

/**
 * The open-implementation dialog groups its locations by the kind of their enclosing type.
 */
public class LSOpenImplementationViewerSorterTest {

	private static Location location(String enclTypeKind) {
		Location location = new Location("file:///tmp/A.java", new Range(new Position(0, 0), new Position(0, 1)));
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("enclType", "A");
		if (enclTypeKind != null) {
			properties.put("enclTypeKind", enclTypeKind);
		}
		Contexts.setAdditionalProperties(location, properties);
		return location;
	}

	@Test
	public void locationWithoutAKindFallsInTheOtherGroup() {
		LSOpenImplementationViewerSorter sorter = new LSOpenImplementationViewerSorter();
		assertEquals(2, sorter.category(location("5")));
		assertEquals(0, sorter.category(location(null)));
	}
}
