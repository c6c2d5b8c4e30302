/*
 * Builds a welcome page that shows release notes read from a JSON file bundled with the plugin,
 * with an image in the left column. createRightContent calls getReleases, which parses the bundle
 * entry and returns its "log" array, or an empty array on any failure; an empty result shows a
 * single notice paragraph instead. Each release becomes a header followed by icon-titled changes
 * with indented descriptions, all inside a vertically scrolling area with a gray bottom line.
 * resizeSC recomputes the scroll area's minimum size on every resize so the content wraps to the
 * current width.
 */
package com.privavik.eclipse.code.ui.welcome.pages;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.ui.welcome.internal.AbstractImageWelcomePage;
import com.privavik.eclipse.code.webicons.IconColor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UpdatesHistory extends AbstractImageWelcomePage {

	@Override
	public String getImagePath() {
		return "images/version-history.png";
	}

	@Override
	public void createLeftColumn(Composite parent) {
    ((GridData)parent.getLayoutData()).widthHint = 358;
		super.createLeftColumn(parent);
	}
	
	@Override
	public void createRightContent(Composite parent) {		
		createTitle(parent, "CodeMix Updates History");
		createParagraph(parent, "Continuing improvements to make CodeMix 3 great. Keep sharing suggestions!");
		
		// An empty array is how getReleases reports that the file could not be read.
		JSONArray releases = getReleases();
		if (releases.size() == 0) {
			createParagraph(parent, "Unable to access release information at this time");
		} else {
			final Composite c1 = new Composite(parent, SWT.NONE);
			c1.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).create());
			// The one-pixel bottom margin leaves room for the gray line drawn by the paint
			// listener, so the scrolled child does not cover it.
			c1.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 1).create());

      c1.addPaintListener(new PaintListener() {
        @Override
        public void paintControl(PaintEvent e) {
          Point size = c1.getSize();
          e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
          // Draws on the last pixel row: at a height of 200 the line sits at y = 199.
          e.gc.drawLine(0, size.y-1, size.x, size.y-1);
        }
      });
      
      final ScrolledComposite scrolledComposite = new ScrolledComposite(c1, SWT.V_SCROLL);
      
      scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).hint(350,100).create());
			
			final Composite scContent = new Composite(scrolledComposite,SWT.NONE);

      scContent.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 10).create());
	    scContent.setLayoutData( GridDataFactory.fillDefaults()
	        .hint(350 - scrolledComposite.getVerticalBar().getSize().x, SWT.DEFAULT).create() );
			scrolledComposite.setContent(scContent); 
	    scrolledComposite.setExpandVertical(true);
	    scrolledComposite.setExpandHorizontal(true);

	    for(Object releaseObj: releases) {
		    JSONObject release = (JSONObject) releaseObj;
		    
		    createHeader(scContent, "Release "+(String)release.get("version"));
        Composite c = new Composite(scContent,SWT.NONE);
        c.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 2).create());
        c.setLayoutData( GridDataFactory.fillDefaults()
            .hint(350 - scrolledComposite.getVerticalBar().getSize().x, SWT.DEFAULT).create() );
	      // Reset for each release, so only the first change of a release gets the tighter spacing
	      // below.
	      boolean first = true;
		    JSONArray changes = (JSONArray)release.get("changes");
		    for(Object changeObj: changes) {
		    	JSONObject change = (JSONObject) changeObj;
		    	
		    	createWebFontLabel(c, 
		    	                (String)change.get("title"), 
		    	                "materialdesign:arrow-right-drop-circle-outline", 
		    	                IconColor.blue, 
		    	                getController().getBoldDialogFont(),
		    	                14, 14, 
		    	                GridDataFactory.swtDefaults().indent(0, first? 0 : 4), 
		    	                first? 2 : 5);
		    	Label p = createParagraph(c, (String)change.get("description"));
	        p.setLayoutData( GridDataFactory.swtDefaults()
	            .hint(350 - scrolledComposite.getVerticalBar().getSize().x, SWT.DEFAULT).create() );
	        GridData gd = (GridData) p.getLayoutData();
	        gd.horizontalIndent = 17;
	        // Moves the description 17 pixels right so it lines up under the title text past the
	        // icon, and shrinks the width hint by the same amount so the right edge stays put: 333
	        // becomes 316.
	        gd.widthHint = gd.widthHint - 17;
	        first = false;
		    }
	    }
	    // The listener handles later resizes, and the direct call sizes the content once right
	    // away.
	    scrolledComposite.addListener(SWT.Resize, event -> resizeSC(scrolledComposite, scContent));
      resizeSC(scrolledComposite, scContent);
		}
	}

	/**
	 * Resizes the scrolled composite
	 */
	public void resizeSC(ScrolledComposite scrolledComposite, Composite c1) {
		int width = scrolledComposite.getClientArea().width;
		// Passing the client width makes computeSize return the height of the content when wrapped
		// to that width.
		Point size = c1.computeSize(width, SWT.DEFAULT);
		// Adds 10 pixels of slack below the content, so a wrapped height of 600 gives a minimum
		// height of 610.
		size.y += 10;
		scrolledComposite.setMinSize(size);
	}

  public JSONArray getReleases() {
    try(InputStream in = CodeWelcomePlugin.getDefault().getBundle().getEntry("CODEMIX-RELEASES.json").openStream()) {
      JSONParser parser = new JSONParser();
      // Reads the file as UTF-8; its top level is expected to be an object whose "log" key holds
      // the releases.
      JSONObject log = (JSONObject) parser.parse(new BufferedReader(new InputStreamReader(in,"UTF-8")));
			return (JSONArray) log.get("log");
		} catch (Exception e) {
			return new JSONArray();
		}
	}
	
	@Override
	protected boolean hasBack() {
		// This page offers no back navigation.
		return false;
	}
}
