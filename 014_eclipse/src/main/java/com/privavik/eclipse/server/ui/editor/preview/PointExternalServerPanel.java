/*
 * Offers a panel that lets the user configure an external server base URL for a file that Live
 * Preview can't resolve. getBestURL tries the URL calculated by TargetURLManager and falls back to
 * the last fallback URL when that is missing or untargetable; the panel is visible only when
 * neither yields a URL. Its Setup link and executeByHandler both call perform, which opens a
 * LocationDialog seeded with the stored raw URL.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.actions.AbstractGenericPanel;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class PointExternalServerPanel extends AbstractGenericPanel {

    public PointExternalServerPanel() {
        super("Point to External Server", "external-server");
    }

    @Override
    public boolean isVisible() {
        // Shown only when getBestURL returns null; a non-targetable URL with no fallback is still
        // returned, so it hides the panel.
        TargetURL bestURL = getBestURL(file);
        if(bestURL==null) {
            return true;
        }
        return false;
    }

    @Override
    protected void inputChanged() { }

    @Override
    protected String getIconID() {
        return "ionicons:cloud";
    }

    @Override
    protected void createActions(Composite mainComposite) {
        createLinkWithImage(mainComposite,WebIcon.lookupByID("materialdesign:open-in-app", true).createImage(linkColor, 11, 10), "Setup", "Configure url for a parent folder", ()->{
            perform();
            // perform only queues the dialog, so the container is disposed before the dialog
            // opens.
            if(container!=null) {
                container.dispose();
            }
        });
    }
    
    private void perform() {
        TargetURL bestURL = getBestURL(file);
        // Does nothing, not even recording the metric, when a targetable URL already exists.
        if(bestURL!=null && bestURL.isTargetable()) {
            return;
        }
        ControlPanelMetricsProvider.record(getID());
        String url = TargetURLManager.getInstance().getRawURLFor(file);
        // Opening is deferred with asyncExec so the dialog is created on the UI thread after the
        // current event finishes.
        Display.getDefault().asyncExec(()->{
            // Seeds the dialog with the stored raw URL, or with the localhost template when none
            // is stored or it is empty.
            LocationDialog locationDialog = new LocationDialog(null, file, PlatformUIUtil.getActiveShell(), Collections.singletonList(url!=null && !url.isEmpty() ? url : "http://localhost:8080/%PATH%"), "Point to External Host", "If files in this folder or project are exposed on the web via an external server on this host, configure the base URL for the hosting as well as the folder that is mapped.\n\nThis can be changed later in the Live Preview properties page.", false, true);
            locationDialog.open();
        });
    }
    
    @Override
    public void executeByHandler() {
        perform();
    }

    public TargetURL getBestURL(IFile file) {
        TargetURL url = TargetURLManager.getInstance().calculateTargetURL(file,true,null);
        // A fallback replaces the calculated URL only when one exists; otherwise the null or
        // untargetable URL is returned as is.
        if(url==null || !url.isTargetable()) {
            TargetURL fallback = TargetURLManager.getInstance().getLastFallbackURLFor(file);
            if(fallback!=null) {
                url = fallback;
            }
        }
        return url;
    }
    
    private boolean canChromeDebug(TargetURL targetUrl) {
        // HTML targets return false first; otherwise a running server, or a URL ending in .html,
        // .htm or /, gives true.
        if(targetUrl.getType()==TargetURL.TargetType.HTML) {
            return false;
        }
        if(targetUrl.getServer()!=null && targetUrl.getServer().isServerRunning()) {
            return true;
        }
        return targetUrl.urlEndsWith(".html",".htm","/");
    }

}
