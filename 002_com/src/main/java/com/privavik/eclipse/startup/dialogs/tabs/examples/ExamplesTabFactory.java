/*
 * Builds the examples tab with example cards on the left and three groups of filter checkboxes on
 * the right. Every filter starts checked. Toggling one updates the checked set, recomputes which
 * examples share at least one checked tag, and rebuilds the cards only when that list changes. The
 * examples come from a fixed in-code list.
 */
package com.privavik.eclipse.startup.dialogs.tabs.examples;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.dialogs.tabs.CodeFullyTabFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ExamplesTabFactory extends CodeFullyTabFactory {

	private ExamplesCompositeController controller;
	/**
	 * Holds the tags whose checkboxes are currently checked, and is filled as each checkbox is
	 * created.
	 */
	private Set<String> checkedFilters = new HashSet<>();
	private List<IExample> examples;
	/**
	 * The list currently shown, kept so a filter change that leaves the result unchanged skips a
	 * rebuild.
	 */
	private List<IExample> filteredExamples;
	
	public ExamplesTabFactory(AbstractWelcomeDialog hostDialog) {
		super("Examples", hostDialog);
	}
	
	@Override
	protected void createTabArea(Composite con, FormToolkit toolkit) {
		Composite composite = toolkit.createComposite(con);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		// The cards are built before any filter exists, so the first display is unfiltered, which
		// matches all filters being checked.
		filteredExamples = examples = createTestList();
		
		controller = new ExamplesCompositeController(composite, toolkit);
		controller.recreateContents(filteredExamples);

		// Takes the second column of the two-column grid, beside the controller's composite.
		Composite filterComposite = toolkit.createComposite(composite);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(filterComposite);
		filterComposite.setLayout(new GridLayout());

		UIHelper.createTitleLabel(filterComposite, toolkit, "Filters");
		
		createFilterCheckboxes(filterComposite, toolkit, new String[] { "Web App", "Web Service" });
		// Empty labels act as spacers between the filter groups.
		toolkit.createLabel(filterComposite, ""); //$NON-NLS-1$
		createFilterCheckboxes(filterComposite, toolkit, new String[] { "Angular", "React", "Node", "Spring", "Java EE" });
		toolkit.createLabel(filterComposite, ""); //$NON-NLS-1$
		createFilterCheckboxes(filterComposite, toolkit, new String[] { "Bootstrap", "Material", "JQuery", "JAX-RS" });
	}

	private void createFilterCheckboxes(Composite filterComposite, FormToolkit toolkit, String[] tags) {
		for (String tag : tags) {
			Button checkbox = UIHelper.createCheckbox(filterComposite, tag, toolkit);
			checkbox.setSelection(true);
			checkedFilters.add(tag);
			checkbox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The tag is taken from the checkbox text, so the label must equal the tag
					// exactly.
					Button checkbox = (Button) e.widget;
					filtersChanged(checkbox.getText(), checkbox.getSelection());
				}
			});
		}
	}
	
	/**
	 * Example: unchecking Web Service, then Angular, then JAX-RS drops Bar, whose tags are all
	 * unchecked. Foo stays because Web App is still checked, and Dashy Angular Pro stays because
	 * of Bootstrap.
	 */
	protected void filtersChanged(String tag, boolean checked) {
		if (checked)
			checkedFilters.add(tag);
		else
			checkedFilters.remove(tag);
		List<IExample> newFiltered = doFilterExamples();
		// List equality compares the same example instances in order, so an unchanged result
		// avoids disposing and recreating every card.
		if (!newFiltered.equals(filteredExamples)) {
			this.controller.recreateContents(newFiltered);
			this.filteredExamples = newFiltered;
		}
	}

	/**
	 * An example is kept if any tag in any of its three groups is checked, and the original order
	 * is preserved.
	 */
	private List<IExample> doFilterExamples() {
		List<IExample> result = new ArrayList<>();
		
		for (IExample example : examples) {
			if (hasMatch(example.getLibraryTags()) || hasMatch(example.getStackTags()) || hasMatch(example.getTechnologyTags()))
				result.add(example);
		}
		
		return result;
	}

	/**
	 * An empty tag array never matches.
	 */
	private boolean hasMatch(String[] tags) {
		for (String tag: tags)
			if (checkedFilters.contains(tag))
				return true;
		return false;
	}

	@Override
	public String getImageId() {
		return "fontawesome:book"; //$NON-NLS-1$
	}

	/**
	 * Three hard-coded examples share one image path inside the startup plugin.
	 */
	private List<IExample> createTestList() {
		List<IExample> result = new ArrayList<>();
		result.add(new IExample() {
			@Override public String getURL() {return "http://vendor-site.example";}
			@Override public String getTitle() {return "Dashy Angular Pro";}
			@Override public String[] getTechnologyTags() { return new String[]{ "Angular", "Gulp","ChartJS", "Login"}; }
			// An empty stack array contributes no tags to filtering or to the tags line.
			@Override public String[] getStackTags() { return new String[]{ }; }
			@Override public String[] getLibraryTags() { return new String[]{"Bootstrap"}; }
			@Override public String getImageId() {return "images/examples/sample.png";}; 
			@Override public String getDescription() {return "Gulp-ready Bootstrap-Angular example with interactive ready-to-use wdgets and several customizable pages";}
		});

		result.add(new IExample() {
			@Override public String getURL() {return "http://vendor-site.example";}
			@Override public String getTitle() {return "Foo";}
			@Override public String[] getTechnologyTags() { return new String[]{ "Angular" }; }
			@Override public String[] getStackTags() { return new String[]{ "Web App" }; }
			@Override public String[] getLibraryTags() { return new String[]{"JAX-RS"}; }
			@Override public String getImageId() {return "images/examples/sample.png";};
			@Override public String getDescription() {return "Foo WebApp is just a sample WebApp demonstraing al the new capabilities. Foo WebApp is just a sample WebApp demonstraing al the new capabilities. Foo WebApp is just a sample WebApp demonstraing al the new capabilities";}
		});
		result.add(new IExample() {
			@Override public String getURL() {return "http://vendor-site.example";}
			@Override public String getTitle() {return "Bar";}
			@Override public String[] getTechnologyTags() { return new String[]{ "Angular"}; }
			@Override public String[] getStackTags() { return new String[]{ "Web Service" }; }
			@Override public String[] getLibraryTags() { return new String[]{"JAX-RS"}; }
			@Override public String getImageId() {return "images/examples/sample.png";}; 
			@Override public String getDescription() {return "Bar Web Service description coming soon" ;}
		});
		return result;
	}
	
}
