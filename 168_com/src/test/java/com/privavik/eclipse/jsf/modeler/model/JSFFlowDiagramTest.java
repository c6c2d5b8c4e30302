package com.privavik.eclipse.jsf.modeler.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.privavik.eclipse.jsf.core.JSFImages;

import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.jdom.Element;
import org.junit.Test;

/** The flow designer's layout: what the model extension file beside a config holds, and where it is. */
public class JSFFlowDiagramTest {

	@Test
	public void theModelExtensionIsAHiddenFileBesideTheConfig() {
		assertEquals("/web/WEB-INF/.faces-config.mex",
				JSFFlowDiagram.computeMexPath(new Path("/web/WEB-INF/faces-config.xml")).toString());
	}

	@Test
	public void layoutXmlHoldsTheDrawingThenResourcesThenTheirCases() {
		JSFFlowDiagram diagram = new JSFFlowDiagram(null, null, null);
		diagram.setGridSnap(true, false);
		JSFFlowResource login = new JSFFlowResource(diagram, "/login.jsp");
		JSFFlowResource home = new JSFFlowResource(diagram, "/home.jsp");
		login.setBounds(new Rectangle(10, 20, 100, 40));
		diagram.addChild(login);
		diagram.addChild(home);
		new JSFFlowNavigationCase(login, home, "ok", null);

		Element xml = diagram.toXML();
		List children = xml.getChildren();
		assertEquals(4, children.size());
		Element drawing = (Element) children.get(0);
		assertEquals("true", drawing.getAttributeValue("gridVisible"));
		assertEquals("false", drawing.getAttributeValue("snapOn"));
		Element resource = (Element) children.get(1);
		assertEquals("/login.jsp", resource.getAttributeValue("path"));
		assertEquals("10,20", resource.getAttributeValue("location"));
		assertEquals("100,40", resource.getAttributeValue("dimension"));
		assertEquals(null, ((Element) children.get(2)).getAttributeValue("location"));
		Element navCase = (Element) children.get(3);
		assertEquals("JSFFlowNavigationCase", navCase.getName());
		assertEquals(JSFFlowNavigationCase.getKey("/login.jsp", "/home.jsp", "ok", null), navCase.getAttributeValue("id"));
	}

	@Test
	public void aResourceWithoutAPathShowsTheGenericIcon() {
		Display.getDefault(); // the icons are made on the display's thread
		assertSame(JSFImages.getImage(JSFImages.FLOW_OTHER_ICON), new JSFFlowResource().getIcon());
	}
}
