package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Page that edits one value of a bean: a property (name and value), a constructor argument (index,
 * type and value) or a bare value (a list or set item, a map key or value). The value is one of
 * the Spring value kinds (value, ref, idref, null, list, set, map, props); getData gives it back
 * as an IXMLGenerator that writes the matching XML.
 */
public class SpringPropertiesDialog extends NewSpringWizardPage {

    /** The page edits a bare value. */
    public static final int TYPE_VALUE = 0;
    /** The page edits a constructor argument. */
    public static final int TYPE_CONSTRUCTOR_ARG = 1;
    /** The page edits a property, as the outline's property tag type. */
    public static final int TYPE_PROPERTY = 2;

    /** The Spring value kinds, in the order of the Spring type combo. */
    static final String[] SPRING_TYPES = { "value", "ref", "idref", "null", "list", "set", "map", "props" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

    /** Collection kinds, as CollectionData and the label providers number them. */
    static final int LIST = 4, SET = 5, MAP = 6, PROPS = 7;

    /** Writes an element of the beans XML. */
    public interface IXMLGenerator {
        /**
         * The element for this data, built in document; parent is the element it goes into, or
         * null. It is not appended here.
         */
        Element toXML(Document document, Element parent);
    }

    /** The Spring type and value columns of the property and constructor-argument tables. */
    public interface IColumnLabelProvider {
        String getSpringType();

        String getValue();
    }

    protected final int type;
    protected final Object editData;

    protected StringDialogField nameDF;
    protected StringDialogField indexDF;
    protected StringButtonDialogField ctorTypeDF;
    protected ComboDialogField springTypeDF;
    protected SelectionButtonDialogFieldGroup propertyFormatDF;

    protected Composite stackComposite;
    protected StackLayout stackLayout;
    protected Composite refComposite;
    protected Composite valueComposite;
    protected Composite collectionComposite;
    protected Composite nullComposite;

    protected SelectionButtonDialogFieldGroup refTypeDF;
    protected StringDialogField referenceDF;
    protected StringButtonDialogField valueTypeDF;
    protected StringDialogField valueDF;
    protected ListDialogField collectionDF;

    public SpringPropertiesDialog(IJavaProject javaProject, String title, String message, Object editData, int type) {
        super("SpringPropertiesDialog", title, message, javaProject); //$NON-NLS-1$
        this.editData = editData;
        this.type = type;
    }

    /**
     * Whether the edited config is a Spring 2 one, where a property may be written as a p:
     * attribute: the wizard's config answers when it has one, else Spring 2 is assumed, as for a
     * config without a doctype.
     */
    protected boolean isSpring2Configuration() {
        if (getWizard() instanceof NewSpringWizard) {
            final NewSpringWizard wizard = (NewSpringWizard) getWizard();
            if (wizard.model != null || wizard.configNode != null) {
                return wizard.isSpring2Config();
            }
        }
        return true;
    }

    public void createControl(Composite parent) {
        final Composite composite = getDialogControl(parent, 4);
        if (type == TYPE_PROPERTY) {
            nameDF = getStringDialogField(composite, Messages.SpringPropertiesDialog_text_Name, 4);
            nameDF.setDialogFieldListener(getAdapter());
            LayoutUtil.setHorizontalGrabbing(nameDF.getTextControl(composite));
        } else if (type == TYPE_CONSTRUCTOR_ARG) {
            indexDF = getStringDialogField(composite, Messages.SpringPropertiesDialog_text_Index, 4);
            indexDF.setDialogFieldListener(getAdapter());
            ctorTypeDF = createClassSelection(composite, Messages.SpringPropertiesDialog_text_Type, 4);
            ctorTypeDF.setDialogFieldListener(getAdapter());
            LayoutUtil.setHorizontalGrabbing(ctorTypeDF.getTextControl(composite));
        }
        springTypeDF = getComboDialogField(composite, Messages.SpringPropertiesDialog_combo_Spring_type, SWT.DROP_DOWN | SWT.READ_ONLY,
                SPRING_TYPES, 4);
        springTypeDF.setDialogFieldListener(getAdapter());
        if (type == TYPE_PROPERTY && isSpring2Configuration()) {
            propertyFormatDF = getSelectionButtonDialogFieldGroup(composite, Messages.SpringPropertiesDialog_group_name,
                    new String[] { Messages.SpringPropertiesDialog_radio_propertyformat_nested,
                            Messages.SpringPropertiesDialog_radio_propertyformat_pnamespace }, SWT.RADIO, 4);
            propertyFormatDF.setSelection(defaultPropertyFormatSel, true);
            propertyFormatDF.setDialogFieldListener(getAdapter());
        }

        stackComposite = new Composite(composite, SWT.NONE);
        stackLayout = new StackLayout();
        stackComposite.setLayout(stackLayout);
        final GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 4;
        stackComposite.setLayoutData(gd);
        createRefControl(stackComposite);
        createValueControl(stackComposite);
        createCollectionControl(stackComposite);
        nullComposite = new Composite(stackComposite, SWT.NONE);

        initData();
        showSpringType();
        setControl(composite);
        updateStatus(validate());
    }

    protected void createRefControl(Composite stackControl) {
        refComposite = new Composite(stackControl, SWT.NONE);
        refComposite.setLayout(new GridLayout(4, false));
        refTypeDF = getSelectionButtonDialogFieldGroup(refComposite, Messages.SpringPropertiesDialog_button_Reference_Type,
                new String[] { Messages.SpringPropertiesDialog_radio_Bean, Messages.SpringPropertiesDialog_radio_Local,
                        Messages.SpringPropertiesDialog_radio_Parent }, SWT.RADIO, 4);
        refTypeDF.setSelection(0, true);
        referenceDF = getStringDialogField(refComposite, Messages.SpringPropertiesDialog_text_Reference, 4);
        referenceDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(referenceDF.getTextControl(refComposite));
    }

    protected void createValueControl(Composite stackControl) {
        valueComposite = new Composite(stackControl, SWT.NONE);
        valueComposite.setLayout(new GridLayout(3, false));
        valueTypeDF = createClassSelection(valueComposite, Messages.SpringPropertiesDialog_text_Type, 3);
        valueTypeDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(valueTypeDF.getTextControl(valueComposite));
        valueDF = getStringDialogField(valueComposite, Messages.SpringPropertiesDialog_text_Value, 3);
        valueDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(valueDF.getTextControl(valueComposite));
    }

    private void createCollectionControl(Composite stackControl) {
        collectionComposite = new Composite(stackControl, SWT.NONE);
        collectionComposite.setLayout(new GridLayout(3, false));
        collectionDF = getListDialogField(collectionComposite, Messages.SpringPropertiesDialog_list_List_elements, new LabelProvider(), 3);
        LayoutUtil.setHorizontalGrabbing(collectionDF.getListControl(collectionComposite));
    }

    protected void dialogFieldControlPressed(DialogField field) {
        if (field == valueTypeDF) {
            selectClass(valueTypeDF, Messages.SpringPropertiesDialog_text_Value_type_selection, Messages.SpringPropertiesDialog_text_Select_value_type);
        } else if (field == ctorTypeDF) {
            selectClass(ctorTypeDF, Messages.SpringPropertiesDialog_text_Constructor_type_selection,
                    Messages.SpringPropertiesDialog_text_Select_constructor_type);
        }
    }

    /** Add (0) and Edit (1) of the collection list; Remove, Up and Down are the list's own. */
    protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
        if (field != collectionDF || index > 1) {
            return;
        }
        final boolean edit = index == 1;
        final int kind = getCollectionKind();
        if (kind == MAP) {
            SpringCommonDialog.invokeDialog(new SpringMapDialog(getShell(), edit ? Messages.SpringPropertiesDialog_listItem_Edit_Map_Entry
                    : Messages.SpringPropertiesDialog_listItem_Add_Map_Entry, Messages.SpringPropertiesDialog_listItem_Add_a_new_map_entry, this,
                    null), collectionDF, edit);
        } else if (kind == PROPS) {
            SpringCommonDialog.invokeDialog(new SpringPropsDialog(getShell(), edit ? Messages.SpringPropertiesDialog_listItem_Edit_Prop
                    : Messages.SpringPropertiesDialog_listItem_New_Prop, Messages.SpringPropertiesDialog_listItem_Add_a_new_prop, this, null),
                    collectionDF, edit);
        } else {
            final Object selected = edit ? getSelectedElement(collectionDF) : null;
            if (edit && selected == null) {
                return;
            }
            final NestedSpringPropertiesWizard wizard = new NestedSpringPropertiesWizard(getJavaProject(),
                    kind == SET ? Messages.SpringPropertiesDialog_listItem_New_set_Item : Messages.SpringPropertiesDialog_listItem_New_List_Item,
                    kind == SET ? Messages.SpringPropertiesDialog_listItem_Set_Wizard : Messages.SpringPropertiesDialog_listItem_List_Wizard,
                    kind == SET ? Messages.SpringPropertiesDialog_listItem_Add_a_new_set_Item : Messages.SpringPropertiesDialog_listItem_Add_a_new_list_Item,
                    selected, TYPE_VALUE);
            WizardUtil.launchWizard(wizard);
            final Object data = wizard.getData();
            if (data != null) {
                if (edit) {
                    collectionDF.replaceElement(selected, data);
                } else {
                    collectionDF.addElement(data);
                }
            }
        }
        updateStatus(validate());
    }

    protected void dialogFieldChanged(DialogField field) {
        if (field == springTypeDF) {
            showSpringType();
        } else if (field == propertyFormatDF) {
            defaultPropertyFormatSel = propertyFormatDF.isSelected(1) ? 1 : 0;
        }
        updateStatus(validate());
    }

    protected void dialogFieldDoubleClicked(DialogField field) {
        dialogFieldCustomButtonPressed(field, 1);
    }

    private int getSpringTypeIndex() {
        return Math.max(0, springTypeDF.getSelectionIndex());
    }

    /** LIST, SET, MAP or PROPS for the collection kinds of the combo, else -1. */
    private int getCollectionKind() {
        final int index = getSpringTypeIndex();
        return index >= 4 ? index : -1;
    }

    private void showSpringType() {
        final int index = getSpringTypeIndex();
        if (index == 0) {
            stackLayout.topControl = valueComposite;
        } else if (index <= 2) {
            stackLayout.topControl = refComposite;
        } else if (index == 3) {
            stackLayout.topControl = nullComposite;
        } else {
            stackLayout.topControl = collectionComposite;
            final String[] labels = { Messages.SpringPropertiesDialog_list_List_elements, Messages.SpringPropertiesDialog_list_Set_elements,
                    Messages.SpringPropertiesDialog_list_Map_elements, Messages.SpringPropertiesDialog_list_Prop_elements };
            collectionDF.setLabelText(labels[index - 4]);
        }
        stackComposite.layout();
    }

    /** Fills the fields from the edited data: an IXMLGenerator of this page, or an element of the XML. */
    private void initData() {
        Object data = editData instanceof Element ? SpringObjectFactory.getDialogEditableObject((Element) editData) : editData;
        if (data instanceof PropertyData) {
            final PropertyData property = (PropertyData) data;
            if (nameDF != null) {
                nameDF.setTextWithoutUpdate(property.name);
            }
            data = property.data;
        } else if (data instanceof ConstructorArgData) {
            final ConstructorArgData arg = (ConstructorArgData) data;
            if (indexDF != null) {
                initStringDF(indexDF, arg.index);
                initStringDF(ctorTypeDF, arg.type);
            }
            data = arg.data;
        }
        if (data instanceof ValueData) {
            springTypeDF.selectItem(0);
            initStringDF(valueTypeDF, ((ValueData) data).type);
            initStringDF(valueDF, ((ValueData) data).value);
        } else if (data instanceof RefData) {
            final RefData ref = (RefData) data;
            springTypeDF.selectItem(ref.idRef ? 2 : 1);
            refTypeDF.setSelection(0, ref.refType == 0);
            refTypeDF.setSelection(ref.refType, true);
            referenceDF.setTextWithoutUpdate(ref.bean);
        } else if (data instanceof NullData) {
            springTypeDF.selectItem(3);
        } else if (data instanceof CollectionData) {
            final CollectionData collection = (CollectionData) data;
            springTypeDF.selectItem(collection.collectionType);
            collectionDF.setElements(collection.data);
        } else {
            springTypeDF.selectItem(0);
        }
    }

    protected IStatus validate() {
        if (nameDF != null && Util.isNullOrEmpty(nameDF.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.SpringPropertiesDialog_error_Property_name_is_empty);
        }
        final int index = getSpringTypeIndex();
        if (index == 0 && Util.isNullOrEmpty(valueDF.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.SpringPropertiesDialog_error_Value_is_empty);
        }
        if ((index == 1 || index == 2) && Util.isNullOrEmpty(referenceDF.getText())) {
            return new StatusInfo(IStatus.ERROR, Messages.SpringPropertiesDialog_error_Reference_is_empty);
        }
        if (index >= 4 && collectionDF.getSize() == 0) {
            final String[] errors = { Messages.SpringPropertiesDialog_error_List_is_empty, Messages.SpringPropertiesDialog_error_Set_is_empty,
                    Messages.SpringPropertiesDialog_error_Map_is_empty, Messages.SpringPropertiesDialog_error_Prop_list_is_empty };
            return new StatusInfo(IStatus.ERROR, errors[index - 4]);
        }
        return NewCoreWizardPage.OK_STATUS;
    }

    /** The edited value as XML data: PropertyData, ConstructorArgData, or the bare value. */
    public IXMLGenerator getData() {
        final int index = getSpringTypeIndex();
        final IXMLGenerator value;
        if (index == 0) {
            value = new ValueData(valueTypeDF.getText().trim(), valueDF.getText());
        } else if (index <= 2) {
            int refType = 0;
            for (int i = 0; i < 3; i++) {
                if (refTypeDF.isSelected(i)) {
                    refType = i;
                }
            }
            value = new RefData(refType, referenceDF.getText().trim(), index == 2);
        } else if (index == 3) {
            value = new NullData();
        } else {
            value = new CollectionData(index, new ArrayList(collectionDF.getElements()));
        }
        if (type == TYPE_PROPERTY) {
            final PropertyData property = new PropertyData(nameDF.getText().trim(), value);
            property.pNamespace = propertyFormatDF != null && propertyFormatDF.isSelected(1);
            return property;
        }
        if (type == TYPE_CONSTRUCTOR_ARG) {
            return new ConstructorArgData(indexDF.getText().trim(), ctorTypeDF.getText().trim(), value);
        }
        return value;
    }

    /** The data of a value element read from the XML: a property's or argument's value, or a child. */
    static IXMLGenerator readValue(Element element) {
        if (element.hasAttribute("value")) { //$NON-NLS-1$
            return new ValueData(null, element.getAttribute("value")); //$NON-NLS-1$
        }
        if (element.hasAttribute("ref")) { //$NON-NLS-1$
            return new RefData(0, element.getAttribute("ref"), false); //$NON-NLS-1$
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && !"description".equals(child.getNodeName())) { //$NON-NLS-1$
                final Object data = SpringObjectFactory.getDialogEditableObject((Element) child);
                return data instanceof IXMLGenerator ? (IXMLGenerator) data : new UnknownData((Element) child);
            }
        }
        return new NullData();
    }

    static Element writeValue(Document document, Element element, IXMLGenerator data) {
        if (data != null) {
            final Element child = data.toXML(document, element);
            if (child != null) {
                element.appendChild(child);
            }
        }
        return element;
    }

    /** A &lt;null/&gt; value. */
    public static class NullData implements IXMLGenerator, IColumnLabelProvider {
        public Element toXML(Document document, Element parent) {
            return document.createElement("null"); //$NON-NLS-1$
        }

        public String getSpringType() {
            return "null"; //$NON-NLS-1$
        }

        public String getValue() {
            return "null"; //$NON-NLS-1$
        }

        public String toString() {
            return "null"; //$NON-NLS-1$
        }
    }

    /** A &lt;value&gt; with its text and optional type. */
    public static class ValueData implements IXMLGenerator, IColumnLabelProvider {
        public String type;
        public String value;

        public ValueData() {
        }

        public ValueData(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public Element toXML(Document document, Element parent) {
            final Element element = document.createElement("value"); //$NON-NLS-1$
            addAttribute(element, "type", type); //$NON-NLS-1$
            element.appendChild(document.createTextNode(value == null ? "" : value)); //$NON-NLS-1$
            return element;
        }

        public void initFromXML(Element elementNode) {
            type = elementNode.getAttribute("type"); //$NON-NLS-1$
            value = elementNode.getTextContent().trim();
        }

        public String getSpringType() {
            return "value"; //$NON-NLS-1$
        }

        public String getValue() {
            return value;
        }

        public String toString() {
            return value;
        }
    }

    /**
     * A &lt;ref&gt; or &lt;idref&gt; to a bean; refType is the attribute that names it: 0 bean,
     * 1 local, 2 parent.
     */
    public static class RefData implements IXMLGenerator, IColumnLabelProvider {
        static final String[] REF_ATTRIBUTES = { "bean", "local", "parent" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        public int refType;
        public String bean;
        public boolean idRef;

        public RefData() {
        }

        public RefData(int refType, String bean, boolean idRef) {
            this.refType = refType;
            this.bean = bean;
            this.idRef = idRef;
        }

        public Element toXML(Document document, Element parent) {
            final Element element = document.createElement(idRef ? "idref" : "ref"); //$NON-NLS-1$ //$NON-NLS-2$
            element.setAttribute(REF_ATTRIBUTES[refType], bean);
            return element;
        }

        public void initFromXML(Element elementNode) {
            idRef = "idref".equals(elementNode.getNodeName()); //$NON-NLS-1$
            for (int i = 0; i < REF_ATTRIBUTES.length; i++) {
                if (elementNode.hasAttribute(REF_ATTRIBUTES[i])) {
                    refType = i;
                    bean = elementNode.getAttribute(REF_ATTRIBUTES[i]);
                    return;
                }
            }
        }

        public String getSpringType() {
            return idRef ? "idref" : "ref"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        public String getValue() {
            return bean;
        }

        public String toString() {
            return getSpringType() + " " + bean; //$NON-NLS-1$
        }
    }

    /** A &lt;list&gt;, &lt;set&gt;, &lt;map&gt; or &lt;props&gt; (LIST, SET, MAP, PROPS) of IXMLGenerator items. */
    public static class CollectionData implements IXMLGenerator, IColumnLabelProvider {
        public int collectionType;
        public List data;

        public CollectionData() {
            this(LIST, new ArrayList());
        }

        public CollectionData(int collectionType, List data) {
            this.collectionType = collectionType;
            this.data = data;
        }

        public Element toXML(Document document, Element parent) {
            final Element element = document.createElement(getSpringType());
            for (Iterator i = data.iterator(); i.hasNext();) {
                writeValue(document, element, (IXMLGenerator) i.next());
            }
            return element;
        }

        public void initFromXML(Element elementNode) {
            collectionType = LIST + java.util.Arrays.asList(SPRING_TYPES).subList(4, 8).indexOf(elementNode.getNodeName());
            data = new ArrayList();
            for (Node child = elementNode.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element) {
                    data.add(SpringObjectFactory.getDialogEditableObject((Element) child));
                }
            }
        }

        public String getSpringType() {
            return SPRING_TYPES[collectionType];
        }

        public String getValue() {
            return "size = " + data.size(); //$NON-NLS-1$
        }

        public String toString() {
            return getSpringType() + " [" + data.size() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * A &lt;property&gt; of a bean. In a Spring 2 config with the p-namespace format, a value or
     * bean reference is written as a p: attribute of the bean element itself, which toXML then
     * hands back.
     */
    public static class PropertyData implements IXMLGenerator {
        public String name;
        public IXMLGenerator data;
        boolean pNamespace;
        private boolean spring2Config;

        public PropertyData() {
        }

        public PropertyData(String name, IXMLGenerator data) {
            this.name = name;
            this.data = data;
        }

        public void isSpring2Config(boolean spring2Config) {
            this.spring2Config = spring2Config;
        }

        public boolean isPNamespace() {
            return pNamespace;
        }

        public Element toXML(Document document, Element parent) {
            if (spring2Config && pNamespace && parent != null) {
                if (data instanceof ValueData) {
                    parent.setAttribute("p:" + name, ((ValueData) data).value); //$NON-NLS-1$
                    return parent;
                }
                if (data instanceof RefData && !((RefData) data).idRef) {
                    parent.setAttribute("p:" + name + "-ref", ((RefData) data).bean); //$NON-NLS-1$ //$NON-NLS-2$
                    return parent;
                }
            }
            final Element element = document.createElement("property"); //$NON-NLS-1$
            element.setAttribute("name", name); //$NON-NLS-1$
            return writeValue(document, element, data);
        }

        public void initFromXML(Element elementNode) {
            name = elementNode.getAttribute("name"); //$NON-NLS-1$
            data = readValue(elementNode);
        }

        public String toString() {
            return name + " = " + data; //$NON-NLS-1$
        }
    }

    /** A &lt;constructor-arg&gt; with its optional index and type. */
    public static class ConstructorArgData implements IXMLGenerator {
        public String index;
        public String type;
        public IXMLGenerator data;

        public ConstructorArgData() {
        }

        public ConstructorArgData(String index, String type, IXMLGenerator data) {
            this.index = index;
            this.type = type;
            this.data = data;
        }

        public Element toXML(Document document, Element parent) {
            final Element element = document.createElement("constructor-arg"); //$NON-NLS-1$
            addAttribute(element, "index", index); //$NON-NLS-1$
            addAttribute(element, "type", type); //$NON-NLS-1$
            return writeValue(document, element, data);
        }

        public void initFromXML(Element elementNode) {
            index = elementNode.getAttribute("index"); //$NON-NLS-1$
            type = elementNode.getAttribute("type"); //$NON-NLS-1$
            data = readValue(elementNode);
        }

        public String toString() {
            return (Util.isNullOrEmpty(index) ? "" : index + ": ") + (type == null ? "" : type) + " = " + data; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

    /** An element the page does not edit; it is written back as it was read. */
    public static class UnknownData implements IXMLGenerator, IColumnLabelProvider {
        protected final Element element;

        public UnknownData(Element element) {
            this.element = element;
        }

        public Element toXML(Document document, Element parent) {
            return (Element) document.importNode(element, true);
        }

        public String getSpringType() {
            return element.getNodeName();
        }

        public String getValue() {
            return ""; //$NON-NLS-1$
        }

        public String toString() {
            return "<" + element.getNodeName() + ">"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** An inner &lt;bean&gt;; written back as it was read, shown by its class. */
    public static class InnerBeanData extends UnknownData {
        public InnerBeanData(Element element) {
            super(element);
        }

        public String getValue() {
            return element.getAttribute("class"); //$NON-NLS-1$
        }

        public String toString() {
            return "bean " + getValue(); //$NON-NLS-1$
        }
    }
}
