/*
 * Base wizard for creating Angular CLI elements. It builds its data model from the provider that
 * getDefaultProvider returns, then adds an element page and a script editing page that share that
 * model, and records a metrics event once finishing succeeds. Subclasses choose the element kind
 * by overriding getDefaultProvider and, if they need extra controls, createElementPage. The
 * selection saved in init reaches the element page only when init runs before doAddPages.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

/**
 * New Angular CLI element wizard implementation
 */
public class NewElementWizard extends DataModelWizard implements INewWizard {
    /**
     * Workbench selection saved by init and passed to the element page when pages are added.
     */
    private ISelection selection;
    private ElementWizardPage page1;
    private EditScriptPage page2;
    IStatus filesCreation;
    /**
     * Element type names; each subclass provider returns one of these as the default of the
     * ELEMENT_TYPE property.
     */
    public final static String COMPONENT = "Component";
    public final static String PIPE = "Pipe";
    public final static String SERVICE = "Service";
    public final static String DIRECTIVE = "Directive";
    public final static String MODULE = "Module";
    public final static String GUARD = "Guard";
    public final static String APPLICATION = "Application";
    public final static String LIBRARY = "Library";
    public final static String WEBWORKER = "Web Worker";

    @Override
    protected IDataModelProvider getDefaultProvider() {
        // Subclasses override this to return a provider with their own default element type.
        return new NewElementDataModelProvider();
    }

    /**
     * Adds the element page and the script editing page
     */
    @Override
    protected void doAddPages() {
        // The element page is added before the script page, so it is shown first; both pages read
        // and write the same data model.
        page1 = createElementPage(getDataModel(), "Element page", this.selection);
        this.page2 = new EditScriptPage(getDataModel());
        addPage(this.page1);
        addPage(this.page2);
        super.doAddPages();
    }

    /**
     * Hook that lets subclasses supply a page with extra controls for their element kind.
     */
    protected ElementWizardPage createElementPage(IDataModel dataModel, String pageName, ISelection selection) {
        return new ElementWizardPage(getDataModel(), "Element page", selection);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        vU.B__111164asdlkfjw2asl_23(true, true);

        CodeUIUtil.startCodeMixEngineIfNecessary();

        this.selection = selection;

    }

    /**
     * Records the creation of a new element in the metrics
     */
    @Override
    protected void postPerformFinish() throws InvocationTargetException {
        // The metric is recorded only after the superclass step returns without throwing.
        super.postPerformFinish();
        AngularMetricsProvider.newElementCreated();
    }

    public Image getDefaultPageImage() {
        return AngularUI.getDefault().getImage("images/angular_wiz.png");
    }
}
