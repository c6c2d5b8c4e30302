/*
 * Explains which formatter handles a file and lets the user act on that choice. The constructor
 * picks the current formatter from the list and gets an action creator for it. createDialogArea
 * then renders the creator's markdown message and one link line per action. When more than one
 * formatter exists, it also adds a chooser combo with an Apply link. Clicks on link ranges go to
 * the creator's action for that text, or to applyFormatter for the apply link. applyFormatter
 * closes the dialog, may ask about the Beautify config file, and writes the workspace
 * default-formatter setting for the language through the engine.
 */
package com.privavik.eclipse.code.ui.format;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.format.actions.CreateAndOpenBeautifyConfigFileAction;
import com.privavik.eclipse.code.ui.format.actions.OpenBeautifyConfigFileAction;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FormatTransparencyDialog extends Dialog {
    
    /**
     * Every StyledText built by this dialog; a selection in one of them clears the selection in
     * all the others.
     */
    private List<StyledText> styles = new ArrayList<>();
    private List<EngineFormatterData> data;
    /**
     * Formatter the dialog works with; it starts as the detected one and is replaced whenever the
     * combo picks another entry, so actions always receive the latest choice.
     */
    private EngineFormatterData current;
    private ComboViewer comboViewer;
    private SupportedLanguage lang;
    private File file;
    private IProject project;
    /**
     * Apply link; stays null when fewer than two formatters exist, and is enabled only after the
     * combo selection changes.
     */
    private StyledText applyLabel;
    private FormatPreferenceNodeFinder preferenceFinder;
    private IFormatTransparencyDialogActionCreator actionCreator;
    /**
     * Formatter detected at construction, kept unchanged so applyFormatter can tell whether
     * Beautify is newly chosen.
     */
    private EngineFormatterData initialCurrent;

    public FormatTransparencyDialog(Shell parentShell, List<EngineFormatterData> data, SupportedLanguage lang, File file, IProject project, FormatPreferenceNodeFinder preferenceFinder) throws CoreException {
        super(parentShell);
        this.data = data;
        this.lang = lang;
        this.file = file;
        this.project = project;
        // May be null, which hides the current-formatter label and leaves the combo without a
        // preselected entry.
        this.current = FormatConfigureHelper.getCurrentFormatter(data);
        this.initialCurrent = this.current;
        this.preferenceFinder = preferenceFinder;
        actionCreator = FormatActionCreatorFactory.getCreator(data, this.current, lang, file, project, this.preferenceFinder);
        
        // Failing here lets createDialogArea and the click handler use the creator without null
        // checks.
        if (this.actionCreator == null) {
            throw new CoreException(
                new Status(
                    IStatus.ERROR, 
                    "com.privavik.eclipse.code.ui", 
                    "Can't create trasparency dialog no action creator"
                )
            );
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText(MessageFormat.format("Configure Formatting for {0}", this.file.getName()));
        
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: full-width rows span all three, while the chooser row puts its label,
        // combo and Apply link one per column.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = convertVerticalDLUsToPixels(7);
        layout.marginWidth = convertHorizontalDLUsToPixels(7);
        layout.verticalSpacing = convertVerticalDLUsToPixels(4);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
        composite.setLayout(layout);
        composite.setLayoutData(GridDataFactory
                .fillDefaults()
                .grab(true, true)
                .create()
        );
        applyDialogFont(composite);
        
        if (this.current != null) {
            Label currentFormatterLabel = new Label(composite, SWT.NONE);
            currentFormatterLabel.setFont(UIHelper.getInstance().getNormalBoldFont());
            currentFormatterLabel.setBackground(parent.getBackground());
            currentFormatterLabel.setText(
                MessageFormat.format(
                    "Current formatter: {0}", 
                    this.current.getExtensionDisplayName()
                )
            );
            GridDataFactory
            .fillDefaults()
            .grab(true, false)
            .align(SWT.BEGINNING, SWT.CENTER)
            .span(3, 1)
            .applyTo(currentFormatterLabel);
        }
        
        // Unlike labels from addActionLabel, this one gets no click handler, so link ranges in the
        // intro text are not routed to actions.
        StyledText label = new StyledText(composite, SWT.WRAP | SWT.READ_ONLY);
        label.setBlockSelection(true);
        label.setCaret(null);
        // The skip.css.background flag is set only under the dev style; the parent background is
        // copied onto the widget further down.
        if (PlatformUIUtil.isDevStyleInUse()) {
            label.setData("skip.css.background", "true");
        }
        GridDataFactory
            .fillDefaults()
            .grab(true, false)
            .hint(450,-1)
            .align(SWT.BEGINNING, SWT.CENTER)
            .span(3, 1)
            .indent(5, 0)
            .applyTo(label);
        new FormatDialogMarkdownToStyledText(label).render(this.actionCreator.getMarkdownMessage(this.preferenceFinder, this.lang, this.current, this.file));
        label.setFont(UIHelper.getInstance().getNormalFont());
        label.setBackground(parent.getBackground());
        this.styles.add(label);
        // Clearing the others with setSelection(0) keeps at most one label showing highlighted
        // text.
        label.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for (StyledText nextStyle : FormatTransparencyDialog.this.styles) {
                    if (label != nextStyle) {
                        nextStyle.setSelection(0);
                    }
                }
            }
        });
        
        // Two-column grid: a dash bullet in the first column and the action's markdown line in the
        // second, one row per action.
        Composite optionsComposite = new Composite(composite, SWT.NONE);
        optionsComposite.setLayout(new GridLayout(2, false));
        optionsComposite.setLayoutData(GridDataFactory
                .fillDefaults()
                .hint(450, -1)
                .grab(true, false)
                .span(3, 1)
                .create()
        );
        // A null or empty action list from the creator leaves the options area empty.
        if (this.actionCreator != null && this.actionCreator.getActions(this.data, this.current, this.preferenceFinder, this.lang, this.project) != null 
                && !this.actionCreator.getActions(this.data, this.current, this.preferenceFinder, this.lang, this.project).isEmpty()) {
            for (IFormatTransparencyDialogAction nextAction : this.actionCreator.getActions(this.data, this.current, this.preferenceFinder, this.lang, this.project)) {
                Label bulletLabel = new Label(optionsComposite, SWT.NONE);
                bulletLabel.setText("-");
                bulletLabel.setFont(UIHelper.getInstance().getNormalFont());
                bulletLabel.setBackground(parent.getBackground());
                bulletLabel.setLayoutData(
                    GridDataFactory
                        .fillDefaults()
                        .align(SWT.LEFT, SWT.CENTER)
                        .grab(false, false)
                        .hint(10, -1)
                        .indent(11, 0)
                        .create()
                );
                
                addActionLabel(nextAction.getMarkdownText(this.lang, this.preferenceFinder, this.project, this.current), optionsComposite);
            }
        }
        
        // With fewer than two formatters there is nothing to switch to, so the chooser rows are
        // skipped and comboViewer and applyLabel stay null.
        if (this.data.size() < 2) {
            return composite;
        }
        
        Label comboBoxLabel = new Label(composite, SWT.NONE);
        comboBoxLabel.setText("Want to change formatter used? (For advanced users)");
        comboBoxLabel.setFont(UIHelper.getInstance().getNormalFont());
        comboBoxLabel.setBackground(parent.getBackground());
        comboBoxLabel.setLayoutData(
            GridDataFactory
                .fillDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .span(3, 1)
                .grab(true, false)
                .create()
        );
        
        Label comboLabel = new Label(composite, SWT.NONE);
        comboLabel.setText("Formatter to use: ");
        comboLabel.setFont(UIHelper.getInstance().getNormalFont());
        comboLabel.setBackground(parent.getBackground());
        comboLabel.setLayoutData(
            GridDataFactory
                .fillDefaults()
                .grab(false, false)
                .align(SWT.LEFT, SWT.CENTER)
                .create()
        );
        
        this.comboViewer = new ComboViewer(composite, SWT.READ_ONLY);
        this.comboViewer.getCombo().setLayoutData(
            GridDataFactory
                .fillDefaults()
                .hint(200,-1)
                .span(1, 1)
                .grab(true, false)
                .create()
        );
        this.comboViewer.setContentProvider(new ArrayContentProvider());
        // Combo elements are display-name strings, so each label is the element's own toString
        // with no image.
        this.comboViewer.setLabelProvider(new ILabelProvider() {
            
            @Override
            public void removeListener(ILabelProviderListener listener) {
                // do nothing
            }
            
            @Override
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }
            
            @Override
            public void dispose() {
                // do nothing
            }
            
            @Override
            public void addListener(ILabelProviderListener listener) {
                // do nothing
            }
            
            @Override
            public String getText(Object element) {
                return element.toString();
            }
            
            @Override
            public Image getImage(Object element) {
                return null;
            }
        });
        // Display names keep the order of data, so combo position i corresponds to data.get(i).
        String[] availableFormatters = this.data.stream().map(next -> {
            return next.getExtensionDisplayName();
        }).toArray(i -> new String[i]);
        this.comboViewer.setInput(availableFormatters);
        // Finds the current formatter's position by display name; for names [A, B, C] with current
        // B this gives 1. With no current formatter or no match, it gives -1 and nothing is
        // preselected.
        int index = IntStream.range(0, availableFormatters.length).filter(i -> this.current != null && availableFormatters[i].equals(this.current.getExtensionDisplayName())).findFirst().orElse(-1);
        if (index >= 0) {
            this.comboViewer.getCombo().select(index);
        }
        this.comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Maps the chosen name back to the first data entry with that display name, so
                // duplicate names resolve to the earliest entry.
                IStructuredSelection selection = (IStructuredSelection)FormatTransparencyDialog.this.comboViewer.getSelection();
                String selected = (String)selection.getFirstElement();
                EngineFormatterData newSelection = FormatTransparencyDialog.this.data.stream().filter(next -> selected.equals(next.getExtensionDisplayName())).findFirst().orElse(null);
                if (newSelection != null) {
                    FormatTransparencyDialog.this.current = newSelection;
                    // Selecting only stages the choice in current; nothing is written until the
                    // Apply link is clicked.
                    FormatTransparencyDialog.this.applyLabel.setEnabled(true);
                }
            }
        });
        
        // The click handler runs applyFormatter for a link whose data is apply when the creator
        // returns no action for that text.
        this.applyLabel = addActionLabel("<.;apply|Apply>", composite);
        // addActionLabel gave this label a grabbing layout; resetting it keeps the Apply link
        // narrow in the third column so the combo takes the spare width.
        GridData gd = (GridData)this.applyLabel.getLayoutData();
        gd.widthHint = -1;
        gd.grabExcessHorizontalSpace = false;
        this.applyLabel.setEnabled(false);
        
        // Empty first-column cell so the note below starts under the combo.
        Label comboBoxNotePlaceholderLabel = new Label(composite, SWT.NONE);
        comboBoxNotePlaceholderLabel.setText("");
        comboBoxNotePlaceholderLabel.setFont(UIHelper.getInstance().getNormalFont());
        comboBoxNotePlaceholderLabel.setBackground(parent.getBackground());
        comboBoxNotePlaceholderLabel.setLayoutData(
            GridDataFactory
                .fillDefaults()
                .grab(false, false)
                .align(SWT.LEFT, SWT.CENTER)
                .create()
        );
        
        Label comboBoxNoteLabel = new Label(composite, SWT.NONE);
        // States the workspace-wide scope that applyFormatter writes to.
        comboBoxNoteLabel.setText(MessageFormat.format("Applies to all {0} files across projects", this.lang.displayName()));
        comboBoxNoteLabel.setFont(UIHelper.getInstance().getNormalFont());
        comboBoxNoteLabel.setBackground(parent.getBackground());
        comboBoxNoteLabel.setLayoutData(
            GridDataFactory
                .fillDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .span(2, 1)
                .grab(true, false)
                .create()
        );
        
        return composite;
    }
    
    /**
     * Leaves the button bar without OK or Cancel; the dialog closes through actions,
     * applyFormatter or the window itself.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // do nothing
    }
    
    /**
     * Builds a read-only, wrapping StyledText from markdown in one grid cell and registers it for
     * selection syncing. It also attaches the click handler that dispatches link ranges. Callers
     * may adjust its GridData afterwards.
     */
    private StyledText addActionLabel(String message, Composite parent) {
        StyledText label = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        label.setBlockSelection(true);
        label.setCaret(null);
        if (PlatformUIUtil.isDevStyleInUse()) {
            label.setData("skip.css.background", "true");
        }
        GridDataFactory
            .fillDefaults()
            .grab(true, false)
            .align(SWT.LEFT, SWT.CENTER)
            .span(1, 1)
            .applyTo(label);
        new FormatDialogMarkdownToStyledText(label).render(message);
        label.setFont(UIHelper.getInstance().getNormalFont());
        label.setBackground(parent.getBackground());
        this.styles.add(label);
        label.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                for (StyledText nextStyle : FormatTransparencyDialog.this.styles) {
                    if (label != nextStyle) {
                        nextStyle.setSelection(0);
                    }
                }
            }
        });
        // Clicks on link-styled ranges trigger the action named by the range's data
        label.addListener(SWT.MouseDown, event -> {
            // getOffsetAtLocation throws IllegalArgumentException when the point is not over a
            // character; offset then stays -1 and the click is ignored.
            int offset = -1;
            try {
                offset = label.getOffsetAtLocation(new Point(event.x, event.y));
            } catch (IllegalArgumentException e) {
                // do nothing
            }
            if (offset != -1) {
                StyleRange style = null;
                try {
                    // A failed lookup leaves style null, which the check below treats as no link.
                    style = label.getStyleRangeAtOffset(offset);
                } catch (IllegalArgumentException e) {
                    // do nothing
                }
                // Only ranges styled as SWT links with String data count; that data is the key
                // passed to the creator.
                if (style != null && style.underline && style.underlineStyle == SWT.UNDERLINE_LINK && style.data instanceof String) {
                    String text = (String)style.data;
                    IFormatTransparencyDialogAction action = this.actionCreator.getAction(text);
                    if (action != null) {
                        // The action gets the dialog state, including current as last set by the
                        // combo, and the dialog itself.
                        action.perform(text, this.project, this.data, this.current, this.lang, this.file, this.preferenceFinder, this);
                        if (action.shouldClose()) {
                            // Closing is posted to run later, so the dialog is not disposed while
                            // this label's own MouseDown listener is still running.
                            Display.getDefault().asyncExec(() -> {
                                close();
                            });
                        }
                    } else {
                        if ("apply".equals(text)) {
                            applyFormatter();
                        }
                    }
                }
            }
        });
        
        return label;
    }

    /**
     * Reads the combo choice, closes the dialog and may confirm a switch to Beautify. It then sets
     * the language's default formatter in workspace settings. Relies on comboViewer, which exists
     * only when data has at least two entries; exceptions are only logged.
     */
    private void applyFormatter() {
        try {
            boolean closed = false;
            IStructuredSelection selection = (IStructuredSelection)this.comboViewer.getSelection();
            String selected = (String)selection.getFirstElement();
            EngineFormatterData newSelection = this.data.stream().filter(next -> selected.equals(next.getExtensionDisplayName())).findFirst().orElse(null);
            // Entries without an extension id are ignored: the dialog stays open and no setting is
            // written.
            if (newSelection != null && newSelection.getExtensionId() != null) {
                // The question is asked only when Beautify is newly chosen, meaning no formatter
                // was detected at open or a different one was.
                if ("HookyQR.beautify".equals(newSelection.getExtensionId()) && (initialCurrent == null || !newSelection.getExtensionId().equals(initialCurrent.getExtensionId()))) {
                    IFile beautifyFile = this.project.getFile(".jsbeautifyrc");
                    String createAndOpenMessage = "Beautify formatter works most commonly with a .jsbeautifyrc in the root of your project. If this file is created later, settings from preference pages will take no effect. Do you want to proceed and switch to use Beautify?";
                    String openFileMessage = "Beautify formatter will use settings from the .jsbeautifyrc in the root of your project. As this file already exists, settings from preference pages will take no effect and all formatter settings will be taken from this file. Do you want to proceed and switch to use Beautify?";
                    // Buttons: 0 switches, 1 declines, and 2 switches and also opens or creates
                    // .jsbeautifyrc, depending on whether it already exists at the project root.
                    MessageDialog messageDialog = new MessageDialog(getShell(), "Switch to Beautify", null, beautifyFile.exists() ? openFileMessage : createAndOpenMessage, MessageDialog.QUESTION_WITH_CANCEL, 0, new String[] {"Yes, Switch to use Beautify", IDialogConstants.NO_LABEL, beautifyFile.exists() ? "Switch and Open .jsbeautifyrc" : "Switch and Create .jsbeautifyrc"});
                    // This dialog closes before the question is shown, so declining leaves it
                    // closed with no setting changed.
                    close();
                    
                    int open = messageDialog.open();
                    // Any result other than button 0 or 2, such as No at index 1, aborts the
                    // switch.
                    if (open != 0 && open != 2) {
                        return;
                    }
                    else if (open == 2) {
                        // Opens the existing config file or creates and opens a new one; the
                        // action gets null text and the new selection as current.
                        IFormatTransparencyDialogAction action = beautifyFile.exists() ? new OpenBeautifyConfigFileAction() : new CreateAndOpenBeautifyConfigFileAction();
                        if (action != null) {
                            action.perform(null, this.project, data, newSelection, this.lang, this.file, this.preferenceFinder, this);
                        }
                    }
                    // Marks the dialog as already closed so it is not closed a second time below.
                    closed = true;
                }
                if (!closed) {
                    close();
                }
                // One set entry and nothing unset: key [langId] maps to an object holding
                // editor.defaultFormatter with the extension id. For a language id css, the key is
                // [css].
                SettingsToChange toChange = new SettingsToChange();
                toChange.setSet(new HashMap<>());
                toChange.setUnset(new ArrayList<>());
                SettingsScope scope = new SettingsScope();
                // Workspace scope, matching the note that the choice applies to all files of the
                // language across projects.
                scope.setScope(SettingsScope.Scope.workspace);
                JsonObject object = new JsonObject();
                object.addProperty("editor.defaultFormatter", newSelection.getExtensionId());
                toChange.getSet().put(MessageFormat.format("[{0}]", this.lang.getId()), object);
                EngineService.getEngine().setSettings(scope, toChange);
            }
        } catch (Exception exc) {
            // Failures are only logged, with no message shown to the user.
            CodeUI.getDefault().log(exc);
        }
    }
}
