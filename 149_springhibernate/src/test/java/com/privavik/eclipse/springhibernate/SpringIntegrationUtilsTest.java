package com.privavik.eclipse.springhibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class SpringIntegrationUtilsTest {

	@Test
	public void hibernate41AsksForSpring31() {
		IStatus below = SpringIntegrationUtils.isHibernate41Compatible(false);
		assertEquals(IStatus.WARNING, below.getSeverity());
		assertEquals(Messages.SpringIntegrationUtils_hibernate41_compatibility, below.getMessage());
		assertTrue(below.getMessage().contains("3.1"));
		assertTrue(SpringIntegrationUtils.isHibernate41Compatible(true).isOK());
	}

	@Test
	public void hibernate5AsksForSpring42() {
		IStatus below = SpringIntegrationUtils.isHibernate5Compatible(false);
		assertEquals(IStatus.WARNING, below.getSeverity());
		assertTrue(below.getMessage().contains("4.2"));
		assertTrue(SpringIntegrationUtils.isHibernate5Compatible(true).isOK());
	}
}
