/*
 * Builds a two-column property and value table viewer and installs it as the control of the given
 * tab item. Both columns get equal weight, and the label provider is DefaultLabelProvider, while
 * the content provider and input are left to the caller.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.sqlexplorer.Messages;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class InfoBuilder {
    public static TableViewer createInfoViewer(TabFolder tabFolder, TabItem itemTab) {

        // The viewer's control is a child of tabFolder, which setControl requires for a tab item's
        // control.
        TableViewer tv = new TableViewer(tabFolder, SWT.NONE);
        itemTab.setControl(tv.getControl());

        Table table = tv.getTable();

        TableColumn c1 = new TableColumn(table, SWT.NONE);
        c1.setText(Messages.InfoBuilder_column_property);

        TableColumn c2 = new TableColumn(table, SWT.NONE);
        c2.setText(Messages.InfoBuilder_column_value);

        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableLayout tableLayout = new TableLayout();

        for (int i = 0; i < 2; i++) {
            // Equal weights of 1 split the width evenly, and each column keeps at least 50 pixels
            // and can be resized.
            tableLayout.addColumnData(new ColumnWeightData(1, 50, true));
        }
        table.setLayout(tableLayout);
        tv.setLabelProvider(new DefaultLabelProvider());

        return tv;
    }
}
