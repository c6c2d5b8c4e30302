package com.privavik.eclipse.javascript.debug.wip.core.jsdi.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.junit.Test;

public class NodeJSLaunchingConnectorTest {

	@Test
	public void aConnectionThatCannotBeOpenedIsReportedAsAnIOException() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("host", "127.0.0.1");
		args.put("port", "9229");
		try {
			new NodeJSLaunchingConnector().attach(args);
			fail();
		} catch (IOException e) {
			assertTrue(e.getCause() instanceof CoreException);
		}
	}

	@Test(expected = NumberFormatException.class)
	public void aMissingPortIsRefused() throws IOException {
		new NodeJSLaunchingConnector().attach(new HashMap<String, Object>());
	}

	@Test
	public void defaultArgumentsShareTheSourceMapKeyAndPortsRejectNonNumbers() {
		Map<String, ?> defaults = new NodeJSLaunchingConnector().defaultArguments();
		assertEquals("9222", ((PortArgument) defaults.get("port")).value());
		assertEquals("true", ((GenericBooleanArgument) defaults.get("enable-source-maps")).value());
		try {
			new PortArgument(1).setValue("http");
			fail();
		} catch (IllegalArgumentException e) {
			// non-numeric text is refused
		}
	}
}
