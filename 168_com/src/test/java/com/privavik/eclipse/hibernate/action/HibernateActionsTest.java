package com.privavik.eclipse.hibernate.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/**
 * The Hibernate actions as the workbench hands them a selection: Add Hibernate Capabilities is offered on
 * a project only, Generate POJOs on mapping files of one project, Open HQL Editor opens nothing without a
 * Java project; and the DTD version that the generated configuration and mapping files declare.
 */
public class HibernateActionsTest {

	@Test
	public void addCapabilitiesIsDisabledWithoutAProjectSelected() {
		AddHibernateCapabilitiesActionDelegate delegate = new AddHibernateCapabilitiesActionDelegate();
		IAction action = new Action() {
		};
		delegate.selectionChanged(action, new TextSelection(0, 3));
		assertFalse(action.isEnabled());

		action.setEnabled(true);
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		assertFalse(action.isEnabled());
		delegate.basicRun(); // no project: no wizard opens
	}

	/** A mapping file of the project (outside a workspace). */
	private static IFile mapping(IProject project) {
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class[] { IFile.class },
				(proxy, method, args) -> "getProject".equals(method.getName()) ? project : null);
	}

	private static IProject project() {
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
				(proxy, method, args) -> "equals".equals(method.getName()) ? (Object) (proxy == args[0]) : null);
	}

	@Test
	public void generatePOJOsIsOfferedOnMappingFilesOfOneProjectOnly() {
		GeneratePOJOActionDelegate delegate = new GeneratePOJOActionDelegate();
		IAction action = new Action() {
		};
		IProject shop = project();
		delegate.selectionChanged(action, new StructuredSelection(Arrays.asList(mapping(shop), mapping(shop))));
		assertTrue(action.isEnabled());
		delegate.selectionChanged(action, new StructuredSelection(Arrays.asList(mapping(shop), mapping(project()))));
		assertFalse(action.isEnabled());
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		assertFalse(action.isEnabled());
	}

	@Test
	public void openHQLEditorOpensNothingWithoutAJavaProject() {
		OpenHQLEditorActionDelegate delegate = new OpenHQLEditorActionDelegate();
		delegate.selectionChanged(new Action() {
		}, new StructuredSelection("orders.hql"));
		delegate.run(null); // would ask the (unstarted) plug-in for its state location past this point
	}

	@Test
	public void onlyAHibernate2ProjectDeclaresThe20DTD() {
		HibernateProject project = new HibernateProject();
		project.setVersion("2.1");
		assertEquals("2.0", HibernateCore.getHibernateDTDVersionString(project));
		project.setVersion("3.1");
		assertEquals("3.0", HibernateCore.getHibernateDTDVersionString(project));
		assertEquals("3.0", HibernateCore.getHibernateDTDVersionString(null));
	}
}
