/*
 * Standalone window for trying RadioGroupViewer by hand. main builds it, and run opens it
 * blocking, then disposes the current Display once the window closes. createContents wires a
 * Boolean content and label provider, sets an input, registers a listener that prints each radio
 * change, and adds a plain button that flips the viewer's state from code. The numbered println
 * traces show the order in which the viewer setup calls reach the provider.
 */
package com.privavik.eclipse.hibernate.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RadioGroupViewerTest extends ApplicationWindow{
	private RadioGroupViewer _viewer;
	private Button _plainbutton;
	
	public RadioGroupViewerTest(){
		super(null);
	}
	
	public void run(){
		this.setBlockOnOpen(true);
		this.open();
		System.out.println("EXIT");
		Display.getCurrent().dispose();
	}
	
	/**
	 * Ignores the input and always supplies TRUE then FALSE, so the upper button gets the JDBC
	 * label and the lower one the JNDI label. Non-Boolean elements get a null label.
	 */
	class MyProvider extends LabelProvider implements IStructuredContentProvider {
		
		public Object[] getElements(Object inputElement) {
		    System.out.println("MyProvider.getElements(): " + inputElement);
			return new Boolean[] { Boolean.TRUE, Boolean.FALSE };
		}

		public String getText(Object element) {
		    System.out.println("MyProvider.getText(): " + element);
			if (element instanceof Boolean) {
				Boolean value = (Boolean) element;
				String text = (value.booleanValue()) ? "Use JDBC Driver"
						: "Use JNDI DataSource";
				System.out.println("MyProvider.getText(): " + text);
				return text;
			}

			return null;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		    System.out.println("MyProvider.inputChanged(): old = " + oldInput + "; new = " + newInput);
		}
	}
	
	protected Control createContents(Composite parent) {
	    System.out.println("RadioGroupViewerTest.createContents(): 1");
	    FormToolkit toolkit=new FormToolkit(Display.getCurrent());
	    Composite control=toolkit.createComposite(parent,SWT.BORDER);
        GridData gd=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        control.setLayoutData(gd);
        GridLayout glayout=new GridLayout();
        glayout.numColumns=1;
        control.setLayout(glayout);
        
        System.out.println("RadioGroupViewerTest.createContents(): 2");
		_viewer=new RadioGroupViewer(control,toolkit,SWT.NONE);
		System.out.println("RadioGroupViewerTest.createContents(): 3");
		MyProvider provider=new MyProvider();
		System.out.println("RadioGroupViewerTest.createContents(): 4");
		_viewer.setContentProvider(provider);
		System.out.println("RadioGroupViewerTest.createContents(): 5");
		_viewer.setLabelProvider(provider);
		System.out.println("RadioGroupViewerTest.createContents(): 6");
		// Both providers are set before setInput, since StructuredViewer needs a content provider
		// when input arrives. setInput then triggers inputChanged, getElements and getText, whose
		// prints appear between steps 6 and 6.1.
		_viewer.setInput(new Object());
		System.out.println("RadioGroupViewerTest.createContents(): 6.1");
		// Registered after setInput, so the constructor's initial selection of the true button is
		// not printed. Each later change prints the viewer state next to the event state, and the
		// two match because _isTrue is updated before firing.
		_viewer.addRadioChangeListener(new IRadioChangeListener(){
            public void radioChanged(RadioChangeEvent e) {
                System.out.println("RadioGroupViewerTest.createContents(): radioChanged to " + _viewer.isTrueSelected() + "; event sez " + e.state);
            }
		});
		System.out.println("RadioGroupViewerTest.createContents(): 7");
		Composite c=toolkit.createComposite(control,SWT.BORDER);
		glayout=new GridLayout();
		c.setLayout(glayout);
		_plainbutton=toolkit.createButton(c,"BUTTON",SWT.NONE);
		_plainbutton.addSelectionListener(new SelectionAdapter(){
		   public void widgetSelected(SelectionEvent e) {
		       System.out.println("_plainbutton.widgetSelected()");
		       // Uses the notifying overload, so every press flips the radio buttons and prints a
		       // radioChanged line.
		       _viewer.setTrueSelected(!_viewer.isTrueSelected());
		   }
		});
		return control;
	}
	
	public static void main(String argv[]) {
	    new RadioGroupViewerTest().run();	
	}
}
