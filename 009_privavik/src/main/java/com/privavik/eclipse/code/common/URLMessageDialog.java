/*
 * Message dialog with no image and a single OK button at index 0. Below the message it shows a
 * read-only, bordered text field that holds the given URL.
 */
package com.privavik.eclipse.code.common;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class URLMessageDialog
  extends MessageDialog
{
  private String url;
  
  public URLMessageDialog(Shell parentShell, String dialogTitle, String dialogMessage, int kind, String url)
  {
    super(parentShell, dialogTitle, null, dialogMessage, kind, 
      new String[] { IDialogConstants.OK_LABEL }, 0);
    this.url = url;
  }
  
  @Override
  protected Control createCustomArea(Composite parent)
  {
    super.createCustomArea(parent);
    
    Text urlText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
    GridData data = new GridData();
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = SWT.FILL;
    data.horizontalSpan = 1;
    urlText.setLayoutData(data);
    // The text field takes the parent's background so that it looks like a label while its text
    // can still be selected.
    urlText.setBackground(parent.getBackground());
    urlText.setText(this.url);
    
    // The text is added straight to the parent, and the parent itself is returned as the custom
    // area.
    return parent;
  }
}
