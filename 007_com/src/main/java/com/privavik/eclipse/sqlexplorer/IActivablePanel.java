package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A panel that can be activated by an enclosing control. The panel is
 * activated when it is shown.
 */
public interface IActivablePanel {
    /**
     * Activate the panel. This method is called when the panel is made visible.
     */
    public void activate();

    /**
     * Get the text of this panel. The text is used to identify the panel. If
     * the panel is visually represented as a tab, the text is used as the text
     * displayed on the tab.
     * 
     * @return The panel text.
     */
    public String getText();

    /**
     * TableViewContribution sets this to the contribution label before handing out the panel.
     */
    public void setText(String text);

    /**
     * Create the panel
     */
    public Control create(ISession session, IDatabaseModelElement sourceNode,
            Composite parent);
}
