package com.privavik.eclipse.startup.workspace.launchcommands;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LaunchCommandFactoryTest {

	@Test
	public void relaunchKeepsArgumentsButTheWorkspace() {
		assertEquals(Arrays.asList("-install", "/ide", "-clean"),
				LaunchCommandFactory.withoutData("-install\n/ide\n-data\n/old/ws\n-clean\n"));
	}
}
