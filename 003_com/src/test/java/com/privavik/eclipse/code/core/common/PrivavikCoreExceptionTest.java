package com.privavik.eclipse.code.core.common;

import static org.junit.Assert.assertEquals;

import java.io.FileNotFoundException;

import org.junit.Test;

/**
 * The exception that carries a failure of the code tooling to the user.
 */
public class PrivavikCoreExceptionTest {

	@Test
	public void keepsTheMessageOfItsCause() {
		FileNotFoundException cause = new FileNotFoundException("/work/{app}/package.json (No such file or directory)");

		PrivavikCoreException e = new PrivavikCoreException(cause);

		assertEquals(cause.getMessage(), e.getMessage());
	}
}
