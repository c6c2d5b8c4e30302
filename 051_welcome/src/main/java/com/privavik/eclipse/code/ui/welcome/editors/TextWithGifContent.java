/*
 * Welcome page that shows a paragraph, optionally ending in a clickable link, above an animated
 * GIF loaded from the plugin bundle. The constructors store the text, the GIF path and a loop
 * flag. addLink stores a link label and action, and createContent reads them when it builds the
 * widgets, so addLink must be called before the content is created. The loop flag decides whether
 * the animation's callback stops it.
 */
package com.privavik.eclipse.code.ui.welcome.editors;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.ui.welcome.internal.AnimatedImage;
import com.privavik.eclipse.code.ui.welcome.view.AbstractContent;
import com.privavik.eclipse.code.ui.welcome.view.ContentContainer;
import com.privavik.eclipse.code.ui.welcome.view.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import java.io.InputStream;

public class TextWithGifContent extends AbstractContent {

	private String text;
	private String gifPath;
	private boolean loop;
	private AnimatedImage gif;
	private String linkLabel;
	private Runnable linkRunnable;

	public TextWithGifContent(ContentContainer container, String text, String gifPath) {
		// Looping is the default.
		this(container, text, gifPath, true);
	}
	
	public TextWithGifContent(ContentContainer container, String text, String gifPath, boolean loop) {
		super(container);
		this.text = text;
		this.gifPath = gifPath;
		this.loop = loop;
	}

	@Override
	protected Control createContent(Composite parent) {
		
		Composite mainContent = UIHelper.getInstance().createComposite(parent, SWT.NONE, background);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).applyTo(mainContent);
		mainContent.setData("skip.css.background", "true");
		mainContent.setBackground(background);

		Composite content = UIHelper.getInstance().createComposite(mainContent, SWT.NONE, background);
		content.setData("skip.css.background", "true");
		content.setBackground(background);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 15).applyTo(content);
		// width is inherited from AbstractContent and sets where the text wraps.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).applyTo(content);
		
		Link link = new Link(content, SWT.WRAP | SWT.NO_FOCUS);
		link.setData("skip.css.background", "true");
		if (linkLabel != null) {
			// The label becomes an anchor at the end of the stored text; for example, "See the
			// docs" with label "here" becomes "See the docs <a>here</a>", and selecting that
			// anchor fires the listener below.
			text += " <a>" + linkLabel + "</a>";
		}
		link.setText(text);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).applyTo(link);
		link.setFont(UIHelper.getInstance().getNormalFont());
		link.setBackground(background);
		// The listener is added only when an action was given; without one, the anchor renders but
		// clicking it does nothing.
		if (linkRunnable != null) {
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					linkRunnable.run();
				}
			});
		}
		

		ImageLoader loader = new ImageLoader();
		// A missing entry makes getEntry return null, so the resulting exception and any load
		// error are caught and logged, and the GIF is still created from whatever the loader
		// holds.
		try (InputStream in = CodeWelcomePlugin.getDefault().getBundle()
				.getEntry(gifPath).openStream()) {
			loader.load(in);
		}
		catch (Exception e) {
			CodeWelcomePlugin.getDefault().log(e);
		}
		// The lambda reads the field, which is assigned only after the constructor returns, hence
		// the null check. When loop is false the animation stops at its callback; otherwise the
		// callback does nothing.
		gif = new AnimatedImage(content, loader, () -> {
			if (!loop && gif != null) {
				gif.stop();
			}
		});
		gif.setBackground(background);
		gif.start();
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(400, SWT.DEFAULT).applyTo(gif);

		return mainContent;
	}

	/**
	 * Only stores the label and action; they take effect the next time createContent builds the
	 * page.
	 */
	public void addLink(String label, Runnable runnable) {
		this.linkLabel = label;
		this.linkRunnable = runnable;		
	}


}
