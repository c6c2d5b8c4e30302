package com.privavik.eclipse.code.ui.notice;

import com.privavik.eclipse.code.livechat.core.BlinkMessageManager;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * An undecorated, always-on-top 300x60 shell showing the unread Live Chat count. A click brings
 * the workbench forward, opens the chat view and stops the blinking.
 */
public class NoticePopup {

	private static final int SIZE = 32;
	private Shell shell;

	private final class CloseNotificationMouseListener extends MouseAdapter {
		@Override
		public void mouseUp( MouseEvent e )
		{
			IWorkbenchWindow wbWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();				
			if (wbWindow != null) {
				Shell wbShell = wbWindow.getShell();				
				if (wbShell != null && !wbShell.isDisposed()) {					
					wbShell.setActive();
					wbShell.setMinimized(false);
				}
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().
						getActivePage().showView("com.privavik.eclipse.code.livechat.ui.views.LiveChatView", null, IWorkbenchPage.VIEW_ACTIVATE);
				} catch (PartInitException cause) {
				}
			}
			// Cleared so a following notification counts from 1 again (0 + 1).
			counter = 0;
			BlinkMessageManager.getInstance().stopBlinking();
			BlinkMessageManager.getInstance().resendMessage(thread);
		}

	}
	private CloseNotificationMouseListener closeListener = new CloseNotificationMouseListener();
	private Display display;
	private int counter;
	private MessageThread thread;

	public NoticePopup( int counter, MessageThread thread) {
		this.counter = counter;
		this.thread = thread;
		display = Display.getDefault();
		// NO_FOCUS keeps keyboard focus where it was while ON_TOP keeps the popup above other
		// windows.
		shell = new Shell( display, SWT.ON_TOP | SWT.NO_TRIM | SWT.NO_FOCUS );

		createContent();
	}
	
	public void createContent() {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		shell.setLayout(GridLayoutFactory.fillDefaults().create());	
		shell.setSize(300,60);
		// Example on a 1920x1080 primary monitor at 0,0: x = 1920 - 330 = 1590; on macOS y = 50
		// (top edge), elsewhere y = 1080 - 110 = 970 (bottom edge).
		Monitor primary = display.getPrimaryMonitor();
	    Rectangle bounds = primary.getBounds();
	    Rectangle rect = shell.getBounds();
	    int x = bounds.x + (bounds.width - (rect.width + 30));
	    int y = 0;
	    if ("macosx".equals(Platform.getOS())) {
	    	y = bounds.y + 50;
	    } else {
	    	y = bounds.y + (bounds.height - (rect.height + 50));	    	
	    }
		
	    
 	    shell.setLocation(x,y);
	    UIHelper helper = UIHelper.getInstance();

		Composite container= new Composite(shell, SWT.BORDER);
		container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		container.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// The click listener sits on both composites; the labels have none of their own.
		container.addMouseListener( closeListener );		
		
		Label severity= new Label(container, SWT.NONE);
		severity.setImage(WebIcon.lookupByID("ionicons:chatboxes",false).createImage(IconColor.blue, SIZE));
		severity.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).indent(10, -1).create());
									
		Composite messageContainer= new Composite(container, SWT.NONE);
		messageContainer.setLayout(GridLayoutFactory.fillDefaults().create());
		messageContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.LEFT, SWT.CENTER).create());		
		messageContainer.addMouseListener( closeListener );		

		Label title= new Label(messageContainer, SWT.NONE);
		title.setText("CodeMix Live Chat");
		title.setFont(helper.getPopupMessageBoldFont());
		title.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL,  SWT.CENTER).grab(true, false).create());
				
		String message = MessageFormat.format("You have {0} unread messages.", counter);		
		Label fullMessage= helper.createPopupMessageLabel(messageContainer, message, SWT.WRAP);
		fullMessage.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL,  SWT.CENTER).grab(true, false).create());

		shell.layout( true, true );
		shell.open();
	}

	public int getCounter() {
		return counter;
	}
	
	/**
	 * Disposes the shell and resets the count; calling it again does nothing.
	 */
	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.close();
			shell.dispose();
			counter = 0;
		}
	}
	
}
