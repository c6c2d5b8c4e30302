/*
 * Title-area dialog that lets the user type a namespace prefix for one tag library and shows that
 * library's description beside the field. Each edit of the prefix field goes to the listener,
 * which stores the trimmed text in prefix and calls validate. validate enables OK only when the
 * prefix is non-empty, passes JavaConventions.validateFieldName, and a TLDInfo is set. Callers
 * read the outcome through getPrefix and getTLDInfo.
 */
package com.privavik.eclipse.j2eedt.ui.taglib;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.Messages;

import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog which allows user to type a TLD namespace prefix.
 */
public class TLDPrefixEntryDialog extends TitleAreaDialog {

  private StringDialogField prefixDF;
  private String prefix;
  private TLDInfo tldInfo;

  /**
   * Runs on every edit. The field check limits the prefix update to prefixDF, but validate runs
   * whichever field fired.
   */
  class Listener implements IDialogFieldListener {
    public void dialogFieldChanged(DialogField field) {
      if (field == prefixDF) {
        // prefix changes only here. Until the first edit it keeps the value passed to the
        // constructor.
        prefix = prefixDF.getText().trim();
      }
      validate();
    }
  }

  private Listener listener = new Listener();

  /**
   * This constructor leaves tldInfo null. createDialogArea then shows an empty description, and
   * validate reports that no taglib is set.
   */
  public TLDPrefixEntryDialog( Shell parentShell ) {
    super( parentShell );
  }

  public TLDPrefixEntryDialog( Shell parentShell, String thePrefix, TLDInfo theTldInfo) {
    this( parentShell );
    prefix = thePrefix;
    tldInfo = theTldInfo;
  }
  
  public String getPrefix() {
    return prefix;
  }
  
  public TLDInfo getTLDInfo() {
    return tldInfo;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea( Composite parent ) {
    // The button bar is created after this area, so validate, which calls getButton(OK), must not
    // run during this method.
    Composite parentComposite = (Composite) super.createDialogArea( parent );
    /*
     * Create main composite.
     */
    Composite contents = new Composite( parentComposite, SWT.NONE );
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    contents.setLayout( layout );
    contents.setLayoutData( new GridData( GridData.FILL_BOTH ) );
    contents.setFont( parentComposite.getFont() );

    prefixDF = new StringDialogField();
    prefixDF.setLabelText( Messages.TLDPrefixEntryDialog_label_prefix );
    prefixDF.setTextWithoutUpdate( Util.trimString( getPrefix() ) );
    prefixDF.setDialogFieldListener( listener );
    prefixDF.doFillIntoGrid( contents,  2 );
    // Sizes the text box to about 60 average characters of the dialog font.
    LayoutUtil.setWidthHint( prefixDF.getTextControl( contents ),convertWidthInCharsToPixels( 60 ) );
    
    Label lbl = new Label(contents, SWT.NONE);
    lbl.setText(Messages.TLDPrefixEntryDialog_label_taglib);
    lbl.setLayoutData(new GridData());

    lbl = new Label(contents, SWT.NONE);
    lbl.setText(tldInfo != null ? tldInfo.description : "");
    lbl.setLayoutData(new GridData());

    Dialog.applyDialogFont( parentComposite );
    getShell().setText( Messages.TLDPrefixEntryDialog_dialog_text );
    setTitle( Messages.TLDPrefixEntryDialog_dialog_title );
    setMessage( Messages.TLDPrefixEntryDialog_dialog_message );
    
    return contents;
  }
  
  protected Control createContents( Composite parent ) {
    Control ctrl = super.createContents( parent );
    // OK starts disabled even when a valid prefix was passed in. It is enabled only once an edit
    // makes validate run and pass.
    getButton( OK ).setEnabled( false );
    return ctrl;
  }
  
  protected void validate() {
    // OK stays disabled unless every check below passes
    getButton( OK ).setEnabled( false );
    // The checks run in this order and only the first failure is reported; an empty prefix shows
    // the no-prefix error even when tldInfo is also null.
    if (Util.isNullOrEmpty(getPrefix())) {
      setErrorMessage(Messages.TLDPrefixEntryDialog_error_noprefix);
    } else if (!JavaConventions.validateFieldName(getPrefix()).isOK()) {
      setErrorMessage(Messages.TLDPrefixEntryDialog_error_invalid_prefix);
    } else if (getTLDInfo() == null) {
      setErrorMessage(Messages.TLDPrefixEntryDialog_error_notaglib);    
    } else {
      // Clearing the error lets the title area show the message set in createDialogArea again.
      setErrorMessage( null );
      getButton( OK ).setEnabled( true );
    }
  }
}
