package com.privavik.eclipse.hibernate.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The Hibernate actions as the workbench hands them a selection: Add Hibernate Capabilities is offered on
 * a project only, Generate POJOs on mapping files of one project, Open HQL Editor opens nothing without a
 * Java project, Add JPA Annotations turns away a Hibernate project without annotation support; and the DTD
 * version that the generated configuration and mapping files declare.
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
	public void addAnnotationsTurnsAwayAHibernateProjectWithoutAnnotationSupport() {
		// a Hibernate 2.1 project (its nature, no metadata file) and a compilation unit of it
		IProject shop = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
				(proxy, method, args) -> "equals".equals(method.getName()) ? (Object) (proxy == args[0])
						: "hashCode".equals(method.getName()) ? (Object) 1
						: method.getReturnType() == boolean.class ? (Object) true : null);
		IJavaProject javaProject = (IJavaProject) Proxy.newProxyInstance(IJavaProject.class.getClassLoader(),
				new Class[] { IJavaProject.class }, (proxy, method, args) -> "getProject".equals(method.getName()) ? shop : null);
		ICompilationUnit order = (ICompilationUnit) Proxy.newProxyInstance(ICompilationUnit.class.getClassLoader(),
				new Class[] { ICompilationUnit.class }, (proxy, method, args) -> "getJavaProject".equals(method.getName()) ? javaProject
						: "equals".equals(method.getName()) ? (Object) (proxy == args[0]) : null);
		AddAnnotationsActionDelegate delegate = new AddAnnotationsActionDelegate();
		IAction action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(order));
		assertTrue(action.isEnabled());

		List<String> dialogs = new ArrayList<>();
		Display display = Display.getDefault();
		Runnable closeDialogs = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					dialogs.add(shell.getText());
					shell.close();
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closeDialogs);
		delegate.run(action);
		display.timerExec(-1, closeDialogs);
		// the refusal only: the annotation tool does not run on the project
		assertEquals(Arrays.asList(Messages.AddAnnotationsActionDelegate_dialog_title_hibernate), dialogs);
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
