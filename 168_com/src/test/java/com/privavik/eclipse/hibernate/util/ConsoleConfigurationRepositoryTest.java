package com.privavik.eclipse.hibernate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;
import org.junit.After;
import org.junit.Test;

/**
 * The console configuration the HQL editor asks the console for by name, once the console plug-in hands the product's
 * repository the configurations: a name with none stored is the Hibernate project of that name, whose configuration is
 * built once and registered; a name of no Hibernate project has none.
 */
public class ConsoleConfigurationRepositoryTest {

	private static ConsoleConfiguration configuration(String name) {
		return new ConsoleConfiguration(new ConsoleConfigurationPreferences() {
			public String getName() {
				return name;
			}

			public File getConfigXMLFile() {
				return null;
			}
		});
	}

	@After
	public void forgetRepository() {
		KnownConfigurations.getInstance().setRepository(null);
	}

	@Test
	public void aNameWithNoConfigurationIsBuiltOnceFromItsHibernateProject() {
		final List<String> built = new ArrayList<String>();
		KnownConfigurations.getInstance().setRepository(new ConsoleConfigurationRepository() {
			protected ConsoleConfiguration createFromHibernateProject(String projectName) {
				built.add(projectName); // the workspace has one Hibernate project, "shop"
				return "shop".equals(projectName) ? configuration(projectName) : null;
			}
		});

		ConsoleConfiguration shop = KnownConfigurations.getInstance().find("shop");
		assertEquals("shop", shop.getName());
		assertSame(shop, KnownConfigurations.getInstance().find("shop"));
		assertNull(KnownConfigurations.getInstance().find("web"));
		assertEquals("[shop, web]", built.toString());
	}
}
