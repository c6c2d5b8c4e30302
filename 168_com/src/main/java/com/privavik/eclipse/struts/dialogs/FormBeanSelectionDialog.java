/*
 * Selection dialog that lists form elements of the active Struts model and turns the user's pick
 * into a FormBeanConfig carrying only the chosen element's name. getList feeds the list from
 * StrutsModelUtils, and getConfig reads the first result after the dialog closes.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;

import org.easystruts.NoStrutsSupportException;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.swt.widgets.Shell;

public class FormBeanSelectionDialog extends AbstractListSelectionDialog {
    
    /**
     * One instance reused by every getConfig call, so each call overwrites and returns the same
     * object.
     */
    private FormBeanConfig formBeanConfig;    
    
    public FormBeanSelectionDialog(Shell parent, String moduleName) {
        super(parent, moduleName);
        this.formBeanConfig = new FormBeanConfig();
        
        setTitle(Messages.dialog_title_please_select_struts_form);
        setMessage(Messages.dialog_message_following_forms_declared);
        setImage(StrutsPlugin.getDefault().getImage("5"));                            //$NON-NLS-1$
    }

    protected Object[] getList(String moduleName) 
        throws NoStrutsSupportException 
    {
        StrutsModelElement[] formElements = StrutsModelUtils.findModelElements(StrutsPlugin.getActiveStrutsModel(), 5);
        // An empty array instead of null gives an empty list.
        if (formElements == null)
            formElements = new StrutsModelElement[0];
        return formElements;
    }
    
    public Object getConfig(){
        Object obj = getFirstResult();
        // Nothing selected yields null, and the shared config is left as it was.
        if (obj == null)
            return null;
        StrutsModelElement modelElement = (StrutsModelElement)obj;
        formBeanConfig.setName(modelElement.getNameAttr().getValue());
        return formBeanConfig;
    }
}
