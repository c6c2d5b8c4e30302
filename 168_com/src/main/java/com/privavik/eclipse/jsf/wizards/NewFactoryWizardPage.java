/*
 * Wizard page for a JSF factory entry: four class selections, each bound to one JSF factory base
 * type, plus a checkbox that enables Java source generation. The model keeps each factory kind as
 * a list, but the page shows and writes one class name per kind. initializeAsEditor shows the
 * first entry of each list and resetElement clears all four lists. fillElement adds the trimmed
 * text of each nonblank field.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.facesmodel.Factory;

import java.util.List;

import javax.faces.application.ApplicationFactory;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.render.RenderKitFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.swt.widgets.Composite;

public final class NewFactoryWizardPage extends WizardPageWithCodegenSupport {
    /**
     * Returns the first element, or null for an empty list so the caller leaves the field
     * untouched. For example, ["a.B","c.D"] gives "a.B".
     */
    private static String stringFromList(List list) {
        if (list.size() == 0)
            return null;
        return (String)list.get(0);
    }

    
    private StringButtonDialogField applicationFactory;
    private StringButtonDialogField facesContextFactory;
    private SelectionButtonDialogField generateSource;
    private StringButtonDialogField lifecycleFactory;
    private StringButtonDialogField renderkitFactory;
    public NewFactoryWizardPage() {
        super("CreateFactoryWizardPage", IWizardStrings.PAGE_TITLE_FACTORY, //$NON-NLS-1$
                IWizardStrings.PAGE_DESC_FACTORY, new Factory());
    }

    public NewFactoryWizardPage(Factory theFactory) {
        super("CreateFactoryWizardPage", IWizardStrings.PAGE_TITLE_EDITOR_FACTORY, //$NON-NLS-1$
              IWizardStrings.PAGE_DESC_EDITOR_FACTORY, theFactory);
    }

    /**
     * Generation is offered for each of the four class fields whenever the checkbox is ticked.
     */
    protected boolean canGenerateClassFor(StringButtonDialogField theField) {
        return generateSource.isSelected();
    }

    /**
     * Every field is optional, so this page adds no validation errors of its own.
     */
    protected IStatus childValidate() {
        return OK_STATUS;
    }

    protected void createFields(Composite parent) {
        applicationFactory = createClassSelection(parent,
                IWizardStrings.PROPERTY_APPLICATION_FACTORY,
                ApplicationFactory.class);
        facesContextFactory = createClassSelection(parent,
                IWizardStrings.PROPERTY_FACES_CONTEXT_FACTORY,
                FacesContextFactory.class);
        lifecycleFactory = createClassSelection(parent,
                IWizardStrings.PROPERTY_LIFECYCLE_FACTORY,
                LifecycleFactory.class);
        renderkitFactory = createClassSelection(parent,
                IWizardStrings.PROPERTY_RENDER_KIT_FACTORY,
                RenderKitFactory.class);
        // An empty placeholder takes a grid cell before the checkbox.
        DialogField.createEmptySpace(parent);
        generateSource = JSFPageUtil.createCheckbox(parent, getAdapter(),
                IWizardStrings.BUTTON_GENERATE_JAVA);
    }

    protected void fieldControlPressed(DialogField theField) {
    }

    protected void initializeAsEditor() {
        Factory factory = (Factory)getElement();
        String factoryClass;
        
        // Only the first entry per kind is shown, and later entries in a list never appear on the
        // page.
        factoryClass = stringFromList(factory.getApplicationFactory());
        if (factoryClass != null)
            applicationFactory.setText(factoryClass);
        
        factoryClass = stringFromList(factory.getFacesContextFactory());
        if (factoryClass != null)
            facesContextFactory.setText(factoryClass);
        
        factoryClass = stringFromList(factory.getLifecycleFactory());
        if (factoryClass != null)
            lifecycleFactory.setText(factoryClass);
        
        factoryClass = stringFromList(factory.getRenderkitFactory());
        if (factoryClass != null)
            renderkitFactory.setText(factoryClass);
    }
    
    protected void resetElement(Object theElement) {
        Factory factory = (Factory)theElement;
        // fillElement only adds, so all four lists are emptied here to keep earlier entries from
        // piling up.
        factory.getApplicationFactory().clear();
        factory.getFacesContextFactory().clear();
        factory.getLifecycleFactory().clear();
        factory.getRenderkitFactory().clear();
    }
    
    
    protected void fillElement(Object theElement) {
        Factory factory = (Factory) theElement;
        String tmp;

        // Blank fields are skipped. For example, a field of only spaces trims to length 0 and adds
        // nothing.
        tmp = applicationFactory.getText().trim();
        if (tmp.length() > 0)
            factory.addApplicationFactory(tmp);
        tmp = facesContextFactory.getText().trim();
        if (tmp.length() > 0)
            factory.addFacesContextFactory(tmp);
        tmp = lifecycleFactory.getText().trim();
        if (tmp.length() > 0)
            factory.addLifecycleFactory(tmp);
        tmp = renderkitFactory.getText().trim();
        if (tmp.length() > 0)
            factory.addRenderkitFactory(tmp);
    }

}
