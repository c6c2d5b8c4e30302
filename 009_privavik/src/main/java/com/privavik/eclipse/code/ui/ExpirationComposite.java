/*
 * Builds the panel shown when access has lapsed: a bold header, an optional italic "Last result"
 * line from the last status, a detail label, a column of action links, and an optional trailing
 * link. Every text control is enlarged by a factor of 1.1 through fonts made in a
 * LocalResourceManager owned by this composite. rePopulate changes the header, detail and links in
 * place, and populateTabOrder hands the links to keyboard traversal. Both work on the controls
 * that createContents built in the constructor.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.common.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ExpirationComposite extends Composite {

  private Label headerLabel;
  private Label detailLabel;
  private Link actionLink;
  private Composite buttonComposite;
  /**
   * This composite is passed as the owner, so fonts created here are released when the composite
   * is disposed.
   */
  private LocalResourceManager resourceManager;
  /**
   * Links in buttonComposite, in the order of the actions array; rebuilt by rePopulate.
   */
  private List<Link> actionLinks;
  private IStatus status;

  public ExpirationComposite(Composite parent, String header, String detail,
      ContentAction[] actions, ContentAction linkAction, IStatus lastResult) {
    super(parent, SWT.NONE);
    this.status = lastResult;
    resourceManager = new LocalResourceManager(JFaceResources.getResources(), this);
    setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 4).create());
    createContents(header, detail, actions, linkAction);
  }

  protected void createContents(String header, String detail, ContentAction[] actions,
      ContentAction linkAction) {
    headerLabel = LicensingUIUtil.createWrappedLabel(this, header);
    setTextStyle(SWT.BOLD, 1.1F, headerLabel);
    // Only a non-OK status adds a line. Any message containing "too many systems", in any case, is
    // replaced by fixed guidance text.
    if (status != null && !status.isOK()) {
      String message = status.getMessage();
      if (message != null && message.toLowerCase().contains("too many systems")) {
        message = "Your personal license is active on too many systems; click Review below.";
      }
      // Skips the line when the message equals the header, ignoring case, so the same text does
      // not appear twice.
      if (!message.equalsIgnoreCase(header)) {
        setTextStyle(
            SWT.ITALIC,
            1.1F,
            LicensingUIUtil.createWrappedLabel(this,
                "Last result: " + message));
      }
    }
    // The cast on the next line relies on createLabel having set GridData on the label. The detail
    // label then gets a 6-pixel gap above it.
    detailLabel = LicensingUIUtil.createLabel(this, detail);
    ((GridData) detailLabel.getLayoutData()).verticalIndent = 6;
    setTextStyle(SWT.NONE, 1.1F, detailLabel);
    buttonComposite = new Composite(this, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    // Uses 2 pixels between links on macOS and 4 pixels elsewhere.
    layout.verticalSpacing = PlatformUtil.isMacPlatform() ? 2 : 4;
    buttonComposite.setLayout(layout);
    // Lets the link column take the full width but not extra height, shifted 2 pixels right.
    GridDataFactory.fillDefaults().grab(true, false).indent(2, 0).applyTo(buttonComposite);
    actionLinks = new ArrayList<Link>();
    for (ContentAction action : actions) {
      Link link = LicensingUIUtil.createLink(buttonComposite, action);
      setTextStyle(SWT.NONE, 1.1F, link);
      actionLinks.add(link);
    }
    if (linkAction != null) {
      actionLink = LicensingUIUtil.createLink(this, linkAction);
      ((GridData) actionLink.getLayoutData()).verticalIndent = 6;
      setTextStyle(SWT.NONE, 1.1F, actionLink);
    }
  }

  public void rePopulate(String header, String detail, ContentAction[] actions,
      ContentAction linkAction) {
    rePopulate(header, actions);
    detailLabel.setText(detail);
    if (actionLink != null) {
      // The previous trailing link is disposed first. A replacement is then created as this
      // composite's last child, without the indent and font styling that createContents applies.
      actionLink.dispose();
    }
    if (linkAction != null) {
      actionLink = LicensingUIUtil.createLink(this, linkAction);
    }
  }

  public void rePopulate(String header, ContentAction[] actions) {
    // Sets the header to the system widget foreground color in place of the composite foreground
    // that setTextStyle copied onto it.
    headerLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    headerLabel.setText(header);
    // Disposes the old links and then replaces the list, so populateTabOrder only sees the new
    // links.
    for (Control child : buttonComposite.getChildren()) {
      child.dispose();
    }
    actionLinks = new ArrayList<Link>();
    for (ContentAction action : actions) {
      Link link = LicensingUIUtil.createLink(buttonComposite, action);
      setTextStyle(SWT.NONE, 1.1F, link);
      actionLinks.add(link);
    }
  }

  protected void setTextStyle(int style, float scaleFactor, Control control) {
    // Example: a 10-point font becomes 11. A 9-point font gives 9.9, which the int cast truncates
    // back to 9.
    int initialSize = control.getFont().getFontData()[0].getHeight();
    control.setFont(resourceManager.createFont(FontDescriptor.createFrom(control.getFont())
        .setStyle(style).setHeight((int) (initialSize * scaleFactor))));
    // Copies the composite's colors onto each styled child so it blends with the panel.
    control.setBackground(getBackground());
    control.setForeground(getForeground());
  }

  public void populateTabOrder(List<Control> tab) {
    // Action links come first in the tab order, then the trailing link.
    tab.addAll(actionLinks);
    if (actionLink != null) {
      tab.add(actionLink);
    }
  }
}
