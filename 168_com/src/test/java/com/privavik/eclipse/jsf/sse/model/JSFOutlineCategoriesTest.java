package com.privavik.eclipse.jsf.sse.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** The JSF outline in its default mode: the config's top-level elements under category folders. */
public class JSFOutlineCategoriesTest {

	private static final String CONFIG = "<faces-config><description>d</description>"
			+ "<managed-bean><managed-bean-name>user</managed-bean-name></managed-bean>"
			+ "<converter><converter-id>c</converter-id></converter></faces-config>";

	private static Document parse() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)));
	}

	private static Node first(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0);
	}

	@Test
	public void documentShowsFilledCategoriesAndAlwaysBeansAndNavigationRules() throws Exception {
		Document doc = parse();
		JFaceNodeAdapterFactoryForJSF factory = new JFaceNodeAdapterFactoryForJSF();
		IOutlineProvider outline = factory.getProvider();
		Object[] categories = outline.getChildren(doc);
		String[] tags = new String[categories.length];
		for (int i = 0; i < categories.length; i++)
			tags[i] = ((Category) categories[i]).getTag();
		assertArrayEquals(new String[] { "converter", "managed-bean", "navigation-rule" }, tags);

		Category beans = (Category) categories[1];
		assertArrayEquals(new Object[] { first(doc, "managed-bean") }, outline.getChildren(beans));
		assertEquals(0, outline.getChildren(categories[2]).length);
		assertArrayEquals(new Object[] { first(doc, "managed-bean-name") },
				outline.getChildren(first(doc, "managed-bean")));
	}

	@Test
	public void parentOfATopLevelElementIsItsCategoryAndOtherwiseItsRealParent() throws Exception {
		Document doc = parse();
		IOutlineProvider outline = new JFaceNodeAdapterFactoryForJSF().getProvider();
		Object[] categories = outline.getChildren(doc);
		assertSame(categories[1], outline.getParent(first(doc, "managed-bean")));
		assertSame(doc, outline.getParent(categories[1]));
		// description has no category: it keeps faces-config as its parent
		assertSame(doc.getDocumentElement(), outline.getParent(first(doc, "description")));
		assertSame(first(doc, "managed-bean"), outline.getParent(first(doc, "managed-bean-name")));
	}

	@Test
	public void xmlModeShowsThePlainTree() throws Exception {
		Document doc = parse();
		JFaceNodeAdapterFactoryForJSF factory = new JFaceNodeAdapterFactoryForJSF();
		factory.setMode(JFaceNodeAdapterFactoryForJSF.MODE_XML);
		assertArrayEquals(new Object[] { doc.getDocumentElement() }, factory.getProvider().getChildren(doc));
	}

	@Test
	public void xmlModeLabelsTheDocumentTypeByItsName() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<!DOCTYPE faces-config><faces-config/>".getBytes(StandardCharsets.UTF_8)));
		JFaceNodeAdapterFactoryForJSF factory = new JFaceNodeAdapterFactoryForJSF();
		factory.setMode(JFaceNodeAdapterFactoryForJSF.MODE_XML);
		assertEquals("faces-config", factory.getProvider().getLabelText(null, doc.getDoctype()));
	}
}
