package com.privavik.eclipse.blue.websphere.adminscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.privavik.eclipse.core.PrivavikCoreException;

import org.junit.Test;

/** The admin script launch picks the -lang value from the script's extension. */
public class ScriptTypeTest {

	@Test
	public void theExtensionChoosesTheLanguage() throws Exception {
		assertEquals("jacl", ScriptType.forFileName("setup.jacl").toString());
		assertEquals(ScriptType.JYTHON, ScriptType.forFileName("deploy.py"));
		assertEquals(ScriptType.JYTHON, ScriptType.forFileName("deploy.jython"));
	}

	@Test
	public void anotherExtensionIsRefused() {
		try {
			ScriptType.forFileName("deploy.sh");
			fail("a shell script is no admin script");
		} catch (PrivavikCoreException e) {
			// expected
		}
	}
}
