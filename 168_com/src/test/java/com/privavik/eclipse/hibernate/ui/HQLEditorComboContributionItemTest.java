package com.privavik.eclipse.hibernate.ui;

import static org.junit.Assert.assertArrayEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Test;

/**
 * The HQL editor's configuration combo: the configuration names given after the combo exists reach it.
 */
public class HQLEditorComboContributionItemTest
{
    private Shell shell;

    @After
    public void dispose()
    {
        if (shell != null)
            shell.dispose();
    }

    private HQLEditorComboContributionItem filled(String... before)
    {
        shell = new Shell(Display.getDefault());
        ToolBar bar = new ToolBar(shell, SWT.FLAT);
        HQLEditorComboContributionItem item = new HQLEditorComboContributionItem();
        item.setItems(before);
        item.fill(bar, 0);
        return item;
    }

    @Test
    public void namesGivenBeforeAndAfterTheComboExistsAreShown()
    {
        HQLEditorComboContributionItem item = filled("shop");
        assertArrayEquals(new String[] { "shop" }, item.getCombo().getItems());

        item.setItems(new String[] { "shop", "billing" });
        assertArrayEquals(new String[] { "shop", "billing" }, item.getCombo().getItems());
    }
}
