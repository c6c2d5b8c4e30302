/*
 * Builds a welcome-page block with a wrapping text link stacked above a centered image, both on
 * the shared background color. createContent puts an inner composite, width-hinted to the
 * inherited width, inside an outer one, then adds a Link and an image Label to it. An optional
 * anchor label and action set through addLink are appended to the text and wired to the link's
 * selection. They take effect only if set before createContent runs.
 */
package com.privavik.eclipse.code.ui.welcome.editors;

import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.ui.welcome.view.AbstractContent;
import com.privavik.eclipse.code.ui.welcome.view.ContentContainer;
import com.privavik.eclipse.code.ui.welcome.view.UIHelper;

import java.net.URL;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class TextWithImageContent extends AbstractContent {

    /**
     * Text shown by the Link; createContent appends the anchor markup to this field.
     */
    private String text;
    private String imgPath;

    private String linkLabel;
    private Runnable linkRunnable;

    public TextWithImageContent(ContentContainer container, String text, String imgPath) {
        super(container);
        this.text = text;
        this.imgPath = imgPath;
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
        // The inner composite fills horizontally, is centered vertically and uses the inherited
        // width as its width hint, with 15 pixels between the link and the image.
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).hint(width, -1).applyTo(content);

        Link link = new Link(content, SWT.WRAP | SWT.NO_FOCUS);
        link.setData("skip.css.background", "true");
        if (linkLabel != null) {
            // Wraps the label in anchor tags so the Link shows it as the clickable part; text
            // "Read more" with label "Open" becomes "Read more <a>Open</a>".
            text += " <a>" + linkLabel + "</a>";
        }
        link.setText(text);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(width, -1).applyTo(link);
        link.setFont(UIHelper.getInstance().getNormalFont());
        link.setBackground(background);
        // Selecting the anchor runs the stored action; with no action the anchor is shown but
        // selecting it does nothing.
        if (linkRunnable != null) {
            link.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    linkRunnable.run();
                }
            });
        }

        // imgPath is resolved as an entry inside the welcome plugin's bundle and loaded into a new
        // SWT Image.
        URL imgLocation = CodeWelcomePlugin.getDefault().getBundle().getEntry(imgPath);
        final Image img = ImageDescriptor.createFromURL(imgLocation).createImage();
        Label imageLabel = new Label(content, SWT.NONE);
        imageLabel.setImage(img);
        // The Image is created here and owned by this label, so it is released when the label is
        // disposed.
        imageLabel.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                img.dispose();
            }
        });
        imageLabel.setData("skip.css.background", "true");
        imageLabel.setBackground(background);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(imageLabel);

        return mainContent;
    }

    /**
     * Stores the anchor text and its action; it must be called before createContent, which reads
     * both.
     */
    public void addLink(String label, Runnable runnable) {
        this.linkLabel = label;
        this.linkRunnable = runnable;
    }
}
