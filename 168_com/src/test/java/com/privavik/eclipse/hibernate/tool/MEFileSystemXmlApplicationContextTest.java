package com.privavik.eclipse.hibernate.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * A Spring configuration with a Hibernate session factory bean, as a Spring-configured console configuration
 * loads it: the context parses the beans through MEXMLBeanDefinitionParser, and a bean element that does not
 * parse is left out instead of failing the whole file.
 */
public class MEFileSystemXmlApplicationContextTest {

	@Test
	public void loadsTheSessionFactoryBeanAndLeavesOutABeanThatDoesNotParse() throws Exception {
		File config = File.createTempFile("applicationContext", ".xml");
		config.deleteOnExit();
		Files.writeString(config.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "  xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.5.xsd\">\n"
				+ "  <bean id=\"dataSource\" class=\"org.springframework.jdbc.datasource.DriverManagerDataSource\">\n"
				+ "    <property name=\"url\" value=\"jdbc:postgresql://localhost/shop\"/>\n"
				+ "  </bean>\n"
				+ "  <bean id=\"broken\" class=\"java.lang.Object\"><property name=\"a\" value=\"1\" ref=\"dataSource\"/></bean>\n"
				+ "  <bean id=\"sessionFactory\" class=\"org.springframework.orm.hibernate3.LocalSessionFactoryBean\">\n"
				+ "    <property name=\"dataSource\" ref=\"dataSource\"/>\n"
				+ "    <property name=\"hibernateProperties\"><props>\n"
				+ "      <prop key=\"hibernate.dialect\">org.hibernate.dialect.PostgreSQLDialect</prop>\n"
				+ "    </props></property>\n"
				+ "  </bean>\n"
				+ "</beans>\n");

		MEFileSystemXmlApplicationContext context = new MEFileSystemXmlApplicationContext(null,
				new String[] { config.toURI().toString() });

		assertTrue(context.containsBeanDefinition("sessionFactory"));
		assertTrue(context.containsBeanDefinition("dataSource"));
		assertFalse(context.containsBeanDefinition("broken"));
		// the session factory itself is built from the project's libraries (JTA, ...), absent here: its definition
		BeanDefinition sessionFactory = context.getBeanFactory().getBeanDefinition("sessionFactory");
		assertEquals(LocalSessionFactoryBean.class.getName(), sessionFactory.getBeanClassName());
		assertEquals("dataSource",
				((RuntimeBeanReference) sessionFactory.getPropertyValues().getPropertyValue("dataSource").getValue()).getBeanName());
	}
}
