package com.privavik.eclipse.hibernate.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.tools.ToolProvider;

import org.hibernate.cfg.Configuration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The POJO generation of Generate POJOs and reverse engineering (GeneratePOJOWizard, GenerateArtifactsJob):
 * the classes of the mapped tables are written under their package, a table on the skip list gets no class,
 * in the abstract-class mode the classes are the Abstract* bases, and their editable subclasses are written
 * only where none exists.
 */
public class MEPOJOExporterTest {
	private static final String MAPPING = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\""
			+ " \"http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd\">\n"
			+ "<hibernate-mapping package=\"shop\">\n"
			+ "  <class name=\"Order\" table=\"ORDERS\"><id name=\"id\" type=\"long\"/>"
			+ "<property name=\"customer\" type=\"string\"/></class>\n"
			+ "  <class name=\"Item\" table=\"ITEMS\"><id name=\"id\" type=\"long\"/></class>\n"
			+ "</hibernate-mapping>\n";

	@Rule
	public TemporaryFolder out = new TemporaryFolder();

	private Configuration cfg;

	@Before
	public void mapTwoTables() {
		cfg = new Configuration();
		cfg.addXML(MAPPING);
		cfg.buildMappings();
	}

	private MEPOJOExporter exporter(int mode, String... skippedTables) {
		MEPOJOExporter exporter = new MEPOJOExporter(null, mode, new HashSet(Arrays.asList(skippedTables)));
		exporter.setOutputDirectory(out.getRoot());
		exporter.setConfiguration(cfg);
		return exporter;
	}

	@Test
	public void eachMappedClassIsWrittenUnderItsPackageButASkippedTableIsNot() throws Exception {
		MEPOJOExporter exporter = exporter(MEPOJOExporter.SINGLE_CLASS_MODE, "ITEMS");
		exporter.start();

		File order = new File(out.getRoot(), "shop/Order.java");
		assertTrue(order.isFile());
		String source = new String(Files.readAllBytes(order.toPath()), "UTF-8");
		assertTrue(source.contains("package shop;"));
		assertTrue(source.contains("class Order"));
		assertTrue(source.contains("getCustomer()"));
		assertFalse(new File(out.getRoot(), "shop/Item.java").exists());
		assertEquals(Arrays.asList("shop.Order"), exporter.getMappingClassList());
	}

	@Test
	public void theAbstractModeWritesTheAbstractBaseClasses() throws Exception {
		MEPOJOExporter exporter = exporter(MEPOJOExporter.ABSTRACT_CLASS_MODE);
		exporter.start();

		File base = new File(out.getRoot(), "shop/AbstractOrder.java");
		assertTrue(base.isFile());
		assertTrue(new String(Files.readAllBytes(base.toPath()), "UTF-8").contains("abstract class AbstractOrder"));
		assertFalse(new File(out.getRoot(), "shop/Order.java").exists());
		assertEquals(new HashSet(Arrays.asList("shop.AbstractOrder", "shop.AbstractItem")),
				new HashSet(exporter.getMappingClassList()));
	}

	@Test
	public void theConcreteModeWritesTheSubclassesOfTheBasesButLeavesAnExistingOne() throws Exception {
		// as with "abstract classes": the concrete mode first, then the bases
		String edited = "package shop;\npublic class Order extends AbstractOrder { /* edited */ }\n";
		File order = new File(out.newFolder("shop"), "Order.java");
		Files.write(order.toPath(), edited.getBytes("UTF-8"));
		MEPOJOExporter concrete = exporter(MEPOJOExporter.CONCRETE_CLASS_MODE);
		concrete.start();
		exporter(MEPOJOExporter.ABSTRACT_CLASS_MODE).start();

		assertEquals(edited, new String(Files.readAllBytes(order.toPath()), "UTF-8"));
		String item = new String(Files.readAllBytes(new File(out.getRoot(), "shop/Item.java").toPath()), "UTF-8");
		assertTrue(item.contains("class Item extends AbstractItem"));
		assertEquals(new HashSet(Arrays.asList("shop.Order", "shop.Item")), new HashSet(concrete.getMappingClassList()));
		File[] sources = new File(out.getRoot(), "shop").listFiles();
		String[] args = new String[sources.length + 2];
		args[0] = "-d";
		args[1] = out.newFolder("classes").getPath();
		for (int i = 0; i < sources.length; i++)
			args[i + 2] = sources[i].getPath();
		assertEquals("the bases and their subclasses compile", 0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}
}
