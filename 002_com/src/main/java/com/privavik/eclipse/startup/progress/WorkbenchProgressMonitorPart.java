/*
 * Extends the monitor part for a workbench startup dialog. The task line sits in a two-column row
 * with an optional minimize link, and a second label below the bar shows detail text. When an
 * override name is set, it fills the top label and the real task and subtask move down to the
 * lower label. Otherwise the top label shows only the task and the lower label shows only the
 * subtask. Activating the link closes the host dialog.
 */
package com.privavik.eclipse.startup.progress;

import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.splash.WorkbenchProgressDialog;
import com.privavik.eclipse.webicons.DynamicIconColorSet;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.StandardIconDefinition;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.eclipse.webicons.XY;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.Workbench;
import org.json.simple.JSONObject;

public class WorkbenchProgressMonitorPart extends CustomProgressMonitorPart {

    private Label subLabel;

    /**
     * The dialog that the minimize link closes.
     */
    private WorkbenchProgressDialog hostDialog;

    public WorkbenchProgressMonitorPart(Composite parent, FormToolkit toolkit, WorkbenchProgressDialog hostDialog) {
        super(parent, toolkit);
        this.hostDialog = hostDialog;

        // This label is created after the super constructor has added the top row and the bar, so
        // it lays out below the bar.
        subLabel = toolkit.createLabel(this, "", SWT.LEFT);
        subLabel.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
        subLabel.setLayoutData(new GridData(GridData.FILL, GridData.END, true, false));
    }

    @Override
    protected void createTopLabel(FormToolkit toolkit) {
        // This runs from the super constructor, before hostDialog is assigned. The link listener
        // reads the field only when the link is clicked, and by then the constructor has set it.
        Composite topComposite = toolkit.createComposite(this);
        topComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        topComposite.setLayout(layout);

        label = toolkit.createLabel(topComposite, "", SWT.LEFT);
        label.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
        label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

        // The link is added only when a workbench instance exists; otherwise the row holds just
        // the label.
        if (Workbench.getInstance() != null) {
            ImageHyperlink backgroundLink = toolkit.createImageHyperlink(topComposite, SWT.NONE);
            GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP).applyTo(backgroundLink);
            backgroundLink.setForeground(ColorProvider.getInstance().getColor("GRAY_FG"));
            backgroundLink.setBackground(ColorProvider.getInstance().getColor("BACKGROUND"));
            Font subtitleFont = FontProvider.getInstance().getFont("SUBTITLE_FONT");
            backgroundLink.setFont(subtitleFont);

            // Builds a 16x16 image from the dark variant of the primary icon color set; the
            // dispose listener below frees the image along with the link.
            String iconId = "fontawesome:window-minimize";
            DynamicIconColorSet colorSet = (DynamicIconColorSet) IconColorSet.PRIMARY_COLOR_SET;
            StandardIconDefinition style = new StandardIconDefinition(new JSONObject());
            style.setColorSet(colorSet.dark());
            style.getIcon().setIcon(WebIcon.lookupByID(iconId, false));
            style.setSize(new XY(16, 16));

            Image linkImage = new IconImageDescriptor(style).createImage();
            backgroundLink.setImage(linkImage);
            backgroundLink.addDisposeListener(e -> linkImage.dispose());
            backgroundLink.addHyperlinkListener(new HyperlinkAdapter() {
                public void linkActivated(HyperlinkEvent e) {
                    hostDialog.close();
                }
            });
        }
    }

    @Override
    public void setFont(Font font) {
        updateUI(() -> {
            super.setFont(font);
            label.setFont(font);
            progressIndicator.setFont(font);
            subLabel.setFont(font);
        });
    }

    @Override
    public void done() {
        // An override name stays visible across done(); the top label is cleared only when there
        // is no override.
        updateUI(() -> {
            if (overrideName == null || overrideName.isEmpty())
                label.setText("");
            subLabel.setText("");
            subTaskName = "";
            progressIndicator.sendRemainingWork();
            progressIndicator.done();
        });
    }

    @Override
    protected void updateLabel() {
        updateUI(() -> {
            String text = taskLabel();
            label.setText(text);
            label.update();

            String subText = subTaskLabel();
            subLabel.setText(subText);
            subLabel.update();
        });
    }

    /**
     * With a non-empty override taking the top line, this label shows the task plus the subtask,
     * or the task alone. Without an override, or without a task, it falls back to the subtask or
     * to an empty string.
     */
    private String subTaskLabel() {
        boolean hasSubtask = subTaskName != null && subTaskName.length() > 0;
        if (overrideName != null && overrideName.length() > 0) {
            boolean hasTask = taskName != null && taskName.length() > 0;
            if (hasTask) {
                if (hasSubtask) {
                    return escapeMetaCharacters(
                            JFaceResources.format("Set_SubTask", new Object[] { taskName, subTaskName })); //$NON-NLS-1$
                }
                return escapeMetaCharacters(taskName);
            }
        }
        if (hasSubtask)
            return escapeMetaCharacters(subTaskName);
        return ""; //$NON-NLS-1$
    }

    @Override
    protected String taskLabel() {
        if (overrideName != null) {
            return escapeMetaCharacters(overrideName);
        }
        boolean hasTask = taskName != null && taskName.length() > 0;
        if (hasTask) {
            return escapeMetaCharacters(taskName);
        }
        return ""; //$NON-NLS-1$
    }

}
