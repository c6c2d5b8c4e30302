/*
 * The page the container shows while tutorial metadata is still being fetched. It builds a fixed
 * progress graphic of four steps, with the first three marked done at full progress and the last
 * at 0.8, placed above a title and a wrapped description. Nothing in this class changes those
 * values after creation, so the page is static until the container switches away from it. dispose
 * releases nothing.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LoadingMetadataContent extends AbstractContent{
	/**
	 * The container shows the page under this id while the metadata future is pending.
	 */
	public static final String ID = "loading";
	private Composite container;
	
	private VisualProgress progress;
	private VisualStep extract;
	private VisualStep start;
	private VisualStep ready;
	private VisualStep done;
	
	private Label title;
	private Label description;


	public LoadingMetadataContent(ContentContainer container) {
		super(container);
	}

	@Override
	protected Control createContent(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(container);
		
		ready = new VisualStep("Let's go!");
		ready.done = true;
		ready.progress = 1.0;

        extract = new VisualStep("Extracting");
        extract.subtext = "(1-time)";
        extract.progress = 1.0;
        extract.done = true;
    
        start = new VisualStep("Starting");
        start.progress = 1.0;
        start.done = true;

        done = new VisualStep("Code!");
        done.progress = 0.8;
        // Steps appear in the order they are passed.
        progress = new VisualProgress(container, ready, extract, start, done);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.END).grab(true, true).applyTo(progress);

        Composite notes = new Composite(container, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).applyTo(notes);
		GridLayoutFactory.fillDefaults().margins(0,  0).applyTo(notes);		
		title = new Label(notes, SWT.CENTER);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true,true).applyTo(title);
		title.setText("Finalizing Preparations");
		title.setFont(UIHelper.getInstance().getNormalFont());
		description= new Label(notes, SWT.WRAP | SWT.CENTER);
		// computeSize(-1, -1) gives the preferred size; a graphic 300 pixels wide makes the
		// description wrap at 360 pixels.
		int width = (int) (progress.computeSize(-1,  -1).x * 1.2);
		
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true,true).hint(width, -1).applyTo(description);
		description.setText("CodeMix is retrieving the latest set of interactive tutorials and content. Just a moment longer!");
		
		return container;
	}
	
	/**
	 * Nothing is released here; the page's widgets are all children of the composite that
	 * createContent returns.
	 */
	@Override
	protected void dispose() {
		
	}
}
