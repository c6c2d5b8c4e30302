package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.hibernate.tool.MESingleClassExporter;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.hibernate.cfg.Configuration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What reverse engineering writes when POJOs and DAOs over the default base DAO are asked for
 * (GenerateArtifactsJob): the POJOs, the session factory, the base DAO with its interface and a DAO per table
 * (finders by property) compile together against Hibernate.
 */
public class GenerateArtifactsOutputTest {
	private static final String MAPPING = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\""
			+ " \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n"
			+ "<hibernate-mapping package=\"shop\">\n"
			+ "  <class name=\"Order\" table=\"ORDERS\"><id name=\"id\" type=\"long\"/>"
			+ "<property name=\"customerName\" type=\"string\"/></class>\n"
			+ "</hibernate-mapping>\n";

	@Rule
	public TemporaryFolder out = new TemporaryFolder();

	@Test
	public void thePOJOsSessionFactoryBaseDAOAndDAOsCompile() throws Exception {
		Configuration cfg = new Configuration();
		cfg.addXML(MAPPING);
		cfg.buildMappings();
		File src = out.newFolder("src");

		MEPOJOExporter pojos = new MEPOJOExporter(null, MEPOJOExporter.SINGLE_CLASS_MODE, null);
		pojos.setOutputDirectory(src);
		pojos.setConfiguration(cfg);
		pojos.start();

		Map values = new HashMap();
		values.put("configLocation", "/hibernate.cfg.xml");
		values.put("packageName", "shop");
		values.put("baseClassname", "HibernateSessionFactory");
		values.put("hibernateVersion", "3.1");
		try (Reader in = new FileReader("168_com/com.privavik.eclipse.hibernate/templates/sessionfactoryjava2.vm")) {
			Files.write(new File(src, "shop/HibernateSessionFactory.java").toPath(),
					VelocityEvaluationOperation.evaluate(in, values, "sessionfactoryjava2").getBytes("UTF-8"));
		}

		MESingleClassExporter base = new MESingleClassExporter();
		base.setOutputDirectory(src);
		base.setConfiguration(cfg);
		base.setEjb3(false);
		base.setJdk5(false);
		base.addToContext("importDeclaration", "");
		base.setAttributes("dao/IBaseHibernateDAO", "IBaseHibernateDAO", false);
		base.start();
		base.setAttributes("dao/BaseHibernateDAO", "BaseHibernateDAO", false);
		base.addToContext("sessionFactoryClass", "shop.HibernateSessionFactory");
		base.start();

		MEDAOExporter daos = new MEDAOExporter(false, null);
		daos.setOutputDirectory(src);
		daos.setConfiguration(cfg);
		daos.addToContext("generatePreciseFindBy", Boolean.TRUE);
		daos.addToContext("baseDaoClass", "BaseHibernateDAO");
		daos.start();

		String dao = new String(Files.readAllBytes(new File(src, "shop/OrderDAO.java").toPath()), "UTF-8");
		assertTrue(dao.contains("class OrderDAO extends BaseHibernateDAO"));
		assertTrue(dao.contains("public static final String CUSTOMER_NAME = \"customerName\";"));
		assertTrue(dao.contains("findByCustomerName(String customerName)"));
		List<String> args = new ArrayList<>();
		args.add("-cp");
		args.add(new File(Configuration.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		args.add("-d");
		args.add(out.newFolder("classes").getPath());
		for (File f : new File(src, "shop").listFiles())
			args.add(f.getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}
}
