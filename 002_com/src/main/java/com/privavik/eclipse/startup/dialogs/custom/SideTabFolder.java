/*
 * Shows a vertical strip of clickable tabs on the left and a page book on the right with one page
 * per tab. createTabs must run first: it builds the strip and the page area, then doCreateTabs
 * adds a header bar plus one tab cell and one content page per ITabFactory and selects tab 0. All
 * selection goes through select, which tells listeners the old page is being left, shows the new
 * page, reports the selection and recolours the tabs. Tab clicks and hover act only while
 * allowTabSwitch is true. Tab icons are cached in an image registry that is released on dispose.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class SideTabFolder extends Composite {
  
  public static final int ICON_SIZE = 32;

  /**
   * Key under which each icon label stores its image id, which refreshColors reads to reapply the
   * cached image.
   */
  private static final String IMAGE_ID = "imageId";

  private static final int TABS_RIGHT_MARGIN = 0;

  private static final int TABS_VERTICAL_SPACING = 0;

  private static final int FRAME_LINE_WIDTH = 0;

  private Composite tabContainer;

  /**
   * Index of the shown tab. It starts at 0 and only select changes it, after rejecting
   * out-of-range values.
   */
  private int selectedIndex = 0;

  /**
   * Tab under the pointer, or -1 for none. While set, it wins over selection in both refreshColors
   * and the tab paint listener.
   */
  private int hoverIndex = -1;

  private Color selectedTabColor = ColorProvider.getInstance().getColor("SELECTED_TAB_BG");

  private Color hoverTabColor = ColorProvider.getInstance().getColor("HOVER_TAB_BG");

  private Color unselectedTabColor = ColorProvider.getInstance().getColor("UNSELECTED_TAB_BG");

  private Color tabFontColor = ColorProvider.getInstance().getColor("WHITE_FG");

  /**
   * One text label per tab, in tab order. Its size bounds select and the navigation methods, and
   * each label's parent is the whole tab cell.
   */
  private List<Label> navigationLabels;

  private List<Label> imgLabels = new ArrayList<Label>();

  private ImageRegistry tabImageRegistry = new ImageRegistry();

  /**
   * Factories in tab order: factory i pairs with navigation label i and page i in the page book.
   */
  private ITabFactory[] tabs;

  private TabPageBook pageBook;

  private List<IPageChangedListener> pageChangedListeners = new ArrayList<>();

  private FormToolkit toolkit;

  /**
   * Pointer position inside the header bar at mouse-down; it is non-null only while the shell is
   * being dragged.
   */
  private Point moveStart;

  /**
   * False by default, so tab clicks and hover do nothing until it is enabled.
   */
  private boolean allowTabSwitch;

  /**
   * Shared mouse-down handler for all tab widgets. It casts the clicked widget's data to Integer,
   * so every widget it is attached to must carry its tab index.
   */
  private Listener tabSwitchListener;

  public SideTabFolder(Composite parent) {
    super(parent, SWT.NONE);

    // Two columns: the tab strip, created first in createTabs, and then the page area.
    GridLayout layout = new GridLayout(2, false);
    layout.marginHeight = TABS_VERTICAL_SPACING;
    layout.marginWidth = FRAME_LINE_WIDTH;
    layout.horizontalSpacing = TABS_RIGHT_MARGIN;
    
    this.addTraverseListener(new TraverseListener() {
      @Override
      public void keyTraversed(TraverseEvent event) {
        // Forwards traversal only when the selected factory also implements TraverseListener; the
        // bounds check covers the case where no tabs exist yet.
        if(selectedIndex >= 0 && selectedIndex < getTabCount() && tabs[selectedIndex] instanceof TraverseListener){
          ((TraverseListener) tabs[selectedIndex]).keyTraversed(event);
        }
      }
    });
    
    this.setLayout(layout);

    // Disposal through the parent does not call dispose() on this folder, so the registry is also
    // released from the dispose event.
    this.addListener(SWT.Dispose, new Listener() {
      public void handleEvent(Event event) {
        tabImageRegistry.dispose();
      }
    });
  }

  /**
   * Must run once before the other tab methods, because they use the tabContainer, pageBook and
   * toolkit set here.
   */
  public void createTabs(FormToolkit toolkit, ITabFactory[] tabs) {
    this.toolkit = toolkit;
    this.tabs = tabs;
    
    tabContainer = new Composite(this, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 0;
    layout.marginRight = 0;
    tabContainer.setLayout(layout);
    tabContainer.setBackground(unselectedTabColor);
    GridDataFactory.fillDefaults().grab(false, true).applyTo(tabContainer);
    // Paints the whole strip in the unselected colour so the space below the last tab matches it.
    tabContainer.addPaintListener(new PaintListener() {

      @Override
      public void paintControl(PaintEvent event) {
        GC gc = event.gc;
        gc.setBackground(unselectedTabColor);

        Composite comp = (Composite) event.widget;
        int compWidth = comp.getSize().x;
        int compHeight = comp.getSize().y;

        Rectangle rect = new Rectangle(0, 0, compWidth, compHeight);
        gc.setClipping(rect);
        gc.fillRectangle(0, 0, compWidth, compHeight);

      }
    });

    // Page area, which the page book fills through a FillLayout.
    Composite bookComposite = toolkit.createComposite(this);
    FillLayout fillLayout = new FillLayout();
    fillLayout.marginWidth = 0;
    fillLayout.marginHeight = 0;
    bookComposite.setLayout(fillLayout);
    bookComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    pageBook = new TabPageBook(bookComposite, SWT.NONE, toolkit);

    bookComposite.addPaintListener(new PaintListener() {

      @Override
      public void paintControl(PaintEvent event) {
        GC gc = event.gc;
        gc.setBackground(unselectedTabColor);

        Composite comp = (Composite) event.widget;
        int compWidth = comp.getSize().x;
        int compHeight = comp.getSize().y;

        Rectangle rect = new Rectangle(0, 0, compWidth, compHeight);

        gc.setClipping(rect);
        gc.fillRectangle(rect);
        gc.setLineWidth(FRAME_LINE_WIDTH);
      }
    });
    
    // Runs last, because tab creation puts widgets into the tabContainer and pageBook made above.
    doCreateTabs(toolkit, tabs);
    
  }

  public boolean isAllowTabSwitch() {
    return allowTabSwitch;
  }

  public void setAllowTabSwitch(boolean allowTabSwitch) {
    this.allowTabSwitch = allowTabSwitch;
  }

  protected void createHeaderBar(FormToolkit toolkit) {
    final Composite headerBar = toolkit.createComposite(tabContainer);
    headerBar.setBackground(ColorProvider.getInstance().getColor("BLACK"));
    // Fixed 26-pixel bar at the top of the tab column that works as a drag handle for the shell.
    GridDataFactory.swtDefaults().grab(true, false).hint(-1, 26).align(SWT.FILL, SWT.TOP).applyTo(headerBar);
    headerBar.setLayout(new GridLayout(1, false));
    headerBar.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
    headerBar.addMouseListener(new MouseListener() {
      
      public void mouseUp(MouseEvent event) {
        moveStart = null;
      }
      
      public void mouseDown(MouseEvent event) {
        // Records where the drag started; mouseUp clears it to end the drag.
        moveStart = new Point(event.x, event.y);
      }
      
      public void mouseDoubleClick(MouseEvent event) {
      }
    });

    headerBar.addMouseMoveListener(new MouseMoveListener() {
      
      public void mouseMove(MouseEvent event) {
        if(moveStart != null){
          // Moves the shell by the pointer's offset from the drag start. Example: pressed at
          // (10,5) and now at (40,5) gives diffX = -30, so the shell moves 30 pixels right. The
          // bar moves with the shell, so the pointer ends up back at the start point and moveStart
          // needs no update.
          int diffX = moveStart.x - event.x;
          int diffY = moveStart.y - event.y;
          Point previous = headerBar.getShell().getLocation();
          headerBar.getShell().setLocation(previous.x - diffX, previous.y - diffY);
        }
      }
    });
    
  }

  protected void doCreateTabs(FormToolkit toolkit, ITabFactory[] tabs) {
    // Fresh lists on every run, because recreateTabs disposes the old widgets before calling this.
    navigationLabels = new ArrayList<Label>();
    imgLabels = new ArrayList<Label>();

    // Created before the tab cells so it sits at the top of the single-column strip.
    createHeaderBar(toolkit);
    
    tabSwitchListener = new Listener(){

      public void handleEvent(Event event) {
        if(isAllowTabSwitch()){
          // Widget data is the tab index set in createTabLabel.
          select((Integer)event.widget.getData());
        }
      }
      
    };
    
    this.tabs = tabs;
    for (int i=0; i < tabs.length; i++) {
      Label l = createTabLabel(i, tabs[i].getLabel(), tabs[i].getImageId(), tabContainer, tabSwitchListener, toolkit);
      navigationLabels.add(l);
      // Each page is registered under its tab index, which keeps label i and page i paired.
      pageBook.registerPage(i, createTabContent(toolkit, pageBook.getContaier(), tabs[i]));
    }

    // With no factories the label list is empty, so select returns without effect.
    select(0);
  }

  public void addTab(ITabFactory tabFactory) {
    // The new tab's index equals the current count, so three tabs give index 3. This needs
    // createTabs to have run so that tabSwitchListener, tabContainer and toolkit are set.
    int idx = getTabCount(); // current idx after adding on the last position
    tabs = ArrayUtils.add(tabs, tabFactory);

    Label l = createTabLabel(idx, tabFactory.getLabel(), tabFactory.getImageId(), tabContainer, tabSwitchListener, toolkit);
    navigationLabels.add(l);

    pageBook.registerPage(idx, createTabContent(toolkit, pageBook.getContaier(), tabFactory));
  }

  public void recreatePage(int idx) {
    // Rebuilds one page from its factory under the same index, and shows it again when the
    // disposed page was the current one.
    Control oldPage = pageBook.getPage(idx);
    oldPage.dispose();
    pageBook.registerPage(idx, createTabContent(toolkit, pageBook.getContaier(), tabs[idx]));
    if (pageBook.getCurrentPage() == oldPage) {
      pageBook.showPage(idx);
    }
  }

  public void selectPrevious() {
    if (selectedIndex > 0) {
      select(selectedIndex - 1);
    }
  }

  public void selectNext() {
    // Bounded by the label count, so on the last tab this does nothing.
    if (selectedIndex < navigationLabels.size() - 1) {
      select(selectedIndex + 1);
    }
  }

  /**
   * Order matters: listeners get pageLeaving with the old index before the page switches, and
   * pageSelected only after selectedIndex is updated. Selecting the current tab again still fires
   * both.
   */
  public void select(int index) {
    if (index < 0 || index >= navigationLabels.size()) {
      return;
    }
    pageLeaving(selectedIndex);
    pageBook.showPage(index);
    selectedIndex = index;
    pageSelected(selectedIndex);
    refreshColors();
    // Lays out and repaints right away so the new colours show immediately.
    tabContainer.layout(true, true);
    tabContainer.redraw();
    tabContainer.update();
  }

  private void refreshColors() {
    for (int i=0; i < navigationLabels.size(); i++) {
      Label l = navigationLabels.get(i);
      // Hover wins over selection, so a hovered tab shows the hover colour even when it is
      // selected.
      Color color = (i == hoverIndex ? hoverTabColor : i == selectedIndex ? selectedTabColor : unselectedTabColor);
      l.setBackground(color);
      // The parent is the tab cell; colouring it too keeps the padding around the label the same
      // colour.
      l.getParent().setBackground(color);
      l.getParent().redraw();
    }
    for (int i=0; i < imgLabels.size(); i++) {
      Label curLabel = imgLabels.get(i);
      // Reassigns each icon from the registry using its stored id.
      curLabel.setImage(tabImageRegistry.get((String) curLabel.getData(IMAGE_ID)));
    }
  }

  protected void pageSelected(int index) {
    for (IPageChangedListener listener : pageChangedListeners) {
      listener.pageSelected(index);
    }
  }

  public void pageChanged(int index, String modelPropertyName) {
    for (IPageChangedListener listener : pageChangedListeners) {
      listener.pageChanged(index, modelPropertyName);
    }
  }

  protected void pageLeaving(int index) {
    // An out-of-range index, such as 0 before any tab exists, notifies nobody.
    if (index < 0 || index>=navigationLabels.size()) {
      return;
    }

    for (IPageChangedListener listener : pageChangedListeners) {
      listener.pageLeaving(index);
    }

  }

  /**
   * Recursive: applies the colour to the widget and all of its descendants.
   */
  protected void setTabBackground(Control widget, Color color) {
    widget.setBackground(color);
    if (widget instanceof Composite) {
      Control[] children = ((Composite) widget).getChildren();
      for (Control control : children) {
        setTabBackground(control, color);
      }
    }
  }

  /**
   * Builds one tab cell, a composite with an icon label above a text label. It returns the text
   * label, whose parent cell is used for colouring and visibility.
   */
  private Label createTabLabel(final int index, String text, String imageId, Composite parent, Listener mouseDownListener, FormToolkit toolkit) {
    Composite composite = toolkit.createComposite(parent);
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginHeight = 8;
    composite.setLayout(gridLayout);

    GridData data = GridDataFactory.fillDefaults().grab(true, false).create();
    composite.setLayoutData(data);
    // The cell and both labels store the index, so the shared mouse-down listener can read it from
    // whichever one is clicked.
    composite.setData(index);
    composite.setBackground(unselectedTabColor);
    // Children are forced to take the cell's background.
    composite.setBackgroundMode(SWT.INHERIT_FORCE);
    {
      Label imgLabel = new Label(composite, SWT.NONE);
      
      imgLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
      imgLabel.setAlignment(SWT.CENTER);
      imgLabel.setData(index);
  
      Image img = loadToRegistry(imageId);
      imgLabel.setData(IMAGE_ID, imageId);
      imgLabel.setImage(img);
      imgLabels.add(imgLabel);
  
      Label label = toolkit.createLabel(composite, text);
      label.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));
      label.setAlignment(SWT.LEFT);
      label.setData(index);
      label.addListener(SWT.MouseDown, mouseDownListener);
      label.setForeground(tabFontColor);
  
      imgLabel.addListener(SWT.MouseDown, mouseDownListener);
      composite.addListener(SWT.MouseDown, mouseDownListener);
  
      // One listener shared by the cell and both labels. Only while tab switching is allowed, it
      // sets or clears hoverIndex, changes the cursor and recolours.
      MouseTrackListener mouseTrack = new MouseTrackListener() {
  
        @Override
        public void mouseHover(MouseEvent e) {
          
        }
  
        @Override
        public void mouseExit(MouseEvent e) {
          if(allowTabSwitch){
            hoverIndex = -1;
            ((Control)e.widget).setCursor(null);
            refreshColors();
          }
        }
  
        @Override
        public void mouseEnter(MouseEvent e) {
          if(allowTabSwitch){
            hoverIndex = index;
            ((Control)e.widget).setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
            refreshColors();
          }
        }
  
      };
      label.addMouseTrackListener(mouseTrack);
      imgLabel.addMouseTrackListener(mouseTrack);
      composite.addMouseTrackListener(mouseTrack);
      
      composite.addPaintListener(new PaintListener() {
  
        @Override
        public void paintControl(PaintEvent e) {
          GC gc = e.gc;
  
          // Same colour priority as refreshColors: hover, then selected, then unselected.
          if (index == hoverIndex) {
            gc.setBackground(hoverTabColor);
          } else if (index == selectedIndex) {
            gc.setBackground(selectedTabColor);
          } else {
            gc.setBackground(unselectedTabColor);
          }
  
          Composite comp = (Composite) e.widget;
          int compWidth = comp.getSize().x;
          int compHeight = comp.getSize().y;
  
          Rectangle rect = new Rectangle(0, 0, compWidth, compHeight);
  
          gc.setClipping(rect);
          gc.fillRectangle(rect);
        }
      });
  
      return label;
    }
  }

  private Image loadToRegistry(String imageId) {
    // Icons are cached per id, so tabs with the same image id share one Image, and disposing the
    // registry releases them all.
    if (tabImageRegistry.get(imageId) == null) {
      Image img = UIHelper.createIcon(WebIcon.lookupByID(imageId, true), ICON_SIZE, IconColor.foreground);
      tabImageRegistry.put(imageId, img);
      return img;
    } else {
      return tabImageRegistry.get(imageId);
    }
  }

  private Composite createTabContent(FormToolkit toolkit, Composite parent, ITabFactory factory) {
    // Each page gets its own composite under the page book, which the factory then fills.
    Composite composite = toolkit.createComposite(parent, SWT.NONE);
    factory.createContents(composite, toolkit);
    return composite;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Releases the cached tab icons after the widget tree is gone.
    tabImageRegistry.dispose();
  }

  public void addPageListener(IPageChangedListener listener) {
    pageChangedListeners.add(listener);
  }

  public void removePageListener(IPageChangedListener listener) {
    pageChangedListeners.remove(listener);
  }

  public void recreateTabs(FormToolkit toolkit, ITabFactory[] tabs) {
    // Disposes every page and every child of the strip, header bar included, and doCreateTabs then
    // builds them all again.
    for (Control current : pageBook.getContaier().getChildren()) {
      current.dispose();
    }
    for (Control current : tabContainer.getChildren()) {
      current.dispose();
    }
    doCreateTabs(toolkit, tabs);
  }

  public int getTabCount() {
    // Zero before createTabs has run.
    if (tabs == null)
      return 0;

    return tabs.length;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setTabVisible(int idx, boolean visible) {
    // Hides or shows the whole tab cell without changing the selection.
    navigationLabels.get(idx).getParent().setVisible(visible);
  }

  public boolean isTabVisible(int idx) {
    return navigationLabels.get(idx).getParent().isVisible();
  }
  
}
