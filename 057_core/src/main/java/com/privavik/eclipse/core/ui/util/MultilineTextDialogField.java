/*
 * Adds a labelled multiline SWT text box to JDT dialog-field grid layouts. The value is held in a
 * field, so getText and setText work before any control exists. getTextControl creates the control
 * on its first call, which must supply a parent. A modify listener then copies typed text back and
 * notifies the dialog field listener. setTextWithoutUpdate detaches that listener while writing,
 * so refresh can resync the control without firing change events.
 */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MultilineTextDialogField extends DialogField {

    private String text;
    private Text textControl;
    private ModifyListener modifyListener;
    private int textStyle;

    public MultilineTextDialogField() {
        // Starts empty, so getText returns "" until a value is set.
        text= ""; //$NON-NLS-1$
        textStyle= SWT.MULTI | SWT.BORDER;
    }

    public MultilineTextDialogField( IDialogFieldListener listener ) {
        this();
        setDialogFieldListener( listener );
    }

    public MultilineTextDialogField( IDialogFieldListener listener, int style ) {
        this( listener );
        // Replaces the default style entirely, so callers must pass SWT.MULTI themselves if they
        // want multiple lines.
        textStyle = style;
    }
    
    protected static GridData createTopAlignedGridData( int horizontalSpan ) {
        GridData data= gridDataForLabel( horizontalSpan );
        // Aligns the label to the top so it sits beside the first line of a tall box instead of
        // its middle.
        data.verticalAlignment = SWT.BEGINNING;
        return data;
    }    
    
    /*
     * @see DialogField#doFillIntoGrid
     */
    @Override
    public Control[] doFillIntoGrid( Composite parent, int columns ) {
        assertEnoughColumns( columns );

        Label label = getLabelControl( parent );
        label.setLayoutData( createTopAlignedGridData( 1 ) );
        Text text = getTextControl( parent );
        // The text takes every column the label leaves. For example, 3 columns gives the label a
        // span of 1 and the text a span of 2.
        text.setLayoutData( createSpanGridData( columns - 1 ) );

        return new Control[] {
            label, text
        };
    }

    /*
     * @see DialogField#getNumberOfControls
     */
    @Override
    public int getNumberOfControls() {
        return 2;
    }

    protected static GridData createSpanGridData( int horizontalSpan ) {
        // FILL_BOTH lets the box grow vertically as well as horizontally.
        GridData gd= new GridData( GridData.FILL_BOTH );
        gd.horizontalSpan= horizontalSpan;
        return gd;
    }        
           
    /*
     * @see DialogField#setFocus
     */
    @Override
    public boolean setFocus() {
        if (isOkToUse(textControl)) {
            textControl.setFocus();
            // Selects all the existing text so that typing replaces it.
            textControl.setSelection( 0, textControl.getText().length());
        }
        return true;
    }

    /**
     * Gets the text control. When called the first time, 
     * the control will be created.
     * @param parent The parent composite when called the first time, or <code>null</code>
     * after.
     * @return Returns the text control.
     */  
    public Text getTextControl(Composite parent) {
        if (textControl == null) {
            // The parent is only needed, and only checked, on the first call.
            assertCompositeNotNull(parent);
            
            modifyListener= new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    MultilineTextDialogField.this.onTextModified(e);
                }
            };
                                             
            textControl= new Text(parent, textStyle);
            // Pushes in any value set through setText before the control existed.
            textControl.setText(text);
            textControl.setFont(parent.getFont());
            textControl.addModifyListener(modifyListener);
            // Carries over an enabled state that was set before creation.
            textControl.setEnabled(isEnabled());
        }
        return textControl;
    }
    
    private void onTextModified(ModifyEvent e) {
        if (isOkToUse(textControl)) {
            text= textControl.getText();
        }
        // The listener is notified even when the control is no longer usable and the stored text
        // stays unchanged.
        dialogFieldChanged();
    }    
    
    @Override
    protected void updateEnableState() {
        super.updateEnableState();
        if (isOkToUse(textControl)) {
            textControl.setEnabled(isEnabled());
        }
    }
    
    
    public String getText() {
        return text;
    }

    public void setText(String name) {
        text= name;
        // When the control exists, its setText fires the modify listener, which notifies. So the
        // else branch notifies directly only when there is no control, and the change is reported
        // once.
        if (isOkToUse(textControl)) {
            textControl.setText(name);
        } else {
            dialogFieldChanged();
        }
    }
    
    /**
     * Sets the text without notifying the dialog field listener.
     */
    public void setTextWithoutUpdate(String name) {
        text= name;
        if (isOkToUse(textControl)) {
            // Text.setText raises a ModifyEvent. Without detaching the listener, onTextModified
            // would call dialogFieldChanged.
            textControl.removeModifyListener(modifyListener);
            textControl.setText(name);
            textControl.addModifyListener(modifyListener);
        }
    }
    
    /*
     * @see DialogField#refresh()
     */
    @Override
    public void refresh() {
        super.refresh();
        if (isOkToUse(textControl)) {
            // Writes the stored value back into the control quietly.
            setTextWithoutUpdate(text);
        }
    }   
                    
}
