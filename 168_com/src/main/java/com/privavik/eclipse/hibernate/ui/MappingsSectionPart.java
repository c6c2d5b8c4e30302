/*
 * Shows the mapping entries of a Hibernate configuration in a table inside an editor form section.
 * The table's rows come from getConfiguration().getMappings(), served by MappingsProvider, which
 * also supplies each row's label and icon. Users can add, edit and remove entries through tree
 * dialogs rooted at the project's source folders, open an entry's file by double-clicking it, or
 * drop workspace resources and table nodes onto the table. A placeholder row whose resource reads
 * "Add valid path" is remembered in dummyMapping, and addItem deletes it before adding the chosen
 * files. The drop handler is created in createClient and only gets its configuration and project
 * later, in initialize.
 */
package com.privavik.eclipse.hibernate.ui;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.dnd.MappingSectionDropSupport;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.hibernate.editors.HibernateConfigProvider;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.sqlexplorer.views.TableNodeTransfer;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Node;

public class MappingsSectionPart extends TableSectionPart {

    /**
     * Serves as both content provider and label provider for the table. getImage returns the icon
     * chosen by the most recent getText call, so a row's icon matches its text only when getText
     * has just run for that same element.
     */
    class MappingsProvider extends LabelProvider implements
            IStructuredContentProvider {

        /**
         * Icon path relative to the plugin, chosen by getText and read by getImage; it stays null
         * until getText first runs.
         */
        private String mappingImage;

        /**
         * A resource attribute takes precedence over a class attribute: an entry that has both is
         * labelled with its resource path and shown with the mapping icon. An entry with neither
         * gets the error icon and the "unknown" text.
         */
        public String getText(Object element) {
            Node mapping = (Node) element;

            Node attribute = mapping.getAttributes().getNamedItem(
                    HibernateConfigProvider.RESOURCE);
            if (attribute != null) {
                mappingImage = "icons/obj16/Java_Hibernate_mapping.gif";
                String texto = attribute.getNodeValue();
                // The comparison ignores case, so "add valid path" also marks the row as the
                // placeholder that addItem will replace.
                if (texto.equalsIgnoreCase("Add valid path")) {
                    dummyMapping = mapping;
                }
                return texto;
            }

            attribute = mapping.getAttributes().getNamedItem(
                    HibernateConfigProvider.CLASS);
            if (attribute != null) {
                mappingImage = "icons/obj16/class_obj.gif";
                return attribute.getNodeValue();
            }

            mappingImage = "icons/obj16/error.gif";
            return Messages.MappingsSectionPart_common_text_unknown;
        }

        public Image getImage(Object element) {
            return HibernateCore.getDefault().getImage(mappingImage);
        }

        public Object[] getElements(Object inputElement) {
            // Cleared on every fetch of rows, so dummyMapping refers to the placeholder only if
            // the getText calls that follow still find one.
            dummyMapping = null;
            return getConfiguration().getMappings().toArray();
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * createClient is called here and not left to the superclass, so drop support is attached
     * before the providers are installed.
     */
    public MappingsSectionPart(HibernateConfigFormPage page, Composite parent) {
        super(page, parent, 450);
        createClient(getSection(), page.getManagedForm().getToolkit());
        MappingsProvider provider = new MappingsProvider();
        getViewer().setContentProvider(provider);
        getViewer().setLabelProvider(provider);

        // Works out a file from the entry, first from its resource attribute against the Java
        // project and otherwise from its class name, and opens that file only when the result is
        // an IFile.
        getViewer().addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection sel = (IStructuredSelection) event
                        .getSelection();
                if (sel == null) {
                    return;
                }
                Object selected = sel.getFirstElement();
                // Only DOM elements of the XML model are handled; any other selected object is
                // ignored.
                if (selected instanceof ElementImpl) {
                    ElementImpl node = (ElementImpl) selected;

                    String resourceRelativePath = node
                            .getAttribute(HibernateConfigProvider.RESOURCE);

                    IResource res = null;

                    // definition may contain resource name
                    if (!Util.isNullOrEmpty(resourceRelativePath)) {
                        // An empty resource attribute counts as absent, so the class attribute is
                        // tried next.
                        res = JavaUtils.getResourceForClassPathRelativePath(
                                MappingsSectionPart.this.getJavaProject(),
                                new Path(resourceRelativePath));
                    }

                    // or class name
                    else {
                        String classPath = node
                                .getAttribute(HibernateConfigProvider.CLASS);
                        if (!Util.isNullOrEmpty(classPath)) {
                            try {
                                // A type that cannot be found, or a JavaModelException, leaves res
                                // null, so the double-click does nothing.
                                IType type = getJavaProject().findType(
                                        classPath);
                                if (type != null) {
                                    res = type.getResource();
                                }
                            } catch (JavaModelException ex) {
                                // well ; no type
                            }

                        }
                    }

                    // if we have a resource, open it
                    if (res instanceof IFile) {
                        // A folder, a project or a null result skips this block silently.
                        IFile file = (IFile) res;

                        String message = null;
                        String title = null;
                        // if the file does not exist show a dialog
                        if (!file.exists()) {
                            // The message is filled in with the resource path, which is empty or
                            // null when the entry was resolved through its class name.
                            message = MessageFormat
                                    .format(
                                            Messages.MappingsSectionPart_dialog_error_message_file_not_found,
                                            resourceRelativePath);
                            title = Messages.MappingsSectionPart_dialog_title_error;
                            // Opened with no parent shell.
                            MessageDialog.openError(null, title, message);
                        }

                        // file was found. Open it.
                        else {
                            EditorUtil.openDefaultEditor((IFile) res);
                        }

                    }
                }
            }
        });
    }

    /**
     * Placeholder entry, set by getText, cleared by getElements and by addItem once it has been
     * removed from the configuration.
     */
    private Node dummyMapping;
    private MappingSectionDropSupport mappingsDrop;

    @Override
    public String getText() {
        return Messages.MappingsSectionPart_text_mappings;
    }

    @Override
    public String getDescription() {
        return Messages.MappingsSectionPart_description_specify_location_of_hbm_files;
    }

    /**
     * Java view of the page's project, used to turn mapping paths into resources and back, and to
     * look up classes.
     */
    private IJavaProject getJavaProject() {
        return Util.getJavaProject(getPage().getProject());
    }

    /**
     * The validator is given every current mapping together with the flag true. Selection is
     * limited to projects, folders and files shown under the project's source folders, and several
     * files may be picked at once.
     */
    protected void addItem() {
        ISelectionStatusValidator validator = new MappingSelectionValidation(
                getConfiguration().getMappings(), true, getConfiguration(),
                getJavaProject());
        ViewerFilter filter = new TypedViewerFilter(new Class[] {
                IProject.class, IFolder.class, IFile.class });
        ILabelProvider lp = WorkbenchLabelProvider
                .getDecoratingWorkbenchLabelProvider();
        ProjectHolderAdapter projectAdapter = new ProjectSourceHolderAdapter(
                getPage().getProject());
        ProjectHolderContentProvider cpx = new ProjectHolderContentProvider(
                projectAdapter);

        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
                getViewer().getControl().getShell(), lp, cpx);

        dialog.setAllowMultiple(true);
        dialog.setValidator(validator);
        dialog.setTitle(Messages.MappingsSectionPart_dialog_title_mapping_file_locations);
        dialog.setMessage(Messages.MappingsSectionPart_dialog_message_choose_mapping_files_to_add);
        dialog.addFilter(filter);
        dialog.setInput(projectAdapter);
        dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
        if (dialog.open() == Window.OK) {
            // The placeholder is removed before any new entries are created, and only when the
            // user confirms the dialog.
            if (dummyMapping != null) {
                getConfiguration().removeMapping(dummyMapping);
                dummyMapping = null;
            }

            Object[] mappings = dialog.getResult();
            IJavaProject jProject = getJavaProject();
            IHibernateConfiguration configuration = getConfiguration();
            for (int i = 0; i < mappings.length; i++) {
                // The cast relies on the validator allowing only files in the result.
                IFile mapping = (IFile) mappings[i];
                // Each chosen file becomes a new entry holding its path relative to the Java
                // project's classpath, as a string.
                configuration.createMapping(JavaUtils.getClassPathRelativePath(jProject, mapping).toString(), true);

            }
        }

    }

    /**
     * The validator is given a copy of the mappings without the edited item, and the flag false,
     * so the entry being edited is not among those it checks against.
     */
    protected void editItem(Object item) {
        List allMappings = new LinkedList(getConfiguration().getMappings());
        allMappings.remove(item);
        ISelectionStatusValidator validator = new MappingSelectionValidation(
                allMappings, false, getConfiguration(), getJavaProject());
        ViewerFilter filter = new TypedViewerFilter(new Class[] {
                IProject.class, IFolder.class, IFile.class });
        ILabelProvider lp = WorkbenchLabelProvider
                .getDecoratingWorkbenchLabelProvider();
        ProjectHolderAdapter projectAdapter = new ProjectSourceHolderAdapter(
                getPage().getProject());
        ProjectHolderContentProvider cpx = new ProjectHolderContentProvider(
                projectAdapter);

        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
                getViewer().getControl().getShell(), lp, cpx);

        dialog
                .setTitle(Messages.MappingsSectionPart_dialog_title_mapping_file_location);
        dialog
                .setMessage(Messages.MappingsSectionPart_dialog_message_edit_mapping_location);
        dialog.setValidator(validator);
        dialog.addFilter(filter);
        dialog.setInput(projectAdapter);

        // The stored file name is turned back into a resource to preselect in the tree, but only
        // when the page has a project.
        String mappingName = getConfiguration().getMappingFileName(item);
        if (getPage().getProject() != null) {
            IResource res = JavaUtils.getResourceForClassPathRelativePath(
                    getJavaProject(), new Path(mappingName));
            dialog.setInitialSelection(res);
        }
        dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
        if (dialog.open() == Window.OK) {
            // Only the first selected file is used to update the entry; the table is then
            // refreshed explicitly.
            IFile mapping = (IFile) dialog.getFirstResult();
            getConfiguration().updateMapping(item, mapping, getJavaProject());
            getViewer().refresh();
        }
    }

    protected void removeItem(Object item) {
        // Only the configuration is changed here; the table is not refreshed in this method.
        getConfiguration().removeMapping(item);
    }

    /**
     * The drop handler accepts copy, move and link operations carrying workspace resources or
     * table nodes. It is created here with only a shell, and initialize later gives it its
     * configuration and project.
     */
    protected void createClient(Section section, FormToolkit toolkit) {
        super.createClient(section, toolkit);
        mappingsDrop = new MappingSectionDropSupport(getViewer().getControl()
                .getShell());
        getViewer()
                .addDropSupport(
                        DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK,
                        new Transfer[] { ResourceTransfer.getInstance(),
                                TableNodeTransfer.getInstance() },
                        mappingsDrop);
    }

    @Override
    protected void initialize(IHibernateConfiguration config) {
        super.initialize(config);
        mappingsDrop.setConfiguration(config);
        mappingsDrop.setProject(getPage().getProject());
    }
}
