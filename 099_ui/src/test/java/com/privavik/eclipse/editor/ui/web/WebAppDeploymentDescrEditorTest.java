package com.privavik.eclipse.editor.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.editor.model.javaee6.web.IWebApp;
import com.privavik.eclipse.editor.ui.Descriptors;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML.EditorSettings;

import org.junit.Test;

/** The web.xml editor: the version of the file picks the model and the design page; edits reach the XML. */
public class WebAppDeploymentDescrEditorTest {

	private static final String WEB_31 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">\n"
			+ "  <display-name>Shop</display-name>\n"
			+ "  <servlet><servlet-name>cart</servlet-name><servlet-class>shop.Cart</servlet-class></servlet>\n"
			+ "</web-app>\n";

	private static final String WEB_23 = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
			+ "<web-app><filter><filter-name>gzip</filter-name><filter-class>shop.Gzip</filter-class></filter></web-app>\n";

	private static EditorSettings settings(String text) throws Exception {
		return Descriptors.open(new WebAppDeploymentDescrEditor(), Descriptors.file("web.xml", text)).determineEditorSettings();
	}

	@Test
	public void aServlet31DescriptorOpensInTheJavaEE7ModelAndEditsReachTheXml() throws Exception {
		EditorSettings s = settings(WEB_31);
		assertSame(com.privavik.eclipse.editor.model.javaee7.web.IWebApp.TYPE, s.getType());
		assertEquals("Web Application 3.1", Descriptors.header(s.getEditorFileName()));

		Descriptors.Store store = new Descriptors.Store(WEB_31);
		IWebApp app = Descriptors.model(s.getType(), store);
		assertEquals("Shop", app.getDisplayName().getText());
		assertEquals("cart", app.getServlets().get(0).getServletName().getText());
		app.setDisplayName("Shop Online");
		assertTrue(store.text(), store.text().contains("<display-name>Shop Online</display-name>"));
		assertTrue(store.text().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-app"));
	}

	@Test
	public void aServlet23DescriptorIsKnownByItsDtdAndShowsItsFilters() throws Exception {
		EditorSettings s = settings(WEB_23);
		assertSame(com.privavik.eclipse.editor.model.j2ee13.web.IWebApp.TYPE, s.getType());
		assertEquals("com.privavik.eclipse.editor.ui.web.WebApp23", s.getEditorFileName());
		com.privavik.eclipse.editor.model.j2ee13.web.IWebApp app = Descriptors.model(s.getType(), new Descriptors.Store(WEB_23));
		assertEquals("gzip", app.getFilters().get(0).getFilterName().getText());
	}

	@Test
	public void anUnknownVersionOpensTheGenericModelWithItsOwnPage() throws Exception {
		EditorSettings s = settings("<web-app version=\"9.9\"/>");
		assertSame(com.privavik.eclipse.editor.model.stub.IWebApp.TYPE, s.getType());
		assertEquals("com.privavik.eclipse.editor.ui.web.WebApp", s.getEditorFileName());
		assertEquals("com.privavik.eclipse.editor.ui.web.WebApp22", settings(
				"<!DOCTYPE web-app PUBLIC \"x\" \"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd\"><web-app/>").getEditorFileName());
	}
}
