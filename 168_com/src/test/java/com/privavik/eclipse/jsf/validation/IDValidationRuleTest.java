package com.privavik.eclipse.jsf.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.jsf.sse.model.ModelHandlerForJSF;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Element;

/** The JSF config validator's id rule: duplicate ids across the configs of one build are marked, on the node's line. */
public class IDValidationRuleTest {

	/** Markers set on a file, as the attribute maps ValidationProxy gives them. */
	private static IFile file(final List<Map> markers) {
		return (IFile) Proxy.newProxyInstance(IDValidationRuleTest.class.getClassLoader(), new Class[] { IFile.class },
				(proxy, method, args) -> {
					if (method.getName().equals("createMarker")) {
						assertEquals(ValidationBuilder.MARKER_ID, args[0]);
						return Proxy.newProxyInstance(IDValidationRuleTest.class.getClassLoader(),
								new Class[] { IMarker.class }, (m, mm, a) -> {
									if (mm.getName().equals("setAttributes"))
										markers.add((Map) a[0]);
									return null;
								});
					}
					return method.getName().equals("hashCode") ? 0 : null;
				});
	}

	private static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	public void duplicateBeanNamesAcrossConfigsMarkBothOnceUntilReset() throws Exception {
		List<Map> first = new ArrayList<Map>(), second = new ArrayList<Map>();
		ValidationProxy a = new ValidationProxy(file(first)), b = new ValidationProxy(file(second));
		IDValidationRule rule = new IDValidationRule();
		String bean = "<managed-bean><managed-bean-name> user</managed-bean-name></managed-bean>";
		rule.validateManagedBean(element(bean), a);
		rule.validateManagedBean(element(bean), b);
		rule.validateManagedBean(element(bean), b);
		assertEquals(1, first.size());
		assertEquals(2, second.size());
		assertTrue(((String) second.get(0).get(ValidationBuilder.MARKER_PROBLEM_ID)).startsWith(IDValidationRule.class.getName()));

		rule.resetState();
		first.clear();
		rule.validateManagedBean(element(bean), a);
		assertEquals(0, first.size());
	}

	@Test
	public void propertyNamesCollideOnlyWithinOneBean() throws Exception {
		List<Map> markers = new ArrayList<Map>();
		ValidationProxy proxy = new ValidationProxy(file(markers));
		IDValidationRule rule = new IDValidationRule();
		String property = "<managed-property><property-name>name</property-name></managed-property>";
		rule.validateManagedBean(element("<managed-bean><managed-bean-name>a</managed-bean-name>" + property + "</managed-bean>"), proxy);
		rule.validateManagedBean(element("<managed-bean><managed-bean-name>b</managed-bean-name>" + property + "</managed-bean>"), proxy);
		assertEquals(0, markers.size());
		rule.validateManagedBean(element("<managed-bean><managed-bean-name>c</managed-bean-name>" + property + property + "</managed-bean>"), proxy);
		assertEquals(2, markers.size());
	}

	@Test
	public void duplicateReferencedBeanNamesAreMarked() throws Exception {
		List<Map> markers = new ArrayList<Map>();
		ValidationProxy proxy = new ValidationProxy(file(markers));
		IDValidationRule rule = new IDValidationRule();
		String bean = "<referenced-bean><referenced-bean-name>ds</referenced-bean-name><referenced-bean-class>x.Y</referenced-bean-class></referenced-bean>";
		rule.validateReferencedBean(element(bean), proxy);
		rule.validateReferencedBean(element(bean), proxy);
		assertEquals(2, markers.size());
	}

	@Test
	public void aMarkerStandsOnTheLineOfItsNode() throws Exception {
		List<Map> markers = new ArrayList<Map>();
		IStructuredDocument text = ModelManagerImpl.getInstance().createStructuredDocumentFor("org.eclipse.core.runtime.xml");
		text.set("<faces-config>\n<managed-bean/>\n</faces-config>");
		ModelHandlerForJSF handler = new ModelHandlerForJSF();
		IDOMModel model = (IDOMModel) handler.getModelLoader().createModel(text, "/demo/WEB-INF/faces-config.xml", handler);
		new ValidationProxy(file(markers)).reportProblem("p", model.getDocument().getElementsByTagName("managed-bean").item(0), "m");
		assertEquals(2, markers.get(0).get(IMarker.LINE_NUMBER));
	}
}
