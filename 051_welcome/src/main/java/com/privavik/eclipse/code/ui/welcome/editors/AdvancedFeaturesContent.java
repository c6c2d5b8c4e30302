/*
 * Builds a welcome page with two headed grids of green-iconed links: development features and
 * supported technologies. createContent nests a column about 400 pixels wide, centred vertically,
 * inside a full-size composite. The two private methods supply label-to-URL maps for the grids.
 * Both maps are LinkedHashMaps, so the grids receive the entries in the order they are put.
 */
package com.privavik.eclipse.code.ui.welcome.editors;

import com.privavik.eclipse.code.ui.welcome.view.AbstractContent;
import com.privavik.eclipse.code.ui.welcome.view.ContentContainer;
import com.privavik.eclipse.code.ui.welcome.view.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AdvancedFeaturesContent extends AbstractContent {

	public AdvancedFeaturesContent(ContentContainer container) {
		super(container);
	}

	@Override
	protected Control createContent(Composite parent) {
		UIHelper helper = UIHelper.getInstance();
		Composite mainContent = helper.createComposite(parent, SWT.NONE, background);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).applyTo(mainContent);
		// The composite is tagged with skip.css.background and also given the background directly;
		// the same pair of calls is used on the widgets of the other welcome pages.
		mainContent.setData("skip.css.background", "true");
		mainContent.setBackground(background);

		Composite centerComposite = helper.createComposite(mainContent, SWT.NONE, background);
		// A vertical spacing of 15 separates each header from its grid; the column fills
		// horizontally, is centred vertically, is hinted 400 pixels wide, and is indented 3 pixels
		// from the top.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 15).applyTo(centerComposite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).hint(400, SWT.DEFAULT)
				.indent(0, 3).applyTo(centerComposite);

		helper.createHeader(centerComposite, "Powerful features for development:", background);
		// This call uses the createFeaturesGrid overload without a column count, unlike the
		// technology grid below, which asks for 3 columns.
		helper.createFeaturesGrid(centerComposite, "materialdesign:check-circle-outline", IconColor.green, background,
				getFeatureLinks());

		helper.createHeader(centerComposite, "Rich technologies and languages:", background);
		helper.createFeaturesGrid(centerComposite, "materialdesign:code-tags-check", IconColor.green, 3, background,
				getTechnologyLinks());

		return mainContent;
	}

	/**
	 * Insertion order is display order, and a repeated key would replace the earlier entry. URLs
	 * may repeat: "Build Pipelines" and "Validation" share one, and "IntelliSense" and "Parameter
	 * Hints" share another.
	 */
	private Map<String, String> getFeatureLinks() {
		Map<String, String> links = new LinkedHashMap<String, String>();
		links.put("IntelliSense", "http://www.vendor.example/docs/workbench/intellisense-in-codemix/");
		links.put("Syntax Coloring", "http://www.vendor.example/products/codemix/#latest-tech");
		links.put("Build Pipelines", "http://www.vendor.example/docs/assembly/build-pipelines/");
		links.put("Terminal+", "http://www.vendor.example/docs/web-apps/modern-web/using-clis-terminal/");
		links.put("Quick Open",
				"http://www.vendor.example/docs/workbench/navigating-the-workbench/#Quick_File_Navigation");
		links.put("Run and Debug", "http://www.vendor.example/docs/debugger/debugging-in-codemix/");
		links.put("Validation", "http://www.vendor.example/docs/assembly/build-pipelines/");
		links.put("CodeLive", "http://www.vendor.example/tech/live-preview/");
		links.put("Parameter Hints", "http://www.vendor.example/docs/workbench/intellisense-in-codemix/");
		links.put("Code Extensions", "http://www.vendor.example/docs/power-ups/extensions-in-codemix/");
		return links;
	}
	
	/**
	 * Nine technologies, passed to the three-column grid in the order listed.
	 */
	private Map<String, String> getTechnologyLinks() {
		Map<String, String> links = new LinkedHashMap<String, String>();
		links.put("HTML 5", "http://www.vendor.example/tech/html5-with-codemix");
		links.put("JavaScript", "http://www.vendor.example/tech/javascript-eclipse");
		links.put("TypeScript", "http://www.vendor.example/tech/typescript-in-eclipse/");
		links.put("CSS and SASS", "http://www.vendor.example/tech/css3-in-eclipse");
		links.put("Vue.js", "http://www.vendor.example/tech/vue-in-eclipse");
		links.put("React.js", "http://www.vendor.example/tech/react-in-eclipse/");
		links.put("Angular", "http://www.vendor.example/products/angular-ide/learning-center/");
		links.put("Python", "http://www.vendor.example/tech/python-in-eclipse/");
		links.put("PHP", "http://www.vendor.example/tech/php-in-eclipse");
		return links;
	}
}
