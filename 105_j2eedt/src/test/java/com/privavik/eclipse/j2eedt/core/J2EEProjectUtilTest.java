package com.privavik.eclipse.j2eedt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.Test;

public class J2EEProjectUtilTest {

	private final Map<QualifiedName, String> properties = new HashMap<>();
	private final IProject project = TestProjects.project("shop", properties);

	@Test
	public void projectPropertyWinsAndReadsBooleanIgnoringCase() {
		properties.put(WebProject.PROJECT_DEPLOY_WEB_JARS_KEY, "TRUE");
		assertTrue(J2EEProjectUtil.isBooleanProjectPropertySet(project, WebProject.PROJECT_DEPLOY_WEB_JARS_KEY, WebProject.DEPLOY_WEB_JARS_KEY));
		properties.put(WebProject.PROJECT_DEPLOY_WEB_JARS_KEY, "yes");
		assertFalse(J2EEProjectUtil.isBooleanProjectPropertySet(project, WebProject.PROJECT_DEPLOY_WEB_JARS_KEY, WebProject.DEPLOY_WEB_JARS_KEY));
	}

	@Test
	public void unsetPropertyWithoutGlobalSwitchIsFalse() {
		assertFalse(J2EEProjectUtil.isBooleanProjectPropertySet(project, WebProject.PROJECT_DEPLOY_WEB_JARS_KEY, null));
	}

	@Test
	public void nullValueRemovesTheProperty() {
		J2EEProjectUtil.setResourceProperty(project, EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, "true");
		assertEquals("true", J2EEProjectUtil.getResourceProperty(project, EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY));
		J2EEProjectUtil.setResourceProperty(project, EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, null);
		assertNull(J2EEProjectUtil.getResourceProperty(project, EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY));
	}
}
