/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms.swt;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ui.SapphireEditor;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.def.EditorPageDef;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;

/** The design page of an editor: a form for the model element, titled by its page definition. */
public class MasterDetailsEditorPage extends FormPage {
    private final Element element;
    private final DefinitionLoader.Reference<EditorPageDef> definition;

    public MasterDetailsEditorPage(SapphireEditor editor, Element element, DefinitionLoader.Reference<EditorPageDef> definition) {
        super(editor, "editor.page", "Design");
        this.element = element;
        this.definition = definition;
    }

    public Element getModelElement() { return element; }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        EditorPageDef def = definition.resolve();
        String header = def.getPageHeaderText();
        managedForm.getForm().setText(header != null ? header : element.type().getSimpleName());
        managedForm.getForm().getBody().setLayout(new GridLayout(1, false));
        Label l = managedForm.getToolkit().createLabel(managedForm.getForm().getBody(), element.type().getSimpleName(), SWT.NONE);
        l.setToolTipText(definition.path());
    }
}
