/*
 * Lists the images that the image replacement service has detected, in a sortable, filterable main
 * table. For the selected image it shows the original and replacement previews, and a second table
 * of related images. The constructor installs a display-wide key filter, so pressing Shift while
 * Ctrl is held over any control runs image detection and selects the match. createPartControl
 * builds the widgets, popup menu, cut/copy/paste handlers and sync action, then schedules
 * SetInputJob, which loads the data and registers the view as a service listener. Later service
 * callbacks reschedule one shared RefreshJob, and the clipboard carries a replacement's JSON
 * definition as text.
 */
package com.privavik.eclipse.theming.icon.designer.views;

import com.privavik.eclipse.theming.core.services.IMissingImageListener;
import com.privavik.eclipse.theming.core.services.ImageReplacementCandidate;
import com.privavik.eclipse.theming.core.services.ImageReplacementService;
import com.privavik.eclipse.theming.icon.designer.IconsDesignerPlugin;
import com.privavik.eclipse.theming.icon.designer.detect.ImageDiscovery;
import com.privavik.eclipse.theming.icon.designer.detect.UnknownControlException;
import com.privavik.eclipse.theming.icon.designer.editor.IconEditorInput;
import com.privavik.eclipse.theming.icon.designer.jobs.DirectToSyncJob;
import com.privavik.eclipse.theming.icon.designer.services.IconDefSecurityService;
import com.privavik.eclipse.theming.icon.designer.services.IconDefSyncService;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.StandardIconDefinition;
import com.privavik.eclipse.webicons.XY;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.swt.IFocusService;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class IconsDesignerView extends ViewPart
    implements IMissingImageListener
{

  /**
   * The column titles also serve as keys: the label providers and the comparator switch on them,
   * and createColumns relies on their order in its titles array.
   */
  private static final String ACCESS_COUNT_COLUMN_NAME = "Access Count";
  private static final String BUNDLE_COLUMN_NAME = "Bundle";
  private static final String NAME_COLUMN_NAME = "Name";
  private static final String PATH_COLUMN_NAME = "Path";
  private static final String REPLACEMENT_COLUMN_NAME = "Replacement";
  private static final String ICON_COLUMN_NAME = "Icon";
  private static final String SIZE_COLUMN_NAME = "Size";
  private static final String STATUS_COLUMN_NAME = "Status";
  private static final String LAST_MODIFIED_COLUMN_NAME = "Last Modified";

  /**
   * Holds the collection last fetched from the service; SetInputJob and RefreshJob set it as the
   * input of both viewers.
   */
  private Collection<ImageReplacementCandidate> theUnknownImagesSet;
  private Table theIconsTable;
  private Composite thePreviewComposite;
  private Canvas theOriginalIconCanvas;
  private Canvas theNewIconCanvas;
  private TableViewer theTableViewer;
  /**
   * Painted by the left preview canvas; it starts as the placeholder and is replaced by the
   * selected candidate's cached original image.
   */
  private Image theOriginalImage;
  /**
   * Painted by the right preview canvas and built from the selected candidate's definition; it is
   * disposed before being replaced, unless it is the display's shared information icon.
   */
  private Image theNewImage;
  /**
   * Blank image created once at construction and disposed in dispose.
   */
  private Image theOriginalPlaceholder;
  private TableViewerComparator comparator;
  private TableFilter filter;
  /**
   * A single instance is reused by every listener callback, so each callback only reschedules it.
   */
  private RefreshJob refreshJob;

  /**
   * Opens the icon editor for a double-clicked row. It is used by both viewers.
   */
  private final class OpenIconEditor
      implements
        IDoubleClickListener
  {
    public void doubleClick(final DoubleClickEvent event) {

      final ISelection selection = event.getSelection();
      if (selection instanceof StructuredSelection) {
        final StructuredSelection structuredSelection = (StructuredSelection) selection;
        if (structuredSelection.size() != 1) {
          // silently ignore selection of more than 1 item
          return;
        }
        final ImageReplacementCandidate imgKey = (ImageReplacementCandidate) structuredSelection
            .getFirstElement();
        // def stays null when the service has no definition for the candidate, so the editor input
        // then carries only the candidate.
        JSONObject def = null;
        final IconDefinition replacement = ImageReplacementService.getInstance()
            .getCurrentDefinitionFor(imgKey);
        if (replacement != null)
          def = replacement.getJSONDefinition();
        final IconEditorInput iconEditorInput = new IconEditorInput(imgKey,
            def);
        // The editor opens in the active page of the active workbench window.
        final IWorkbenchPage page = PlatformUI.getWorkbench()
            .getActiveWorkbenchWindow().getActivePage();
        try {
          // This string must match the registered editor id, or openEditor fails with
          // PartInitException.
          IDE.openEditor(page, iconEditorInput,
              "com.privavik.eclipse.theming.icon.designer.editor");
        } catch (PartInitException e) {
          // A failed open is only logged; the user sees no dialog.
          IconsDesignerPlugin.getDefault().log(e);
        }
      }
    }
  }

  /**
   * Filters the related table down to rows that match the main table's first selected candidate,
   * either by short name without its extension or by equal cached original checksum. Its
   * constructor registers on theTableViewer, so it can only be built after that viewer exists.
   */
  public class RelatedFilter extends ViewerFilter
      implements
        ISelectionChangedListener
  {

    /**
     * Main table's first selected element; it is null when nothing is selected.
     */
    private ImageReplacementCandidate selection;

    public RelatedFilter() {
      theTableViewer.addSelectionChangedListener(this);
    }

    @Override
    public boolean select(final Viewer viewer, final Object parentElement,
        final Object element) {
      // With no selection the related table shows no rows. The selected candidate itself always
      // passes the name test below, so it appears in its own related list.
      if (selection == null)
        return false;
      final ImageReplacementCandidate candidate = (ImageReplacementCandidate) element;
      // Names compare without their extension, so "close.png" and "close.gif" both become "close"
      // and match.
      if (noext(candidate.getShortName())
          .equals(noext(selection.getShortName())))
        return true;

      // Candidates whose cached original image checksums compare equal are treated as related even
      // when their names differ.
      if (candidate
          .getCachedOriginalImageChecksum() == selection
              .getCachedOriginalImageChecksum())
        return true;

      return false;
    }

    /**
     * Cuts at the last dot: "a.b.png" gives "a.b", and a name without a dot is returned whole. A
     * null name maps to "", so all candidates with null names match one another.
     */
    private String noext(final String shortName) {
      if (shortName == null)
        return "";
      final int loc = shortName.lastIndexOf('.');
      if (loc == -1)
        return shortName;
      return shortName.substring(0, loc);
    }

    /**
     * Reads the main viewer's selection rather than the event's, then refreshes so that select
     * runs again for every row.
     */
    public void selectionChanged(final SelectionChangedEvent event) {
      selection = (ImageReplacementCandidate) theTableViewer
          .getStructuredSelection().getFirstElement();
      theRelatedViewer.refresh();
    }

  }

  /**
   * Bound to the workbench Paste command in createPartControl; execute casts the trigger to an SWT
   * Event, so the command must be fired by an SWT event.
   */
  public class PasteHandler extends AbstractHandler
  {
    @Override
    public Object execute(final ExecutionEvent event)
        throws ExecutionException {
      final Event e = (Event) event.getTrigger();
      // The main table is the target when it is the trigger event's widget or has focus,
      // otherwise the related table. ControlExpression activates these handlers only while one
      // of the two tables has focus.
      final TableViewer viewer = e.widget == theTableViewer.getTable()
          || theTableViewer.getTable().isFocusControl()
          ? theTableViewer
          : theRelatedViewer;
      return doPaste(viewer);
    }
  }

  /**
   * Copy counterpart of PasteHandler, choosing the target viewer the same way.
   */
  public class CopyHandler extends AbstractHandler
  {
    @Override
    public Object execute(final ExecutionEvent event)
        throws ExecutionException {
      final Event e = (Event) event.getTrigger();
      final TableViewer viewer = e.widget == theTableViewer.getTable()
          || theTableViewer.getTable().isFocusControl()
          ? theTableViewer
          : theRelatedViewer;
      return doCopy(viewer);
    }
  }

  /**
   * Cut counterpart of PasteHandler; doCut also removes the definition after copying it.
   */
  public class CutHandler extends AbstractHandler
  {
    @Override
    public Object execute(final ExecutionEvent event)
        throws ExecutionException {
      final Event e = (Event) event.getTrigger();
      final TableViewer viewer = e.widget == theTableViewer.getTable()
          || theTableViewer.getTable().isFocusControl()
          ? theTableViewer
          : theRelatedViewer;
      return doCut(viewer);
    }
  }

  /**
   * System job that waits until the workbench window exists and is showing, then hands the actual
   * loading to a user-visible job.
   */
  public class SetInputJob extends UIJob
  {
    public SetInputJob() {
      super("set input");
      setSystem(true);
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
      // If the view was closed before the job ran, it ends without rescheduling, which stops the
      // polling.
      if (thePreviewComposite.isDisposed()) {
        return Status.OK_STATUS;
      }

      // If there is no active workbench window the loading job cannot run,
      // so wait for the workbench window to become valid again.
      if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
        // Polls again every 100 ms until a window is active.
        this.schedule(100);
        return Status.OK_STATUS;
      }

      // make sure we don't start to load images until after the Eclipse window's
      // shell is visible
      if (!PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
          .isVisible()) {
        this.schedule(100);
        return Status.OK_STATUS;
      }

      // The nested job does the work: it sets the dark grey (51, 51, 51) background for scaled
      // images, fetches the detected images and sets them as input to both viewers.
      UIJob anIconsLoadJob = new UIJob("Loading Icons") {
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
          ImageReplacementCandidate.setScalingBackgroundColor(
              new Color(Display.getDefault(), 51, 51, 51));
          theUnknownImagesSet = ImageReplacementService.getInstance()
              .getDetectedImages();
          theTableViewer.setInput(theUnknownImagesSet);
          theRelatedViewer.setInput(theUnknownImagesSet);
          // The view registers for callbacks only after both viewers have input. Callbacks
          // arriving earlier could otherwise schedule RefreshJob before createPartControl had
          // built the viewers.
          ImageReplacementService.getInstance()
              .addMissingImageListener(IconsDesignerView.this);
          return Status.OK_STATUS;
        }
      };
      // As a user job its progress is shown to the user, unlike the system jobs in this view.
      anIconsLoadJob.setUser(true);
      anIconsLoadJob.schedule();
      return Status.OK_STATUS;
    }
  }

  /**
   * Reloads the detected images into both viewers.
   */
  private class RefreshJob extends UIJob
  {
    /**
     * System job, so its runs stay hidden from the progress UI.
     */
    public RefreshJob() {
      super("Refresh");
      setSystem(true);
    }

    @Override
    public IStatus runInUIThread(final IProgressMonitor monitor) {
      // Fetches the collection again instead of only refreshing, so newly detected images appear
      // as rows.
      theUnknownImagesSet = ImageReplacementService.getInstance()
          .getDetectedImages();
      // The job may run after the view is closed; the disposed check keeps it from touching dead
      // widgets.
      if (!theTableViewer.getTable().isDisposed()) {
        theTableViewer.setInput(theUnknownImagesSet);
        theRelatedViewer.setInput(theUnknownImagesSet);
      }
      return Status.OK_STATUS;
    }
  }

  /**
   * Keeps both preview canvases in step with the main table's first selected element.
   */
  private class CustomSelectionListener
      implements
        ISelectionChangedListener
  {

    @Override
    public void selectionChanged(final SelectionChangedEvent event) {
      final IStructuredSelection selection = theTableViewer
          .getStructuredSelection();
      final Object firstElement = selection.getFirstElement();
      if (firstElement instanceof ImageReplacementCandidate) {
        final ImageReplacementCandidate imgKey = (ImageReplacementCandidate) firstElement;
        // Shows the candidate's cached original image as it is; the previous original image is not
        // disposed here.
        theOriginalImage = imgKey.getCachedOriginalImage();
        theOriginalIconCanvas.redraw();
        IconDefinition icon = ImageReplacementService.getInstance()
            .getCurrentDefinitionFor(imgKey);
        // With no definition, a blank StandardIconDefinition is sized to the original. For
        // example, a 16x16 original gives a 16x16 blank replacement preview.
        if (icon == null) {
          icon = new StandardIconDefinition(new JSONObject());
          icon.setSize(new XY(theOriginalImage.getBounds().width,
              theOriginalImage.getBounds().height));
        }
        // The system information image belongs to the display and must not be disposed; any other
        // previous replacement image was created by this view.
        if (theNewImage != null
            && theNewImage != Display.getDefault().getSystemImage(SWT.ICON_INFORMATION)) {
          theNewImage.dispose();
        }
        // Creates a new image on every selection change; the next change or dispose frees it.
        theNewImage = new IconImageDescriptor(icon).createImage();
        theNewIconCanvas.redraw();
      }
    }
  }

  /**
   * One instance handles all four popup items. On menu detect it enables each item according to
   * the current selection and clipboard.
   */
  private class DesignerPopupListener
      implements
        Listener,
        MenuDetectListener
  {
    @Override
    public void handleEvent(Event e) {
      // Only selection events are handled; the widget identifies which item was chosen.
      switch (e.type) {
        case SWT.Selection :
          if (e.widget == theRevertItem) {
            revertLocalChanges();
          } else if (e.widget == theCutItem) {
            doCut(getCurrentViewer());
          } else if (e.widget == theCopyItem) {
            doCopy(getCurrentViewer());
          } else if (e.widget == thePasteItem) {
            doPaste(getCurrentViewer());
          }
          break;
      }
    }

    /**
     * The main table wins when it has a selection, the related table is used next, and null is
     * returned when neither has one. menuDetected disables cut, copy and paste in that null case.
     */
    public TableViewer getCurrentViewer() {
      TableViewer aCurrentViewer = null;

      if (!theTableViewer.getStructuredSelection().isEmpty()) {
        aCurrentViewer = theTableViewer;
      } else if (!theRelatedViewer.getStructuredSelection().isEmpty()) {
        aCurrentViewer = theRelatedViewer;
      }

      return aCurrentViewer;
    }

    /**
     * Only the main table's first element counts. Revert is allowed only when its definition has a
     * "status" equal, ignoring case, to the CUSTOMIZED name, so "customized" also passes.
     */
    public boolean revertAllowed() {
      boolean allowed = false;
      IStructuredSelection aSelection = theTableViewer
          .getStructuredSelection();
      Object firstElement = aSelection.getFirstElement();
      if (firstElement instanceof ImageReplacementCandidate) {
        ImageReplacementCandidate anImgKey = (ImageReplacementCandidate) firstElement;
        IconDefinition anIconDef = ImageReplacementService.getInstance()
            .getCurrentDefinitionFor(anImgKey);
        if (anIconDef != null) {
          JSONObject aJSONDef = anIconDef.getJSONDefinition();
          allowed = aJSONDef.containsKey("status")
              && ((String) aJSONDef.get("status")).equalsIgnoreCase(
                  ImageReplacementService.DefinitionStatus.CUSTOMIZED.name());
        }
      }
      return allowed;
    }

    /**
     * Picks the viewer the same way as getCurrentViewer and allows cut only when its first element
     * has a current definition.
     */
    public boolean cutAllowed() {
      IStructuredSelection aSelection = theTableViewer
          .getStructuredSelection();
      boolean allowed = !aSelection.isEmpty();
      if (!allowed) {
        aSelection = theRelatedViewer
            .getStructuredSelection();
        allowed = !aSelection.isEmpty();
      }
      if (allowed) {
        IconDefinition aCustomDef = ImageReplacementService.getInstance()
            .getCurrentDefinitionFor(
                (ImageReplacementCandidate) aSelection.getFirstElement());
        allowed = aCustomDef != null;
      }
      return allowed;
    }

    /**
     * Uses the same rule as cutAllowed: there must be a selection, and its first element must have
     * a definition.
     */
    public boolean copyAllowed() {
      IStructuredSelection aSelection = theTableViewer
          .getStructuredSelection();
      boolean allowed = !aSelection.isEmpty();
      if (!allowed) {
        aSelection = theRelatedViewer
            .getStructuredSelection();
        allowed = !aSelection.isEmpty();
      }
      if (allowed) {
        IconDefinition aCustomDef = ImageReplacementService.getInstance()
            .getCurrentDefinitionFor(
                (ImageReplacementCandidate) aSelection.getFirstElement());
        allowed = aCustomDef != null;
      }
      return allowed;
    }

    /**
     * Needs a selection and any text on the clipboard. The text is not checked as JSON here;
     * doPaste parses it later and ignores it if it is not a JSON object.
     */
    public boolean pasteAllowed() {
      TableViewer aCurrentViewer = null;
      boolean allowed = !theTableViewer.getStructuredSelection().isEmpty();
      if (allowed) {
        aCurrentViewer = theTableViewer;
      } else {
        allowed = !theRelatedViewer.getStructuredSelection().isEmpty();
        if (allowed) {
          aCurrentViewer = theRelatedViewer;
        }
      }
      if (allowed) {
        // A Clipboard holds native resources, so one is created for each check and disposed right
        // after.
        Clipboard aClipboard = new Clipboard(
            aCurrentViewer.getControl().getDisplay());
        TextTransfer aTextTransfer = TextTransfer.getInstance();
        allowed = aClipboard.getContents(aTextTransfer) instanceof String ? true
            : false;
        aClipboard.dispose();
      }
      return allowed;
    }

    /**
     * Runs before the popup is shown, so the enabled states reflect the selection and clipboard at
     * that moment.
     */
    @Override
    public void menuDetected(MenuDetectEvent e) {
      theRevertItem.setEnabled(revertAllowed());
      theCutItem.setEnabled(cutAllowed());
      theCopyItem.setEnabled(copyAllowed());
      thePasteItem.setEnabled(pasteAllowed());
    }
  }

  /**
   * Replacement-column images keyed by the hashCode of the definition's JSON, so equal definitions
   * share one Image. Entries are disposed in dispose, or singly in revertLocalChanges.
   */
  private Map<Integer, Image> replacementCache = new HashMap<Integer, Image>();

  /**
   * Runs before any widget exists, so the placeholders are built without redraw. The key filter
   * sees KeyDown events for every widget on the display.
   */
  public IconsDesignerView() {
    initOriginalImage(false);
    initReplacementImage(false);
    refreshJob = new RefreshJob();

    this.keyListener = new Listener() {
      @Override
      public void handleEvent(Event e) {
        // Matches only when Shift is the key pressed and Ctrl is the only modifier already held.
        // Pressing Ctrl second gives stateMask SHIFT and keyCode CTRL, which does not match.
        if (e.stateMask == SWT.CTRL && e.keyCode == SWT.SHIFT) {
          Control control = Display.getDefault().getCursorControl();
          if (control != null) {
            Point locationInDisplay = Display.getDefault()
                .getCursorLocation();
            // map with a null source converts display coordinates into the control's own
            // coordinates before detection.
            IconsDesignerView.this.detectImage(control,
                Display.getDefault().map(null, control, locationInDisplay));
          }
          // prevent consumption of this event by other listeners
          e.doit = false;
          return;
        }
      }
    };

    // The filter is removed again at the end of dispose.
    Display.getDefault().addFilter(SWT.KeyDown, keyListener);
  }

  private Listener keyListener;
  private Text searchText;
  private IHandlerActivation cutHandlerActivation;
  private IHandlerActivation copyHandlerActivation;
  private IHandlerActivation pasteHandlerActivation;
  private TableViewer theRelatedViewer;
  /**
   * Created in createPartControl before the view registers as a listener, so
   * imageReplacementUpdated always finds it.
   */
  private DirectToSyncJob theDirectToSyncJob;
  private Action theSyncAction;
  public static final String SYNC_ACTION_NAME = "Sync";
  public static final String SYNC_ACTION_TOOLTIP = "Sync your customized icons with the iconsync.example server";
  private Menu theTablePopup;
  private MenuItem theRevertItem;
  private MenuItem theCutItem;
  private MenuItem theCopyItem;
  private MenuItem thePasteItem;

  protected void setThePreviousCustomDefinition()
  {
  }

  /**
   * <b>CTRL + SHIFT</b> has been pressed over the given control
   * 
   * @param ctrl
   *            The control to detect the replacement candidate for
   * @param p
   *            the point to detect the replacement candidate for
   */
  protected void detectImage(Control ctrl, Point p) {
    try {
      // Returns null when nothing is found at that point; the method then does nothing.
      ImageReplacementCandidate candidate = ImageDiscovery
          .detectImageReplacementFor(ctrl, p);
      if (candidate == null)
        return;
      if (candidate != null) {
        // Puts the bundle in the search box and assigns it to the filter as is, not through
        // setSearchText. select then matches it as a whole-string regex against path or bundle,
        // which the candidate's own bundle satisfies.
        searchText.setText(candidate.getBundle());
        filter.searchString = candidate.getBundle();
        theTableViewer.refresh();
        // The candidate is selected and revealed, which also updates the previews and the related
        // table through the selection listeners.
        theTableViewer.setSelection(new StructuredSelection(candidate), true);
      }
    } catch (UnknownControlException e) {
      // Controls the detector cannot handle get an information dialog that names their class.
      MessageDialog.openInformation(Display.getDefault().getActiveShell(),
          "Undetectable Control",
          "The control under the cursor does not (yet) have a detectable Image.\n\n"
              + ctrl.getClass().getName());
    }
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize
   * it.
   */
  @Override
  public void createPartControl(Composite parent) {

    // Two columns: the search box and main table on the left, and on the right the preview
    // composite spanning both rows.
    parent.setLayout(new GridLayout(2, false));
    searchText = new Text(parent, SWT.SEARCH);
    searchText
        .setMessage("Type a filter or press Control-Shift over an image");
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    searchText.setLayoutData(gd);
    thePreviewComposite = new Composite(parent, SWT.NONE);
    // Two equal columns hold the original and new canvases side by side; the related table below
    // spans both.
    GridLayout layout = new GridLayout(2, true);
    layout.marginHeight = 0;
    thePreviewComposite.setLayout(layout);
    thePreviewComposite.setLayoutData(
        new GridData(GridData.FILL, GridData.FILL, false, true,
            1, 2));

    theTableViewer = new TableViewer(parent,
        SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);

    filter = new TableFilter();
    theTableViewer.addFilter(filter);

    // Filtering runs on every key release, so the table narrows as the user types.
    searchText.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent ke) {
        filter.setSearchText(searchText.getText());
        if (theTableViewer.getTable() != null
            && !theTableViewer.getTable().isDisposed()) {
          theTableViewer.refresh();
        }
      }
    });

    // 100 exceeds the nine titles, so the main table gets all nine columns.
    createColumns(theTableViewer, 100);

    theTableViewer.setContentProvider(new ArrayContentProvider());
    // Makes the main table's selection the view's selection for the workbench.
    getSite().setSelectionProvider(theTableViewer);

    theTableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

    theIconsTable = theTableViewer.getTable();
    theIconsTable.setHeaderVisible(true);
    theIconsTable.setLinesVisible(true);
    theIconsTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true,true,1,1));
    theTableViewer.addSelectionChangedListener(new CustomSelectionListener());
    theTableViewer.addDoubleClickListener(new OpenIconEditor());
    comparator = new TableViewerComparator();
    theTableViewer.setComparator(comparator);

    theOriginalIconCanvas = new Canvas(thePreviewComposite, SWT.NONE);
    gd = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
    // Fixed height of 82 pixels for each preview canvas.
    gd.heightHint = 82;
    theOriginalIconCanvas.setLayoutData(gd);
    // The listener reads the field at paint time, so assigning theOriginalImage and calling redraw
    // is enough to update the preview.
    theOriginalIconCanvas.addPaintListener(new IconPaintListener(true) {
      @Override
      protected Image getImage() {
        return theOriginalImage;
      }
    });

    theNewIconCanvas = new Canvas(thePreviewComposite, SWT.NONE);
    gd = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
    gd.heightHint = 82;
    theNewIconCanvas.setLayoutData(gd);
    theNewIconCanvas.addPaintListener(new IconPaintListener(false) {
      @Override
      protected Image getImage() {
        return theNewImage;
      }
    });

    IFocusService focusService = PlatformUI.getWorkbench()
        .getService(IFocusService.class);
    IHandlerService handlerService = PlatformUI.getWorkbench()
        .getService(IHandlerService.class);
    // Both tables are registered with the focus service under the same id.
    focusService.addFocusTracker(theTableViewer.getControl(),
        "replacement.icons");

    theRelatedViewer = new TableViewer(thePreviewComposite,
        SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
    // The related table gets the first four columns: Icon, Replacement, Size and Name.
    createColumns(theRelatedViewer, 4);
    theRelatedViewer.setContentProvider(new ArrayContentProvider());
    theRelatedViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
    // Built after theTableViewer is assigned, which the RelatedFilter constructor requires.
    theRelatedViewer.addFilter(new RelatedFilter());
    theRelatedViewer.addDoubleClickListener(new OpenIconEditor());
    Table relatedTable = theRelatedViewer.getTable();
    relatedTable.setHeaderVisible(true);
    relatedTable.setLinesVisible(true);
    relatedTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true,true,2,1));
    focusService.addFocusTracker(theRelatedViewer.getControl(),
        "replacement.icons");
    
    // The popup menu is attached to the main table only.
    initThePopupMenu();

    // Activations are kept so that dispose can deactivate them. Each handler is limited by a
    // ControlExpression over the two tables.
    cutHandlerActivation = handlerService.activateHandler(
        IWorkbenchCommandConstants.EDIT_CUT, new CutHandler(),
        new ControlExpression(theIconsTable, relatedTable));
    copyHandlerActivation = handlerService.activateHandler(
        IWorkbenchCommandConstants.EDIT_COPY, new CopyHandler(),
        new ControlExpression(theIconsTable, relatedTable));
    pasteHandlerActivation = handlerService.activateHandler(
        IWorkbenchCommandConstants.EDIT_PASTE, new PasteHandler(),
        new ControlExpression(theIconsTable, relatedTable));

    theDirectToSyncJob = new DirectToSyncJob();

    initTheSyncAction();
    contributeToActionBars();

    // Loading waits 500 ms and then goes through SetInputJob's polling for a visible window.
    new SetInputJob().schedule(500);
  }
  
  /**
   * Menu order is Cut, Copy, Paste, Revert. One DesignerPopupListener serves item selection and
   * menu detect.
   */
  private void initThePopupMenu()
  {
    theTablePopup = new Menu(theTableViewer.getControl());

    DesignerPopupListener aPopupListener = new DesignerPopupListener();
    
    theCutItem = new MenuItem(theTablePopup, SWT.PUSH);
    theCutItem.setText("Cut");
    theCutItem.addListener(SWT.Selection, aPopupListener);

    theCopyItem = new MenuItem(theTablePopup, SWT.PUSH);
    theCopyItem.setText("Copy");
    theCopyItem.addListener(SWT.Selection, aPopupListener);

    thePasteItem = new MenuItem(theTablePopup, SWT.PUSH);
    thePasteItem.setText("Paste");
    thePasteItem.addListener(SWT.Selection, aPopupListener);

    theRevertItem = new MenuItem(theTablePopup, SWT.PUSH);
    theRevertItem.setText("Revert");
    theRevertItem.addListener(SWT.Selection, aPopupListener);

    theTableViewer.getTable().setMenu(theTablePopup);
    
    theTableViewer.getTable().addMenuDetectListener(aPopupListener);
  }

  private void initTheSyncAction()
  {
    // When a login is required, sync proceeds only if the dialog reports success. The received
    // token and login state are then saved before any definitions are sent.
    theSyncAction = new Action() {
      @Override
      public void run()
      {
        IconDefSecurityService aSecurityService = IconDefSecurityService
            .getInstance();
        boolean aContinueSyncFlag = true;
        if (aSecurityService.shouldLoginDialogBeDisplayed()) {
          // show login dialog
          DesignerAuthDialog anAuthDialog = new DesignerAuthDialog(
              Display.getDefault().getActiveShell());
          anAuthDialog.open();
          // The result is read after open returns; a failed or cancelled login leaves the flag
          // false, which skips the send.
          aContinueSyncFlag = anAuthDialog.getTheSuccessfulLoginFlag();
          if (aContinueSyncFlag) {
            String anEndUserToken = aSecurityService.getTheReceivedJWT();
            aSecurityService.storeEndUserToken(anEndUserToken);
            aSecurityService.saveSuccessfulAuthPreference();
            aSecurityService.saveTheLoggingId();
          }
        }
        if (aContinueSyncFlag) {
          IconDefSyncService aSyncService = new IconDefSyncService();
          aSyncService.sendIconDefinitions();
        }
      }
    };
    theSyncAction.setText(SYNC_ACTION_NAME);
    theSyncAction.setToolTipText(SYNC_ACTION_TOOLTIP);
    theSyncAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
        .getImageDescriptor(ISharedImages.IMG_ELCL_SYNCED));
    // Starts enabled only when customized definitions exist; updateTheSyncAction keeps this
    // current afterwards.
    theSyncAction.setEnabled(ImageReplacementService.getInstance()
            .hasCustomizedDefinitions());
  }
  
  @Override
  public void dispose()
  {
    // Unregisters first so that no new callbacks reach the view during teardown.
    ImageReplacementService.getInstance()
        .removeMissingImageListener(IconsDesignerView.this);
    // Frees every cached replacement-column image, since the cache owns them.
    for (Image next : replacementCache.values()) {
      next.dispose();
    }
    // theOriginalImage is not disposed here; it is either this placeholder or an image obtained
    // from the candidate.
    if (theOriginalPlaceholder != null) {
      theOriginalPlaceholder.dispose();
    }
    // The shared system information image is skipped, since the display owns it.
    if (theNewImage != null
        && theNewImage != Display.getDefault().getSystemImage(SWT.ICON_INFORMATION)) {
      theNewImage.dispose();
    }
    IHandlerService handlerService = PlatformUI.getWorkbench()
        .getService(IHandlerService.class);
    handlerService.deactivateHandler(cutHandlerActivation);
    handlerService.deactivateHandler(copyHandlerActivation);
    handlerService.deactivateHandler(pasteHandlerActivation);
    super.dispose();
    // The display-wide key filter is removed last, after the part is disposed.
    Display.getDefault().removeFilter(SWT.KeyDown, keyListener);
  }

  // This will create the columns for the table
  private void createColumns(final TableViewer viewer, int columnsToMake) {
    String[] titles = {ICON_COLUMN_NAME, REPLACEMENT_COLUMN_NAME, SIZE_COLUMN_NAME, NAME_COLUMN_NAME,
        PATH_COLUMN_NAME, BUNDLE_COLUMN_NAME,
        ACCESS_COUNT_COLUMN_NAME, STATUS_COLUMN_NAME,
        LAST_MODIFIED_COLUMN_NAME};
    int[] bounds = {30, 30, 65, 160, 150, 150, 30, 100, 200};

    final SimpleDateFormat dateFormatter = new SimpleDateFormat(
        "yyyy/MM/dd HH:mm:ss");

    for (int i = 0; i < titles.length && i < columnsToMake; i++) {
      final String title = titles[i];
      TableViewerColumn col = createTableViewerColumn(viewer, title,
          bounds[i]);

      // first two cells are images, the rest are text
      if (i < 2) {
        col.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
            return null;
          }

          @Override
          public Image getImage(Object element) {
            final ImageReplacementCandidate imgKey = (ImageReplacementCandidate) element;
            switch (title) {
              case ICON_COLUMN_NAME :
                // The Icon cell shows the original image already cached at 16x16.
                return imgKey.getCachedOriginalImageAt16x16();
              case REPLACEMENT_COLUMN_NAME :
                final IconDefinition replacementFor = ImageReplacementService
                    .getInstance().getCurrentDefinitionFor(imgKey);
                if (replacementFor != null) {
                  // time to see if the cache contains the Image this replacement
                  // gives
                  Integer key = replacementFor.getJSONDefinition().hashCode();
                  Image cache = replacementCache.get(key);
                  if (cache == null) {
                    cache = new IconImageDescriptor(replacementFor)
                        .createImage();
                    replacementCache.put(key, cache);
                  }
                  return cache;
                }
                // Candidates without a definition get an empty Replacement cell.
                break;
            }
            return null;
          }
        });
      } else {
        col.setLabelProvider(new ColumnLabelProvider() {
          @Override
          public String getText(Object element) {
            final ImageReplacementCandidate imgKey = (ImageReplacementCandidate) element;
            final IconDefinition replacementFor = ImageReplacementService
                .getInstance().getCurrentDefinitionFor(imgKey);
            switch (title) {
              case SIZE_COLUMN_NAME :
                return imgKey.getOriginalImageSize().toString();
              case NAME_COLUMN_NAME :
                // For a path like "icons/obj16/file.png", Name shows "file.png" and Path shows
                // "icons/obj16".
                return imgKey.getPathObject().lastSegment();
              case PATH_COLUMN_NAME :
                return imgKey.getPathObject().removeLastSegments(1)
                    .toPortableString();
              case BUNDLE_COLUMN_NAME :
                return imgKey.getBundle();
              case ACCESS_COUNT_COLUMN_NAME :
                return String.valueOf(imgKey.getAccessCount());
              case STATUS_COLUMN_NAME :
                String status = "";
                if (replacementFor != null) {
                  // Each underscore in the status becomes a space; a missing status shows as
                  // empty.
                  status = (String) replacementFor.getJSONDefinition().get("status");
                  status = status == null ? ""
                      : status.replaceAll("_", " ");
                }
                return status;
              case LAST_MODIFIED_COLUMN_NAME :
                String lastModified = "";
                if (replacementFor != null) {
                  Long timeInMillis = (Long) replacementFor.getJSONDefinition()
                      .get("changed");
                  if (timeInMillis != null) {
                    final Calendar calendar = Calendar.getInstance();
                    // "changed" holds seconds, so it is multiplied by 1000 to get the milliseconds
                    // Calendar expects.
                    calendar.setTimeInMillis(timeInMillis * 1000);
                    lastModified = dateFormatter.format(calendar.getTime());
                  }
                }
                return lastModified;
            }
            return super.getText(element);
          }
        });
      }
    }
  }

  /**
   * Every column is resizable and movable. Only the main table's Name, Path, Bundle, Access Count,
   * Status and Last Modified headers are made sortable.
   */
  private TableViewerColumn createTableViewerColumn(TableViewer viewer,
      String title, int bound) {
    final TableViewerColumn viewerColumn = new TableViewerColumn(viewer,
        SWT.NONE);
    final TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setWidth(bound);
    column.setResizable(true);
    column.setMoveable(true);
    if (viewer == theTableViewer && (ACCESS_COUNT_COLUMN_NAME.equals(title)
        || BUNDLE_COLUMN_NAME.equals(title) || PATH_COLUMN_NAME.equals(title)
        || NAME_COLUMN_NAME.equals(title) || LAST_MODIFIED_COLUMN_NAME.equals(title)
        || STATUS_COLUMN_NAME.equals(title))) {
      column.addSelectionListener(getSelectionAdapter(column, title));
    }
    return viewerColumn;
  }

  /**
   * A header click tells the comparator the title, which toggles or resets the direction, then
   * sets the header arrow and column and re-sorts the table.
   */
  private SelectionAdapter getSelectionAdapter(final TableColumn column,
      final String title) {
    final SelectionAdapter selectionAdapter = new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        comparator.setColumnTitle(title);
        final int dir = comparator.getDirection();
        theTableViewer.getTable().setSortDirection(dir);
        theTableViewer.getTable().setSortColumn(column);
        theTableViewer.refresh();
      }
    };
    return selectionAdapter;
  }

  private void contributeToActionBars() {
    // The view's toolbar holds only the sync action.
    IActionBars bars = getViewSite().getActionBars();
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalToolBar(IToolBarManager manager) {
    manager.add(theSyncAction);
    manager.update(true);
  }

  @Override
  public void setFocus() {
  }

  /**
   * Builds a blank placeholder, sized to the previous original image and disposing it when one
   * exists. In this class it is called only from the constructor, where no previous image exists
   * yet.
   */
  private void initOriginalImage(boolean redraw) {
    final IconDefinition icon = new StandardIconDefinition(new JSONObject());
    if (theOriginalImage != null) {
      icon.setSize(new XY(theOriginalImage.getBounds().width,
          theOriginalImage.getBounds().height));
      theOriginalImage.dispose();
    }
    theOriginalPlaceholder = new IconImageDescriptor(icon).createImage();
    theOriginalImage = theOriginalPlaceholder;
    if (redraw)
      theOriginalIconCanvas.redraw();
  }

  /**
   * Same as initOriginalImage for the replacement preview. revertLocalChanges calls it with redraw
   * to blank the preview when no earlier definition exists.
   */
  private void initReplacementImage(boolean redraw) {
    final IconDefinition icon = new StandardIconDefinition(new JSONObject());
    if (theNewImage != null) {
      icon.setSize(new XY(theNewImage.getBounds().width,
          theNewImage.getBounds().height));
      theNewImage.dispose();
    }
    theNewImage = new IconImageDescriptor(icon).createImage();
    if (redraw)
      theNewIconCanvas.redraw();
  }

  /**
   * Direction 0 means ascending and 1 descending. Sorting starts on Name in ascending order.
   */
  private class TableViewerComparator
      extends
        ViewerComparator
  {
    private String columntitle;
    private static final int DESCENDING = 1;
    private int direction = 0;

    public TableViewerComparator() {
      columntitle = NAME_COLUMN_NAME;
      direction = 0;
    }

    public int getDirection() {
      // Converted to the SWT constant the table header uses to draw its sort arrow.
      return direction == 1 ? SWT.DOWN : SWT.UP;
    }

    /**
     * The first click on Name toggles, because Name is already current: ascending becomes
     * descending. A click on another title switches to it in ascending order.
     */
    public void setColumnTitle(final String title) {
      if (title.equals(columntitle)) {
        // toggle direction
        direction = 1 - direction;
      } else {
        // new column, reset direction
        columntitle = title;
        direction = 0;
      }
    }

    @Override
    public int compare(final Viewer viewer, final Object o1, final Object o2) {
      final ImageReplacementCandidate key1 = (ImageReplacementCandidate) o1;
      final ImageReplacementCandidate key2 = (ImageReplacementCandidate) o2;
      int rc = 0;
      // Both definitions are fetched up front because the Last Modified and Status cases need
      // them.
      final IconDefinition replacement1 = ImageReplacementService.getInstance()
          .getCurrentDefinitionFor(key1);
      final IconDefinition replacement2 = ImageReplacementService.getInstance()
          .getCurrentDefinitionFor(key2);
      switch (columntitle) {
        case NAME_COLUMN_NAME :
          rc = key1.getPathObject().lastSegment()
              .compareToIgnoreCase(key2.getPathObject().lastSegment());
          break;
        case BUNDLE_COLUMN_NAME :
          rc = key1.getBundle().compareToIgnoreCase(key2.getBundle());
          break;
        case PATH_COLUMN_NAME :
          rc = key1.getPath().compareToIgnoreCase(key2.getPath());
          break;
        case ACCESS_COUNT_COLUMN_NAME :
          // The sign of the difference gives the order: 3 against 7 gives -4, so the lower count
          // sorts first when ascending.
          rc = key1.getAccessCount() - key2.getAccessCount();
          break;
        case LAST_MODIFIED_COLUMN_NAME : {
          // Rows without a definition sort before rows with one, and the same rule applies to a
          // missing "changed" value.
          if (replacement1 == replacement2) {
            rc = 0;
          } else if (replacement1 == null) {
            rc = -1;
          } else if (replacement2 == null) {
            rc = 1;
          } else {
            final Long time1 = (Long) replacement1.getJSONDefinition()
                .get("changed");
            final Long time2 = (Long) replacement2.getJSONDefinition()
                .get("changed");
            if (time1 == null && time2 == null) {
              rc = 0;
            } else if (time1 == null) {
              rc = -1;
            } else if (time2 == null) {
              rc = 1;
            } else {
              rc = time1.compareTo(time2);
            }
          }
          break;
        }
        case STATUS_COLUMN_NAME : {
          if (replacement1 == replacement2) {
            rc = 0;
          } else if (replacement1 == null) {
            rc = -1;
          } else if (replacement2 == null) {
            rc = 1;
          } else {
            final String status1 = (String) replacement1.getJSONDefinition()
                .get("status");
            final String status2 = (String) replacement2.getJSONDefinition()
                .get("status");
            if (status1 == null && status2 == null) {
              rc = 0;
            } else if (status1 == null) {
              rc = -1;
            } else if (status2 == null) {
              rc = 1;
            } else {
              // Statuses compare ignoring case.
              rc = status1.compareToIgnoreCase(status2);
            }
          }
          break;
        }
        default :
          rc = 0;
      }
      // If descending order, flip the direction
      if (direction == DESCENDING) {
        rc = -rc;
      }
      return rc;
    }
  }

  /**
   * Hides images whose original size is unknown or zero wide, then keeps rows whose path or bundle
   * contains the search text.
   */
  private class TableFilter
      extends
        ViewerFilter
  {

    private String searchString;

    /**
     * Pattern.quote makes the typed text literal, and the ".*" wrappers turn String.matches, which
     * matches whole strings, into a case-sensitive substring test. Empty text yields a pattern
     * that matches everything.
     */
    public void setSearchText(final String s) {
      // Search must be a substring of the existing value
      this.searchString = ".*" + Pattern.quote(s) + ".*";
    }

    @Override
    public boolean select(final Viewer viewer, final Object parentElement,
        final Object element) {

      final ImageReplacementCandidate imgKey = (ImageReplacementCandidate) element;
      final XY size = imgKey.getOriginalImageSize();
      // This check comes first, so such images stay hidden whatever the search text.
      if (size == null || size.x == 0) {
        return false;
      }
      // The search string is null until the first key release or detection.
      if (searchString == null || searchString.length() == 0) {
        return true;
      }
      if (imgKey.getPath().matches(searchString)) {
        return true;
      }
      if (imgKey.getBundle().matches(searchString)) {
        return true;
      }
      return false;
    }
  }

  @Override
  public void accessCountChanged(final ImageReplacementCandidate key) {
    // The 250 ms delay lets frequent access-count updates share refreshes.
    refreshJob.schedule(250);
  }

  @Override
  public void imageDetected(final ImageReplacementCandidate key) {
    refreshJob.schedule(250);
  }

  @Override
  public void imageReplacementUpdated(ImageReplacementCandidate imageToReplace,
      IconDefinition definition)
  {
    // A shorter delay, so the new replacement shows quickly; the live images are then updated
    // through ImageDiscovery.
    refreshJob.schedule(50);
    ImageDiscovery.replaceImagesFor(imageToReplace);
    // limit the number of sync notifications
    // to one per designer session.
    if (!theDirectToSyncJob.syncNotificationWasDisplayed()) {
      theDirectToSyncJob.schedule();
      theDirectToSyncJob.setSyncNotificationDisplayed();
    }
    // A new replacement may be the first customized one, which enables sync.
    updateTheSyncAction();
  }

  @Override
  public void definitonFromServerReceived()
  {
    refreshJob.schedule(250);
  }

  @Override
  public void definitionsSyncedWithServer()
  {
    // After a sync the customized set may be empty, so the action is re-evaluated.
    refreshJob.schedule(50);
    updateTheSyncAction();
  }

  /**
   * Keeps the action enabled exactly while the service reports customized definitions.
   */
  protected void updateTheSyncAction()
  {
    if (!ImageReplacementService.getInstance().hasCustomizedDefinitions()) {
      theSyncAction.setEnabled(false);
    } else if (!theSyncAction.isEnabled()) {
      theSyncAction.setEnabled(true);
    }
  }

  /**
   * Acts only on the main table's first selected element, and only after the user answers Yes.
   */
  protected void revertLocalChanges()
  {
    MessageBox aMessageBox = new MessageBox(Display.getDefault().getActiveShell(),
        SWT.ICON_QUESTION | SWT.YES | SWT.NO);
    aMessageBox.setMessage("Do you really want to revert the local changes?");
    aMessageBox.setText("Revert Icon Definition");
    int response = aMessageBox.open();
    if (response != SWT.YES) {
      return;
    }
      
    IStructuredSelection aSelection = theTableViewer
        .getStructuredSelection();
    Object firstElement = aSelection.getFirstElement();
    if (firstElement instanceof ImageReplacementCandidate) {
      ImageReplacementCandidate anImgKey = (ImageReplacementCandidate) firstElement;
      IconDefinition aReplacement = ImageReplacementService.getInstance()
          .getCurrentDefinitionFor(anImgKey);
      if (aReplacement != null) {
        // The cached image must be removed before removeDefinitionFor, because its key comes from
        // the definition that call removes.
        Integer key = aReplacement.getJSONDefinition().hashCode();
        Image aCachedImage = replacementCache.remove(key);
        if (aCachedImage != null) {
          aCachedImage.dispose();
        }
      }
      ImageReplacementService.getInstance().removeDefinitionFor(anImgKey);
      IconDefinition aPreviousIconDef = null;
      aPreviousIconDef = ImageReplacementService.getInstance()
          .getLastCustomDefinitionFor(anImgKey);
      // Restores the last custom definition when one exists; otherwise the replacement preview is
      // reset to a blank image.
      if (aPreviousIconDef != null) {
        ImageReplacementService.getInstance().restorePreviousDefinitionFor(
            anImgKey, aPreviousIconDef);
      } else {
        initReplacementImage(true);
      }
      theRelatedViewer.refresh();
    }
  }

  /**
   * Copies the first selected element's definition to the clipboard as JSON text without its
   * per-image keys. The return value serves as the command handler's result and is always null.
   */
  protected Object doCopy(TableViewer aViewer)
  {
    IStructuredSelection aSelection = aViewer
        .getStructuredSelection();
    if (aSelection.isEmpty()) {
      return null;
    }
    IconDefinition aCustomDef = ImageReplacementService.getInstance()
        .getCurrentDefinitionFor(
            (ImageReplacementCandidate) aSelection.getFirstElement());
    if (aCustomDef == null) {
      return null;
    }
    // The clipboard is opened and disposed on each call, because it holds native resources.
    Clipboard aClipboard = new Clipboard(aViewer.getControl().getDisplay());
    TextTransfer aTextTransfer = TextTransfer.getInstance();
    String aCustomDefJsonStr = getBufferContents(aCustomDef.getJSONDefinition());
    aClipboard.setContents(new Object[] { aCustomDefJsonStr },
        new Transfer[] { aTextTransfer });
    aClipboard.dispose();
    return null;
  }
  
  /**
   * Copies the same way as doCopy, then removes the definition. The clipboard is written before
   * the removal.
   */
  protected Object doCut(TableViewer aViewer)
  {
    IStructuredSelection aSelection = aViewer
        .getStructuredSelection();
    if (aSelection.isEmpty()) {
      return null;
    }
    ImageReplacementCandidate aRepCandidate = 
        (ImageReplacementCandidate) aSelection.getFirstElement();
    IconDefinition aCustomDef = ImageReplacementService.getInstance()
        .getCurrentDefinitionFor(aRepCandidate);
    if (aCustomDef == null) {
      return null;
    }
    Clipboard aClipboard = new Clipboard(aViewer.getControl().getDisplay());
    TextTransfer aTextTransfer = TextTransfer.getInstance();
    String aCustomDefJsonStr = getBufferContents(aCustomDef.getJSONDefinition());
    aClipboard.setContents(new Object[] { aCustomDefJsonStr },
        new Transfer[] { aTextTransfer });
    aClipboard.dispose();
    // Removal alone changes the table; refreshing is left to the service's callbacks.
    ImageReplacementService.getInstance().removeDefinitionFor(aRepCandidate);
    return null;
  }
  
  /**
   * Parses clipboard text as a JSON object and sets it as the selected candidate's replacement,
   * asking first when a definition already exists.
   */
  protected Object doPaste(TableViewer aViewer)
  {
    IStructuredSelection aSelection = aViewer
        .getStructuredSelection();
    if (aSelection.isEmpty()) {
      return null;
    }
    Clipboard aClipboard = new Clipboard(aViewer.getControl().getDisplay());
    TextTransfer aTextTransfer = TextTransfer.getInstance();
    Object aCBContents = aClipboard.getContents(aTextTransfer);
    aClipboard.dispose();
    if (!(aCBContents instanceof String)) {
      return null;
    }
    JSONObject aJsonDef;
    // Text that is not JSON, or is JSON but not an object, throws inside this try and is ignored
    // without a message.
    try {
      aJsonDef = (JSONObject) new JSONParser().parse((String) aCBContents);
    } catch (Exception e) {
      return null;
    }
    ImageReplacementCandidate aRepCandidate = 
        (ImageReplacementCandidate) aSelection.getFirstElement();
    IconDefinition aCustomDef = ImageReplacementService.getInstance()
        .getCurrentDefinitionFor(aRepCandidate);
    if (aCustomDef != null &&
        !MessageDialog.openConfirm(aViewer.getControl().getShell(), 
            "Confirm Overwrite", 
            "There is already an icon for this image. Replace it?")) {
      return null;
    }
    try {
      IconDefinition aCurrentIcon = IconDefinition.fromJSON(aJsonDef);
      // The copied text has no size, so the target's original size is applied. The pasted
      // definition then fits the target image.
      aCurrentIcon.setSize(aRepCandidate.getOriginalImageSize());
      ImageReplacementService.getInstance().setReplacementFor(aRepCandidate, aCurrentIcon);
    } catch (Exception e1) {
      // Failures while building or setting the definition are logged, not shown.
      IconsDesignerPlugin.getDefault().log(e1);
    }
    return null;
  }
  
  /**
   * Keeps every key except path, bundle, size, status and changed (ignoring case), so that a
   * definition can be pasted onto another image. Each kept value is cast to String, so kept keys
   * must hold strings.
   */
  private String getBufferContents(JSONObject aJsonDefinition)
  {
    Map<String, String> aContentsMap = new HashMap<String, String>();
    Iterator iter = aJsonDefinition.keySet().iterator();
    while (iter.hasNext()) {
      String aKey = (String) iter.next();
      if (aKey != null && 
          (aKey.equalsIgnoreCase("path") ||
              aKey.equalsIgnoreCase("bundle") ||
              aKey.equalsIgnoreCase("size") ||
              aKey.equalsIgnoreCase("status") ||
              aKey.equalsIgnoreCase("changed"))) {
        continue; // skip these
      } else {
        aContentsMap.put(aKey, (String) aJsonDefinition.get(aKey));
      }
    }
    // A definition with "path", "status" and one other string key becomes a JSON object holding
    // only that other key.
    return JSONObject.toJSONString(aContentsMap);
  }
}
