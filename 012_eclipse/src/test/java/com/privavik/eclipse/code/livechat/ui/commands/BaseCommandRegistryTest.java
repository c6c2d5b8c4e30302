package com.privavik.eclipse.code.livechat.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.livechat.core.IBaseCommandRegistry;

import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.Test;

/**
 * The command registry as the live chat core finds it: through the extension point that the core's
 * plugin.xml declares and this part's plugin.xml contributes to. It tells the server whether a
 * command that an agent sent is one the IDE knows.
 */
public class BaseCommandRegistryTest {

	@Test
	public void theContributedRegistryKnowsTheCommandsByTheirFirstWord() throws Exception {
		Object master = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, master, null);
		for (String part : new String[] { "042_livechat", "012_eclipse" }) {
			try (InputStream in = new FileInputStream(part + "/plugin.xml")) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(part), false, "plugin.xml", null,
						master);
			}
		}
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.privavik.livechat.commands");
		assertEquals(1, elements.length);
		IBaseCommandRegistry commands = (IBaseCommandRegistry) elements[0].createExecutableExtension("class");

		assertTrue(commands.isAvailable("enginestatus"));
		assertTrue(commands.isAvailable("stack-dump please"));
		assertFalse(commands.isAvailable("EngineStatus"));
		assertFalse(commands.isAvailable(" enginestatus"));
		assertFalse(commands.isAvailable("format-disk"));
	}
}
