package com.privavik.eclipse.server.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.IPrivavikServer;
import com.privavik.eclipse.server.core.internal.ServerArgumentsSubstitutionEngine;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** ${...} references in server launch settings and configuration values. */
public class VariableSubstitutionEngineTest {

	private static VariableSubstitutionEngine engine(final Map<String, String> attributes) {
		IPrivavikServer server = (IPrivavikServer) Proxy.newProxyInstance(VariableSubstitutionEngineTest.class.getClassLoader(),
				new Class<?>[] { IPrivavikServer.class }, (p, m, a) -> attributes.get(a[0]));
		return new ServerArgumentsSubstitutionEngine(server);
	}

	@Test
	public void nestedReferencesAndThePathVariableGiveAPlatformPathList() throws Exception {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("server-location", "/opt/was");
		attributes.put("java-location", "${server-location}/java");
		assertEquals("/opt/was/bin".replace('/', File.separatorChar) + File.pathSeparator
				+ "/opt/was/java/bin".replace('/', File.separatorChar),
				engine(attributes).performStringSubstitution("${path:${server-location}/bin;${java-location}/bin}"));
		assertEquals("-Dx=${unclosed", engine(attributes).performStringSubstitution("-Dx=${unclosed"));
	}

	@Test
	public void undefinedAndSelfReferringVariablesAreErrors() {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("a", "x${b}");
		attributes.put("b", "${a}");
		for (String text : new String[] { "${missing}", "${a}", "${nodyn:1}" }) {
			try {
				engine(attributes).performStringSubstitution(text);
				fail(text);
			} catch (PrivavikCoreException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("undefined") || e.getMessage().contains("itself"));
			}
		}
	}
}
