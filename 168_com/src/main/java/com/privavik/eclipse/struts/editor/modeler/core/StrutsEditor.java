package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.modeling.action.ToggleSnapToGridAction;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.action.RefreshFlowViewAction;
import com.privavik.eclipse.struts.editor.modeler.model.ModelerPreferenceChangeListener;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsEditPartFactory;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsGridLayer;
import com.privavik.eclipse.struts.editor.modeler.ui.StrutsScrollingGraphicalViewer;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * The flow modeler page of the Struts Config Editor: a graphical editor showing the flow diagram
 * of the config (StrutsConfigDiagram: its actions, forwards and pages with their transitions)
 * whose commands go on a StrutsModelerCommandStack, so that undo and redo run through the editor's
 * unified undo manager with the source page's. The diagram is read again from the config when the
 * page is shown after the source changed. Its first layout is the automatic one (layout mode 1).
 */
public class StrutsEditor extends GraphicalEditor {

    private final StrutsConfigEditor configEditor;

    private StrutsConfigDiagram configDiagram;

    private int layoutMode = 1;

    /** The config text the diagram was last read from. */
    private String diagramText;

    private IPropertyChangeListener preferenceListener;

    public StrutsEditor(StrutsConfigEditor theConfigEditor) {
        configEditor = theConfigEditor;
        DefaultEditDomain domain = new DefaultEditDomain(this);
        StrutsModelerCommandStack stack = new StrutsModelerCommandStack(theConfigEditor);
        domain.setCommandStack(stack);
        setEditDomain(domain);
        theConfigEditor.getUnifiedUndoManager().setModeler(this);
        theConfigEditor.getUnifiedUndoManager().setModelerUndoManager(stack);
    }

    public StrutsConfigEditor getConfigEditor() {
        return configEditor;
    }

    public StrutsConfigDiagram getConfigDiagram() {
        return configDiagram;
    }

    /** 0: the nodes keep their places; any other: the next layout is the automatic one. */
    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public GraphicalViewer getGraphicalViewer() {
        return super.getGraphicalViewer();
    }

    public ActionRegistry getActionRegistry() {
        return super.getActionRegistry();
    }

    /** Reads the diagram again from the config (after the source page changed it). */
    public void resetInput() {
        if (configDiagram != null) {
            diagramText = configEditor.getDocument().get();
            configDiagram.synchronize(diagramText);
        }
    }

    /** Forgets this page's changes and reads the diagram again from the saved config. */
    public void revert() {
        getCommandStack().flush();
        resetInput();
    }

    protected void createGraphicalViewer(Composite parent) {
        GraphicalViewer viewer = new StrutsScrollingGraphicalViewer();
        viewer.createControl(parent);
        setGraphicalViewer(viewer);
        configureGraphicalViewer();
        hookGraphicalViewer();
        initializeGraphicalViewer();
    }

    /** The diagram's edit parts on a root whose grid is drawn in the modeler's grid colour, spacing and visibility; snap to grid is off. */
    protected void configureGraphicalViewer() {
        super.configureGraphicalViewer();
        GraphicalViewer viewer = getGraphicalViewer();
        viewer.setRootEditPart(new ScalableFreeformRootEditPart() {
            protected GridLayer createGridLayer() {
                return new StrutsGridLayer();
            }
        });
        viewer.setEditPartFactory(new StrutsEditPartFactory());
        viewer.setProperty(ToggleSnapToGridAction.SNAPTOGRID, Boolean.FALSE);
        IPreferenceStore store = StrutsPlugin.getDefault().getPreferenceStore();
        int spacing = store.getInt("Grid Spacing"); //$NON-NLS-1$
        viewer.setProperty(SnapToGrid.PROPERTY_GRID_SPACING, new Dimension(spacing, spacing));
        viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, Boolean.valueOf(store.getBoolean("Grid Visibility"))); //$NON-NLS-1$
        getActionRegistry().registerAction(new ToggleSnapToGridAction(viewer));
    }

    /** Undo, Redo and Delete, and Refresh Flow View. */
    protected void createActions() {
        super.createActions();
        getActionRegistry().registerAction(new RefreshFlowViewAction(this));
    }

    /** Reads the flow diagram from the config and shows it. */
    protected void initializeGraphicalViewer() {
        configDiagram = new StrutsConfigDiagram(configEditor);
        configDiagram.setStrutsEditor(this);
        resetInput();
        getGraphicalViewer().setContents(configDiagram);
    }

    /**
     * The palette (Select, and Connection: draws a transition between two nodes) beside the diagram;
     * the page follows the modeler preferences (fonts, colours, grid) while it is open.
     */
    public void createPartControl(Composite parent) {
        SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
        PaletteViewer palette = new PaletteViewer();
        palette.createControl(sash);
        palette.setPaletteRoot(createPaletteRoot());
        getEditDomain().setPaletteViewer(palette);
        super.createPartControl(sash);
        sash.setWeights(new int[] { 15, 85 });
        IPreferenceStore store = StrutsPlugin.getDefault().getPreferenceStore();
        preferenceListener = new ModelerPreferenceChangeListener(this, store);
        store.addPropertyChangeListener(preferenceListener);
    }

    private PaletteRoot createPaletteRoot() {
        ImageRegistry images = StrutsPlugin.getDefault().getImageRegistry();
        PaletteGroup tools = new PaletteGroup("Tools"); //$NON-NLS-1$
        tools.add(new SelectionToolEntry("Select")); //$NON-NLS-1$
        tools.add(new ConnectionCreationToolEntry("Connection", "Draws a transition from one node to another", //$NON-NLS-1$ //$NON-NLS-2$
                images.getDescriptor(StrutsPlugin.PALETTE_CONNECTION_IMAGE16),
                images.getDescriptor(StrutsPlugin.PALETTE_CONNECTION_IMAGE24)));
        PaletteRoot root = new PaletteRoot();
        root.add(tools);
        return root;
    }

    /** Shown again after the source changed: the diagram follows the config. */
    public void setFocus() {
        if (configDiagram != null && !configEditor.getDocument().get().equals(diagramText))
            resetInput();
        super.setFocus();
    }

    public void dispose() {
        if (preferenceListener != null)
            StrutsPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
        super.dispose();
    }

    /** The grid takes the modeler's grid colour (StrutsConstants.GRID_COLOR). */
    public void updateGridColor() {
        LayerManager layers = (LayerManager) getGraphicalViewer().getEditPartRegistry().get(LayerManager.ID);
        IFigure grid = layers == null ? null : layers.getLayer(LayerConstants.GRID_LAYER);
        if (grid instanceof StrutsGridLayer) {
            ((StrutsGridLayer) grid).updateGridColor();
            grid.repaint();
        }
    }

    public void doSave(IProgressMonitor monitor) {
        getCommandStack().markSaveLocation();
    }
}
