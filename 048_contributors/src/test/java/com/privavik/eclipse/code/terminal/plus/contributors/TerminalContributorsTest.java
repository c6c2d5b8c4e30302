package com.privavik.eclipse.code.terminal.plus.contributors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.privavik.eclipse.code.terminal.plus.contributors.model.KeyValue;
import com.privavik.eclipse.code.terminal.plus.contributors.model.PropsPersistence;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class TerminalContributorsTest {

	/** The environment job: saved settings reach the terminal's environment overrides. */
	@Test
	public void environmentSettingsBecomeOverrides() {
		String saved = PropsPersistence.saveEnvProps(Arrays.asList(new KeyValue("NODE_ENV", "dev"),
				new KeyValue("OPTS", "a=b\\c\nd"), new KeyValue("", "left empty")));
		EnvironmentCustomizations customizations = new EnvironmentCustomizations();
		new EnvironmentTerminalContributor().coontributeEnvProps(customizations, saved);

		Map<String, String> env = customizations.getEnvironmentOverrides();
		assertEquals(2, env.size());
		assertEquals("dev", env.get("NODE_ENV"));
		assertEquals("a=b\\c\nd", env.get("OPTS"));
	}

	/** A later setting without a value drops the earlier one (project over workspace). */
	@Test
	public void settingWithoutValueDropsEarlierOne() {
		EnvironmentCustomizations customizations = new EnvironmentCustomizations();
		EnvironmentTerminalContributor contributor = new EnvironmentTerminalContributor();
		contributor.coontributeEnvProps(customizations, "HTTP_PROXY=http://proxy:8080\n");
		contributor.coontributeEnvProps(customizations,
				PropsPersistence.saveEnvProps(Arrays.asList(new KeyValue("HTTP_PROXY", null))));
		assertFalse(customizations.getEnvironmentOverrides().containsKey("HTTP_PROXY"));
	}

	/** The start-up commands job: one RC line per non-blank line, trimmed. */
	@Test
	public void runCommandsAddOneLinePerCommand() {
		EnvironmentCustomizations customizations = new EnvironmentCustomizations();
		new RunCommandsTerminalContributor().addCmdsFromString(customizations, " nvm use \r\n\n  \ncd web");
		assertEquals(Arrays.asList("nvm use", "cd web"), customizations.getLinesToAddToRCScript());
	}
}
