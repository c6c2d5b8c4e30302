/*
 * Base for one welcome-wizard page. createContents builds, top to bottom, a draggable header bar
 * with a close icon, an empty padded header area, a content area that subclasses fill through
 * createContentArea, and a row with Back and Next buttons. Back and Next forward to the host
 * dialog, which must be a CustomStartupDialog for the casts to succeed. The close icon and images
 * passed to addImageToDispose are disposed together with the parent composite.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractTabFactory;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.CustomStartupDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class WelcomeModeTabFactory extends AbstractTabFactory {

	protected AbstractWelcomeDialog hostDialog;
	/**
	 * Read only when the button row is built, so it must be set before createContents to hide
	 * Back.
	 */
	protected boolean firstPage = false;

	private Button nextButton;
    /**
     * Press point in header-bar coordinates while dragging; null when no button is held.
     */
    private Point moveStart;

	private Image closeImage;

	/**
	 * Images this page owns; the dispose listener frees each one, so they must not be disposed
	 * elsewhere.
	 */
	List<Image> imagesToDispose = new ArrayList<Image>();

	protected void addImageToDispose(Image image) {
		imagesToDispose.add(image);
	}

	public boolean isFirstPage() {
		return firstPage;
	}

	public void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	public WelcomeModeTabFactory(String label, AbstractWelcomeDialog hostDialog) {
		super(label);
		this.hostDialog = hostDialog;
	}

        /**
         * Kept so createButtonComposite adds its row to this same composite.
         */
        private Composite parent;
    @Override
	public void createContents(Composite parent, FormToolkit toolkit) {
        this.parent = parent;
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;

		parent.setLayout(layout);
		// Frees the icon and registered images when the page's composite goes away.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(closeImage != null){
					closeImage.dispose();
				}

				for (Image image : imagesToDispose) {
					image.dispose();
				}
			}

		});

		final Composite headerBar = toolkit.createComposite(parent);
		headerBar.setBackground(ColorProvider.getInstance().getColor("BACKGROUND"));  //$NON-NLS-1$
		// The bar fills the width with a height hint of 26 pixels.
		GridDataFactory.swtDefaults().grab(true, false).hint(SWT.DEFAULT, 26).align(SWT.FILL, SWT.TOP).applyTo(headerBar);
		headerBar.setLayout(new GridLayout(1, false));
		headerBar.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));

        // dragging the header bar moves the whole shell
        headerBar.addMouseListener(new MouseListener() {
            public void mouseUp(MouseEvent event) {
                moveStart = null;
            }

            public void mouseDown(MouseEvent event) {
                moveStart = new Point(event.x, event.y);
            }

            public void mouseDoubleClick(MouseEvent event) {
            }
        });
        headerBar.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent event) {
                if (moveStart != null) {
                    // The shell moves under the pointer, so event coordinates stay relative to the
                    // original press point. Example: press at (10,5), move to (14,8) -> diff
                    // (-4,-3) -> shell shifts right 4 and down 3.
                    int diffX = moveStart.x - event.x;
                    int diffY = moveStart.y - event.y;

                    Point previous = headerBar.getShell().getLocation();
                    headerBar.getShell().setLocation(previous.x - diffX, previous.y - diffY);
                }
            }
        });

		Label closeLink = toolkit.createLabel(headerBar, "", SWT.NO_FOCUS);
		// Kept in a field so the dispose listener can free it.
		closeImage = UIHelper.createIcon(WebIcon.lookupByID("ionicons:close", true), 16, IconColor.foreground);
		closeLink.setImage(closeImage);

		GridDataFactory.swtDefaults().grab(true, false).align(SWT.RIGHT, SWT.TOP).applyTo(closeLink);
		// Any mouse button released over the icon cancels the host dialog.
		closeLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(org.eclipse.swt.events.MouseEvent e) {
				hostDialog.cancel();
			}
		});
		closeLink.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));

		// Left empty here; its margins only reserve horizontal padding.
		Composite headerComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(headerComposite);
		GridLayout headerLayout = new GridLayout(1, false);
		headerLayout.marginHeight = 0;
		headerLayout.marginWidth = 15;
		headerComposite.setLayout(headerLayout);

		Composite contentComposite = toolkit.createComposite(parent, SWT.NONE);
		contentComposite.setBackground(ColorProvider.getInstance().getColor("BACKGROUND"));  //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, true).indent(0, 0).applyTo(contentComposite);
		layout = new GridLayout(1, false);
		layout.marginHeight = 20;
		layout.marginWidth = 15;
		contentComposite.setLayout(layout);

		// GridLayout places children in creation order, so the content area must be built before
		// the button row to sit above it.
		createContentArea(contentComposite, toolkit);

		createButtonComposite(toolkit, parent);
	}


	protected abstract void createContentArea(Composite contentComposite, FormToolkit toolkit) ;

	protected void createButtonComposite(FormToolkit toolkit, Composite parentComposite) {
		// The row goes into the composite stored by createContents, so createContents must run
		// first.
		Composite buttonComposite = toolkit.createComposite(parent, SWT.NONE);
		buttonComposite.setBackground(ColorProvider.getInstance().getColor("BACKGROUND"));  //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).applyTo(buttonComposite);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 15;
		layout.marginHeight = 15;
		buttonComposite.setLayout(layout);

		// Invisible filler that grabs the leftover width of the three columns, pushing both
		// buttons to the right.
		Label dummy = toolkit.createLabel(buttonComposite, "");
		dummy.setVisible(false);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).indent(0, 0).applyTo(dummy);

		Button backButton = UIHelper.creatButton(buttonComposite, SWT.PUSH);
		backButton.setText("< Back");
		// A hidden control still occupies its grid cell, so Next keeps the same position on the
		// first page.
		backButton.setVisible(!firstPage);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).hint(120, 40).indent(0, 0).applyTo(backButton);

		backButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				switchToPrevPage();
			}
		});

		// Stored so subclasses can reach it through getNextButton.
		nextButton = UIHelper.creatButton(buttonComposite, SWT.PUSH);
		nextButton.setText("Next >");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).hint(120, 40).indent(0, 0).applyTo(nextButton);
		nextButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				switchToNextPage();
			}
		});
	}


	@Override
	public abstract String getImageId();

	protected Button getNextButton() {
		return nextButton;
	}

	/**
	 * Throws ClassCastException if the host dialog is not a CustomStartupDialog.
	 */
	protected void switchToNextPage() {
		((CustomStartupDialog) hostDialog).switchToNextPage();
	}

	protected void switchToPrevPage() {
		((CustomStartupDialog) hostDialog).switchToPrevPage();
	}
}
