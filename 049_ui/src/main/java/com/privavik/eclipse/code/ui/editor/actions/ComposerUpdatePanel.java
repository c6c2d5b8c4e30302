/*
 * Adds a panel that sends a dependency update command to the project's terminal. It is shown only
 * when ProjectUtil.hasComposerJson reports true for the file's project. The link click and
 * executeByHandler both go through executeCommand, which records a metric and then passes the
 * command to TerminalPlusUtil.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.projects.util.ProjectUtil;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.swt.widgets.Composite;

public class ComposerUpdatePanel extends AbstractGenericPanel {

    public ComposerUpdatePanel() {
        super("Update PHP Dependencies", "composer-update"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public boolean isVisible() {
        return ProjectUtil.hasComposerJson(file.getProject());
    }

    @Override
    protected void inputChanged() {
    }

    @Override
    protected String getIconID() {
        return "fontawesome:angle-double-down"; //$NON-NLS-1$
    }

    @Override
    protected void createActions(Composite mainComposite) {
        createLinkWithImage(mainComposite, WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), //$NON-NLS-1$
            "composer update", "Execute composer update command in Terminal+", () -> { //$NON-NLS-1$ //$NON-NLS-2$
                // The command is dispatched before the container is closed. When the panel has no
                // container, nothing is disposed.
                executeCommand();
                if (container != null) {
                    container.dispose();
                }
            });
    }

    @Override
    public void executeByHandler() {
        executeCommand();
    }

    private void executeCommand() {
        ControlPanelMetricsProvider.record(getID());
        TerminalPlusUtil.executeCommand(file.getProject(), "composer update");
    }
}
