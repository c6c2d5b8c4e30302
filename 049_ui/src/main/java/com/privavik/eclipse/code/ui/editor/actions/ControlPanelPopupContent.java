/*
 * Builds the body of an intro popup with a single row that introduces the editor's control panel.
 * The title step decides whether the user is new or upgrading from an "upgrade" marker, checked in
 * instance preferences first and then configuration preferences. Unlike the combined validation
 * popup, it has no system property override and keeps no editor field. createBody looks up the
 * active CodeEditor itself and builds nothing when there is none. The icon and tip come from
 * ControlPanelFactory, so their wording follows its Angular, Django or generic detection.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ControlPanelPopupContent extends TitledContent {

    private IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
    private IEclipsePreferences configPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
    /**
     * Starts true and becomes false only when either preference scope holds "upgrade"; it selects
     * both the title and the description text.
     */
    private boolean isNewUser = true;

    public ControlPanelPopupContent() {
        super("New in CodeMix");
    }

    @Override
    protected Label createTitle(UIHelper helper, Composite parent, int width) {
        // Replaces the inherited title with the computed text just before the superclass renders
        // it.
        title = getTitle();
        return super.createTitle(helper, parent, width); 
    }

    private String getTitle() {
        if("upgrade".equals(instancePrefs.get("codemix.show.control.panel.tip", null))) {
            isNewUser = false;
        }else if("upgrade".equals(configPrefs.get("codemix.show.control.panel.tip", null))) {
            isNewUser = false;
        }
        // Example: with "upgrade" stored only in configuration scope, the instance check fails,
        // the second check matches, and the title is "New in CodeMix"; with no marker, it is
        // "Control Panel".
        return isNewUser ? "Control Panel" : "New in CodeMix";
    }

    @Override
    protected void createBody(UIHelper helper, Composite contentComposite, int width) {
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // With no CodeEditor active, the method returns before adding any widget, so the popup
        // shows only its title.
        if(! (activeEditor instanceof CodeEditor) ) {
            return;
        }
        CodeEditor editor = (CodeEditor)activeEditor;
        IFile adapter = editor.getAdapter(IFile.class);
        
        Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
        descriptionLabel.setText(isNewUser
            ? "Click to get started:"
            : "Now available in the CodeMix context bar:");
        descriptionLabel.setFont(helper.getDialogFont());
        GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);

        Composite actionsComposite = new Composite(contentComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(actionsComposite);
        // Two columns with 3-pixel horizontal spacing: the icon, then its wrapping description.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 7).numColumns(2).applyTo(actionsComposite);{
            Label controlPanelIconLabel = new Label(actionsComposite, SWT.NONE);
            GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(controlPanelIconLabel);

            // The icon comes from ControlPanelFactory and may be shared with other callers, so no
            // dispose listener is attached here.
            Image controlPanelIcon = getControlPanelIcon();
            controlPanelIconLabel.setImage(controlPanelIcon);

            Label controlPanelDescription = new Label(actionsComposite, SWT.WRAP);
            controlPanelDescription.setText(ControlPanelFactory.getInstance().getIntroTip(editor));
            controlPanelDescription.setFont(helper.getDialogFont());
            // The description wraps at the popup width minus the icon width and the 3-pixel
            // spacing; for example, 300 - 16 - 3 = 281.
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(width - controlPanelIcon.getBounds().width - 3, -1).applyTo(controlPanelDescription);
            
            // Under the dev style theme, each widget skips its CSS background and copies the
            // content composite's background, so it matches the popup.
            if(PlatformUIUtil.isDevStyleInUse()) {
                descriptionLabel.setData("skip.css.background", "true");
                descriptionLabel.setBackground(contentComposite.getBackground());
                actionsComposite.setData("skip.css.background", "true");
                actionsComposite.setBackground(contentComposite.getBackground());
                controlPanelIconLabel.setData("skip.css.background", "true");
                controlPanelIconLabel.setBackground(contentComposite.getBackground());
                controlPanelDescription.setData("skip.css.background", "true");
                controlPanelDescription.setBackground(contentComposite.getBackground());
            }
        }
    }

    private Image getControlPanelIcon() {
        return ControlPanelFactory.getInstance().getImage();
    }

}
