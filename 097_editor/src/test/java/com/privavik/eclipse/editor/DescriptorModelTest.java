package com.privavik.eclipse.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.editor.core.AppClientVersion;
import com.privavik.eclipse.editor.core.appclient.AppClient13ContentDescriber;
import com.privavik.eclipse.editor.core.appclient.AppClient14ContentDescriber;
import com.privavik.eclipse.editor.core.application.Application14ContentDescriber;
import com.privavik.eclipse.editor.model.common.ejb.TransactionType;
import com.privavik.eclipse.editor.model.javaee5.ejb.IActivationConfigProperty;
import com.privavik.eclipse.editor.model.javaee5.ejb.IEJBJar;
import com.privavik.eclipse.editor.model.javaee5.ejb.IEJBRelation;
import com.privavik.eclipse.editor.model.javaee5.ejb.IMessageDrivenBean;
import com.privavik.eclipse.editor.model.javaee5.ejb.ISessionBean;
import com.privavik.eclipse.editor.model.javaee5.ejb.part.IBeanCommonPart;
import com.privavik.eclipse.editor.model.javaee6.web.IOrdering;
import com.privavik.eclipse.editor.model.javaee6.web.IWebFragment;
import com.privavik.eclipse.editor.model.javaee6.web.IWebResourceCollection;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.sapphire.modeling.ModelElementType;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Content type detection of the descriptors, and descriptors loaded, validated and edited through
 * the model.
 */
public class DescriptorModelTest {

	private static final String EE5 = "xmlns=\"http://java.sun.com/xml/ns/javaee\""; //$NON-NLS-1$

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static String serialize(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T load(ModelElementType type, Document doc) {
		return (T) type.instantiate(new RootXmlResource(doc));
	}

	private static int describe(IContentDescriber d, String xml) throws Exception {
		return d.describe(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
	}

	@Test
	public void describersAcceptOnlyTheirRootAndVersion() throws Exception {
		String appClient13 = "<?xml version=\"1.0\"?>\n<!DOCTYPE application-client PUBLIC "
				+ "\"-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.3//EN\" "
				+ "\"http://java.sun.com/dtd/application-client_1_3.dtd\">\n<application-client/>";
		String appClient14 = "<?xml version=\"1.0\"?>\n<application-client xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"1.4\"/>";
		assertEquals(IContentDescriber.VALID, describe(new AppClient13ContentDescriber(), appClient13));
		assertEquals(IContentDescriber.INVALID, describe(new AppClient14ContentDescriber(), appClient13));
		assertEquals(IContentDescriber.VALID, describe(new AppClient14ContentDescriber(), appClient14));
		// same version, other root element
		assertEquals(IContentDescriber.INVALID, describe(new Application14ContentDescriber(), appClient14));
		assertEquals(IContentDescriber.INVALID, describe(new AppClient14ContentDescriber(), "not xml at all"));
		assertNotNull(AppClientVersion.VER_1_4);
	}

	@Test
	public void readsAndWritesAnEjbJar() throws Exception {
		Document doc = parse("<ejb-jar " + EE5 + " version=\"3.0\"><enterprise-beans>"
				+ "<session><ejb-name>Cart</ejb-name><ejb-class>shop.CartBean</ejb-class>"
				+ "<transaction-type>Container</transaction-type></session>"
				+ "<message-driven><ejb-name>Orders</ejb-name><activation-config>"
				+ "<activation-config-property><activation-config-property-name>destinationType</activation-config-property-name>"
				+ "<activation-config-property-value>javax.jms.Queue</activation-config-property-value>"
				+ "</activation-config-property></activation-config></message-driven>"
				+ "</enterprise-beans></ejb-jar>");
		IEJBJar jar = load(IEJBJar.TYPE, doc);
		assertEquals("3.0", jar.getVersion().getText());
		assertEquals(2, jar.getEnterpriseBeans().getBeans().size());

		ISessionBean cart = (ISessionBean) jar.getEnterpriseBeans().getBeans().get(0);
		assertEquals("Cart", cart.getEjbName().getText());
		assertEquals("shop.CartBean", cart.getEjbClass().getText());
		assertEquals(TransactionType.CONTAINER, cart.getTransactionType().getContent());

		// an element type with no generated class is read through the same bindings
		IMessageDrivenBean orders = (IMessageDrivenBean) jar.getEnterpriseBeans().getBeans().get(1);
		IActivationConfigProperty p = orders.getActivationConfig().element().getActivationConfigProperties().get(0);
		assertEquals("destinationType", p.getActivationConfigPropertyName().getText());
		assertEquals("javax.jms.Queue", p.getActivationConfigPropertyValue().getText());

		cart.setEjbName("Basket");
		cart.setTransactionType(TransactionType.BEAN);
		p.setActivationConfigPropertyValue("javax.jms.Topic");
		ISessionBean added = (ISessionBean) jar.getEnterpriseBeans().getBeans().addNewElement(ISessionBean.TYPE);
		added.setEjbName("Catalog");

		String xml = serialize(doc);
		assertTrue(xml, xml.contains("<ejb-name>Basket</ejb-name>"));
		assertTrue(xml, xml.contains("<transaction-type>Bean</transaction-type>"));
		assertTrue(xml, xml.contains("<activation-config-property-value>javax.jms.Topic</activation-config-property-value>"));
		assertTrue(xml, xml.contains("<session><ejb-name>Catalog</ejb-name></session>"));
		IEJBJar reloaded = load(IEJBJar.TYPE, parse(xml));
		assertEquals(3, reloaded.getEnterpriseBeans().getBeans().size());
	}

	@Test
	public void ejbNamesMustBeUnique() throws Exception {
		Document doc = parse("<ejb-jar " + EE5 + "><enterprise-beans>"
				+ "<session><ejb-name>A</ejb-name></session><entity><ejb-name>A</ejb-name></entity>"
				+ "<session><ejb-name>B</ejb-name></session></enterprise-beans></ejb-jar>");
		IEJBJar jar = load(IEJBJar.TYPE, doc);
		IBeanCommonPart first = jar.getEnterpriseBeans().getBeans().get(0);
		IBeanCommonPart third = jar.getEnterpriseBeans().getBeans().get(2);
		assertEquals(Status.Severity.ERROR, first.getEjbName().validate().severity());
		assertTrue(third.getEjbName().validate().ok());
		first.setEjbName("C");
		assertTrue(first.getEjbName().validate().ok());
	}

	@Test
	public void relationNamesAndRoleNamesMustDiffer() throws Exception {
		String rel = "<ejb-relation><ejb-relation-name>R</ejb-relation-name>"
				+ "<ejb-relationship-role><ejb-relationship-role-name>owner</ejb-relationship-role-name></ejb-relationship-role>"
				+ "<ejb-relationship-role><ejb-relationship-role-name>%s</ejb-relationship-role-name></ejb-relationship-role>"
				+ "</ejb-relation>";
		Document doc = parse("<ejb-jar " + EE5 + "><relationships>" + String.format(rel, "owner")
				+ String.format(rel, "item") + "</relationships></ejb-jar>");
		IEJBJar jar = load(IEJBJar.TYPE, doc);
		IEJBRelation first = jar.getRelationships().getEjbRelationships().get(0);
		IEJBRelation second = jar.getRelationships().getEjbRelationships().get(1);
		// both relations are named R
		assertFalse(first.getEjbRelationName().validate().ok());
		// the second role of a relation is bound to the second element and may not repeat the first's name
		assertEquals("owner", first.getEjbRelationshipRole2().getEjbRelationshipRoleName().getText());
		assertFalse(first.getEjbRelationshipRole2().getEjbRelationshipRoleName().validate().ok());
		assertEquals("item", second.getEjbRelationshipRole2().getEjbRelationshipRoleName().getText());
		assertTrue(second.getEjbRelationshipRole2().getEjbRelationshipRoleName().validate().ok());
	}

	@Test
	public void readsTheRelationsOfAJavaEE6EjbJar() throws Exception {
		Document doc = parse("<ejb-jar " + EE5 + " version=\"3.1\"><relationships>"
				+ "<ejb-relation><ejb-relation-name>A</ejb-relation-name></ejb-relation>"
				+ "<ejb-relation><ejb-relation-name>B</ejb-relation-name></ejb-relation></relationships></ejb-jar>");
		com.privavik.eclipse.editor.model.javaee6.ejb.IEJBJar jar = load(com.privavik.eclipse.editor.model.javaee6.ejb.IEJBJar.TYPE, doc);
		assertEquals(2, jar.getRelationships().getEjbRelationships().size());
	}

	@Test
	public void httpMethodNamesMayNotHoldSeparators() throws Exception {
		Document doc = parse("<web-resource-collection " + EE5 + "><http-method>GET</http-method>"
				+ "<http-method>GET,POST</http-method></web-resource-collection>");
		IWebResourceCollection c = load(IWebResourceCollection.TYPE, doc);
		assertTrue(c.getHttpMethods().get(0).getHttpMethod().validate().ok());
		assertFalse(c.getHttpMethods().get(1).getHttpMethod().validate().ok());
	}

	@Test
	public void fragmentOrderingRejectsANameBeforeAndAfter() throws Exception {
		Document doc = parse("<web-fragment " + EE5 + "><ordering><after><name>a</name><others/></after>"
				+ "<before><name>a</name><others/></before></ordering></web-fragment>");
		IWebFragment fragment = load(IWebFragment.TYPE, doc);
		IOrdering ordering = fragment.getOrdering();
		assertFalse(ordering.getAfter().validate(
				com.privavik.eclipse.editor.model.javaee6.web.IOrderingOrdering.PROP_ORDERING).ok());
		assertFalse(ordering.getAfter().validate(
				com.privavik.eclipse.editor.model.javaee6.web.IOrderingOrdering.PROP_OTHERS).ok());
		ordering.getBefore().getOrdering().remove(ordering.getBefore().getOrdering().get(0));
		ordering.getBefore().getOthers().remove();
		assertTrue(ordering.getAfter().validate(
				com.privavik.eclipse.editor.model.javaee6.web.IOrderingOrdering.PROP_ORDERING).ok());
		assertTrue(ordering.getAfter().validate(
				com.privavik.eclipse.editor.model.javaee6.web.IOrderingOrdering.PROP_OTHERS).ok());
		assertNull(ordering.getBefore().getOthers().element());
	}

	@Test
	public void anApplicationGetsItsIconWhenTheSmallIconIsSet() throws Exception {
		Document doc = parse("<application " + EE5 + " version=\"6\"><display-name>Shop</display-name></application>");
		com.privavik.eclipse.editor.model.javaee6.application.IApplication application = load(
				com.privavik.eclipse.editor.model.javaee6.application.IApplication.TYPE, doc);
		application.getIcon().setSmallIcon("images/shop.gif");
		String xml = serialize(doc);
		assertTrue(xml, xml.contains("<icon><small-icon>images/shop.gif</small-icon></icon>"));
	}

	@Test
	public void aMessageDestinationWithoutAGeneratedClassGetsItsIcon() throws Exception {
		Document doc = parse("<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\"><message-destination>"
				+ "<message-destination-name>Orders</message-destination-name></message-destination></web-app>");
		com.privavik.eclipse.editor.model.j2ee14.web.IWebApp webApp = load(
				com.privavik.eclipse.editor.model.j2ee14.web.IWebApp.TYPE, doc);
		webApp.getMessageDestinations().get(0).getIcon().setSmallIcon("images/orders.gif");
		String xml = serialize(doc);
		assertTrue(xml, xml.contains("<icon><small-icon>images/orders.gif</small-icon></icon>"));
	}
}
