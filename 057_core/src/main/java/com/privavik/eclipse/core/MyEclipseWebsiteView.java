/*
 * Hosts an internal SWT browser in a workbench view that showUrl opens through the view id. A
 * static probe in init decides once per class load whether a Browser can be created.
 * createPartControl, setFocus and showUrl read those flags, so no browser is built after a failed
 * probe, and later showUrl calls warn instead of opening the view.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class MyEclipseWebsiteView extends ViewPart {
	private Browser browser;
	
	/**
	 * Shared by all instances: browserChecked turns true on the first init, and browserSupported
	 * stays false unless the probe succeeded.
	 */
	private static boolean browserChecked = false;
	private static boolean browserSupported = false;
	
	public MyEclipseWebsiteView()
	{
	}
			
	public void createPartControl(Composite parent) 
	{
		if (browserChecked && browserSupported)
		{
			browser = new Browser(parent, SWT.NONE);
			browser.setUrl(PrivavikCoreLicenseDialog.getBuyURL());
		}
		
	}
	
	public void setUrl (String url)
	{
		browser.setUrl(url);
	}

	public static void showUrl (String url)
	{		
		try{
			// Before any probe both flags are false, so this falls through to showView, whose init
			// runs the probe.
			if (browserChecked && !browserSupported)
			{
				MessageDialog.openWarning(PlatformUIUtil.getActiveShell(), 
						ViperCore.getDefault().getResourceString("MyEclipseWebsiteView_dialog_internalbrowsererror_title"), 
						ViperCore.getDefault().getResourceString("MyEclipseWebsiteView_dialog_internalbrowsererror_message"));			
			}
			else
			{
		        // Get the specified view
				MyEclipseWebsiteView websiteView = (MyEclipseWebsiteView)
						PlatformUIUtil.getWorkbench()
		          .getActiveWorkbenchWindow().getActivePage().showView("com.privavik.eclipse.core.myeclipsewebsiteview");
		        websiteView.setUrl(url);
			}
	
		}
		catch (Exception e)
		{
			// Unable to open the website
			if (browserChecked && browserSupported)
			{	
				// Reached only after a successful probe; a failing probe in init already showed
				// its own warning and left browserSupported false, so no second dialog appears.
				MessageDialog.openError(PlatformUIUtil.getActiveShell(), 
						ViperCore.getDefault().getResourceString("MyEclipseWebsiteView_dialog_unabletoopenwebsite_title"), 
						ViperCore.getDefault().getResourceString("MyEclipseWebsiteView_dialog_unabletoopenwebsite1_message")+
						url +
						ViperCore.getDefault().getResourceString("MyEclipseWebsiteView_dialog_unabletoopenwebsite2_message")+
						e.getMessage());
				ViperCore.getDefault().log(e);
			}
		}				
	}
	
	private void initActionBars() 
	{
		IViewSite viewSite = getViewSite();
		IActionBars actionBars = viewSite.getActionBars();	
	}

	public void setFocus()
	{
		if (browserSupported)
			browser.setFocus();
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		
		try {	
			if (!browserChecked)
			{
				// Set before probing so a failed probe is not retried; later inits then pass with
				// browserSupported false.
				browserChecked = true;
				// Probe whether an internal browser can be created
				Browser testBrowser = new Browser(PlatformUIUtil.getActiveShell(), SWT.NONE);
				testBrowser.dispose();
				browserSupported = true;
			}
		} catch (SWTError e) {	
			browserSupported = false;
			MessageDialog.openWarning(PlatformUIUtil.getActiveShell(), 
					ViperCore.getDefault().getResourceString("MyEclipseWebsiteView_dialog_internalbrowsererror_title"), 
					ViperCore.getDefault().getResourceString("MyEclipseWebsiteView_dialog_internalbrowsererror_message"));
			throw new PartInitException(ViperCore.getDefault().getResourceString("MyEclipseWebsiteView_error_unabletoopenbrowser")); 
		}
		
	    super.init(site, memento);
	}
	
}
