/*
 * Offers a Live Preview entry in the editor's generic panels with one action that shows or hides
 * the preview. inputChanged looks up the editor's IPreviewController, and the panel is visible
 * only when one was found. createActions builds a "Showing X" link when the preview is enabled and
 * a "Show" link otherwise; both toggle the preview, refresh the actions and close the container.
 * executeByHandler toggles without that UI refresh.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.actions.AbstractGenericPanel;
import com.privavik.eclipse.code.ui.editor.preview.IPreviewController;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class LivePreviewPanel extends AbstractGenericPanel {

    private IPreviewController previewController;

    public LivePreviewPanel() {
        super("Live Preview", "livepreview");
    }

    @Override
    protected void inputChanged() {
        previewController = editor.getAdapter(IPreviewController.class);
    }
    
    @Override
    public boolean isVisible() {
        return previewController!=null;
    }
    
    @Override
    public boolean supportsEditorPanel() {
        return true;
    }

    @Override
    protected String getIconID() {
        return "ionicons:eye";
    }
    
    @Override
    protected void createActions(Composite mainComposite) {
        // Dereferences previewController directly, so it depends on inputChanged having found one,
        // as isVisible requires.
        if(previewController.isPreviewEnabled()) {
            Link link = new Link(mainComposite,SWT.NO_FOCUS);
            // Only the X inside the anchor markup is clickable.
            link.setText("Showing <a>X</a>");
            link.setFont(UIHelper.getInstance().getNormalFont());
            link.setToolTipText("Hide Live Preview Panel");
            link.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Failures while toggling are logged rather than thrown, so updateActions and
                    // closing the container still run.
                    try {
                        toggleLivePreview();
                    } catch (Exception ex) {
                        CodeUI.getDefault().log(ex);
                    }
                    updateActions();
                    if(container!=null) {
                        container.dispose();
                    }
                }
            });
            GridDataFactory.fillDefaults().align(SWT.RIGHT,SWT.CENTER).applyTo(link);
        } else {
            Image img = WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7);
            createLinkWithImage(mainComposite,img, "Show", "Show Live Preview Panel", ()-> {
                try {
                    toggleLivePreview();
                } catch (Exception e) {
                    CodeUI.getDefault().log(e);
                }
                updateActions();
                if(container!=null) {
                    container.dispose();
                }
            }); 
        }
    }
    
    private void toggleLivePreview() {
        // The metric is recorded on every call, even when no controller is found afterwards.
        ControlPanelMetricsProvider.record(getID());
        // Looks the controller up again when inputChanged found none.
        if(previewController==null) {
            previewController = editor.getAdapter(IPreviewController.class);            
        }
        if(previewController!=null) {
            previewController.toggleLivePreview();
        }
    }
    
    @Override
    public void executeByHandler() {
        toggleLivePreview();
    }

}
