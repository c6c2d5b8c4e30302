/*
 * Base page for dialogs that edit one Struts configuration entry held in a ListDialogField. It
 * keeps the list, whether the entry is being edited or created, and the entry's index in that
 * list. createControl builds a message row (an icon plus wrapped read-only text) above a grid that
 * subclasses fill, and it must run before setMessage, which writes into those widgets. One
 * TypeFieldsAdapter instance listens to every subclass field and forwards button presses and edits
 * to the abstract hooks. There subclasses validate and report back through setMessage and the OK
 * button of the ConfigDialog given to setDialog, and chooseType lets the user pick a Java type
 * from the selected project.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigWriter;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public abstract class ConfigDialogPage extends DialogPage {
    
    /**
     * Routes field events to the abstract hooks, so a subclass only registers the shared adapter
     * on its fields and implements those methods; the ListDialogField callbacks for custom
     * buttons, selection and double-click do nothing.
     */
    private class TypeFieldsAdapter
            implements
            IStringButtonAdapter,
            IDialogFieldListener,
            IListAdapter 
    {
        public void changeControlPressed(DialogField field) {
            typePageChangeControlPressed(field);
        }

        public void customButtonPressed(DialogField field, int index) {
            typePageCustomButtonPressed(field, index);            
        }

        public void customButtonPressed(ListDialogField field, int index) {
        }

        public void selectionChanged(ListDialogField field) {            
        }

        public void selectionChanged(DialogField field) {
            listAdapterSelectionChanged(field);
        }

        public void doubleClicked(ListDialogField field) {            
        }

        public void dialogFieldChanged(DialogField field) {
            typePageDialogFieldChanged(field);            
        }
        
    }

    /**
     * Owning dialog; it must be set through setDialog before updateButtons or any subclass
     * validation asks it for the OK button.
     */
    private ConfigDialog dialog;    
    /**
     * While true, showMessage records the new text and image but leaves the widgets untouched.
     */
    private boolean showingError;
    /**
     * Last message text, kept non-null so showMessage can call equals on it and skip updates that
     * change nothing.
     */
    private String message = ""; //$NON-NLS-1$
    private Label messageImageLabel;
    private Text messageLabel;
    /**
     * Icon currently shown beside the message, compared by reference with the next one.
     */
    private Image messageImage;

    /**
     * Shared by every field a subclass creates, so all their events reach the same hooks.
     */
    protected TypeFieldsAdapter adapter = new TypeFieldsAdapter();
    protected ListDialogField attributeList;
    protected boolean editMode;
    /**
     * Position of the edited entry in attributeList, or -1 for a new entry; subclasses pass it to
     * validate together with the list.
     */
    protected int selectedIndex;
    
    public ConfigDialogPage(String title, ConfigWriter configWriter, ListDialogField attributeList, boolean editMode) {
        super(title);
        this.attributeList = attributeList;
        this.editMode = editMode;
        // Only in edit mode is the entry looked up in the list; a new entry gets -1, which
        // updateButtons reads to keep the default OK label.
        if (editMode){
            selectedIndex = attributeList.getIndexOfElement(configWriter);
        } else {
            selectedIndex = -1;    
        }           
    }

    public void setDialog(ConfigDialog theDialog){
        this.dialog = theDialog;
    }
    
    public ConfigDialog getDialog(){
        return dialog;
    }
    
    /**
     * Disables OK until a later field change re-enables it, and in edit mode relabels it as an
     * update; nothing happens if the button does not exist yet.
     */
    public void updateButtons(){
        Button btn = getDialog().getOKButton();
        if (btn != null){
            btn.setEnabled(false);            
            if (selectedIndex != -1)
                btn.setText(Messages.button_update);
        }
    }
    
    /**
     * Maps null to an empty string so config values can be put straight into text fields.
     */
    protected String getString(String string){
        return string == null ? "" : string;
    }
    
    /**
     * Creates a spacer separator with a given height
     */
    protected void createSeparator(Composite composite, int nColumns) {
        // Spans all nColumns so the separator takes a full row, one character high converted to
        // pixels.
        new Separator(SWT.SEPARATOR|SWT.HORIZONTAL).doFillIntoGrid(composite, nColumns, convertHeightInCharsToPixels(1));
    }
    
    /**
     * 30 characters in dialog units; the conversion relies on initializeDialogUnits, which
     * createControl calls before any field is laid out.
     */
    protected int getMaxFieldWidth() {
        return convertWidthInCharsToPixels(30);
    }       

    /**
     * Same conversion for a width the caller chooses, for example 20 characters for a combo.
     */
    protected int getMaxFieldWidth(int chars) {
        return convertWidthInCharsToPixels(chars);
    }        
    
    /**
     * Opens a type selection dialog scoped to the selected Java project.
     */
    protected IType chooseType(){
        // Same dialog with no validator, so any selected type is accepted.
        return chooseType(null);
    }
    
    /**
     * Opens a type selection dialog scoped to the selected Java project.
     */    
    protected IType chooseType(ISelectionStatusValidator validator) {

        // Without a source root there is no project to scope the search to, so no dialog opens and
        // null is returned.
        IPackageFragmentRoot root = getPackageFragmentRoot();
        if (root == null)
            return null;

        IJavaElement[] elements = new IJavaElement[]{root.getJavaProject()};
        // The search covers the whole Java project that owns the source root, not only that root.
        IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);
        TypeSelectionDialog2 dialog = new TypeSelectionDialog2(EasyStrutsPlugin.getActiveWorkbenchShell(), false, EasyStrutsPlugin.getActiveWorkbenchWindow(), scope, 5);
        dialog.setTitle(NewWizardMessages.NewTypeWizardPage_SuperClassDialog_title);
        dialog.setMessage(NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message);
        if(validator!=null)
            dialog.setValidator(validator);
        // Returns the first selected type when the user confirms; cancelling returns null, and
        // callers then leave their field unchanged.
        if (dialog.open() == Dialog.OK) {
            return (IType)dialog.getFirstResult();
        }
        return null;
    }  
    
    /**
     * Finds the first source-kind root of the selected Java project; returns null when the project
     * has none, or when reading the roots throws a JavaModelException, which is logged instead of
     * propagated.
     */
    private IPackageFragmentRoot getPackageFragmentRoot(){
        IPackageFragmentRoot root = null;
        try {
            IPackageFragmentRoot[] roots = ProjectEclipseUtils.getSelectedJavaProject().getPackageFragmentRoots();
            for (int i = 0; i < roots.length; i++) {
                if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE){
                    root = roots[i];
                    break;
                }                    
            }
        } catch (JavaModelException jmE) {
            StrutsPlugin.getDefault().log(jmE);
        }
        return root;
    }        
    
    /**
     * <p>
     * Set the image to show near the message label. Valid values
     * are:
     * <ul>
     * <li>{@link IMessageProvider#NONE}</li>
     * <li>{@link IMessageProvider#INFORMATION}</li>
     * <li>{@link IMessageProvider#WARNING}</li>
     * <li>{@link IMessageProvider#ERROR}</li>
     * </ul>
     * </p>
     * <p>
     * Calling this method with an arbitrary value it equivalent to setting 
     * {@link IMessageProvider#NONE}.
     * </p>
     * @param newMessage the new message. Passing <code>null</code>
     * indicates no message.
     * @param newType {@link IMessageProvider#NONE}, {@link IMessageProvider#INFORMATION},
     * {@link IMessageProvider#WARNING} or {@link IMessageProvider#ERROR}.
     */
    public void setMessage(String newMessage, int newType){
      Image newImage = null;
      // A null message gets no icon whatever the type, and any type other than the three listed
      // also falls through with no icon.
      if(newMessage!=null) {
          switch (newType){
            case IMessageProvider.INFORMATION:                
                newImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);                
                break;
            case IMessageProvider.WARNING:
                newImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
                break;
            case IMessageProvider.ERROR:
                newImage = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
                break;
            default:
                break;
          }
      }
      showMessage(newMessage, newImage);
    }

    private void showMessage(String newMessage, Image newImage) {
        // Skips the work when both text and image are unchanged; a null newMessage never equals
        // the stored string, so it always goes on to clear the label.
        if (message.equals(newMessage) && messageImage == newImage) {
            return; 
        }   
        
        message = newMessage;
        if (message == null) {
            message = ""; //$NON-NLS-1$
        }

        // A leading space separates the text from the icon; with no icon the text is shown as is,
        // and the stored message and tooltip never carry the space.
        String shownMessage = (newImage == null) ? message : " " + message; //$NON-NLS-1$

        messageImage = newImage;
        if (!showingError) {
            updateMessage(shownMessage);
            messageImageLabel.setImage(messageImage);
            // Visibility follows the image, so the 16x16 slot is hidden when there is no icon.
            boolean visible = messageImage != null;
            messageImageLabel.setVisible(visible);
            
            messageLabel.setToolTipText(message);            
        } 
    }
    
    private void updateMessage(String newMessage) {
        if (newMessage != null) {
            // Text without a line break gets a second line, like the initial "\n" text, so the
            // label always shows at least two lines; for example "Bad key" becomes "Bad key\n ".
            if (newMessage.indexOf('\n') == -1) {
                newMessage = newMessage + "\n "; //$NON-NLS-1$
            }
        }
        messageLabel.setText(newMessage);
    }
    
    /**
     * Must run before setMessage because it creates the two message widgets; returns the inner
     * grid with nColumns columns for the subclass to fill and pass to setControl.
     */
    public Composite createControl(Composite parent, int nColumns) {
        // Needed before any convert-to-pixels call such as getMaxFieldWidth.
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        composite.setLayout(layout);
        
        //error message composite
        Composite errorComposite = new Composite(composite, SWT.NONE);
        errorComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
        
        messageImageLabel = new Label(errorComposite, SWT.LEFT);
        // Fixed 16x16 slot for the message icon.
        messageImageLabel.setLayoutData(new RowData(16, 16));
        
        //message label 300 pixels width should be a valid size to show text 
        messageLabel = new Text(errorComposite, SWT.WRAP|SWT.READ_ONLY);
        messageLabel.setText("\n");
        messageLabel.setFont(JFaceResources.getDialogFont());          
        // Fixed width with default height, so long text wraps instead of widening the dialog.
        messageLabel.setLayoutData(new RowData(300, SWT.DEFAULT));
        
        //main dialog composite
        Composite mainComposite = new Composite(composite, SWT.NONE);
        GridLayout mainLayout = new GridLayout();
        mainLayout.numColumns = nColumns;
        mainComposite.setLayout(mainLayout);
        
        return mainComposite;
    } 
        
    /**
     * Called when the button of a StringButtonDialogField built with adapter is pressed.
     */
    protected abstract void typePageChangeControlPressed(DialogField field);
    
    protected abstract void typePageCustomButtonPressed(DialogField field, int index);
    
    /**
     * Called on every text change of a field registered with adapter; subclasses validate here.
     */
    protected abstract void typePageDialogFieldChanged(DialogField field);
    
    protected abstract void listAdapterSelectionChanged(DialogField list);
    
    protected abstract ConfigWriter getConfig();
    
    /**
     * Subclasses copy their field values into the entry here.
     */
    protected abstract void update();
}
