/*
 * Shows a welcome page that offers short web-technology tutorials. The constructor fills an
 * ordered map from a technology key to its tutorials. The left column builds, for each technology,
 * an icon, the first tutorial's title and description, and a Start/Preview pair. Icons are created
 * once, cached by tutorial id and disposed with the column. Start saves the chosen tutorial to
 * preferences and installs a feature: the Angular feature for the angular key and CodeMix for any
 * other key. Installing goes through the Marketplace wizard when its bundle exists and otherwise,
 * or on failure, through p2. The button bar and the install paths both advance the page, and every
 * path except "Later" removes the page's notice.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.notice.NoticeService;
import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.XY;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.epp.internal.mpc.ui.wizards.MarketplaceClientService;
import org.eclipse.epp.mpc.ui.IMarketplaceClientConfiguration;
import org.eclipse.epp.mpc.ui.Operation;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.osgi.service.prefs.BackingStoreException;

public class ELearningPage extends AbstractCodeWelcomePage {

  private static final String ELEARNING_NOTICE_ID = "elearning";
  private static final String ANGULAR_TEC_ID = "angular";

  /**
   * Holds one tutorial: id, title, description, preview URL and an icon definition map.
   * IconDefinition.fromJSONMap turns that map into the technology icon. It is an inner, non-static
   * class, so each instance is tied to its enclosing page.
   */
  public class TechnologyTutorial {
    String id;
    Map<String, Object> iconDefMap;
    private String title;
    private String description;
    private String url;

    public TechnologyTutorial(String id, String title) {
      this.id = id;
      this.title = title;
    }

    public void setIconDefMap(Map<String, Object> iconDefMap) {
      this.iconDefMap = iconDefMap;
    }

    public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }

    public Map<String, Object> getIconDefMap() {
      return iconDefMap;
    }

    @Override
    public int hashCode() {
      // The hash is computed from the string formed by the id, the map's toString and the literal
      // 17. iconDefMap must be set first; otherwise it throws a NullPointerException.
      return (id + iconDefMap.toString() + 17).hashCode();
    }
  }

  /**
   * Caches icons by the id of each technology's first tutorial, so each technology gets one icon.
   * The left column's dispose listener owns and disposes these images.
   */
  Map<String, Image> icons = new HashMap<>();

  /**
   * LinkedHashMap keeps insertion order, so technologies render as vue, angular, react, node,
   * typescript. getIconFor reads element 0 of each list, so every list must be non-empty.
   */
  Map<String, List<TechnologyTutorial>> tutorialsMap = new LinkedHashMap<>();

  private static final int ICON_SIZE = 42;

  /**
   * Created lazily on the first Marketplace install and reused for later clicks. It is held as
   * Object and cast to MarketplaceClientService at each use.
   */
  Object service;

  private boolean isMarketplaceAvailable;

  public ELearningPage() {
    // The Marketplace bundle is checked once, when the page is constructed. Every later install
    // decision uses this stored result.
    this.isMarketplaceAvailable = Platform.getBundle("org.eclipse.epp.mpc.ui") != null;
    initTutorialsList();
  }

  /**
   * Each tutorial gets its own icon map with colour, icon id, type and sometimes a fill. Every
   * list added to tutorialsMap holds at least one tutorial.
   */
  private void initTutorialsList() {

    List<TechnologyTutorial> tutorials = new ArrayList<>();
    TechnologyTutorial tutorial = new TechnologyTutorial("vue101", "Vue.js 101: Create a Simple App");
    tutorial.setDescription(
        "Create your first app using Vue.js! This app accesses the Star Wars People web service and renders a dynamic control.");
    tutorial.setUrl("http://www.vendor.example/elearning/vue-tutorial-101/");
    Map<String, Object> iconDefMap = new HashMap<>();
    iconDefMap.put("color", "green");
    iconDefMap.put("icon", "flatgenuitec:vue");
    iconDefMap.put("type", "standard");
    tutorial.setIconDefMap(iconDefMap);
    tutorials.add(tutorial);
    tutorialsMap.put("vue", tutorials);

    tutorials = new ArrayList<>();
    tutorial = new TechnologyTutorial("angular101", "Angular 101: Create a Simple App");
    tutorial.setDescription(
        "Create your first app using Angular! This app connects your frontend to a web service that returns a list of people in Star Wars movies.");
    tutorial.setUrl("http://www.vendor.example/elearning/angular-tutorial-101/");
    iconDefMap = new HashMap<>();
    iconDefMap.put("color", "red");
    iconDefMap.put("fill", "white");
    iconDefMap.put("icon", "materialdesign:angular");
    iconDefMap.put("type", "standard");
    tutorial.setIconDefMap(iconDefMap);
    tutorials.add(tutorial);

    tutorial = new TechnologyTutorial("angular201", "Angular 201: Connect Angular to Spring Boot WS");
    tutorial.setUrl("http://www.vendor.example/elearning/angular-tutorial-201-angular-and-spring/");
    tutorial.setDescription(
        "Build a simple registration and login application using Angular for the frontend and connecting to a Spring Boot backend.");
    iconDefMap = new HashMap<>();
    iconDefMap.put("color", "red");
    iconDefMap.put("fill", "white");
    iconDefMap.put("icon", "materialdesign:angular");
    iconDefMap.put("type", "standard");
    tutorial.setIconDefMap(iconDefMap);
    tutorials.add(tutorial);

    // The key must equal ANGULAR_TEC_ID, because the Start button compares against it to pick the
    // Angular install.
    tutorialsMap.put(ANGULAR_TEC_ID, tutorials);
    
    tutorials = new ArrayList<>();
    tutorial = new TechnologyTutorial("react101", "React 101: Create a Simple Web App");
    tutorial.setDescription(
        "Create a simple React application that gets a list of characters from the Star Wars universe.");
    tutorial.setUrl("http://www.vendor.example/elearning/react-tutorial-101/");
    iconDefMap = new HashMap<>();
    iconDefMap.put("color", "blue");
    iconDefMap.put("icon", "flatgenuitec:react");
    iconDefMap.put("type", "standard");
    tutorial.setIconDefMap(iconDefMap);
    tutorials.add(tutorial);

    tutorial = new TechnologyTutorial("react102", "React 102: Create a React Native App");
    tutorial.setDescription(
        "Create a simple React-Native application that gets a list of characters from the Star Wars universe.");
    tutorial.setUrl("http://www.vendor.example/elearning/react-tutorial-102-react-native/");
    iconDefMap = new HashMap<>();
    iconDefMap.put("color", "blue");
    iconDefMap.put("icon", "flatgenuitec:react");
    iconDefMap.put("type", "standard");
    tutorial.setIconDefMap(iconDefMap);
    tutorials.add(tutorial);

    tutorialsMap.put("react", tutorials);

    tutorials = new ArrayList<>();
    tutorial = new TechnologyTutorial("node101", "Node.js 101: Create a Simple App");
    tutorial.setDescription("Implement a web service using Express. This server exposes "
        + "an endpoint that returns a list of people in Star Wars movies.");
    tutorial.setUrl("http://www.vendor.example/elearning/node-tutorial-101/");
    iconDefMap = new HashMap<>();
    iconDefMap.put("color", "green");
    iconDefMap.put("icon", "materialdesign:nodejs");
    iconDefMap.put("type", "standard");
    tutorial.setIconDefMap(iconDefMap);
    tutorials.add(tutorial);

    tutorialsMap.put("node", tutorials);
    
    tutorials = new ArrayList<>();
    tutorial = new TechnologyTutorial("typescript101", "TypeScript 101: Getting Started");
    tutorial.setDescription("Learn the basics about setting up a TypeScript project, from defining " +
        "project dependencies to enforcing good practices.");
    tutorial.setUrl("http://www.vendor.example/elearning/typescript-tutorial-101/");
    iconDefMap = new HashMap<>();
    iconDefMap.put("color", "blue");
    iconDefMap.put("fill", "white");
    iconDefMap.put("icon", "flatgenuitec:typescript-box");
    iconDefMap.put("type", "standard");
    tutorial.setIconDefMap(iconDefMap);
    tutorials.add(tutorial);
    
    tutorialsMap.put("typescript", tutorials);
    
  }

  @Override
  public void save() {
  }

  @Override
  protected boolean hasBack() {
    return false;
  }

  @Override
  protected int getRightHint() {
    return 200;
  }

  @Override
  protected int getButtonExtraHeigh() {
    return 10;
  }

  /**
   * The button bar has two columns. "No Thanks" removes the notice by id and advances the page.
   * "Later" only advances, so the notice stays registered.
   */
  @Override
  public void createButtonBar(Composite parent) {
    Composite c = new Composite(parent, SWT.NONE);
    c.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 0).margins(0, 0).create());
    c.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

    Link next = new Link(c, SWT.NO_FOCUS);
    next.setText("<a>No Thanks</a>");
    next.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.END, SWT.CENTER).create());
    next.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // remove notice
        NoticeService.getInstance().removeNotice(ELEARNING_NOTICE_ID);
        nextPressed();
      }
    });

    FlatButton later = new FlatButton("Later", c, SWT.NONE);
    later.setExtraHeigh(getButtonExtraHeigh());
    later.setLayoutData(GridDataFactory.swtDefaults().grab(false, false).align(SWT.END, SWT.CENTER).create());
    later.setFont(getController().getDialogFont());
    // FlatButton reacts to mouse release rather than a selection event, so the action runs in
    // mouseUp.
    later.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseUp(MouseEvent e) {
        nextPressed();
      }

    });
  }

  @Override
  protected void createPageHeader(final Composite c) {

    String title = "Take a break and learn a new web tech!";
    // Spanning two columns lets the header cover the full width of the page's two-column layout.
    Label header = createBigHeader(c, title);
    GridDataFactory.fillDefaults().span(2, 1).applyTo(header);

  }

  /**
   * leftComp has two columns. Each technology adds its tutorial composite in the first column and
   * an actions composite in the second, giving five rows for the five keys. Only the first
   * tutorial of each technology is rendered. After the first pass exclude becomes true and the
   * next pass breaks immediately, so angular shows only angular101 and react shows only react101.
   */
  @Override
  public void createLeftColumn(Composite parent) {
    Composite leftComp = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).applyTo(leftComp);
    // Disposing the column also disposes every cached icon and empties the cache. If the column is
    // built again, getIconFor creates fresh images.
    leftComp.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        for (Image image : icons.values()) {
          if (image != null && !image.isDisposed()) {
            image.dispose();
          }
        }
        icons.clear();
      }
    });
    GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).spacing(10, 20).applyTo(leftComp);

    for (Map.Entry<String, List<TechnologyTutorial>> nextEntry : tutorialsMap.entrySet()) {
      String tecKey = nextEntry.getKey();

      Composite tutorialComposite = new Composite(leftComp, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).spacing(5, 2).applyTo(tutorialComposite);

      Label iconLabel = new Label(tutorialComposite, SWT.NONE);
      // The icon spans two rows, so the title and the description sit beside it, one above the
      // other.
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).span(1, 2).applyTo(iconLabel);
      // The result may be null when the icon definition fails to load. The label then shows no
      // image.
      Image icon = getIconFor(tecKey);
      iconLabel.setImage(icon);
      boolean exclude = false;
      for (TechnologyTutorial tutorial : nextEntry.getValue()) {
        if (exclude) {
          break;
        }
        if (exclude) {
          Label spacer = new Label(tutorialComposite, SWT.NONE);
          Link moreLink = new Link(tutorialComposite, SWT.NO_FOCUS);
          moreLink.setText("<a>view more</a>");
          GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.TOP).grab(true, false).applyTo(moreLink);
          moreLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            }
          });
        }
        
        Label titleLabel = createHeader(tutorialComposite, tutorial.getTitle());
        GridDataFactory.fillDefaults().exclude(exclude).applyTo(titleLabel);
  
        Label descriptionLabel = new Label(tutorialComposite, SWT.WRAP);
        descriptionLabel.setText(tutorial.getDescription());

        // This composite's parent is leftComp, not tutorialComposite, so it fills the second grid
        // column beside its tutorial.
        Composite actionsComposite = new Composite(leftComp, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 3).applyTo(actionsComposite);
        GridDataFactory.fillDefaults().exclude(exclude).applyTo(actionsComposite);

        FlatButton startButton = new FlatButton("Start", actionsComposite, SWT.NONE);
        startButton.setExtraHeigh(10);
        startButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).create());
        startButton.setFont(getController().getDialogFont());
        startButton.addMouseListener(new MouseAdapter() {
  
          @Override
          public void mouseUp(MouseEvent e) {
            IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");
            // The value has the form "id|key", for example "angular101|angular". It is written to
            // the instance-scope preference node before the install starts. A failed flush is
            // ignored, so the value may not reach disk.
            prefs.put("tutorial.start.on.launch", tutorial.getId() + "|" + tecKey);
            try {
              prefs.flush();
            } catch (BackingStoreException e1) {
            }
            // Only the angular key installs the Angular feature. Every other key, for example vue
            // or node, installs CodeMix.
            if (tecKey.equals(ANGULAR_TEC_ID)) {
              installAngularIDE(parent.getDisplay());
            } else {
              installCodeMix(parent.getDisplay());
            }
          }
  
        });
        
        Link link = new Link(actionsComposite, SWT.NO_FOCUS);
        link.setText("<a>Preview</a>");
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(link);
        link.addSelectionListener(new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            PlatformUIUtil.openLink(tutorial.getUrl());
          }});
  
        // The width hint is applied only after the Start button and Preview link exist, because
        // the actions composite's computed width depends on them. It subtracts the icon size, 20
        // pixels and that width from the left hint. For example, a left hint of 500 and actions 60
        // wide give 500 − 42 − 20 − 60 = 378.
        GridDataFactory.fillDefaults().exclude(exclude)
            .hint(getLeftHint() - ICON_SIZE - 20 - actionsComposite.computeSize(-1, -1).x, SWT.DEFAULT)
            .applyTo(descriptionLabel);
        exclude = true;
      }

    }   
  }

  private void installCodeMix(Display display) {
    install(display, "4008412", "com.privavik.eclipse.code.feature", 
        "https://www.vendor.example/updates/codemix/ci/");
  }

  private void installAngularIDE(Display display) {
    install(display, "3157661", "com.privavik.eclipse.code.angularide.feature", 
        "https://www.vendor.example/updates/codemix/ci/");
  }

  /**
   * Removes the notice and advances the page before installing. The Marketplace path queues one
   * INSTALL operation for the given Marketplace id. Both fallbacks install featureId from
   * updateSite through p2. newConfiguration and setInitialOperations run outside the try, so
   * exceptions from them propagate to the caller.
   */
  private void install(Display display, String markerplaceID, String featureId, String updateSite) {
    // remove notice
    NoticeService.getInstance().removeNotice(ELEARNING_NOTICE_ID);
    nextPressed();

    // install proper feature
    if (isMarketplaceAvailable) {
      // The service is kept in a field, so repeated Start or Install clicks reuse one instance.
      if (service == null) {
        service = new MarketplaceClientService();
      }
      IMarketplaceClientConfiguration config = ((MarketplaceClientService) service).newConfiguration();
      config.setInitialOperations(Collections.singletonMap(markerplaceID, Operation.INSTALL));
      try {
        // With a null or disposed display nothing opens and no p2 fallback runs. asyncExec runs
        // openProvisioning on the UI thread after the current event finishes; a failure there
        // falls back to p2 as well.
        if (display != null && !display.isDisposed()) {
          display.asyncExec(new Runnable() {
              @Override
              public void run() {
                try {
                  ((MarketplaceClientService) service).openProvisioning(config);
                } catch (Exception e) {
                  new P2Installer(featureId, updateSite).performInstall();
                }
              }
            });    
          }
      } catch (Exception e1) {
        // fall back to P2 install
        new P2Installer(featureId, updateSite).performInstall();
      }
    } else {
      // fall back to P2 install
      new P2Installer(featureId, updateSite).performInstall();
    }

  }

  @Override
  protected boolean showProductLabel() {
    return false;
  }

  /**
   * Builds a column with a paragraph naming productName, a features grid and two links stacked
   * with 20 pixels of vertical spacing. The install link passes this column's display, so the
   * install runs through the same asyncExec path as Start.
   */
  @Override
  public void createRightContent(Composite parent) {
    Composite rightComp = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 20).applyTo(rightComp);
    GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.TOP).applyTo(rightComp);

    createParagraph(rightComp, MessageFormat.format(
        "From the makers of {0}, CodeMix 3 now includes courses to get started with top web technologies right inside the Eclipse IDE.",
        productName));

    // Create list of features
    Composite featuresComp = new Composite(rightComp, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(featuresComp);

    createHeader(featuresComp, "eLearning in CodeMix:");
    String[] features =
        new String[] { "Step-by-step guide", "Content Assist", "Validation", "Automatic code injection" };
    createFeaturesGrid(featuresComp, "materialdesign:check-circle-outline", IconColor.green, 1, features);

    // create action links at the bottom
    Composite linksComp = new Composite(rightComp, SWT.NONE);
    GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(linksComp);

    Link installLink = new Link(linksComp, SWT.NO_FOCUS);
    installLink.setText("<a>Install CodeMix</a>");
    installLink.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        installCodeMix(rightComp.getDisplay());
      }
    });

    Link learnLink = new Link(linksComp, SWT.NO_FOCUS);
    learnLink.setText("<a>Learn about CodeMix</a>");
    learnLink.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        PlatformUIUtil.openLink("http://www.vendor.example/products/codemix/");
      }
    });
  }

  /**
   * Takes the icon from the technology's first tutorial and caches it under that tutorial's id, so
   * later calls return the same Image. The key must exist in tutorialsMap. If the definition fails
   * to load, the error is logged and null is returned. Nothing is cached then, so the next call
   * tries again.
   */
  private Image getIconFor(String tecKey) {

    TechnologyTutorial technology = tutorialsMap.get(tecKey).get(0);

    Image icon = icons.get(technology.getId());
    if (icon != null)
      return icon;

    Map<String, Object> iconDefMap = technology.getIconDefMap();
    try {
      IconDefinition def = IconDefinition.fromJSONMap(iconDefMap);
      // The size is forced to 42×42, whatever the map specifies.
      def.setSize(new XY(ICON_SIZE, ICON_SIZE));
    
      icon = new IconImageDescriptor(def).createImage();
      icons.put(technology.getId(), icon);
      return icon;
    } catch (Exception e){
      ThemingActivator.getDefault().log(e);
    }

    return null;
  }
}
