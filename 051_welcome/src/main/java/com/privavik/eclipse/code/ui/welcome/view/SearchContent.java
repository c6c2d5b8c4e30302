/*
 * Builds the left-hand search page of the welcome view: a back link, a filter field with a clear
 * button, and a tree of tutorials, links and technologies read from tutorialMetadata. Each edit of
 * the filter field schedules FilterTutorialJob, which posts a tree refresh to the display thread.
 * On each refresh the anonymous ViewerFilter reads the current text again and decides which rows
 * stay visible. Opening a course row calls displayTutorial, which switches to the tutorial view
 * and loads the tutorial asynchronously; opening a link row opens its URL. Images created in
 * createLeftContent are released in dispose, while the label provider caches and releases its own
 * images.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.tutorial.model.Course;
import com.privavik.eclipse.code.ui.tutorial.model.ExternalLink;
import com.privavik.eclipse.code.ui.tutorial.model.Technology;
import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconDefinition;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.InvalidIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;
import com.privavik.eclipse.tutorial.core.model.TutorialController;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class SearchContent extends AbstractWithRecommendedContent implements INeedTutorialMetadata {

    /**
     * Does no filtering itself; the ViewerFilter does the filtering when the viewer refreshes, so
     * this job only has to trigger that refresh.
     */
    public class FilterTutorialJob extends Job {

        public FilterTutorialJob(String jobTitle) {
            super(jobTitle);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // run executes on a job worker thread, and SWT widgets may only be touched on the
            // display thread, so the refresh is posted there with asyncExec.
            Display.getDefault().asyncExec(() -> {
                tutorialsViewer.refresh();
                // With no filter the tree opens two levels (roots and their direct children); with
                // a filter everything is expanded so matches deep in the tree are visible without
                // clicking.
                if (searchText.getText().isEmpty()) {
                    tutorialsViewer.expandToLevel(2);
                } else {
                    tutorialsViewer.expandAll();
                }
            });
            return Status.OK_STATUS;
        }

    }

    /**
     * Maps tree elements to a label and an icon. The elements are the three fixed category
     * strings, external categories, courses, external links and technologies. Images created here
     * live in icons and are released in dispose. The course and link images are owned by
     * SearchContent and are never put in the cache.
     */
    public class TutorialsLabelProvider extends LabelProvider implements IColorProvider {

        Map<String, Image> icons = new HashMap<>();

        @Override
        public Image getImage(final Object element) {
            // Each category image is built on the first request and then served from the cache.
            if (element.equals("Interactive Tutorials")) {
                Image icon = icons.get("Interactive Tutorials");
                if (icon == null) {
                    icon = WebIcon.lookupByID("materialdesign:code-not-equal-variant", false)
                            .createImage(IconColor.orange, 16);
                    icons.put("Interactive Tutorials", icon);
                }
                return icon;
            }
            if (element.equals("Other")) {
                Image icon = icons.get("Other");
                if (icon == null) {
                    icon = WebIcon.lookupByID("fontawesome:book", false).createImage(IconColor.blue, 16);
                    icons.put("Other", icon);
                }
                return icon;
            }
            if (element.equals("Learning Center")) {
                Image icon = icons.get("Learning Center");
                if (icon == null) {
                    icon = WebIcon.lookupByID("materialdesign:library-books", false).createImage(IconColor.orange, 16);
                    icons.put("Learning Center", icon);
                }
                return icon;
            }
            if (element instanceof TutorialsMetadata.ExternalCategory) {
                Image icon = icons.get("externalCategoryIcon");
                if (icon == null) {
                    icon = WebIcon.lookupByID("fontawesome:book", false).createImage(IconColor.blue, 16);
                    icons.put("externalCategoryIcon", icon);
                }
                return icon;
            }
            if (element instanceof Course) {
                // Shared image owned by the outer class, returned as is so this provider's dispose
                // does not release it.
                return newTutorialIcon;
            }
            if (element instanceof ExternalLink) {
                return externalLinkIcon;
            }
            // Technology icons are built from the definition map carried by the technology and
            // forced to 16x16. If the definition is invalid the error is logged, null is returned
            // and nothing is cached, so the build is attempted again on the next call for that
            // technology.
            if (element instanceof Technology) {
                Technology technology = (Technology) element;
                Image icon = icons.get(technology.getId());
                if (icon == null) {
                    try {
                        Map<String, Object> iconDefMap = technology.getIconDefMap();
                        IconDefinition def = IconDefinition.fromJSONMap(iconDefMap);
                        def.setSize(new XY(16, 16));
                        icon = new IconImageDescriptor(def).createImage();
                        icons.put(technology.getId(), icon);
                    } catch (InvalidIconDefinition e) {
                        CodeWelcomePlugin.getDefault().log(e);
                    }
                }
                return icon;
            }
            // Any other element gets LabelProvider's default image.
            return super.getImage(element);
        }

        @Override
        public String getText(Object element) {
            if (element instanceof Course) {
                return ((Course) element).getTitle();
            }
            if (element instanceof ExternalLink) {
                return ((ExternalLink) element).getTitle();
            }
            if (element instanceof Technology) {
                return ((Technology) element).getTitle();
            }
            if (element instanceof TutorialsMetadata.ExternalCategory) {
                return ((TutorialsMetadata.ExternalCategory) element).getTitle();
            }
            // Elements not handled above, such as the category strings, fall back to
            // LabelProvider's text, which is the element's toString.
            return super.getText(element);
        }

        /**
         * Null keeps the tree's default colors.
         */
        @Override
        public Color getForeground(Object element) {
            return null;
        }

        @Override
        public Color getBackground(Object element) {
            return null;
        }

        @Override
        public void dispose() {
            for (Image icon : icons.values()) {
                icon.dispose();
            }
            icons.clear();
            super.dispose();
        }
    }

    public static final String ID = "search";

    /**
     * One job instance is shared by the modify listener and highlightTechnology.
     */
    FilterTutorialJob filterTutorials = new FilterTutorialJob("Search Tutorial");

    private Composite searchContent;
    private Text searchText;
    private Composite availableTutorialsComp;
    private TreeViewer tutorialsViewer;
    private Image newTutorialIcon;
    private Image externalLinkIcon;
    private Image backImage;
    /**
     * Supplies the tutorial offer, if any, that createLeftContent applies.
     */
    private CodeMixWelcomeView view;

    public SearchContent(ContentContainer container, CodeMixWelcomeView view) {
        super(container);
        this.view = view;
    }

    @Override
    protected void dispose() {
        // Only these three icons are released here. All are created in createLeftContent, so that
        // method must have run before dispose.
        newTutorialIcon.dispose();
        externalLinkIcon.dispose();
        backImage.dispose();
    }

    @Override
    protected Composite createLeftContent(Composite parent) {

        // These three images are the ones dispose releases.
        backImage = WebIcon.lookupByID("ionicons:ios-arrow-back", false).createImage(IconColor.blue, 12);
        newTutorialIcon = WebIcon.lookupByID("ionicons:code-working", false).createImage(IconColor.green, 16);

        // The link icon is preferred from a full definition with small padding. If that definition
        // is rejected, a plain 14 px icon is used instead, so externalLinkIcon is set on either
        // path.
        Map<String, Object> defMap = new HashMap<>();
        defMap.put("color", "green");
        defMap.put("icon", "ionicons:android-open");
        defMap.put("size", "16x16");
        defMap.put("type", "standard");
        defMap.put("padding", "small");
        try {
            IconDefinition def = IconDefinition.fromJSONMap(defMap);
            externalLinkIcon = new IconImageDescriptor(def).createImage();
        } catch (InvalidIconDefinition definition) {
            externalLinkIcon = WebIcon.lookupByID("ionicons:android-open", false).createImage(IconColor.green, 14);
        }

        searchContent = new Composite(parent, SWT.NONE);
        // Three columns: the back link, then the search box spanning two. The tree composite below
        // spans two columns.
        GridLayoutFactory.fillDefaults().numColumns(3).margins(0, 0).spacing(5, 5).applyTo(searchContent);
        searchContent.setData("skip.css.background", "true");
        searchContent.setBackground(background);

        ImageHyperlink backLabel = new ImageHyperlink(searchContent, SWT.NO_FOCUS);
        backLabel.setData("skip.css.background", "true");
        backLabel.setImage(backImage);
        backLabel.setBackground(background);
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).indent(5, 5).applyTo(backLabel);
        backLabel.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(final HyperlinkEvent e) {
                // Leaves this page for the container's "overview" page.
                contentContainer.showPage("overview");
            }
        });

        Composite searchComposite = new Composite(searchContent, SWT.BORDER);
        searchComposite.setData("skip.css.background", "true");
        searchComposite.setBackground(background);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).spacing(0, 0).applyTo(searchComposite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).indent(0, 5).grab(true, false)
                .applyTo(searchComposite);

        searchText = new Text(searchComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(searchText);
        searchText.setMessage("Filter");
        // Edits do not refresh the tree directly; each one schedules the job with a 500 ms delay.
        searchText.addModifyListener(e -> filterTutorials.schedule(500));
        searchText.setData("skip.css.background", "true");
        searchText.setBackground(background);

        // The tree must exist before the setText below. setText fires the modify listener, and
        // selectOfferedCourse uses tutorialsViewer.
        createAvailableTutorials();

        // When the view offers a tutorial, the filter is prefilled with its search text and its
        // course is selected.
        if (view.isTutorialOffered()) {
            searchText.setText(view.getOfferedTutorialSearchText());
            selectOfferedCourse();
        }

        // This image belongs to the clear button and is released by the button's dispose listener,
        // not by this class's dispose.
        Image clearImage = WebIcon.lookupByID("materialdesign:eraser-variant", false)
                .createImage(IconColor.foreground, 16);
        ImageHyperlink clearButton = new ImageHyperlink(searchComposite, SWT.NO_FOCUS);
        clearButton.setData("skip.css.background", "true");
        clearButton.setBackground(background);
        clearButton.setImage(clearImage);
        clearButton.addDisposeListener(e -> clearImage.dispose());
        GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(clearButton);
        clearButton.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(final HyperlinkEvent e) {
                // Emptying the text fires the modify listener, so the delayed refresh shows all
                // rows again at two expanded levels.
                searchText.setText("");
            }
        });

        return searchContent;
    }

    /**
     * Does nothing if the offered ID names no course. The tree is fully expanded first so the
     * course's item exists before setSelection reveals it.
     */
    private void selectOfferedCourse() {
        Course course = tutorialMetadata.getCourse(view.getOfferedTutorialId());
        if (course == null) {
            return;
        }
        tutorialsViewer.expandAll();
        tutorialsViewer.setSelection(new StructuredSelection(course), true);
    }

    @SuppressWarnings("unused")
    private Composite createTechnologyFilter() {
        Composite composite = new Composite(searchContent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(3, 0).margins(0, 0).applyTo(composite);
        composite.setData("skip.css.background", "true");
        composite.setBackground(background);
        return composite;
    }

    private void createAvailableTutorials() {
        availableTutorialsComp = new Composite(searchContent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(availableTutorialsComp);
        // Height hint of 100 pixels.
        GridDataFactory.fillDefaults().grab(true, true).span(2, 0).align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, 100)
                .applyTo(availableTutorialsComp);
        availableTutorialsComp.setData("skip.css.background", "true");
        availableTutorialsComp.setBackground(background);

        tutorialsViewer = new TreeViewer(availableTutorialsComp, SWT.V_SCROLL);
        // Tree structure comes from the content provider over tutorialMetadata; only visibility is
        // decided here.
        tutorialsViewer.setContentProvider(new CodeMixViewContentProvider(tutorialMetadata));
        tutorialsViewer.setLabelProvider(new TutorialsLabelProvider());
        tutorialsViewer.getTree().setHeaderVisible(false);
        tutorialsViewer.getTree().setBackground(background);
        tutorialsViewer.getTree().setData("skip.css.background", "true");
        tutorialsViewer.getTree().setLinesVisible(false);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL)
                .applyTo(tutorialsViewer.getTree());
        // Evaluated per element on every refresh, always against the live text. The text is
        // lowercased and split on whitespace into terms, and an element matches when every term
        // occurs in at least one of its fields. Example: "spring boot" keeps a course titled
        // "Spring Boot Basics", but "spring kotlin" needs "kotlin" in its ID, title or keywords
        // too. Leading whitespace yields an empty first term, which every field contains, so it
        // changes nothing.
        tutorialsViewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                String text = searchText.getText().toLowerCase();

                if (text.isEmpty()) {
                    return true;
                }

                String[] expressions = text.split("\\s+");
                if (element instanceof Course) {
                    // courses are matched by their ID, title or keywords
                    Course course = (Course) element;
                    return matchesCourse(expressions, course);
                }
                if (element instanceof ExternalLink) {
                    // external links are matched by their ID or title
                    ExternalLink externalLink = (ExternalLink) element;
                    return matches(expressions, externalLink.getId(), externalLink.getTitle());
                }
                // Category rows stay visible when any course or link under them matches, because a
                // hidden parent would also hide its matching children.
                if (element.equals("Interactive Tutorials")) {
                    // course categories match if one of their tutorials matches
                    for (Course course : tutorialMetadata.getCourses().values()) {
                        if (matchesCourse(expressions, course)) {
                            return true;
                        }
                    }
                    return false;
                }
                if (element.equals("Other")) {
                    for (Course course : tutorialMetadata.getOtherCourses().values()) {
                        if (matchesCourse(expressions, course)) {
                            return true;
                        }
                    }
                    return false;
                }
                if (element.equals("Learning Center")) {
                    for (ExternalLink externalLink : tutorialMetadata.getExternalTutorials().values()) {
                        if (matches(expressions, externalLink.getId(), externalLink.getTitle())) {
                            return true;
                        }
                    }
                    return false;
                }
                if (element instanceof Technology) {
                    Technology technology = (Technology) element;
                    return technologyMatches(expressions, technology);
                }
                if (element instanceof TutorialsMetadata.ExternalCategory) {
                    TutorialsMetadata.ExternalCategory category = (TutorialsMetadata.ExternalCategory) element;
                    return categoryMatches(expressions, category);
                }
                // Anything else is matched on its toString.
                return matches(expressions, element.toString());
            }

            private boolean matchesCourse(String[] expressions, Course course) {
                if (matches(expressions, course.getId(), course.getTitle())) {
                    return true;
                }
                // Keywords are checked only when present, since iterating a null array would
                // throw.
                if (course.getKeywords() != null && matches(expressions, course.getKeywords())) {
                    return true;
                }
                return false;
            }

            // Expressions are already lowercased, so lowercasing only the fields gives
            // case-insensitive matching. With zero expressions this returns true, and every field
            // passed must be non-null.
            private boolean matches(String[] expressions, String... matching) {
                for (String expression : expressions) {
                    boolean matched = false;
                    for (String text : matching) {
                        if (text.toLowerCase().contains(expression)) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        return false;
                    }
                }
                return true;
            }

            // An external category matches on its title or on the ID or title of any of its links.
            private boolean categoryMatches(String[] expressions, TutorialsMetadata.ExternalCategory category) {
                if (matches(expressions, category.getTitle())) {
                    return true;
                }
                for (ExternalLink externalLink : category.getExternalLinks()) {
                    if (matches(expressions, externalLink.getId(), externalLink.getTitle())) {
                        return true;
                    }
                }
                return false;
            }

            // A technology matches on its own ID, or on the ID or title of any course it lists.
            // Those courses are looked up in tutorialMetadata by ID.
            private boolean technologyMatches(String[] expressions, Technology technology) {
                if (matches(expressions, technology.getId())) {
                    return true;
                }
                for (String id : technology.getCourses()) {
                    if (matches(expressions, id, tutorialMetadata.getCourse(id).getTitle())) {
                        return true;
                    }
                }
                return false;
            }

        });
        // The roots of the metadata become the tree input; the filter hides rows beneath them.
        tutorialsViewer.setInput(tutorialMetadata
                .getRoots());
        tutorialsViewer.getTree().setBackground(background);
        // Only the first selected element is acted on. A course launches its tutorial, with any
        // failure logged, and an external link opens its URL.
        tutorialsViewer.addOpenListener(event -> {
            TreeSelection selection = (TreeSelection) event.getSelection();
            Object element = selection.getFirstElement();
            if (element instanceof Course) {
                try {
                    Course course = (Course) element;
                    displayTutorial(course);
                } catch (Exception e) {
                    CodeUI.getDefault().log(e);
                }
            }
            if (element instanceof ExternalLink) {
                PlatformUIUtil.openLink(((ExternalLink) element).getUrl());
            }
        });
        // Constructed for its effect on the viewer and this page; the reference is not kept.
        new TutorialsTreeMenuHandler(tutorialsViewer, this);
    }

    /**
     * Shows only rows matching the technology ID. setText already schedules the delayed job
     * through the listener, and this call also schedules it with no delay.
     */
    public void highlightTechnology(String techId) {
        searchText.setText(techId);
        filterTutorials.schedule();
    }

    /**
     * The tutorial view is shown at once, and the tutorial reference is resolved asynchronously.
     * thenAcceptAsync runs off the display thread, so showTutorial is posted back with asyncExec.
     * A failure in resolving or in that stage reaches exceptionally and is logged. Exceptions
     * inside the posted runnable happen after the future has completed, so they are caught and
     * logged there instead.
     */
    public void displayTutorial(Course course) {
        displayTutorialView();
        tutorialMetadata.getTutorialReference(course).thenAcceptAsync(t -> {
            Display.getDefault().asyncExec(() -> {
                try {
                    TutorialController.getInstance().showTutorial(t);
                } catch (Exception e) {
                    CodeUI.getDefault().log(e);
                }
            });
        }).exceptionally(ex -> {
            CodeUI.getDefault().log(new Exception(ex));
            return null;
        });
    }
}
