/*
 * Builds a tabbed preference page for choosing JSF implementation libraries. It has one tab for
 * the reference implementation (classpath and TLD editors), two MyFaces tabs made by
 * createMyFacesTab, and, below the tabs, a default-implementation radio group and three
 * checkboxes. This is a plain PreferencePage, so nothing is wired up automatically: initFields
 * attaches each editor to the store and page and loads it, and performDefaults and performOk call
 * loadDefault and store on the same eight editors by hand.
 */
package com.privavik.eclipse.jsf.preferences;

import com.privavik.eclipse.core.portability.TabFolderLayout;
import com.privavik.eclipse.core.ui.preference.ClasspathFieldEditor;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFCore;

import org.easystruts.eclipse.widget.TldsFieldEditor;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class JSFPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    private StringFieldEditor jsfServletClass;
    private ClasspathFieldEditor refImplClasspath;
    private TldsFieldEditor refImplTlds;

    private ClasspathFieldEditor myfacesClasspath;
    private ClasspathFieldEditor myfaces11Classpath;

    private RadioGroupFieldEditor defaultImpl;

    private BooleanFieldEditor copyLib;
    private BooleanFieldEditor copyTld;

    private BooleanFieldEditor updateWebXml;

    public JSFPreferencePage() {
        super();

        setPreferenceStore(JSFCore.getDefault().getPreferenceStore());
    }

    /**
     * @see PreferencePage#createContents(Composite)
     */
    protected Control createContents(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);

        TabFolder folder = new TabFolder(composite, SWT.NONE);
        folder.setLayout( new TabFolderLayout() );
        folder.setLayoutData(new GridData(GridData.FILL_BOTH));

        // create JSF-RI tab
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(Messages.JSFPreferencePage_tab_sun_ri);
        Composite page = new Composite(folder, SWT.NONE);
        GridLayout layout = new GridLayout();
        // 15 pixels of margin above and below the tab content.
        layout.marginHeight = 15;
        page.setLayout(layout);
        Composite pageContent = new Composite(page, SWT.NONE);
        layout = new GridLayout();
        pageContent.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        pageContent.setLayoutData(gd);
        Label riVersionLabel = new Label(pageContent, SWT.NONE);
        riVersionLabel.setText(Messages.JSFPreferencePage_label_sun_ri);
        riVersionLabel.setLayoutData(new GridData());
        // Reads and writes the reference implementation's libraries under JSF_PREF_RI_LIBS; its
        // TLDs are kept separately under JSF_PREF_RI_TLDS.
        refImplClasspath = new ClasspathFieldEditor(
                JSFPreferenceConstants.JSF_PREF_RI_LIBS,
                Messages.JSFPreferencePage_label_libraries, pageContent);
        refImplTlds = new TldsFieldEditor(
                JSFPreferenceConstants.JSF_PREF_RI_TLDS,
                Messages.JSFPreferencePage_label_tlds, pageContent);
        item.setControl(page);

        // The two MyFaces tabs differ only in tab text, label and preference key; unlike the
        // reference implementation tab they have no separate TLD editor, since libraries and TLDs
        // share one list.
        myfacesClasspath = createMyFacesTab(folder, Messages.JSFPreferencePage_tab_myfaces, Messages.JSFPreferencePage_label_myfaces,
                JSFPreferenceConstants.JSF_PREF_MYFACE_LIBS, Messages.JSFPreferencePage_label_libraries_and_tlds);
        myfaces11Classpath = createMyFacesTab(folder, Messages.JSFPreferencePage_tab_myfaces11, 
        		Messages.JSFPreferencePage_label_myfaces11, JSFPreferenceConstants.JSF_PREF_MYFACE11_LIBS, Messages.JSFPreferencePage_label_libraries_and_tlds);

        // create common buttons
        defaultImpl = new RadioGroupFieldEditor(JSFPreferenceConstants.JSF_PREF_IMPL, 
        		Messages.JSFPreferencePage_label_default_implementation, 3,
                new String[][] { { Messages.JSFPreferencePage_label_sun_ri, JSFPreferenceConstants.JSF_PREF_IMPL_RI },
                		{ Messages.JSFPreferencePage_label_myfaces, JSFPreferenceConstants.JSF_PREF_IMPL_MYFACES },
                		{ Messages.JSFPreferencePage_label_myfaces11, JSFPreferenceConstants.JSF_PREF_IMPL_MYFACES11 } }, composite);

        // These checkboxes and the radio group are created on composite, outside the tab folder,
        // so they stay visible whichever tab is selected; the radio group stores one of the
        // JSF_PREF_IMPL_* values.
        copyLib = new BooleanFieldEditor(JSFPreferenceConstants.JSF_PREF_COPYJSFLIB, 
        		Messages.JSFPreferencePage_check_copy_jars,
                composite);

        copyTld = new BooleanFieldEditor(JSFPreferenceConstants.JSF_PREF_COPYJSFTLD,
                Messages.JSFPreferencePage_check_copy_tlds, composite);

        updateWebXml = new BooleanFieldEditor(JSFPreferenceConstants.JSF_PREF_UPDATEWEBXML,
                Messages.JSFPreferencePage_check_add_servlet, composite);

        // init form

        initFields();

        // finish
        return composite;
    }

    /**
     * Creates a tab, puts a version label and a classpath editor in it, and returns the editor so
     * the caller can load, reset and store it; the editor is not yet connected to any store when
     * it is returned.
     */
    private static ClasspathFieldEditor createMyFacesTab(TabFolder folder, String tab, String version, String preferenceKey,
            String classpathLabel) {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(tab);
        Composite page = new Composite(folder, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 15;
        page.setLayout(layout);
        Composite pageContent = new Composite(page, SWT.NONE);
        layout = new GridLayout();
        pageContent.setLayout(layout);
        // FILL_BOTH here, unlike the reference implementation tab, lets the content grow
        // vertically as well.
        GridData gd = new GridData(GridData.FILL_BOTH);
        pageContent.setLayoutData(gd);
        Label riVersionLabel = new Label(pageContent, SWT.NONE);
        riVersionLabel.setText(version);
        riVersionLabel.setLayoutData(new GridData());
        // The editor gets its own composite so its list can be told to grab vertical space without
        // affecting the version label.
        Composite classFieldComposite = new Composite(pageContent, SWT.NONE);
        ClasspathFieldEditor myfacesClasspath = new ClasspathFieldEditor(preferenceKey, classpathLabel,
                classFieldComposite);
        // getListControl is given the same composite the editor was built in; the cast below
        // expects the list's layout data to be a GridData.
        List list = myfacesClasspath.getListControl( classFieldComposite );
        if (list != null) {
            GridData cpGD = (GridData) list.getLayoutData();            
            cpGD.grabExcessVerticalSpace = true;
        }
        classFieldComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        item.setControl(page);
        return myfacesClasspath;
    }

    /**
     * Must run after every editor exists, at the end of createContents; it covers the same eight
     * editors that performDefaults and performOk handle.
     */
    protected void initFields() {

        initField(copyLib);
        initField(copyTld);
        initField(updateWebXml);

        initField(defaultImpl);

        initField(refImplClasspath);
        initField(refImplTlds);

        initField(myfacesClasspath);
        initField(myfaces11Classpath);
    }

    /*
     * @see IWorkbenchPreferencePage#init(IWorkbench)
     */
    public void init(IWorkbench workbench) {
    }

    /**
     * Clears any error, marks the page valid and refreshes the Apply button's enabled state.
     */
    public void dialogChanged() {
        setValid(true);
        setErrorMessage(null);
        super.updateApplyButton();
    }

    /** Restores the default values of all fields */
    public void performDefaults() {

        // Only the widgets are reset to the store's defaults; nothing is written until performOk
        // runs.
        copyLib.loadDefault();
        copyTld.loadDefault();
        updateWebXml.loadDefault();

        refImplClasspath.loadDefault();
        refImplTlds.loadDefault();

        myfacesClasspath.loadDefault();
        myfaces11Classpath.loadDefault();

        defaultImpl.loadDefault();
    }

    /**
     * @see IPreferencePage#performOk()
     */
    public boolean performOk() {
        // Writes each editor's current value into the store, then returns true so the dialog
        // accepts OK without a validation check.
        copyLib.store();
        copyTld.store();
        updateWebXml.store();

        refImplClasspath.store();
        refImplTlds.store();

        myfacesClasspath.store();
        myfaces11Classpath.store();

        defaultImpl.store();

        return true;
    }

    private void initField(FieldEditor field) {
        // The store must be set before load, because load reads the editor's value from it;
        // setPreferencePage lets the editor report to this page.
        field.setPreferenceStore(getPreferenceStore());
        field.setPreferencePage(this);
        field.load();
    }

}
