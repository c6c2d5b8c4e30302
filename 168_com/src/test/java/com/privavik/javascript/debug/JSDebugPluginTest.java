package com.privavik.javascript.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The JavaScript debugger's URL decoding of script locations, and its error path. */
public class JSDebugPluginTest {

	@Test
	public void scriptURLsDecodeToTheirPath() {
		assertEquals("/site/my app/main.js", JSDebugPlugin.decodeURL("file:/site/my%20app/main.js"));
		assertEquals("/app/x.js", JSDebugPlugin.decodeURL("http://localhost:8080/app/x.js?v=2"));
		assertEquals("", JSDebugPlugin.decodeURL(""));
		assertNull(JSDebugPlugin.decodeURL(null));
	}

	@Test
	public void aURLThatDoesNotParseGivesNull() {
		assertNull(JSDebugPlugin.decodeURL("http://host/a b/<x>.js"));
	}
}
