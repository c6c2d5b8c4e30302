/*
 * Builds the widgets for one workspace entry in a grid row: a name control first, then either a
 * gray "Default workspace" label or a "Use as default" link and a "Forget" link. Clicking either
 * link passes the workspace path to the chooser. The three fields are set once in the constructor
 * and read later by those click handlers. All layout data are GridData, so the parent is expected
 * to use a GridLayout.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.model.WorkspaceData;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class WorkspaceControl {

    /**
     * Maximum length handed to the name control, which uses it to shorten the workspace name
     * before showing it.
     */
    protected static final int MAX_WORKSP_PATH_CHARS = 40;

    protected WorkspaceData data;
    protected IWorkspaceChooser chooser;
    /**
     * The IDE's recent-workspace data, read only by isForgetDisabled.
     */
    private ChooseWorkspaceData launchData;

    public WorkspaceControl(WorkspaceData data, IWorkspaceChooser control, ChooseWorkspaceData launchData) {
        this.data = data;
        this.chooser = control;
        this.launchData = launchData;
    }

    public void createControl(Composite parent, FormToolkit toolkit) {
        WorkspaceNameControl nameControl = createWorkspaceNameControl(parent,
                toolkit);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameControl);

        // The current workspace counts as default unless the IDE configuration asks to show the
        // selection dialog at startup. A missing key reads as true, the platform's default.
        boolean defaultWorkspace = false;
        if (data.isCurrentWorkspace()) {
            IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide");
            defaultWorkspace = !node.getBoolean("SHOW_WORKSPACE_SELECTION_DIALOG", true);
        }
        if (defaultWorkspace) {
            Label label = toolkit.createLabel(parent, "Default workspace");
            label.setFont(FontProvider.getInstance().getFont("SUBTITLE_FONT"));
            label.setForeground(ColorProvider.getInstance().getColor(
                    "GRAY_FG"));
            // The label spans two columns, the same width the default and forget cells take in the
            // other branch, so every entry fills the same number of cells.
            GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP).span(2, 1)
                    .applyTo(label);
        } else {
            Control defaultLink = createDefaultLink(parent, toolkit);
            GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP)
                    .applyTo(defaultLink);

            Control forgetLink = createForgetLink(parent, toolkit);
            GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.TOP)
                    .applyTo(forgetLink);
        }
    }

    /**
     * When forgetting is not allowed, an empty label still fills the cell so the grid cells after
     * it keep their positions.
     */
    protected Control createForgetLink(Composite parent, FormToolkit toolkit) {
        if (isForgetDisabled()) {
            return toolkit.createLabel(parent, ""); //$NON-NLS-1$
        }

        Hyperlink forgetLink = createSmallLink(parent, toolkit, "Forget",
                new HyperlinkAdapter() {
                    public void linkActivated(HyperlinkEvent e) {
                        chooser.forget(data.getPath());
                    }
                });
        forgetLink.setToolTipText(new StringBuilder("Remove workspace ")
                .append(data.getName())
                .append(" from the list of recent workspaces").toString());
        return forgetLink;
    }

    /**
     * Forget is disabled in three cases: only the initial default is listed (for example recent
     * ["/ws/a", null] with initial default "/ws/a"), the first recent slot is null (nothing
     * listed), or this entry is the workspace currently open.
     */
    protected boolean isForgetDisabled() {
        String[] recentWorkspaces = launchData.getRecentWorkspaces();
        if (recentWorkspaces.length > 1
                && launchData.getInitialDefault().equals(recentWorkspaces[0])
                && recentWorkspaces[1] == null) {
            return true;
        }
        if ((recentWorkspaces.length > 0 && recentWorkspaces[0] == null)
                || data.isCurrentWorkspace()) {
            return true;
        }
        return false;
    }

    protected Control createDefaultLink(Composite parent, FormToolkit toolkit) {
        // A locked workspace cannot be made the default, so an empty label takes the link's cell.
        if (WorkspaceDataProvider.isLocked(data)) {
            return toolkit.createLabel(parent, ""); //$NON-NLS-1$
        }

        Hyperlink defaultLink = createSmallLink(parent, toolkit,
                "Use as default", new HyperlinkAdapter() {
                    public void linkActivated(HyperlinkEvent e) {
                        chooser.defaultWorkspaceChoosed(data.getPath());
                    }
                });
        // The tooltip wording depends on whether a workbench instance already exists.
        if (Workbench.getInstance() != null) {
            defaultLink.setToolTipText(new StringBuilder("Use workspace ")
                    .append(data.getName())
                    .append(" as default; don't ask for workspace at startup")
                    .toString());
        } else {
            defaultLink.setToolTipText(new StringBuilder("Launch workspace ")
                    .append(data.getName())
                    .append(" as default; don't ask for workspace at startup anymore")
                    .toString());
        }
        return defaultLink;
    }

    /**
     * The current or a locked workspace gets a name control that is not clickable. Any other
     * workspace gets a link that hands its path to the chooser. Both pass false for first, so
     * neither is highlighted.
     */
    protected WorkspaceNameControl createWorkspaceNameControl(
            Composite parent, FormToolkit toolkit) {
        if (data.isCurrentWorkspace()
                || WorkspaceDataProvider.isLocked(data)) {
            return new WorkspaceNameControl(parent, data, toolkit, chooser,
                    MAX_WORKSP_PATH_CHARS, false);
        }
        return new WorkspaceNameLink("WorkspaceTab", parent, data,
                toolkit, chooser, MAX_WORKSP_PATH_CHARS, false);
    }

    /**
     * Styles the link in the gray subtitle look. The listener is optional, and a null listener
     * leaves the link inert.
     */
    protected Hyperlink createSmallLink(Composite parent, FormToolkit toolkit,
            String text, IHyperlinkListener hyperlinkListener) {
        Hyperlink defaultLink = toolkit.createHyperlink(parent, text, SWT.NONE);
        Font font = FontProvider.getInstance().getFont(
                "SUBTITLE_FONT");
        defaultLink.setFont(font);
        defaultLink.setForeground(ColorProvider.getInstance().getColor(
                "GRAY_FG"));

        if (hyperlinkListener != null) {
            defaultLink.addHyperlinkListener(hyperlinkListener);
        }
        return defaultLink;
    }

}
