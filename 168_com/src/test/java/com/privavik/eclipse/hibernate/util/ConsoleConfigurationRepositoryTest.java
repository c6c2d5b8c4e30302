package com.privavik.eclipse.hibernate.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.preferences.ConsoleConfigurationPreferences;
import org.junit.After;
import org.junit.Test;

/**
 * The console configurations the HQL editor finds by name, kept by the product's repository once the console
 * plug-in hands it the repository: one configuration a name, the newer one replacing the older.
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
	public void aConfigurationReplacesTheOneOfTheSameName() {
		ConsoleConfigurationRepository repository = new ConsoleConfigurationRepository();
		KnownConfigurations.getInstance().setRepository(repository);
		ConsoleConfiguration first = configuration("shop");
		ConsoleConfiguration second = configuration("shop");

		assertNull(KnownConfigurations.getInstance().addConfiguration(first, true));
		assertSame(first, KnownConfigurations.getInstance().addConfiguration(second, true));
		assertSame(second, KnownConfigurations.getInstance().find("shop"));
		assertSame(second, repository.removeConfiguration(first));
		assertNull(repository.basicFind("shop"));
	}
}
