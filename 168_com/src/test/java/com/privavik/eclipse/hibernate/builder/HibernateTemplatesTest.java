package com.privavik.eclipse.hibernate.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.hibernate.core.HibernateConfiguration;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jdt.core.IJavaProject;
import org.hibernate.cfg.Configuration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The files that Add Hibernate Capabilities writes (HibernateConfigurationInstaller through VelocityRunner): the
 * configuration file holds the connection the wizard was given and its mappings, and the session factory class
 * compiles against Hibernate.
 */
public class HibernateTemplatesTest {
	private static final File TEMPLATES = new File("168_com/com.privavik.eclipse.hibernate/templates");

	@Rule
	public TemporaryFolder out = new TemporaryFolder();

	private static String evaluate(String template, Map values) throws Exception {
		try (Reader in = new FileReader(new File(TEMPLATES, template + ".vm"))) {
			return VelocityEvaluationOperation.evaluate(in, values, template);
		}
	}

	@Test
	public void theConfigurationFileHoldsTheConnectionAndTheMappings() throws Exception {
		HibernateProject project = new HibernateProject();
		project.setVersion("3.1");
		HibernateConfiguration config = new HibernateConfiguration(project);
		config.setUseDriver(true);
		config.setClassName("org.postgresql.Driver");
		config.setUrl("jdbc:postgresql://localhost/shop");
		config.setUsername("shop");
		config.setPassword("");
		config.setDialect("PostgreSQL");
		config.addMapping("shop/Order.hbm.xml");
		Map values = new HashMap();
		values.put("config", config);
		values.put("xmlencoding", "UTF-8");
		values.put("hibernateVersion", com.privavik.eclipse.hibernate.core.HibernateCore.getHibernateDTDVersionString(project));

		String xml = evaluate("hibernatecfgxml", values);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertTrue(doc.getDoctype().getPublicId().contains("Configuration DTD 3.0"));
		Map properties = new HashMap();
		NodeList list = doc.getElementsByTagName("property");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			properties.put(e.getAttribute("name"), e.getTextContent());
		}
		assertEquals("org.postgresql.Driver", properties.get("connection.driver_class"));
		assertEquals("jdbc:postgresql://localhost/shop", properties.get("connection.url"));
		assertEquals("shop", properties.get("connection.username"));
		assertEquals("org.hibernate.dialect.PostgreSQLDialect", properties.get("dialect"));
		assertTrue("an empty password is left out", !properties.containsKey("connection.password"));
		NodeList mappings = doc.getElementsByTagName("mapping");
		assertEquals(1, mappings.getLength());
		assertEquals("shop/Order.hbm.xml", ((Element) mappings.item(0)).getAttribute("resource"));
	}

	/** A Java project (outside a workspace) at the source level given. */
	private static IJavaProject sourceLevel(String level) {
		return (IJavaProject) Proxy.newProxyInstance(IJavaProject.class.getClassLoader(), new Class[] { IJavaProject.class },
				(proxy, method, args) -> "getOption".equals(method.getName()) ? level : null);
	}

	@Test
	public void theSessionFactoryUsesGenericsFromSourceLevel15On() {
		// what the installer hands the template as "java5" (HibernateConfigurationInstaller.createSessionFactory)
		assertFalse(HibernateUtils.isJava5OrGreater(sourceLevel("1.4")));
		assertTrue(HibernateUtils.isJava5OrGreater(sourceLevel("1.5")));
		assertTrue(HibernateUtils.isJava5OrGreater(sourceLevel("17")));
	}

	@Test
	public void theSessionFactoryClassCompilesAgainstHibernate() throws Exception {
		Map values = new HashMap();
		values.put("configLocation", "/hibernate.cfg.xml");
		values.put("packageName", "shop");
		values.put("baseClassname", "HibernateSessionFactory");
		values.put("hibernateVersion", "3.1");
		values.put("java5", "true");
		File source = new File(out.newFolder("shop"), "HibernateSessionFactory.java");
		Files.write(source.toPath(), evaluate("sessionfactoryjava2", values).getBytes(StandardCharsets.UTF_8));

		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		String hibernate = new File(Configuration.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, javac.run(null, null, null, "-cp", hibernate, "-d", out.getRoot().getPath(), source.getPath()));
		assertTrue(new File(out.getRoot(), "shop/HibernateSessionFactory.class").isFile());
	}
}
