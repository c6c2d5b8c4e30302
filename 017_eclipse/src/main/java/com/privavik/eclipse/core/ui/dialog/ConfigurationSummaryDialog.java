/*
 * Builds a plain-text report of the running Eclipse installation and shows it in a modal,
 * resizable dialog. The dialog also has buttons to open the error log and to copy the report. When
 * the dialog area is created, getConfigurationSummary gathers the date, selected system
 * properties, license detail, product about text and the configured features, and puts the result
 * in a read-only text widget. getFeatureLevel sorts features into two printed groups, using the
 * static primaryFeatures set and the filterFeatures prefix list. Button presses go through
 * buttonPressed; the error-log path copies the log with makeDisplayCopy and opens it in an
 * external browser through openLink, which reports failures on the UI thread.
 */
package com.privavik.eclipse.core.ui.dialog;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.ProductProperties;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.update.configurator.ConfiguratorUtils;
import org.eclipse.update.configurator.IPlatformConfiguration;
import org.eclipse.update.configurator.IPlatformConfiguration.IFeatureEntry;

/**
 * Warnings about restricted access are suppressed because the dialog uses Eclipse internal classes
 * ProductProperties, WorkbenchMessages and WorkbenchPlugin.
 */
@SuppressWarnings("restriction")
public class ConfigurationSummaryDialog extends Dialog {

    // layout constants
    private static final int BROWSE_ERROR_LOG_BUTTON = IDialogConstants.CLIENT_ID; // hard-coded id for error log browing support
    /**
     * Both custom ids are built from IDialogConstants.CLIENT_ID, which keeps them apart from
     * standard ids such as CLOSE_ID; buttonPressed switches on these two values.
     */
    private static final int COPY_TO_CLIPBOARD_BUTTON = IDialogConstants.CLIENT_ID + 1; // hard-coded id for copy to clipboard button

    // file/directory constants
    private static final String ERROR_LOG_COPY_FILENAME = "log"; //$NON-NLS-1$

    /**
     * Read-only report widget; it stays null until createDialogArea runs, which runCopyToClipboard
     * checks before copying.
     */
    private Text text;
    /**
     * Holds the system properties captured at the start of getConfigurationSummary; the
     * three-argument appendLine reads this field, so it must be set before any property line is
     * written.
     */
    private Properties properties;
    /**
     * Exact feature ids that getFeatureLevel ranks as level 1 and that appear in the first feature
     * block. The set is checked before the prefixes, so org.eclipse.emf is still shown even though
     * it also matches a filter prefix.
     */
    private static final HashSet<String> primaryFeatures = new HashSet<String>();
    /**
     * Id prefixes whose features are left out of the report unless they are also in
     * primaryFeatures; any single match is enough, so the order of the list does not change the
     * result.
     */
    private static final List<String> filterFeatures = new ArrayList<String>();
    static {
        // Primary features, listed first in the summary.
    	primaryFeatures.add("com.privavik.myeclipse.enterprise.workbench"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.blue.feature"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.pulse"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.database"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.db2"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.desktop"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.editor"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.geronimo"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.glassfish"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.icefaces.feature"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.iedebugger"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.imageeditor"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.jboss"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.jetty"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.jonas"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.jrun"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.jsf"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.matisse"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.maven"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.oracle"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.orion"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.persistence"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.reports"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.resin"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.spring.ajdt"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.spring.mylyn"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.struts"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.sun"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.tapestry"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.tomcat"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.uml2"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.visualvm"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.visualvm.server");    	 //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.weblogic"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.websphere"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.ws"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.ws.blue"); //$NON-NLS-1$
    	primaryFeatures.add("com.privavik.myeclipse.xfire"); //$NON-NLS-1$
    	primaryFeatures.add("com.skyway.myeclipseforspring.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.zeroturnaround.myeclipse.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.emf"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.gef"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.xsd"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.jst.common.fproj.enablement.jdt"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.jst.enterprise_ui.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.jst.server_adapters.ext.feature");    	 //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.jst.server_adapters.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.jst.server_ui.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.jst.ws.axis2tools.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.wst.common.fproj"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.wst.server_adapters.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.datatools.connectivity.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.datatools.enablement.feature");    	 //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.datatools.modelbase.feature");    	 //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.datatools.sqldevtools.feature");    	 //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.jpt.jpa.feature");    	 //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.jpt.jpadiagrameditor.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.m2e.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.sapphire.platform"); //$NON-NLS-1$
    	primaryFeatures.add("org.springframework.ide.eclipse.feature"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.birt"); //$NON-NLS-1$
    	primaryFeatures.add("org.eclipse.graphiti.feature");
    	primaryFeatures.add("com.privavik.eclipse.mobile.feature");    	
        
        // Prefixes are matched with startsWith, so "com.privavik" covers every com.privavik.*
        // feature not named above.
        filterFeatures.add("com.privavik"); //$NON-NLS-1$
        filterFeatures.add("com.skyway"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.wst"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.jst"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.emf"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.xsd"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.gef"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.datatools"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.jpt"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.m2e"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.sapphire"); //$NON-NLS-1$
        filterFeatures.add("org.springframework"); //$NON-NLS-1$
        filterFeatures.add("org.eclipse.birt"); //$NON-NLS-1$   
        filterFeatures.add("org.eclipse.graphiti");
    }

    /**
     * Maximize and resize styles let the user enlarge the report; application-modal blocks input
     * to the other windows of the application while the dialog is open.
     */
    public ConfigurationSummaryDialog(Shell parentShell) {
        super(parentShell);        
        setShellStyle(SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
    }
    
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        
        shell.setText(Messages.ConfigurationSummaryDialog_title);
        // Fixed pixel size applied while the shell is being configured.
        shell.setSize(640, 477);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite outer = (Composite) super.createDialogArea(parent);

        text = new Text(outer, SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.NO_FOCUS);
        text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        gridData.grabExcessVerticalSpace = true;
        gridData.grabExcessHorizontalSpace = true;
        // Size hints are given in dialog units, 400 wide by 300 high, so the preferred text area
        // follows the dialog font size.
        gridData.heightHint = convertVerticalDLUsToPixels(300);
        gridData.widthHint = convertHorizontalDLUsToPixels(400);
        text.setLayoutData(gridData);
        // The summary is built once here and is not rebuilt while the dialog stays open.
        text.setText(getConfigurationSummary());
        text.setFont(JFaceResources.getTextFont());

        return outer;
    }

    /*
     * Creates and returns the configuration's summary.
     */
    private String getConfigurationSummary() {

        StringBuffer output = new StringBuffer();
        // Assigned before the first property line because appendLine(buffer, property, name) reads
        // this field instead of taking the properties as an argument.
        properties = System.getProperties();

        // Date

        appendLine(output, Messages.ConfigurationSummaryDialog_text_date);
        // Full date and full time in the default locale, followed by the section separator.
        output.append(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date()));
        output.append(Messages.ConfigurationSummaryDialog_text_separator);

        // System properties

        appendLine(output, Messages.ConfigurationSummaryDialog_text_systemProperties);
        
        // Each call formats the localized label and the property value with the key/value pattern;
        // a property that is not set is formatted by MessageFormat as the word null.
        appendLine(output, "org.osgi.framework.os.name", Messages.ConfigurationSummaryDialog_text_operatingSystem); //$NON-NLS-1$
        appendLine(output, "org.osgi.framework.os.version", Messages.ConfigurationSummaryDialog_text_operatingSystemVersion); //$NON-NLS-1$
        appendLine(output, "os.arch", Messages.ConfigurationSummaryDialog_text_os_arch); //$NON-NLS-1$                
        appendLine(output, "osgi.arch", Messages.ConfigurationSummaryDialog_text_profile_arch); //$NON-NLS-1$                
        appendLine(output, "osgi.ws", Messages.ConfigurationSummaryDialog_text_ws); //$NON-NLS-1$
        appendLine(output, "java.version", Messages.ConfigurationSummaryDialog_text_javaVersion); //$NON-NLS-1$
        appendLine(output, "osgi.instance.area", Messages.ConfigurationSummaryDialog_text_workspace); //$NON-NLS-1$
        appendLine(output, "eclipse.vmargs", Messages.ConfigurationSummaryDialog_text_vm_args); //$NON-NLS-1$
        output.append(Messages.ConfigurationSummaryDialog_text_separator);

        // !SUBSCRIPTION START!
        // subscription details
        try {
            // trim runs before anything is appended, so if fetching the detail throws, the
            // subscription section is left out completely instead of being written halfway.
            String subInfo = LicenseUtil.getCurrentLicenseDetail().trim();
            output.append(Messages.ConfigurationSummaryDialog_text_sub_info);
            output.append(subInfo);
            output.append(Messages.ConfigurationSummaryDialog_text_separator);
        } catch (Exception e) {
            // The failure is only logged; the report goes on with the Eclipse details.
            CommonUI.getDefault().log("Could not fetch license info", e); //$NON-NLS-1$
        }
        // !SUBSCRIPTION END!

        // Eclipse details

        appendLine(output, Messages.ConfigurationSummaryDialog_text_eclipseDetails);
        IProduct product = Platform.getProduct();
        if (product != null) {
            appendLine(output, ProductProperties.getAboutText(product));
        }
        output.append(Messages.ConfigurationSummaryDialog_text_separator);

        // List all FeatureEntries
        TreeMap<String, IFeatureEntry> knownMap = new TreeMap<String, IFeatureEntry>();
        TreeMap<String, IFeatureEntry> unKnownMap = new TreeMap<String, IFeatureEntry>();
        IPlatformConfiguration platformConf = ConfiguratorUtils.getCurrentPlatformConfiguration();
        IFeatureEntry[] features = platformConf.getConfiguredFeatureEntries();
        for (int i = 0; i < features.length; i++) {
            IFeatureEntry entry = features[i];
            String fId = entry.getFeatureIdentifier();
            // For example org.eclipse.wst.xml is not a primary id but starts with org.eclipse.wst,
            // so it gets 0; org.eclipse.platform matches neither and gets 2.
            int level = getFeatureLevel(fId);
            // Level 0 has no case, so features matching a filter prefix are skipped and appear in
            // neither block.
            switch (level) {                
            case 1: // First level features to be displayed along with known 3rd party plugins.
                knownMap.put(fId, entry);
                break;
            case 2: // Features outside the filtered prefixes, listed separately.
                unKnownMap.put(fId, entry);
                break;                
            }
        }
        // Known features are printed first, then the remaining ones, each block closed by the
        // separator.
        printFeatureDetails(output, knownMap);
        output.append(Messages.ConfigurationSummaryDialog_text_separator);
        printFeatureDetails(output, unKnownMap);       
    	output.append(Messages.ConfigurationSummaryDialog_text_separator);

        // Eclipse startup command line

        appendLine(output, "eclipse.commands", Messages.ConfigurationSummaryDialog_text_eclipseStartupCommand); //$NON-NLS-1$

        return output.toString();
    }

    /**
     * Writes one line per entry in the map's key order, so the output follows the sort of the
     * TreeMap built by getConfigurationSummary.
     */
    private void printFeatureDetails(StringBuffer output, TreeMap<String, IFeatureEntry> map) {
        for (IFeatureEntry entry : map.values()) {
            // The pattern gives lines such as org.eclipse.platform - 4.2.0 and ends each with a
            // literal newline rather than the separator message.
            output.append(MessageFormat.format("{0} - {1}\n", new String[] { entry.getFeatureIdentifier(), entry.getFeatureVersion() })); //$NON-NLS-1$     
        }
    }

    /*
     * Appends to the buffer the value of the specified property, labelled with
     * the specified name.
     */
    private void appendLine(StringBuffer buffer, String property, String name) {
        // The label goes in as the first pattern argument and the property value as the second.
        buffer.append(MessageFormat.format(Messages.ConfigurationSummaryDialog_text_key_value, name, properties.get(property)));
    }

    /*
     * Appends the specified information string. If the information string contains
     * any copyright symbol, only up to the first occurrence is included. 
     */
    private void appendLine(StringBuffer buffer, String infoText) {
        if(infoText != null)
            buffer.append(MessageFormat.format(Messages.ConfigurationSummaryDialog_text_newline, new String[] {infoText.split(Messages.ConfigurationSummaryDialog_text_copyrightSymbol)[0]}));
    }
    
    /**
     * Returns 1 for exact primary ids, 0 for ids starting with a filter prefix, and 2 for
     * everything else; fId must not be null, since startsWith is called on it after the set
     * lookup.
     */
    private int getFeatureLevel(String fId) {
        if (primaryFeatures.contains(fId))
            return 1;
        
        // Filtering feature IDs based on their prefix. For MyEclipse, most
        // primary features start with key value 'com.privavik.myeclipse'.
        for (String filterFeature : filterFeatures) {
            // First matching prefix ends the search with 0; an id like
            // org.springframework.ide.other.feature is filtered here, while the exact primary id
            // was already caught above.
            if(fId.startsWith(filterFeature))
                return 0;
        }        
        return 2;
    }
        
    /* (non-Javadoc)
     *创建对话框按钮(关闭/查看错误日志/复制到剪贴板)
     */
    protected void createButtonsForButtonBar(Composite parent) {
    	// 设置网格布局
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Error Log浏览按钮
        Button button = createButton(parent, BROWSE_ERROR_LOG_BUTTON, 
        		WorkbenchMessages.AboutSystemDialog_browseErrorLogName, false);
        // 检查错误日志文件级是否存在, 不存在, 则不可用
        String filename = Platform.getLogFileLocation().toOSString();
        // The enabled state is fixed when the bar is built, so a log created later does not enable
        // the button; openErrorLogBrowser checks for the file again anyway.
        button.setEnabled(new File(filename).exists());
        
        // 复制到剪贴板
        createButton(parent, COPY_TO_CLIPBOARD_BUTTON, 
        		WorkbenchMessages.AboutSystemDialog_copyToClipboardName, false);
        
        // 调整布局
        new Label(parent, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // createButton adds one column per button, but the spacer label adds none, so a column is
        // added for it here; unequal column widths let the filled label take the spare space and
        // push Close to the right.
        GridLayout layout = ((GridLayout)parent.getLayout()); 
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;
        
        // 创建Close按钮
        createButton(parent, IDialogConstants.CLOSE_ID, 
        		IDialogConstants.CLOSE_LABEL, true);
    }
    
    /**
     * 打开浏览器访问连接
     * @param href 链接地址
     */
    protected void openLink(String href) {
    	// 处理file:协议
        if (href.startsWith("file:")) { //$NON-NLS-1$
        	// 去除file:前缀
            href = href.substring(5);
            while (href.startsWith("/")) { //$NON-NLS-1$
                href = href.substring(1);
            }
            href = "file:///" + href; //$NON-NLS-1$
        }
        // 获取浏览器
        IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
        // The href is passed through PlatformUtil.urlEncodeForSpaces before the URL is built; a
        // malformed URL or a browser that fails to open is passed to openWebBrowserError along
        // with the processed href.
        try {
        	// 外部浏览器
            IWebBrowser browser = support.getExternalBrowser();
            // 打开指定链接
            browser.openURL(new URL(PlatformUtil.urlEncodeForSpaces(href.toCharArray())));
        } catch (MalformedURLException e) {
            openWebBrowserError(href, e);
        } catch (PartInitException e) {
            openWebBrowserError(href, e);
        }
    }
    
    private void openWebBrowserError(final String href, final Throwable t) {
        // asyncExec queues the error dialog to run later on the UI thread, so openLink returns
        // without waiting; the dialog's status is derived from the caught throwable.
        getShell().getDisplay().asyncExec(new Runnable() {
        	@Override
        	public void run() {
        		String title = ""; 
        		String msg = NLS.bind("", href);
        		IStatus status = WorkbenchPlugin.getStatus(t);
        		ErrorDialog.openError(getShell(), title, msg, status);
        	}
        });
    }
    
    @Override
    /*
     * 按钮点击事件
     */
    protected void buttonPressed(int buttonId) {
        // Dispatches on the button id; CLOSE_ID closes the dialog, and the two client ids run the
        // log and clipboard actions.
        switch (buttonId) {
            case IDialogConstants.CLOSE_ID:
                close();
                break;
            case BROWSE_ERROR_LOG_BUTTON:
                openErrorLogBrowser();
                break;
            case COPY_TO_CLIPBOARD_BUTTON:
                runCopyToClipboard();
                break; 
        }
        // The base handling still runs for every id; in JFace it acts only on the OK and Cancel
        // ids, so nothing more happens for these buttons.
        super.buttonPressed(buttonId);
    }
    
    /*
     * Opens the error log in an external browser.
     */
    private void openErrorLogBrowser() {
        // Attempt to find the error log
        String filename = Platform.getLogFileLocation().toOSString();
        // Existence is checked again at press time; without a log an information dialog is shown
        // instead of opening anything.
        File log = new File(filename);
        if (log.exists()) {
            // Attempt to make a copy of the log we can display
            File logCopy = makeDisplayCopy(log);
            // A copy is preferred; if it cannot be made, the live log file itself is opened.
            if (logCopy != null) {
                // Successfully made a copy, so open it
                openLink("file:///" + logCopy.getAbsolutePath()); //$NON-NLS-1$
            }
            else {
                // Could not make a copy, so use the original
                openLink("file:///" + filename); //$NON-NLS-1$
            }
        }
        else {
            // No error log
            MessageDialog.openInformation(getShell(),
            		"",
            		NLS.bind("", filename));
        }
    }

    /*
     * Copies the contents of the specified log file to another log file in the
     * workbench plugin's data location. The filename is taken from the constant
     * ERROR_LOG_COPY_FILENAME.
     * Returns the file on success, and null otherwise.
     */
    private File makeDisplayCopy(File file) {

        // Find out where to put the copy
        IPath path = WorkbenchPlugin.getDefault().getDataLocation();
        // Without a workbench data location there is nowhere to write the copy, so null tells the
        // caller to open the original.
        if (path == null) {
            return null;
        }
        // The copy always uses the same fixed name, so each call overwrites the previous copy.
        path = path.append(ERROR_LOG_COPY_FILENAME);
        

        // Make the copy
        File copy = path.toFile();

        // Copy the file
        FileReader in = null;
        FileWriter out = null;
        try {            
            in = new FileReader(file);
            // Both files are read and written with FileReader and FileWriter, so the copy uses the
            // platform default charset on both sides.
            out = new FileWriter(copy);

            // Copy the contents chunk by chunk.
            char[] buffer = new char[4096];
            int charsRead;
            // read returns -1 at end of file, which ends the loop; each write copies only the
            // characters actually read into the 4096-char buffer.
            while ((charsRead=in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, charsRead);
            }            
        } catch (FileNotFoundException e) {
            // An open or read failure returns null so the caller falls back to the original file.
            return null;
        } catch (IOException e) {
            return null;
        }

        // Close the streams
        finally {
            // Both streams are closed in finally; an IOException while closing returns null, which
            // replaces any return value from the try block.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
        
        // The copy is returned only after copying and closing have both finished without an
        // exception.
        return copy;
    }    
    
    /*
     * Copies the contents of the configuration text area to the clipboard.
     */
    private void runCopyToClipboard() {
        // There is nothing to copy before the dialog area has been created.
        if (text == null) {
            return;
        }
        
        Clipboard clipboard = null;
        try {
            clipboard = new Clipboard(getShell().getDisplay());
            // The whole report is placed on the clipboard as plain text.
            clipboard.setContents(new Object[] {text.getText()}, new Transfer[] {TextTransfer.getInstance()});
        }
        finally {
            // Disposed in finally, even if setContents throws, because an SWT clipboard holds
            // native resources until it is disposed.
            if (clipboard != null) {
                clipboard.dispose();
            }
        }
    }
}
