/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms.swt;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ImpliedElementProperty;
import org.eclipse.sapphire.modeling.ListProperty;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueProperty;
import org.eclipse.sapphire.modeling.annotations.ReadOnly;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.ui.SapphireEditor;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.def.EditorPageDef;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The design page of an editor: a form for the model element, titled by its page definition. It
 * shows one row per value property of the element (a text field; read-only ones cannot be typed
 * in), one per list property (its entries), and the rows of its implied child elements; typing in a field writes the value into the model
 * and the model's resource is saved into the source page.
 */
public class MasterDetailsEditorPage extends FormPage {
    private final Element element;
    private final DefinitionLoader.Reference<EditorPageDef> definition;
    private final List<Row> rows = new ArrayList<Row>();
    private boolean refreshing;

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
        Composite body = managedForm.getForm().getBody();
        body.setLayout(new GridLayout(2, false));
        FormToolkit toolkit = managedForm.getToolkit();
        Label l = toolkit.createLabel(body, element.type().getSimpleName(), SWT.NONE);
        l.setToolTipText(definition.path());
        l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        if (!(element instanceof IModelElement)) return;
        addRows(toolkit, body, new ArrayList<ModelProperty>(), (IModelElement) element, "");
        toolkit.paintBordersFor(body);
        refresh();
    }

    /**
     * The rows of one element: a field per value property, an entry list per list property, and
     * the rows of each implied child element (an element that is always there), its label first.
     */
    private void addRows(FormToolkit toolkit, Composite body, List<ModelProperty> path, IModelElement model, String prefix) {
        for (ModelProperty p : model.getModelElementType().getProperties()) {
            List<ModelProperty> at = new ArrayList<ModelProperty>(path);
            if (p instanceof ValueProperty) {
                toolkit.createLabel(body, prefix + label(p), SWT.NONE);
                Text text = toolkit.createText(body, "", SWT.SINGLE);
                text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                text.setEditable(p.getAnnotation(ReadOnly.class) == null);
                text.addModifyListener(e -> {
                    if (refreshing) return;
                    resolve(at).write((ValueProperty) p, text.getText());
                    element.resource().save();
                });
                rows.add(new Row(at, p, text));
            } else if (p instanceof ListProperty) {
                Label name = toolkit.createLabel(body, prefix + label(p), SWT.NONE);
                name.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
                org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(body, SWT.BORDER | SWT.V_SCROLL);
                GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
                gd.heightHint = 3 * list.getItemHeight();
                list.setLayoutData(gd);
                rows.add(new Row(at, p, list));
            } else if (p instanceof ImpliedElementProperty && path.size() < 3) {
                at.add(p);
                String text = label(p);
                IModelElement child = resolve(at);
                if (child != null) addRows(toolkit, body, at, child, prefix + text.substring(0, Math.max(0, text.length() - 1)) + " > ");
            }
        }
    }

    /** The element at a path of implied element properties from the page's element. */
    private IModelElement resolve(List<ModelProperty> path) {
        IModelElement e = (IModelElement) element;
        for (ModelProperty p : path) e = e == null ? null : ((ModelElementHandle<?>) e.read(p)).element();
        return e;
    }

    /** One row of the form: the property of the element at a path, and its control. */
    private static final class Row {
        final List<ModelProperty> path;
        final ModelProperty property;
        final Control control;

        Row(List<ModelProperty> path, ModelProperty property, Control control) {
            this.path = path;
            this.property = property;
            this.control = control;
        }
    }

    private static String label(ModelProperty p) {
        org.eclipse.sapphire.modeling.annotations.Label l = p.getAnnotation(org.eclipse.sapphire.modeling.annotations.Label.class);
        String text = l != null ? l.standard().replace("&", "") : p.getLabel(false, org.eclipse.sapphire.modeling.CapitalizationType.NO_CAPS, false);
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1) + ":";
    }

    /** Shows the model's current values. */
    public void refresh() {
        refreshing = true;
        try {
            for (Row row : rows) {
                IModelElement model = resolve(row.path);
                if (model == null) continue;
                Object v = model.read(row.property);
                if (row.control instanceof Text) {
                    String text = ((Value<?>) v).getText(false);
                    Text t = (Text) row.control;
                    if (!t.getText().equals(text == null ? "" : text)) t.setText(text == null ? "" : text);
                } else {
                    org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) row.control;
                    list.removeAll();
                    for (Object entry : (ModelElementList<?>) v) list.add(describe((IModelElement) entry));
                }
            }
        } finally {
            refreshing = false;
        }
    }

    /** An entry of a list: its first value that is set, else its type. */
    private static String describe(IModelElement entry) {
        for (ModelProperty p : entry.getModelElementType().getProperties()) {
            if (p instanceof ValueProperty) {
                String text = ((Value<?>) entry.read(p)).getText(false);
                if (text != null && !text.trim().isEmpty()) return text.trim();
            }
        }
        return entry.getModelElementType().getSimpleName();
    }

    /** Coming back from the source page, the text edited there is read again. */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active || rows.isEmpty() || !(element.resource().root() instanceof RootXmlResource)) return;
        XmlResourceStore store = ((RootXmlResource) element.resource().root()).store();
        if (store != null && store.reload()) {
            ((IModelElement) element).refresh();
            refresh();
        }
    }
}
