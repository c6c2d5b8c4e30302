package com.privavik.eclipse.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

public class ParameterizedArgumentTest {

	private final PreferenceStore store = new PreferenceStore();

	@Test
	public void staticTextGoesBeforeOrAfterTheTrimmedValue() {
		store.setValue("heap", " 512m ");
		assertEquals("-Xmx512m",
				new ParameterizedArgument("-Xmx", "heap", ParameterizedArgument.STATIC_IS_FIRST).getParameterString(store));
		assertEquals("512m-Xmx",
				new ParameterizedArgument("-Xmx", "heap", ParameterizedArgument.STATIC_IS_FIRST + 1).getParameterString(store));
	}

	@Test
	public void blankValueDropsTheWholeArgument() {
		store.setValue("heap", "   ");
		assertNull(new ParameterizedArgument("-Xmx", "heap", ParameterizedArgument.STATIC_IS_FIRST).getParameterString(store));
		assertNull(new ParameterizedArgument("-Xmx", "unset", ParameterizedArgument.STATIC_IS_FIRST).getParameterString(store));
	}

	@Test
	public void noKeyGivesTheStaticTextAlone() {
		assertEquals("-server", new ParameterizedArgument("-server", null, ParameterizedArgument.STATIC_IS_FIRST).getParameterString(store));
	}
}
