package com.privavik.eclipse.hibernate.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The mappings of the Hibernate configuration editor (MappingsSectionPart and the drop support add and edit them
 * through IHibernateConfiguration): a file is listed once, by its path relative to its source folder; and an
 * edited property value is written as typed.
 */
public class HibernateConfigProviderMappingsTest {
	private Document document;
	private HibernateConfigProvider provider;

	@Before
	public void openConfiguration() throws Exception {
		String xml = "<hibernate-configuration><session-factory>"
				+ "<property name=\"dialect\">org.hibernate.dialect.HSQLDialect</property>"
				+ "<mapping resource=\"shop/Order.hbm.xml\"/></session-factory></hibernate-configuration>";
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		provider = new HibernateConfigProvider(null);
		provider.inputChanged(null, null, document);
	}

	/** A file in package shop of a source folder of a Java project that is not in a workspace. */
	private static IFile file(String name) {
		IFolder folder = (IFolder) Proxy.newProxyInstance(IFolder.class.getClassLoader(), new Class[] { IFolder.class },
				(p, m, a) -> "getFullPath".equals(m.getName()) ? new Path("/shop/src/shop") : null);
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class },
				(p, m, a) -> "getParent".equals(m.getName()) ? folder : "getName".equals(m.getName()) ? name : null);
	}

	private static IJavaProject javaProject() {
		IPackageFragment shop = (IPackageFragment) Proxy.newProxyInstance(IPackageFragment.class.getClassLoader(),
				new Class[] { IPackageFragment.class }, (p, m, a) -> "getElementName".equals(m.getName()) ? "shop" : null);
		return (IJavaProject) Proxy.newProxyInstance(IJavaProject.class.getClassLoader(), new Class[] { IJavaProject.class },
				(p, m, a) -> "findPackageFragment".equals(m.getName()) && new Path("/shop/src/shop").equals(a[0]) ? shop : null);
	}

	@Test
	public void aMappingAlreadyListedIsNotAddedTwice() {
		Object existing = provider.getMappings().get(0);
		assertSame(existing, provider.createMapping("shop/Order.hbm.xml", true));
		provider.createMapping("shop/Item.hbm.xml", true);

		assertEquals(2, document.getElementsByTagName("mapping").getLength());
		assertEquals("shop/Item.hbm.xml", ((Element) document.getElementsByTagName("mapping").item(1)).getAttribute("resource"));
	}

	@Test
	public void anEditedMappingNamesTheFileRelativeToItsSourceFolder() {
		Object mapping = provider.getMappings().get(0);
		provider.updateMapping(mapping, file("Customer.hbm.xml"), javaProject());

		assertEquals("shop/Customer.hbm.xml", provider.getMappingFileName(mapping));
	}

	@Test
	public void aPropertyValueChangedOnlyInCaseIsWritten() {
		Element dialect = (Element) document.getElementsByTagName("property").item(0);
		provider.updateProperty(dialect, "org.hibernate.dialect.HSQLdialect");

		assertEquals("org.hibernate.dialect.HSQLdialect", dialect.getTextContent());
	}
}
