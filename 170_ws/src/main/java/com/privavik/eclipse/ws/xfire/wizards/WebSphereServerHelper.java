/*
 * Manages a read-only combo of the enabled, configured servers of several server types, plus a
 * link that opens the server preferences and refills the combo. Each entry's name is a data key on
 * the combo control that points to its server object, so getSelectedServer looks the server up by
 * the combo's text. doFillIntoGrid must run first, since the other instance methods use the combo
 * and link it creates.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.util.PreferencesUtils;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.ws.xfire.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class WebSphereServerHelper
{
    private ComboDialogField serverComboDF;
    private Link configureWebsphere;
    private IDialogFieldListener listener;

    public WebSphereServerHelper(IDialogFieldListener listener)
    {
        this.listener = listener;
    }

    public ComboDialogField doFillIntoGrid(final Composite composite)
    {
        serverComboDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
        serverComboDF.getComboControl(composite);
        fillServerCombo(composite);
        serverComboDF.setDialogFieldListener(listener);

        configureWebsphere = new Link(composite, SWT.NONE);
        configureWebsphere.setText(Messages.WebSphereServerHelper_link_configure_servers);
        configureWebsphere.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Refills the combo after openServerPreferences returns, so servers configured
                // there can appear.
                PreferencesUtils.openServerPreferences("com.privavik.eclipse.blue.websphere.family.preferencepage");
                fillServerCombo(composite);
            }
        });

        return serverComboDF;
    }

    /**
     * Rebuilds the items and keeps the current choice if its name is still listed; otherwise it
     * selects the last entry. An empty list leaves the combo without items. Servers sharing a name
     * overwrite each other's data entry.
     */
    public void fillServerCombo(final Composite composite)
    {
        final List wasServerList = new ArrayList();
        for (final IAppServer server : getBlueServerList())
        {
            // Skips null entries, which getBlueServerList can hold because of its single getServer
            // lookup.
            if(server != null){
            	String name = server.getName();
            	if (server.isEnabled() && server.isConfigured()){
            		wasServerList.add(name);
            		serverComboDF.getComboControl(null).setData(name, server);
            	}
            }
        }
        String currentText = serverComboDF.getText();
        serverComboDF.setItems((String[]) wasServerList
                .toArray(new String[wasServerList.size()]));
        if (wasServerList.size() > 0)
        {
            if (wasServerList.contains(currentText))
            {
                serverComboDF.setText(currentText);
            }
            else
            {
                // For example, with three eligible servers it selects index 2, which comes from
                // the last matching server type in getBlueServerList's order.
                serverComboDF.selectItem(wasServerList.size() - 1);
            }
        }
        // Re-lays out the parent so the combo can resize to its new items.
        composite.layout();
    }

    /**
     * Types are added in a fixed order that sets the combo order. The last type comes from a
     * single getServer call and is added even when it is null.
     */
    public static ArrayList<IAppServer> getBlueServerList()
    {
        EASIECore core = EASIECore.getDefault();
        ArrayList<IAppServer> serverList = new ArrayList<IAppServer>();
        serverList.addAll(core.getServersByType("websphere85Server"));
        serverList.addAll(core.getServersByType("websphere8Server"));
        serverList.addAll(core.getServersByType("websphere7Server"));
        serverList.addAll(core.getServersByType("websphere61Server"));
        serverList.addAll(core.getServersByType("websphere6Server"));
        serverList.add(core.getServer("websphere5Server"));
        return serverList;
    }

    public static IAppServer getWebSphere61()
    {
        return EASIECore.getDefault().getServer("websphere61Server");
    }

    public IAppServer getSelectedServer()
    {
        String text = serverComboDF.getText();
        // Returns null when no data entry matches the text, for example when the combo is empty.
        return (IAppServer) serverComboDF.getComboControl(null).getData(text);
    }

    /**
     * Requires doFillIntoGrid to have run first, since both widgets are created there.
     */
    public void setEnabled(boolean enabled)
    {
        serverComboDF.setEnabled(enabled);
        configureWebsphere.setEnabled(enabled);
    }
}
