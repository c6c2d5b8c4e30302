/*
 * Wizard for creating an Angular CLI element: it builds its data model from
 * NewElementDataModelProvider and shows an element page, then a script page, over that same model.
 * After a successful finish it records the creation with AngularMetricsProvider. Subclasses change
 * only the provider and the title to preset the element type.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

public class NewElementWizard extends DataModelWizard implements INewWizard {

	private ISelection selection;
	private ElementWizardPage page1;
	private EditScriptPage page2;
	IStatus filesCreation;
	
	public static final String COMPONENT = "Component";
	public static final String PIPE = "Pipe";
	public static final String SERVICE = "Service";

	@Override
	protected IDataModelProvider getDefaultProvider() {
		return new NewElementDataModelProvider();
	}
	
	@Override
	protected void doAddPages() {
		// init must run before this, since the first page receives the selection stored there.
		page1 = new ElementWizardPage(getDataModel(), "Element page", selection);
		page2 = new EditScriptPage(getDataModel());

		addPage(page1);
		addPage(page2);
		// The two pages are added before calling the superclass, so they come ahead of any page it
		// adds.
		super.doAddPages();

	}

	public void init (IWorkbench workbench, IStructuredSelection selection){
		vU.BPW__111164asdlkfjw2asl_23(true, true);
		this.selection = selection;
	}
	
	@Override
	public Image getDefaultPageImage() {
		return Angular2UIPlugin.getDefault().getImage("images/wizban.png");
	}

	
	@Override
	protected void postPerformFinish() throws InvocationTargetException {
		// The superclass finish handling runs before the metrics counter is updated.
		super.postPerformFinish();
		AngularMetricsProvider.newElementCreated();
		vU.UP__MjAxNTA4MTc_19(1);
	}
	
	
	
	
}
