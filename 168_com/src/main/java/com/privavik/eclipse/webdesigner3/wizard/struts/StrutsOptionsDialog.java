/*
 * Lets the user define one entry of a Struts list or menu: either a single key/value option or an
 * options collection described by an attribute name and three property names. A two-button radio
 * group picks the entry type, and a stack layout swaps between the two input panels to match. If
 * an object to edit is given before the dialog area is built, its values fill the matching panel
 * and its type is selected. getResult then reads the radio selection and the text fields and
 * builds a new bean, so it depends on createDialogArea having created those fields first.
 */
package com.privavik.eclipse.webdesigner3.wizard.struts;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class StrutsOptionsDialog extends TitleAreaDialog {
    /**
     * A single key/value entry; toString passes the key and then the value as the two arguments of
     * the localized option label pattern.
     */
    public class OptionBean 
    {
        private String key;
        private String value;
        public OptionBean( String key, String value )
        {
            this.key = key;
            this.value = value;
        }
        public String getKey() {
            return key;
        }
        public String getValue() {
            return value;
        }
        
        public String toString()
        {
            return Util.format( Messages.StrutsOptionsDialog_label_option, 
                    new String[] {
                        key,
                        value
                    });
        }
    }
    
    /**
     * An options collection, given as an attribute name plus the bean, label and value property
     * names.
     */
    public class OptionsCollectionBean {
        private String attributeName;
        private String beanProperty;
        private String labelProperty;
        private String valueProperty;
        public OptionsCollectionBean( String attributeName, String beanProperty, String labelProperty, String valueProperty )
        {
            this.attributeName = attributeName;
            this.beanProperty = beanProperty;
            this.labelProperty = labelProperty;
            this.valueProperty = valueProperty;
        }
        public String getAttributeName() {
            return attributeName;
        }
        public String getBeanProperty() {
            return beanProperty;
        }
        public String getLabelProperty() {
            return labelProperty;
        }
        public String getValueProperty() {
            return valueProperty;
        }
        
        public String toString()
        {
            // A null or empty attribute name gives the implicit form bean label; otherwise the
            // name is the only argument of the collection label pattern.
            if ( !Util.isNullOrEmpty( attributeName ))
                return Util.format( Messages.StrutsOptionsDialog_label_option_collection,
                    new Object[] { attributeName });
            else
                return Messages.StrutsOptionsDialog_label_implicit_form_bean;
        }
    }
    
    /**
     * Index 0 is the single-option radio and index 1 the options-collection radio; getResult and
     * the change listener test only index 0.
     */
    private SelectionButtonDialogFieldGroup optionsTypeDF;

    private StringDialogField optionKey;
    private StringDialogField optionValue;
        
    private StringDialogField ocAttributeName;
    private StringDialogField ocBeanProperty;
    private StringDialogField ocLabelProperty;
    private StringDialogField ocValueProperty;
    
    private StackLayout stackLayout;
    private Composite optionsCollectionComposite;
    private Composite optionComposite;
    private Composite stackComposite;
    /**
     * Read only inside createDialogArea, so it must be set before the dialog area is created; any
     * non-null value that is not an OptionBean is cast to OptionsCollectionBean there.
     */
    private Object editObject;
    /**
     * When true, the dialog uses the list title and message; when false, it uses the menu ones.
     */
    private boolean list;
    
    public StrutsOptionsDialog( Shell parentShell, boolean list ) {
        super(parentShell);
        this.list = list;
    }

    public StrutsOptionsDialog( Shell parentShell, Object editThis, boolean list ) {
        this( parentShell, list );
        editObject = editThis;
    }
    
    /**
     * Builds a new bean from the current field text on each call: OptionBean when index 0 is
     * selected, otherwise OptionsCollectionBean, for example a second radio selection with
     * attribute "items" yields a collection bean named "items".
     */
    public Object getResult()
    {
        if ( optionsTypeDF.isSelected( 0 ))
            return new OptionBean( optionKey.getText(), optionValue.getText());
        else
            return new OptionsCollectionBean( 
                    ocAttributeName.getText(), ocBeanProperty.getText(),
                    ocLabelProperty.getText(), ocValueProperty.getText()); 
    }
    
	/**
	 * Has an effect only if called before createDialogArea, which is the only place editObject is
	 * read.
	 */
	public void setEditThis( Object editThis )
	{
		this.editObject = editThis;
	}

	protected Control createDialogArea(Composite parent) {
        if ( list )
        {
            setTitle( Messages.StrutsOptionsDialog_title_list ); 
            setMessage( Messages.StrutsOptionsDialog_message_list );
        }
        else
		{
            setTitle( Messages.StrutsOptionsDialog_title_menu );
            setMessage( Messages.StrutsOptionsDialog_message_menu );
		}

		Composite composite = (Composite) super.createDialogArea(parent);

        Composite area = new Composite( composite, SWT.NONE );
        // The three columns match the column count and the span of 3 given to the radio group
        // below.
        area.setLayout( new GridLayout( 3, false ));
        
        optionsTypeDF = new SelectionButtonDialogFieldGroup(
            SWT.RADIO,
            new String[] { 
                Messages.StrutsOptionsDialog_radio_single_option, 
                Messages.StrutsOptionsDialog_radio_option_collection, 
            },
            3);
        optionsTypeDF.setLabelText( Messages.StrutsOptionsDialog_label_item_type );
        optionsTypeDF.doFillIntoGrid( area, 3 );
        // stackLayout and stackComposite are assigned after this listener is created, but the
        // listener reads them only when the selection changes, which happens after they exist.
        optionsTypeDF.setDialogFieldListener( new IDialogFieldListener() {
            public void dialogFieldChanged( DialogField field )
            {
                stackLayout.topControl = optionsTypeDF.isSelected( 0 ) ? optionComposite : optionsCollectionComposite;
                // The layout pass is what makes the newly chosen top control visible.
                stackComposite.layout();
            }
        });
        
        stackComposite = new Composite( area, SWT.NONE );
        GridData gd = new GridData( GridData.FILL_BOTH );
        // Spans all three columns so the stacked panels take the full width below the radio group.
        gd.horizontalSpan = 3;
        stackComposite.setLayoutData( gd );
        stackLayout = new StackLayout();
        stackComposite.setLayout( stackLayout );
        
        optionComposite = new Composite( stackComposite, SWT.NONE );
        optionComposite.setLayout( new GridLayout( 2, false ));
        optionComposite.setLayoutData( new GridData( GridData.FILL_BOTH ));
        optionKey = new StringDialogField();
        optionKey.setLabelText( Messages.StrutsOptionsDialog_label_key ); 
        optionKey.doFillIntoGrid( optionComposite, 2 );
        // Only the key text grabs extra horizontal space in the single-option panel.
        LayoutUtil.setHorizontalGrabbing( optionKey.getTextControl( optionComposite ));
        optionValue = new StringDialogField();
        optionValue.setLabelText( Messages.StrutsOptionsDialog_label_value ); 
        optionValue.doFillIntoGrid( optionComposite, 2 );
        
        optionsCollectionComposite = new Composite( stackComposite, SWT.NONE );
        optionsCollectionComposite.setLayout( new GridLayout( 2, false ));
        
        ocAttributeName = new StringDialogField();
        ocAttributeName.setLabelText( Messages.StrutsOptionsDialog_label_attribute_name ); 
        ocAttributeName.doFillIntoGrid( optionsCollectionComposite, 2 );
        // Only the attribute name text grabs extra horizontal space in the collection panel.
        LayoutUtil.setHorizontalGrabbing( ocAttributeName.getTextControl( optionsCollectionComposite ));
        ocBeanProperty = new StringDialogField();
        ocBeanProperty.setLabelText( Messages.StrutsOptionsDialog_label_bean_property ); 
        ocBeanProperty.doFillIntoGrid( optionsCollectionComposite, 2 );
        ocLabelProperty = new StringDialogField();
        ocLabelProperty.setLabelText( Messages.StrutsOptionsDialog_label_label_property ); 
        ocLabelProperty.doFillIntoGrid( optionsCollectionComposite, 2 );
        ocValueProperty = new StringDialogField();
        ocValueProperty.setLabelText( Messages.StrutsOptionsDialog_label_value_property ); 
        ocValueProperty.doFillIntoGrid( optionsCollectionComposite, 2 );
        
        // With no edit object, the single-option panel starts on top.
        if ( editObject != null )
        {
            if ( editObject instanceof OptionBean )
            {
                optionKey.setText( ((OptionBean)editObject).getKey());
                optionValue.setText( ((OptionBean)editObject).getValue());
                stackLayout.topControl = optionComposite;
            }
            else
            {
                OptionsCollectionBean ocBean = (OptionsCollectionBean) editObject;
                ocAttributeName.setText( ocBean.getAttributeName());
                ocBeanProperty.setText( ocBean.getBeanProperty());
                ocLabelProperty.setText( ocBean.getLabelProperty());
                ocValueProperty.setText( ocBean.getValueProperty());
                // Index 0 is cleared before index 1 is set so that only the collection radio is
                // on; getResult would otherwise still report a single option.
                optionsTypeDF.setSelection( 0, false );
                optionsTypeDF.setSelection( 1, true );
                stackLayout.topControl = optionsCollectionComposite;
            }
        }
        else
            stackLayout.topControl = optionComposite;
		return composite;
	}
}
