/*
 * Shows a banner in the editor offering to reload the engine when the editor is slow to become
 * ready. The constructor schedules a UI job OPEN_EDITOR_TIMEOUT milliseconds later, but only if
 * the engine has been connected for longer than MINUTES_AFTER_ENGINE_CONNECTED minutes. That job
 * shows the panel only if the editor's text widget still exists and the editor is still not ready.
 * createContent lays out a warning icon, message, reload button and close link in four columns,
 * and both the button and the link hide the panel asynchronously.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.editor.panel.AbstractEditorPanel;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.progress.UIJob;

public class ReloadEnginePanel extends AbstractEditorPanel {

    /**
     * Both values can be set through system properties; the defaults are 3 minutes and 20000 ms.
     */
    private static final Long MINUTES_AFTER_ENGINE_CONNECTED = Long.getLong("codemix.reload.engine.delay", 3);
    private static final Long OPEN_EDITOR_TIMEOUT = Long.getLong("codemix.open.editor.timeout", 20000);

    public ReloadEnginePanel(Composite parent, CodeEditor codeEditor) {
        super(parent);

        UIJob showPanelJob = new UIJob("show panel") {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // Rechecked when the job runs, because the editor may have closed or become ready
                // during the delay.
                if (codeEditor != null && codeEditor.getStyledText() != null && !codeEditor.getStyledText().isDisposed() && !codeEditor.isEditorReady()) {
                    ReloadEnginePanel.this.show();
                }
                return Status.OK_STATUS;
            }
        };

        // E.g. with the defaults and a connection 5 minutes old, 300000 > 180000 ms, so the job
        // runs 20 s later. With a connection 1 minute old no job is scheduled, and this
        // constructor never shows the panel.
        if (System.currentTimeMillis() - EngineService.getEngine().getEngineConnectedAt() > (MINUTES_AFTER_ENGINE_CONNECTED * 60 * 1000)) {
            showPanelJob.schedule(OPEN_EDITOR_TIMEOUT);
        }
    }

    @Override
    protected void createContent(Composite panelComposite) {

        GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 2).spacing(10, 0).applyTo(panelComposite);

        Label warningIconLabel = new Label(panelComposite, SWT.NONE);
        Image warningImage = WebIcon.lookupByID("ionicons:android-warning", true)
            .createImage(IconColor.orange, 16);
        warningIconLabel.setImage(warningImage);
        // The icon image is created for each panel and disposed together with its label.
        warningIconLabel.addDisposeListener(e -> warningImage.dispose());
        warningIconLabel.setData("skip.css.background", "true");
        warningIconLabel.setBackground(panelComposite.getBackground());
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(warningIconLabel);

        Label messageLabel = new Label(panelComposite, SWT.WRAP);
        messageLabel.setData("skip.css.background", "true");
        messageLabel.setBackground(panelComposite.getBackground());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(messageLabel);
        messageLabel.setText("Editor is taking a while to connect. Reloading the CodeMix engine might solve this issue.\nNote: Reloading resets current debugging, terminal sessions and running servers.");

        Button reloadButton = new Button(panelComposite, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(reloadButton);
        reloadButton.setText("Reload CodeMix Engine");
        reloadButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The reload is started first, and hiding the panel is posted to the UI queue
                // afterwards.
                EngineService.getEngine().reload();
                Display.getDefault().asyncExec(() -> hide());
            }
        });

        Hyperlink closeLink = new Hyperlink(panelComposite, SWT.NONE);
        closeLink.setUnderlined(true);
        closeLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        closeLink.setData("skip.css.background", "true");
        closeLink.setText("Close");
        closeLink.addHyperlinkListener(new HyperlinkAdapter() {
            @Override public void linkActivated(HyperlinkEvent e) {
                Display.getDefault().asyncExec(() -> hide());
            }
        });
    }
}
