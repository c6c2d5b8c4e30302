/*
 * A three-column SWT composite that renders a list of styled blocks as rows made of an optional
 * bullet icon, a title, a message and an action button, and notifies registered listeners when a
 * title link or action button is clicked. setContent disposes the previous child controls and
 * rebuilds everything from the blocks, so it can be called repeatedly. The images it creates are
 * kept in toDispose and are released together with the title font when the composite is disposed.
 * The GridLayout set in the constructor is relied on by setMargin and by every span computed in
 * setContent, which is why setLayout refuses a replacement. One marker message is rendered as a
 * fixed rich-text welcome paragraph with a registry icon instead of a plain label.
 */
package com.privavik.eclipse.webicons.styled;

import com.privavik.eclipse.webicons.DynamicIconColorSet;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;
import com.privavik.eclipse.webicons.internal.WebIconsActivator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class StyledContent extends Composite {

    private static final String CODETOGETHER_WELCOME = "CODETOGETHER.WELCOME";

    /**
     * SWT rejects subclasses of its widgets at construction unless checkSubclass is overridden;
     * this subclass does nothing else.
     */
    public class UnstyledLabel extends Label {

		public UnstyledLabel(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void checkSubclass() {
			 // allow subclassing the SWT widget
		}
		    
    }

    /**
     * Same pattern, applied to the read-only rich text used by the welcome block.
     */
    public class UnstyledStyledText extends StyledText {

		public UnstyledStyledText(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		protected void checkSubclass() {
			 // allow subclassing the SWT widget
		}
		    
    }
    
    /**
     * Images created for bullets and action buttons; setContent does not clear this list, so
     * images from earlier calls stay here until the composite is disposed.
     */
    private List<Resource> toDispose = new ArrayList<Resource>();
    private List<IStyledContentActionListener> listeners = new ArrayList<IStyledContentActionListener>(1);
    private Font titleFont;
    private Color titleColor;
	/**
	 * When true, bullet icons are switched to the dark variant of the primary color set before
	 * their images are created.
	 */
	private boolean forceDark;

    public StyledContent(Composite parent) {
        // Default: white foreground on a black background, without forced dark icons.
        this(parent, Display.getDefault().getSystemColor(SWT.COLOR_WHITE), Display.getDefault().getSystemColor(SWT.COLOR_BLACK), false);
    }

    public StyledContent(Composite parent, Color foreground, Color background, boolean forceDark) {
        super(parent, SWT.NONE);
        
        this.forceDark = forceDark;
        
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 4;
        layout.horizontalSpacing = 6;
        super.setLayout(layout);
        
        setForeground(foreground);
        setBackground(background);
        // Releasing on dispose ties the lifetime of the created images and the title font to this
        // composite.
        addDisposeListener(e -> releaseResources());
    }

    @Override
    public void setLayout(Layout layout) {
        // Replacing the layout would break setMargin's cast and the column spans setContent relies
        // on; the constructor uses super.setLayout to get around this check.
        throw new IllegalStateException("setLayout should not be called on StyledContent"); //$NON-NLS-1$
    }
    
    public void setMargin(int margin) {
        GridLayout layout = (GridLayout) getLayout();
        layout.marginWidth = margin;
        layout.marginHeight = margin;
    }

    /**
     * The font is disposed by releaseResources together with this composite, so a font passed here
     * must not also be disposed or shared elsewhere.
     */
    public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}
    
    public void setTitleColor(Color titleColor) {
		this.titleColor = titleColor;
	}
    
    public void setContent(IStyledBlock[] blocks) {
        if(getChildren() != null) {
            for (Control next : getChildren()) {
                next.dispose();
            }
        }

        // When any block has a bullet, only the text controls of bulleted blocks grab excess
        // horizontal space.
        boolean hasBullets = false;
        for (IStyledBlock block : blocks) {
            
            if(block.getBulletIcon() != null) {
                hasBullets = true;
                break;
            }
        }
        
        // create UI elements
        for (final IStyledBlock block : blocks) {
            
            final String message = block.getMessage();
            final boolean codeTogetherWelcome = CODETOGETHER_WELCOME.equals(message);
            
            // The welcome block is skipped entirely when the bundle it describes is not installed.
            if(codeTogetherWelcome && Platform.getBundle("com.privavik.eclipse.codetogether.ui") == null) {
				continue;
			}
            
            String title = trim(block.getTitle());
			
            // With a title, the bullet and action cells span two rows, so the title and the
            // message stack in the middle columns.
            int rows = title != null ? 2 : 1;
            
            IconDefinition bulletIcon = block.getBulletIcon();
            // Text takes the columns the icons leave: a bullet and an action give span 1, only one
            // of them gives 2, and neither gives 3.
            int textSpan = 3;
			textSpan -= bulletIcon != null ? 1 : 0;
            textSpan -= block.getActionIcon() != null ? 1 : 0;
            
			if (bulletIcon != null || codeTogetherWelcome) {
                if (forceDark && bulletIcon != null) {
                    // This changes the block's icon definition itself, so the dark color set stays
                    // on that definition after this call.
                    bulletIcon.setColorSet(((DynamicIconColorSet)IconColorSet.PRIMARY_COLOR_SET).dark());
                }
			    Label l = new Label(this, SWT.NONE);
                Image image = 
                        codeTogetherWelcome
                            ?
                            WebIconsActivator.getDefault().getImage(WebIconsActivator.CODETOGETHER_ICON)
                            :
                            new IconImageDescriptor(bulletIcon).createImage();
                // images owned by the plugin's image registry must not be disposed here
                if (!codeTogetherWelcome) {
                    toDispose.add(image);
                }
                l.setImage(image);
                GridData gd = new GridData(SWT.CENTER, SWT.TOP, false, false, 1, rows);
                gd.verticalIndent = title != null ? 6 : 0;
                l.setLayoutData(gd);
            }
            
            if (title != null) {
                Control titleCtrl;
                if (block.getActionIcon() == null) { 
                    Label l = new Label(this, SWT.WRAP | SWT.LEFT);
                    l.setText(title);
                    titleCtrl = l;
                }
                else {
                	// The method may be missing from the SWT on the class path, so its presence is
                	// checked by reflection; without it a plain Link is used.
                	boolean foregroundSupported = true; 
                	try {
                		Link.class.getMethod("setLinkForeground", Color.class);
                	} catch (NoSuchMethodException ex) {
                		foregroundSupported = false;
                	} catch (SecurityException ex) {}
                	
                	Link link;
                	if (foregroundSupported) {
	                    // The override ignores its argument and always applies this composite's
	                    // foreground, so later calls cannot change the link color.
	                    link = new Link(this, SWT.NONE) {
	            		    @Override
	            		    protected void checkSubclass() {
	            		       // allow subclassing the SWT widget
	            		    }
	            		    
	            		    @Override
	            		    public void setLinkForeground(Color color) {
	            		    	super.setLinkForeground(StyledContent.this.getForeground());
	            		    }
	                	};
	                	link.setLinkForeground(getForeground());
                	} else {
                		link = new Link(this, SWT.NONE);
                	}
                	
                    link.setText("<a>" + title + "</a>");
                    final IStyledBlock fBlock = block;
                    link.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            fireAction(fBlock);
                        }
                    });
                    titleCtrl = link;
                }
                // Created once, on the first titled block, at 1.3 times the first font data
                // height: a 10-point font gives a 13-point title, and because the cast truncates,
                // 9 gives 11.
                if (titleFont == null) {
                    FontData[] fd = getFont().getFontData();
                    titleFont = new Font(getDisplay(), fd[0].getName(), (int)(fd[0].getHeight() * 1.3f), fd[0].getStyle());
                }
                titleCtrl.setFont(titleFont);
                // The vertical indent of 6 matches the bullet's indent so the icon lines up with
                // the title text.
                GridData gd = new GridData(SWT.LEFT, SWT.CENTER, !hasBullets || bulletIcon != null, false, textSpan, 1);
                gd.verticalIndent = 6;
                titleCtrl.setLayoutData(gd);
                titleCtrl.setForeground(titleColor != null ? titleColor : getForeground() );
                // Created right after the title so the tool bar takes the last column of the title
                // row.
                if (block.getActionIcon() != null)
                    createAction(block, rows);
            }
			
            if(codeTogetherWelcome) {
                StyledText styledText = new UnstyledStyledText(this, SWT.WRAP | SWT.READ_ONLY);
                
				if (PlatformUIUtil.isEclipseDarkTheme())
					styledText.setForeground(new Color(Display.getDefault(), 240, 240, 240));

                styledText.setBackground(getBackground());
                styledText.setMargins(0, 0, 0, 0);
                if (PlatformUIUtil.isDevStyleInUse()) {
                    styledText.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                
                styledText.setFont(getFont());
                styledText.setForeground(getForeground());
                // The 500-pixel width hint gives the wrapping text a preferred width instead of
                // one long line.
                GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).span(textSpan, 1).hint(500, SWT.DEFAULT).applyTo(styledText);
                
                StyledTextBuilder stBuilder = new StyledTextBuilder(styledText);
                stBuilder.addText("We understand the major impact that COVID-19 is having to teams around the world and are making CodeTogether available for free as part of DevStyle. "
                				+ "If you start a CodeTogether session, you will be given a private URL on ");
                stBuilder.addLink("pairsession.example", () -> PlatformUIUtil.openLink("http://pairsession.example/"));
                stBuilder.addText(" where your teammates can connect and code with you right from a browser. No setup, no plugins, just simple and efficient pair programming.");
                stBuilder.addParagraphBreak();
                stBuilder.addText("To get started, click ");
                stBuilder.addBold("Start Sesssion");
                stBuilder.addText(" in the CodeTogether view. If you choose not to use it, CodeTogether has no impact on your environment "
                                + "nor makes any outbound connections.");
               
                stBuilder.applyNow();
                
            } else {

                Label l = new UnstyledLabel(this, SWT.WRAP | SWT.LEFT);
                
                if(PlatformUIUtil.isDevStyleInUse()) l.setData("skip.css.background", "true");

                // message must be non-null for ordinary blocks; surrounding whitespace is dropped.
                l.setText(message.trim());
                l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, !hasBullets || bulletIcon != null, false, textSpan, 1));
                l.setFont(getFont());
                l.setForeground(getForeground());
            }
            
            // Without a title the action goes after the message and takes the last column of that
            // single row.
            if (title == null && block.getActionIcon() != null)
                createAction(block, rows);
        }
    }
	
    /**
     * Blank or whitespace-only titles become null, so they are treated exactly like a missing
     * title.
     */
    private String trim(String title) {
		if (title != null) {
			title = title.trim();
			if (title.length() == 0) {
				title = null;
			}
		}
		return title;
	}

	/**
	 * Each call creates a new image recorded for disposal; this button and the title link fire the
	 * same block.
	 */
	public void createAction(final IStyledBlock block, int rows) {
        ToolBar bar = new ToolBar(this, SWT.NONE);
        ToolItem item = new ToolItem(bar, SWT.NONE);
        final Image i = new IconImageDescriptor(block.getActionIcon()).createImage();
        toDispose.add(i);
        item.setImage(i);
        bar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, rows));
        item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fireAction(block);
            }
        });
        bar.setBackground(getBackground());
    }

    public void addActionListener(IStyledContentActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(IStyledContentActionListener listener) {
        listeners.remove(listener);
    }

    protected void fireAction(IStyledBlock block) {
        // Listeners are called in the order they were added; a listener added twice is called
        // twice, and removeActionListener drops only one occurrence.
        for (IStyledContentActionListener listener : listeners) {
            listener.actionClicked(block);
        }
    }
    
    private void releaseResources() {
        // Runs when this composite is disposed, also when its parent is; the labels and tool
        // items that show these images are disposed right after.
        for (Resource next : toDispose) {
            next.dispose();
        }
        // The title font is disposed whether setContent created it or it was supplied through
        // setTitleFont.
        if (titleFont != null) {
			titleFont.dispose();
		}
    }
}
