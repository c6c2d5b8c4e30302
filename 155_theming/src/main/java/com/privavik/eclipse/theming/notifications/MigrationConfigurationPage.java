/*
 * Builds the page that configures and starts the migration. The left column is a checkbox tree
 * built from a single workspace validation: required steps at the top, optional feature installs
 * under a group, and projects with the js nature under a removal group. Listeners keep the tree
 * consistent: locked rows reject clicks, children follow their parent, and a parent goes gray when
 * its children are mixed. The right column holds a "later" checkbox that changes the next-button
 * text and can show a deadline notice. save reads that checkbox and may collect the
 * installable-unit ids of the checked rows, then schedules the migration once a manifest arrives;
 * createLeftColumn and createRightContent must both run first because save uses the widgets they
 * create.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.theming.core.util.LicenseInfoUtil;
import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;
import com.privavik.eclipse.webclipse.evergreen.migration.CodeMixManifestManager;
import com.privavik.eclipse.webclipse.evergreen.migration.MigrationAction;
import com.privavik.eclipse.webclipse.evergreen.migration.MigrationProcess;
import com.privavik.eclipse.webclipse.evergreen.migration.MigrationService;
import com.privavik.eclipse.webclipse.evergreen.migration.MigrationWorkspaceValidation;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MigrationConfigurationPage extends AbstractCodeWelcomePage {

    /**
     * Feature-group installable-unit ids stored as the iuid of the optional actions;
     * performMigration collects only these ids.
     */
    private static final String CODEMIX_LIVEPREVIEW_IU_ID = "com.privavik.eclipse.code.livepreview.feature.feature.group";
    private static final String CODEMIX_ANGULAR_IU_ID = "com.privavik.eclipse.code.angular.feature.feature.group";
    private static final String CODEMIX_EMMET_IU_ID = "com.privavik.eclipse.code.feature.feature.group";
    /**
     * Action ids; the check-state provider compares against the remove-natures and Angular ids to
     * choose initial checks.
     */
    private static final String MIGRATION_INSTALL_EMMET_ID = "installEmmet";
    private static final String CODEMIX_NAVIGATION_IU_ID = "com.privavik.eclipse.code.navigation.feature.feature.group";
    private static final String MIGRATION_INSTALL_NAVIGATION_ID = "installNavigation";
    private static final String CODEMIX_SLACK_IU_ID = "com.privavik.eclipse.code.slack.feature.feature.group";
    private static final String MIGRATION_INSTALL_SLACK_ID = "installSlack";
    private static final String MIGRATION_REMOVE_NATURES_ID = "removeNatures";

    private static final String MIGRATION_INSTALL_LIVEPREVIEW_ID = "installCodeLive";
    private static final String MIGRATION_INSTALL_ANGULAR_TOOLS = "installAngularTooling";

    private static final String MIGRATION_INSTALL_ENGINE_ID = "installEngine";
    private static final String MIGRATION_COPY_LICENSE_ID = "copyLicense";
    private static final String MIGRATION_INSTALL_CODEMIX_ID = "installCodeMix";

    /**
     * Created in createRightContent; save and getNextButtonText read it, so calling them before
     * the right column exists throws a NullPointerException.
     */
    private Button migrateLaterButton;

    /**
     * Created in createLeftColumn and used by both check listeners and by getSelectedActions.
     */
    private CheckboxTreeViewer viewer;
    /**
     * Set once in the constructor; it selects the checkbox text, the notice text, the delay used
     * in save and whether a back step is offered.
     */
    private boolean forceMigration;

    /**
     * Evaluated once when the page is constructed; it picks the paragraphs in the right column and
     * decides whether the notice label can be toggled.
     */
    boolean isPaidUser = LicenseInfoUtil.UserType.PAID == LicenseInfoUtil.getUserType();

    public MigrationConfigurationPage(boolean forceMigration) {
        this.forceMigration = forceMigration;
    }

    @Override
    public void createLeftColumn(Composite parent) {

        // Computed once and shared by the tree input and the check-state provider, which reads its
        // Angular-project flag.
        MigrationWorkspaceValidation validation = MigrationService.getInstance().validateWorkspace();

        viewer = new CheckboxTreeViewer(parent, SWT.BORDER);
        Tree tree = viewer.getTree();
        // The tree fills its cell, grabs extra space and keeps at least 200 by 300 pixels.
        tree.setLayoutData(GridDataFactory.fillDefaults().minSize(200, 300).grab(true, true).create());
        viewer.setContentProvider(new CheckboxTreeContentProvider());
        tree.setHeaderVisible(false);
        tree.setFont(getController().getHeaderFont());

        // locked actions cannot be toggled: revert the check change
        tree.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // A detail of SWT.CHECK means the checkbox was clicked and the item has already
                // flipped, so setting it to the opposite of its current state restores the old
                // value.
                if (event.detail == SWT.CHECK) {
                    if (event.item.getData() instanceof MigrationAction) {
                        MigrationAction action = (MigrationAction) event.item.getData();
                        if (action.isLocked()) {
                            // Clearing detail and type and setting doit false marks the event as
                            // no longer a check change for code that examines it afterwards.
                            event.detail = SWT.NONE;
                            event.type = SWT.NONE;
                            event.doit = false;
                            try {
                                // Redraw is suspended so the flip back is not painted as a
                                // flicker.
                                tree.setRedraw(false);
                                TreeItem item = (TreeItem) event.item;
                                item.setChecked(!item.getChecked());
                            } finally {
                                tree.setRedraw(true);
                            }
                        }
                    }
                }
            }

        });

        viewer.setLabelProvider(new MigrationLabelProvider());
        viewer.setInput(getViewerInput(validation));
        viewer.expandAll();

        // Gives each row its initial check when the viewer renders it: locked rows and the
        // remove-natures group are always checked, the Angular action is checked when the
        // workspace has Angular projects, and any other row copies its parent's checked state in
        // the viewer. For example, each project row under the checked remove-natures group starts
        // checked, while rows under the unchecked optional group start unchecked.
        viewer.setCheckStateProvider(new ICheckStateProvider() {

            @Override
            public boolean isGrayed(Object element) {
                return false;
            }

            @Override
            public boolean isChecked(Object element) {
                if (element instanceof MigrationAction) {
                    MigrationAction action = (MigrationAction) element;
                    String id = action.getId();
                    if (action.isLocked() || id.equals(MIGRATION_REMOVE_NATURES_ID)) {
                        return true;
                    }
                    if (id.equals(MIGRATION_INSTALL_ANGULAR_TOOLS) && validation.isHasAngularPojects()) {
                        return true;
                    }

                    MigrationAction parentAction = action.getParent();
                    if (parentAction != null && viewer.getChecked(parentAction)) {
                        return true;
                    }
                }
                return false;
            }

        });

        // Runs on user clicks only, because JFace does not notify check listeners for programmatic
        // setChecked calls, so these updates do not recurse. The new state is pushed to the direct
        // children, then the parent is recomputed from all its children.
        viewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // The cast holds because every element in the input is a MigrationAction.
                MigrationAction action = (MigrationAction) event.getElement();

                List<MigrationAction> children = action.getChildren();
                if (children != null) {
                    for (MigrationAction childAction : children) {
                        viewer.setChecked(childAction, event.getChecked());
                    }
                }
                MigrationAction parentAction = action.getParent();
                if (parentAction != null) {
                    Object[] siblings = ((ITreeContentProvider) viewer.getContentProvider())
                            .getChildren(parentAction);
                    boolean allChecked = true;
                    boolean allUnchecked = true;
                    for (Object nextSibling : siblings) {
                        if (viewer.getChecked(nextSibling)) {
                            allUnchecked = false;
                        } else {
                            allChecked = false;
                        }
                    }
                    // With four optional children of which two are checked, neither flag stays
                    // true, so the last branch marks the parent gray-checked.
                    if (allChecked) {
                        viewer.setGrayChecked(parentAction, false);
                        viewer.setChecked(parentAction, true);
                    }
                    if (allUnchecked) {
                        viewer.setGrayChecked(parentAction, false);
                        viewer.setChecked(parentAction, false);
                    }
                    if (!allChecked && !allUnchecked) {
                        // setGrayChecked(true) sets both the grayed and the checked state, so the
                        // parent counts as checked afterwards.
                        viewer.setChecked(parentAction, false);
                        viewer.setGrayChecked(parentAction, true);
                    }

                }
            }

        });

        Label label = createParagraph(parent,
                "The above actions will run when the CodeMix migration is started. It is recommended to take the default actions as specified above.");
        // The cast depends on createParagraph giving the label GridData; the 500-pixel width hint
        // makes the long text wrap instead of widening the page.
        GridData gd = (GridData) label.getLayoutData();
        gd.widthHint = 500;
        label.setFont(getController().getSmallFont());
        label = createParagraph(parent,
                "At Examplesoft, we appreciate all the feedback that helped CodeMix signifcantly mature from its initial Technical Preview, now providing a robust and evolutionary approach to adding a plethora of technologies to Eclipse.");
        gd = (GridData) label.getLayoutData();
        gd.widthHint = 500;
        label.setFont(getController().getSmallFont());
    }

    /**
     * Builds the tree input as a flat list of top-level actions; group rows carry children, and
     * only rows with an iuid contribute to the installation.
     */
    private Object getViewerInput(MigrationWorkspaceValidation validation) {
        List<MigrationAction> input = new ArrayList<MigrationAction>();
        // The three-argument form, with true, is used for every required step, and the label
        // provider appends " (Required)" to locked rows.
        input.add(new MigrationAction("Install CodeMix 3 and remove Webclipse", MIGRATION_INSTALL_CODEMIX_ID, true));
        // The license-copy step appears only for paid users and queries the license type again
        // instead of reading isPaidUser.
        if (LicenseInfoUtil.UserType.PAID == LicenseInfoUtil.getUserType()) {
            input.add(new MigrationAction("Copy over Webclipse license to CodeMix", MIGRATION_COPY_LICENSE_ID, true));
        }
        input.add(new MigrationAction("Install CodeMix engine to receive VS Code power", MIGRATION_INSTALL_ENGINE_ID,
                true));

        List<MigrationAction> optional = new ArrayList<MigrationAction>();
        // Each optional install gets its installable-unit id and, as the last argument, the
        // workspace's installed flag; for Angular that flag is also true when the workspace has
        // Angular projects.
        optional.add(new MigrationAction("Install Angular Tooling", MIGRATION_INSTALL_ANGULAR_TOOLS,
                CODEMIX_ANGULAR_IU_ID, validation.isAngularInstalled() || validation.isHasAngularPojects()));
        // Live preview is offered only when the validation reports support for it.
        if (validation.supportsLivePreview()) {
            optional.add(new MigrationAction("Install Live Preview", MIGRATION_INSTALL_LIVEPREVIEW_ID,
                    CODEMIX_LIVEPREVIEW_IU_ID, validation.isLivePreviewInstalled()));
        }
        optional.add(new MigrationAction("Install Slack Code Sharing", MIGRATION_INSTALL_SLACK_ID,
                CODEMIX_SLACK_IU_ID, validation.isSlackInstalled()));
        optional.add(new MigrationAction("Install Navigation support", MIGRATION_INSTALL_NAVIGATION_ID,
                CODEMIX_NAVIGATION_IU_ID, validation.isNavigationInstalled()));
        optional.add(new MigrationAction("Install Emmet support", MIGRATION_INSTALL_EMMET_ID, CODEMIX_EMMET_IU_ID,
                validation.isEmmetInstalled()));

        // locked optional features are shown at the top level
        for (Iterator<MigrationAction> iterator = optional.iterator(); iterator.hasNext();) {
            MigrationAction nextAction = iterator.next();
            if (nextAction.isLocked()) {
                input.add(nextAction);
                iterator.remove();
            }
        }
        // The group row is added only when at least one optional action was not moved to the top
        // level; its id matches none of the checks in the provider.
        if (!optional.isEmpty()) {
            MigrationAction optionalFeatures = new MigrationAction("Optional Features", "optionalFeatures");
            for (MigrationAction action : optional) {
                optionalFeatures.addAction(action);
            }
            input.add(optionalFeatures);
        }
        // A null or empty project list adds no removal group; with two such projects the group
        // gets two children, each labelled by project name with the project's OS path as id.
        List<IProject> jsNatureProjects = validation.getjsNatureProjects();
        if (jsNatureProjects != null && !jsNatureProjects.isEmpty()) {
            MigrationAction removeNatures = new MigrationAction("Remove jsNature from projects", MIGRATION_REMOVE_NATURES_ID);
            for (IProject nextProject : jsNatureProjects) {
                removeNatures.addAction(
                        new MigrationAction(nextProject.getName(), nextProject.getLocation().toOSString()));
            }
            input.add(removeNatures);
        }

        return input;
    }

    @Override
    public void createRightContent(Composite parent) {
        int daysLeft = getDaysBeforeMigration();

        createTitle(parent, "Start Upgrade to CodeMix 3");

        createParagraph(parent,
                "Webclipse 1.x will now be upgraded to CodeMix 3 to unlock a wide array of new technologies, languages, and new ways of working in Eclipse.");

        createHeader(parent, "Need to stay on Webclipse 1.x?");
        if (isPaidUser) {
            createParagraph(parent,
                    "As a licensed Webclipse/CodeMix customer, you can keep using Webclipse 1.x indefinitely while maintaining an active license.");
        } else {
            createParagraph(parent,
                    "If you are not ready to upgrade to CodeMix 3, you can keep using Webclipse 1.x indefinitely by purchasing a Webclipse license:");
            Composite c = new Composite(parent, SWT.NONE);
            c.setLayout(GridLayoutFactory.fillDefaults().spacing(6, 6).margins(0, 0).create());
            createLink(c, loadImage("fontawesome:info-circle", IconColor.blue, 16),
                    "<a>Purchase</a> a license for Webclipse 1.x",
                    new Runnable() {
                        @Override
                        public void run() {
                            openURL(LicenseUtil.getWebclipsePurchaseURL());
                        }
                    });
        }

        // The same checkbox is labelled as a two-minute delay when migration is forced and as a
        // postponement otherwise.
        migrateLaterButton = new Button(parent, SWT.CHECK);
        if (forceMigration) {
            migrateLaterButton.setText("Upgrade to CodeMix in 2 Minutes");
        } else {
            migrateLaterButton.setText("Upgrade to CodeMix Later");
        }
        migrateLaterButton.setFont(getController().getBoldDialogFont());

        String message;
        if (forceMigration) {
            message = "NOTICE: Migration will start 2 minutes";
        } else {
            // The day count is formatted through String.valueOf so MessageFormat does not apply
            // number grouping.
            message = MessageFormat.format("NOTICE: Migration will be required in {0} days", String.valueOf(daysLeft));
        }

        // The notice starts both excluded from the layout and hidden; exclude removes its space,
        // setVisible hides it, and both must change together.
        Label automaticUpdateLabel = createParagraph(parent, message);
        ((GridData) automaticUpdateLabel.getLayoutData()).exclude = true;
        automaticUpdateLabel.setVisible(false);

        migrateLaterButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateButtonsText();
                // For paid users the notice stays hidden; for others it follows the checkbox, and
                // the relayout with changed set to true recomputes sizes so the freed or added
                // space is applied.
                if (!isPaidUser) {
                    ((GridData) automaticUpdateLabel.getLayoutData()).exclude = !migrateLaterButton.getSelection();
                    automaticUpdateLabel.setVisible(migrateLaterButton.getSelection());
                    parent.layout(true, true);
                }
            }

        });
    }

    /**
     * Adds seven days to the time the notice was first shown, subtracts local midnight of today
     * and truncates to whole days. Example: a first notice at noon two days ago leaves 132 hours,
     * giving 5; with no stored time the result is 7.
     */
    private int getDaysBeforeMigration() {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime tonight = now.toLocalDate().atStartOfDay();
        // Midnight is converted with the system default time zone so it matches the epoch
        // milliseconds of the stored time.
        Date d = Date.from(tonight.atZone(ZoneId.systemDefault()).toInstant());
        long willMigrateOn = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS)
                + getFirstTimeMigrationNoticeDisplayed();
        long timeBeforeMigration = willMigrateOn - d.getTime();

        return (int) TimeUnit.DAYS.convert(timeBeforeMigration, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the stored first-display time from configuration-scope preferences; when the key is
     * absent it returns the current time, and nothing in this page writes the key.
     */
    private long getFirstTimeMigrationNoticeDisplayed() {
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        return confPrefs.getLong("codemix.migration.notice.displayed.time", System.currentTimeMillis());
    }

    @Override
    protected boolean showProductLabel() {
        return false;
    }

    /**
     * Three outcomes: unchecked starts the migration with no delay, checked and forced schedules
     * it 120,000 ms later, and checked but not forced schedules nothing.
     */
    @Override
    public void save() {
        if (migrateLaterButton.getSelection()) {
            if (forceMigration) {
                performMigration(TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES));
            }
        } else {
            performMigration();
        }
    }

    private void performMigration() {
        performMigration(0);
    }

    /**
     * Nothing is scheduled until the manifest manager calls manifestChanged; each call schedules a
     * new process with the collected ids and the given delay.
     */
    private void performMigration(long delay) {

        // The TreeSet removes duplicate installable-unit ids and sorts them. Nodes without an id,
        // such as the group and project rows, are skipped.
        final Set<String> extraIUsToInstall = new TreeSet<>();
        for (MigrationAction next : getSelectedActions()) {
            if (next.getIuid() != null) {
                extraIUsToInstall.add(next.getIuid());
            }
        }
        // fetch the manifest and start installation once it is here
        new CodeMixManifestManager(new CodeMixManifestManager.IManifestChangeListener() {

            @Override
            public void manifestChanged(IEvergreenManifest manifest, boolean notifyImmediately) {
                new MigrationProcess(extraIUsToInstall, manifest).schedule(delay);
            }
        });
    }

    /**
     * getCheckedElements also returns gray-checked rows, such as a partly checked group, which
     * performMigration skips because they have no iuid.
     */
    private List<MigrationAction> getSelectedActions() {
        List<MigrationAction> selectedActions = new ArrayList<>();
        for (Object next : viewer.getCheckedElements()) {
            if (next instanceof MigrationAction) {
                selectedActions.add((MigrationAction) next);
            }
        }
        return selectedActions;
    }

    private Image loadImage(String iconId, IconColor color, int size) {
        return WebIcon.lookupByID(iconId, false).createImage(color, size);
    }

    @Override
    public String getNextButtonText() {
        // The label follows the checkbox, so with forced migration a checked box still reads
        // "Later" although the process starts after two minutes.
        return migrateLaterButton.getSelection() ? "Later" : "Upgrade Now";
    }

    @Override
    protected boolean hasBack() {
        // A back step is offered only when migration is not forced.
        return !forceMigration;
    }

    /**
     * Locked rows get " (Required)" appended to their label; top-level rows, which have no parent,
     * use the header font and all other rows the dialog font.
     */
    private final class MigrationLabelProvider extends LabelProvider implements IFontProvider {
        @Override
        public String getText(Object element) {
            if (element instanceof MigrationAction) {
                MigrationAction migrationAction = (MigrationAction) element;
                String label = migrationAction.getLabel();
                if (migrationAction.isLocked()) {
                    label += " (Required)";
                }
                return label;
            }
            return null;
        }

        @Override
        public Font getFont(Object element) {
            if (element instanceof MigrationAction) {
                MigrationAction ma = (MigrationAction) element;
                if (ma.getParent() == null) {
                    return getController().getHeaderFont();
                }
            }
            return getController().getDialogFont();
        }
    }

    /**
     * Reads the tree straight from the MigrationAction objects: the input list gives the roots and
     * each action gives its children and parent. getChildren returns null for a leaf, and the
     * check listener calls it only on a parent, which has children.
     */
    private class CheckboxTreeContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getChildren(Object obj) {
            if (obj instanceof MigrationAction) {
                List<MigrationAction> children = ((MigrationAction) obj).getChildren();
                if (children != null) {
                    return children.toArray();
                }
            }
            return null;
        }

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List<?>) {
                return ((List<?>) inputElement).toArray();
            }
            return null;
        }

        @Override
        public Object getParent(Object obj) {
            if (obj instanceof MigrationAction) {
                return ((MigrationAction) obj).getParent();
            }
            return null;
        }

        @Override
        public boolean hasChildren(Object obj) {
            if (obj instanceof MigrationAction) {
                List<MigrationAction> children = ((MigrationAction) obj).getChildren();
                if (children != null && !children.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

    }

}
