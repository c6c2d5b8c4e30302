/*
 * Popup body showing a wrapped description plus up to two optional links, configured through the
 * constructor or through extension-registry parameters. createBody, called from
 * TitledContent.createContents, adds the description label. It adds a URL link when url is set,
 * and a command link when commandId resolves through the workbench command service. Clicking
 * either link performs its action and then acknowledges and closes through the callback passed to
 * init. setInitializationData fills the same fields and must run before contents are built.
 */
package com.privavik.eclipse.intro.popups.content;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.intro.popups.internal.PopupsPlugin;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class MessageContent extends TitledContent implements IExecutableExtension {

    private String description;
    private String url;
    private String commandId;
    private String commandLabel;
    private String urlLabel;


    /**
     * The no-argument form is used when the class is created as an executable extension; the title
     * starts empty until a "title" parameter replaces it.
     */
    public MessageContent() {
        super("");
    }

    public MessageContent(String title, String description, String url) {
        super(title);
        this.description = description;
        this.url = url;
    }

    @Override
    protected void createBody(UIHelper helper, Composite contentComposite, int width) {
        Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
        descriptionLabel.setText(description);
        descriptionLabel.setFont(helper.getSmallFont());
        // The width hint makes the SWT.WRAP label wrap at the shared content width instead of
        // stretching into one long line.
        GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(descriptionLabel);

        // The URL link appears only when a url was given; its label comes from getAnchorText.
        if (url != null) {
            Link link = new Link(contentComposite, SWT.NO_FOCUS);
            link.setText(getAnchorText());
            link.setFont(helper.getSmallFont());
            link.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    PlatformUIUtil.openLink(url);
                    // Opening the link also counts as acknowledging the popup, so it closes
                    // afterwards.
                    popupCallback.acknowledgeAndClose();
                }
            });
        }

        if (commandId != null) {
            ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
            // The command link is added only when the service returns a command for the configured
            // id.
            Command command = commandService.getCommand(commandId);
            if (command != null) {
                Link link = new Link(contentComposite, SWT.NO_FOCUS);
                // Falls back to "ok" when no commandLabel parameter was given.
                link.setText("<a>" + (commandLabel != null ? commandLabel : "ok") + "</a>");
                link.setFont(helper.getSmallFont());
                link.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        try {
                            // The command runs with an empty event. The listed failures are logged
                            // and the popup is still acknowledged and closed below.
                            command.executeWithChecks(new ExecutionEvent());
                        } catch (ExecutionException | NotDefinedException | NotEnabledException
                                | NotHandledException e) {
                            PopupsPlugin.getDefault().log(e);
                        }
                        popupCallback.acknowledgeAndClose();
                    }
                });
            }
        }
    }

    private String getAnchorText() {
        // Link renders the text between the a tags as clickable; urlLabel "Docs" gives
        // "<a>Docs</a>".
        return urlLabel == null ? "<a>Learn More</a>" : "<a>" + urlLabel + "</a>";
    }

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
            throws CoreException {
        // Each "parameter" child carries a name and a value. Names not listed below are ignored,
        // and a repeated name keeps the last value read.
        IConfigurationElement[] parameters = config.getChildren("parameter");
        for (IConfigurationElement parameter : parameters) {
            String value = parameter.getAttribute("value");
            switch (parameter.getAttribute("name")) {
            case "description":
                description = value;
                break;
            case "url":
                url = value;
                break;
            case "title":
                title = value;
                break;
            case "commandId":
                commandId = value;
                break;
            case "commandLabel":
                commandLabel = value;
                break;
            case "urlLabel":
                urlLabel = value;
                break;
            }
        }
    }

}
