package com.privavik.eclipse.sqlexplorer.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

/**
 * The dialect search of the Hibernate dialect field: the concrete dialect classes of a Hibernate
 * JAR, of which only those the product does not list itself are offered.
 */
public class MyURLClassLoaderTest {

    @Test
    public void findsTheConcreteDialectsOfAHibernateJar() throws Exception {
        URL hibernateJar = org.hibernate.dialect.Dialect.class.getProtectionDomain().getCodeSource().getLocation();
        MyURLClassLoader loader = new MyURLClassLoader(new URL[] { hibernateJar });
        Class dialect = loader.loadClass("org.hibernate.dialect.Dialect");

        Class[] found = loader.getAssignableClasses(dialect, null);
        List names = java.util.Arrays.asList(found).stream().map(c -> ((Class) c).getName()).toList();
        assertTrue(names.contains("org.hibernate.dialect.MySQLDialect"));
        assertTrue(names.contains("org.hibernate.dialect.MySQLInnoDBDialect"));
        assertFalse("the abstract base is no dialect to choose", names.contains("org.hibernate.dialect.Dialect"));

        List exclusive = HibernateDialectUtils.getExclusiveDialects(found, true);
        assertFalse(exclusive.contains("org.hibernate.dialect.MySQLDialect"));
        assertTrue(exclusive.contains("org.hibernate.dialect.Cache71Dialect"));
    }

    @Test
    public void findsTheDialectsOfAJarInAFolderWithASpace() throws Exception {
        File hibernateJar = new File(org.hibernate.dialect.Dialect.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path folder = Files.createTempDirectory("my libs");
        Path jar = Files.copy(hibernateJar.toPath(), folder.resolve(hibernateJar.getName()));
        try {
            MyURLClassLoader loader = new MyURLClassLoader(new URL[] { jar.toUri().toURL() });
            Class dialect = loader.loadClass("org.hibernate.dialect.Dialect");

            List names = java.util.Arrays.asList(loader.getAssignableClasses(dialect, null)).stream().map(c -> ((Class) c).getName()).toList();
            assertTrue(names.contains("org.hibernate.dialect.MySQLDialect"));
        } finally {
            Files.delete(jar);
            Files.delete(folder);
        }
    }
}
