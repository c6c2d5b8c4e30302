/*
 * Handles a pick in the inherited combo. It records the index and looks up the
 * ConsoleConfiguration stored on the combo under the chosen item's text. It builds that console
 * configuration first if its Hibernate configuration is still null, then calls refresh(false).
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.hibernate.action.MERefreshCCAction;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorComboContributionItem;

import org.eclipse.swt.events.SelectionEvent;
import org.hibernate.console.ConsoleConfiguration;

public class HQLEditorComboContributionItem extends SQLEditorComboContributionItem {

    @Override
    protected void handleWidgetSelected(SelectionEvent e) {
        selIndex  = combo.getSelectionIndex();
        final ConsoleConfiguration configuration = (ConsoleConfiguration) combo.getData(combo.getText());
        if (configuration != null && configuration.getConfiguration() == null) {
            // now initialize the configuration
            MERefreshCCAction.refreshConsoleConfiguration(configuration, true, false);
        }
        refresh(false);
    }

    public void setItems(String[] items) {
        // Items go to the superclass and, once the combo widget exists, straight onto it as well.
        super.setItems(items);
        if (combo != null){
            combo.setItems(items);
        }
    }
}
