package com.privavik.eclipse.jsf.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.jsf.sse.model.Category;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.dnd.DND;
import org.eclipse.wst.common.ui.internal.dnd.DragAndDropCommand;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Drops in the JSF config outline (JSFDragAndDropManager, DragJSFNodeCommand). */
public class JSFOutlineDropTest {

	private static Document parse() throws Exception {
		String config = "<faces-config><managed-bean><managed-bean-name>a</managed-bean-name></managed-bean>"
				+ "<managed-bean><managed-bean-name>b</managed-bean-name></managed-bean>"
				+ "<converter><converter-id>c</converter-id></converter></faces-config>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
	}

	private static Node element(Document doc, String tag, int index) {
		return doc.getElementsByTagName(tag).item(index);
	}

	@Test
	public void beanDroppedOnTheLowerHalfOfAnotherBeanMovesAfterIt() throws Exception {
		Document doc = parse();
		Node a = element(doc, "managed-bean", 0);
		Node b = element(doc, "managed-bean", 1);
		DragAndDropCommand drop = new JSFDragAndDropManager(null).createCommand(b, 0.8f, DND.DROP_MOVE, DND.DROP_MOVE,
				Arrays.asList(a));
		assertTrue(drop.canExecute());
		assertSame(a, doc.getDocumentElement().getFirstChild());
		drop.execute();
		assertSame(b, doc.getDocumentElement().getFirstChild());
		assertSame(a, b.getNextSibling());
	}

	@Test
	public void dropsAcrossParentsOrIntoTheWrongCategoryAreRefused() throws Exception {
		Document doc = parse();
		Node converter = element(doc, "converter", 0);
		Node beanName = element(doc, "managed-bean-name", 0);
		JSFDragAndDropManager manager = new JSFDragAndDropManager(null);
		// a bean's name dropped beside a bean: its parent (managed-bean) is not the drop parent (faces-config)
		assertFalse(manager.createCommand(element(doc, "managed-bean", 1), 0.2f, DND.DROP_MOVE, DND.DROP_MOVE,
				Arrays.asList(beanName)).canExecute());
		// a converter dropped on the managed beans' folder
		Category beans = new Category(doc, "managed-bean", "beans");
		assertFalse(manager.createCommand(beans, 0.5f, DND.DROP_MOVE, DND.DROP_MOVE, Arrays.asList(converter))
				.canExecute());
		// anything that is not a node refuses the whole drag
		assertFalse(manager.createCommand(converter, 0.5f, DND.DROP_MOVE, DND.DROP_MOVE, Arrays.asList(beans))
				.canExecute());
		assertEquals(3, doc.getDocumentElement().getChildNodes().getLength());
	}

	@Test
	public void beanDroppedOnItsCategoryGoesFirst() throws Exception {
		Document doc = parse();
		Node b = element(doc, "managed-bean", 1);
		Category beans = new Category(doc, "managed-bean", "beans");
		new JSFDragAndDropManager(null).createCommand(beans, 0.5f, DND.DROP_MOVE, DND.DROP_MOVE, Arrays.asList(b))
				.execute();
		assertSame(b, doc.getDocumentElement().getFirstChild());
		assertEquals("b", ((Element) b).getElementsByTagName("managed-bean-name").item(0).getTextContent());
	}
}
