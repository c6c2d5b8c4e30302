/*
 * Wraps an existing action so that one command works in two modes. In designer mode, run fetches
 * the basic Mozilla editor from the design edit system and passes it to the subclass's
 * doEditorAction. In any other mode it runs the wrapped action. The constructor copies the wrapped
 * action's text, image, command id, description, tooltip and id, and a listener keeps this
 * action's enabled state in step with the wrapped one.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.WebDesigner3;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.mozilla.xpcom.nsIEditor;

public abstract class AbstractSourceDelegatingAction extends Action {
    private final WebDesigner3 webDesigner;

    private final IAction action;

    public AbstractSourceDelegatingAction(WebDesigner3 webDesigner,
            IAction action) {
        super(action.getText(), action.getImageDescriptor());
        setActionDefinitionId(action.getActionDefinitionId());
        setDescription(action.getDescription());
        setToolTipText(action.getToolTipText());
        setId(action.getId());

        this.webDesigner = webDesigner;
        this.action = action;

        // Only the ENABLED property is forwarded. Any new value other than Boolean.TRUE, null
        // included, disables this action.
        action.addPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (IAction.ENABLED.equals(event.getProperty())) {
                    setEnabled(Boolean.TRUE.equals(event.getNewValue()));
                }
            }
        });
    }

    /**
     * Final, so subclasses change only doEditorAction. The mode is checked on every run, so
     * switching modes needs no rewiring.
     */
    public final void run() {
        if (webDesigner.isInDesignerMode()) {
            nsIEditor basicEditor = webDesigner.getDesignEditSystem()
                    .getMozillaEditor().getBasicEditor();
            doEditorAction(basicEditor);
        } else {
            action.run();
        }
    }

    protected abstract void doEditorAction(nsIEditor basicEditor);
}
