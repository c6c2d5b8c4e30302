package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.lsp4j.Contexts;

import java.util.Map;

import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.junit.Test;

/**
 * How the two panes of the call hierarchy view label their rows.
 */
public class LSCallHierarchyLabelsTest {

	@Test
	public void treeLabelDecoratesTypePartAndPrefersPackageAndEnclosingType() {
		LSCallHierarchyLabelProvider labels = new LSCallHierarchyLabelProvider();
		CallHierarchyItem field = LSCallHierarchyElementHandlerTest.item("size : int", 1);
		field.setDetail("Demo.java");
		assertEquals("size : int - Demo.java", labels.getText(new LSCallHierarchyElement(field, null)));

		Contexts.setAdditionalProperties(field, Map.of("package", "a.b", "enclType", "Demo"));
		assertEquals("size : int - a.b.Demo", labels.getText(new LSCallHierarchyElement(field, null)));

		// Only the package is not enough: the detail is used.
		Contexts.setAdditionalProperties(field, Map.of("package", "a.b"));
		assertEquals("size : int - Demo.java", labels.getText(new LSCallHierarchyElement(field, null)));
	}

	@Test
	public void locationLineIsOneBasedAndLineZeroIsUnknown() {
		LSCallLocationLabelProvider labels = new LSCallLocationLabelProvider();
		CallHierarchyItem main = LSCallHierarchyElementHandlerTest.item("main()", 1);
		LSCallLocation onLine5 = new LSCallLocation(main, new Range(new Position(4, 2), new Position(6, 0)), "run");
		LSCallLocation unknown = new LSCallLocation(main, new Range(new Position(0, 0), new Position(0, 0)), "run");
		assertEquals("5", labels.getColumnText(onLine5, 1));
		assertEquals("run", labels.getText(onLine5));
		assertEquals("<unknown>", labels.getColumnText(unknown, 1));
	}
}
