/*
 * Builds the body of an intro popup with two icon-and-text rows: one for validating or linting the
 * project, and one for the editor's control panel. Before the title is rendered, the title step
 * records the active CodeEditor. It also decides whether the user is new or upgrading, checking a
 * system property first, then instance preferences, then configuration preferences. createBody
 * then reads the editor and isNewUser fields, so it relies on createTitle having run first. The
 * title and the control-panel text and icon come from ControlPanelFactory, which picks Angular,
 * Django or generic wording from the editor's file.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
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

public class ControlPanelAndValidationPopupContent extends TitledContent {

    /**
     * Instance-scope and configuration-scope nodes of the UI bundle; getTitle checks both for the
     * "upgrade" marker, instance scope first.
     */
    private IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
    private IEclipsePreferences configPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
    /**
     * Starts true and turns false only when one of the three sources holds "upgrade"; it then
     * selects both the title and the description wording.
     */
    private boolean isNewUser = true;
    /**
     * Set only by getTitle, and left null when the active editor is not a CodeEditor.
     */
    private CodeEditor editor;

    public ControlPanelAndValidationPopupContent() {
        super("New in CodeMix");
    }

    @Override
    protected Label createTitle(UIHelper helper, Composite parent, int width) {
        // Replaces the inherited title field with the computed text just before the superclass
        // renders it, so the constructor's text is only a fallback.
        title = getTitle();
        return super.createTitle(helper, parent, width); 
    }

    /**
     * The first source that equals "upgrade" wins. If the active editor is not a CodeEditor, the
     * method returns an empty title and leaves editor null and isNewUser true.
     */
    private String getTitle() {
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if(! (activeEditor instanceof CodeEditor) ) {
            return "";
        }
        this.editor = (CodeEditor)activeEditor;
        IFile adapter = editor.getAdapter(IFile.class);
        if("upgrade".equals(System.getProperty("override.show.control.panel.tip"))) {
            isNewUser = false;
        }else if("upgrade".equals(instancePrefs.get("codemix.show.control.panel.tip", null))) {
            isNewUser = false;
        }else if("upgrade".equals(configPrefs.get("codemix.show.control.panel.tip", null))) {
            isNewUser = false;
        }
        // Example: with no marker and an .html file in an Angular project, the title is "Working
        // with Angular"; with the marker set in any scope, it is "New in CodeMix".
        return isNewUser ? "Working with "+ControlPanelFactory.getInstance().getTechnology(editor) : "New in CodeMix";
    }

    @Override
    protected void createBody(UIHelper helper, Composite contentComposite, int width) {

        Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
        descriptionLabel.setText(isNewUser
            ? "Click to get started:"
            : "Now available in the editor context bar:");
        descriptionLabel.setFont(helper.getDialogFont());
        // The width hint makes the text wrap at the popup width instead of growing the popup.
        GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);

        Composite actionsComposite = new Composite(contentComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(actionsComposite);
        // Two columns with 3-pixel horizontal spacing, so each row is an icon followed by its
        // wrapping text; the 3 is subtracted again in the text width hints below.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 7).numColumns(2).applyTo(actionsComposite);{
            Label validationIconLabel = new Label(actionsComposite, SWT.NONE);
            GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(validationIconLabel);
            Image validationIcon = getValidationIcon();
            validationIconLabel.setImage(validationIcon);
            // The validation icon is created fresh for each popup, so it is disposed together with
            // its label. The control-panel icon below gets no listener because ControlPanelFactory
            // may return an image cached and shared with other callers.
            validationIconLabel.addDisposeListener(e -> validationIcon.dispose());
            Label validationDescription = new Label(actionsComposite, SWT.WRAP);
            validationDescription.setFont(helper.getDialogFont());
            validationDescription.setText("Validate and/or lint this project");
            // Text width is the popup width minus the icon width and the column spacing. For
            // example, width 300 with a 16-pixel icon gives 300 - 16 - 3 = 281.
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(width - validationIcon.getBounds().width - 3, -1).applyTo(validationDescription);

            Label controlPanelIconLabel = new Label(actionsComposite, SWT.NONE);
            GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(controlPanelIconLabel);
            Image controlPanelIcon = getControlPanelIcon();
            controlPanelIconLabel.setImage(controlPanelIcon);
            Label controlPanelDescription = new Label(actionsComposite, SWT.WRAP);
            controlPanelDescription.setFont(helper.getDialogFont());
            // Uses the same Angular, then Django, then generic detection as the title, so the row
            // text always matches the title's technology.
            controlPanelDescription.setText(ControlPanelFactory.getInstance().getIntroTip(editor));
            GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(width - controlPanelIcon.getBounds().width - 3, -1).applyTo(controlPanelDescription);

            // Under the dev style theme, each widget is marked to skip its CSS background and is
            // given the content composite's background, so the rows blend into the popup.
            if(PlatformUIUtil.isDevStyleInUse()) {
                descriptionLabel.setData("skip.css.background", "true");
                descriptionLabel.setBackground(contentComposite.getBackground());
                actionsComposite.setData("skip.css.background", "true");
                actionsComposite.setBackground(contentComposite.getBackground());
                validationIconLabel.setData("skip.css.background", "true");
                validationIconLabel.setBackground(contentComposite.getBackground());
                validationDescription.setData("skip.css.background", "true");
                validationDescription.setBackground(contentComposite.getBackground());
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

    private Image getValidationIcon() {
        // A 16-pixel icon, orange on a dark theme and blue otherwise.
        return WebIcon.lookupByID("materialdesign:check-all", true).createImage(PlatformUIUtil.isEclipseOrDevStyleDark() ? IconColor.orange : IconColor.blue, 16);
    }

}
