/*
 * Presents a two-element input as a pair of radio buttons stacked in one column. The first element
 * is bound to the upper "true" button and the second to the lower "false" button. The content
 * provider must return exactly two elements: doFindInputItem stores them as button data, and
 * internalRefresh labels the buttons from the label provider. The boolean _isTrue mirrors which
 * button is selected, and every change to it, by click or by toggleButtons, is reported to
 * IRadioChangeListeners unless _ignoreModify is set. JFace selection maps onto that state: the
 * selected button's data is the selection, and setting a selection compares against the true
 * button's data.
 */
package com.privavik.eclipse.hibernate.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RadioGroupViewer extends StructuredViewer {
	
	private Composite _control;
	private Button _trueButton;
	private Button _falseButton;
	/**
	 * A raw list of IRadioChangeListener. Adding the same listener twice makes it receive each
	 * event twice.
	 */
	private List _listeners=new ArrayList();
	private boolean _isTrue;
	/**
	 * Set only during setTrueSelected(boolean, boolean), to silence fireRadioChanged.
	 */
	private boolean _ignoreModify;
	
	public RadioGroupViewer(Composite parent, FormToolkit toolkit, int style){
		createControl(parent,toolkit,style);
	}

	private void createControl(Composite parent, FormToolkit toolkit, int style) {
		_control=toolkit.createComposite(parent,style);
		GridData gd=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		_control.setLayoutData(gd);
		GridLayout glayout=new GridLayout();
		glayout.numColumns=1;
		_control.setLayout(glayout);
		
		_trueButton=toolkit.createButton(_control,"",SWT.RADIO);
		_trueButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		_trueButton.addSelectionListener(new SelectionAdapter(){
		    public void widgetSelected(SelectionEvent e) {
		        // Both radio buttons get a selection event when the choice moves, one of them
		        // being deselected. The getSelection and state checks let only the newly selected
		        // button report, and only once.
		        if(_trueButton.getSelection() && !_isTrue) {
		           _isTrue=true;
		           fireRadioChanged(true);
		        }
		    }
		});

		_falseButton=toolkit.createButton(_control,"",SWT.RADIO);
		_falseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		_falseButton.addSelectionListener(new SelectionAdapter() {
		   public void widgetSelected(SelectionEvent e) {
		       if(_falseButton.getSelection() && _isTrue) {
		           _isTrue=false;
		           fireRadioChanged(false);
		       }
		   }
		});
		// _isTrue starts false, so this call really selects the true button. No listener can be
		// registered yet, so nothing is notified.
		setTrueSelected(true);
	}

    protected void inputChanged(Object input, Object oldInput) {
        // Painting is suspended while update stores the two elements as button data (reaching
        // doFindInputItem for the input) and refresh relabels the buttons. The finally block
        // restores painting even if a provider throws.
        getControl().setRedraw(false);
        try {
            update(getInput(),null);
            refresh();
        } finally {
           getControl().setRedraw(true);
        }
    }
	
	public void addRadioChangeListener(IRadioChangeListener listener) {
		_listeners.add(listener);
	}
	
	public void removeRadioChangeListener(IRadioChangeListener listener) {
		_listeners.remove(listener);
	}

	private void fireRadioChanged(boolean state) {
	    if(_ignoreModify) {
	        return;
	    }
	    
	    Iterator i=_listeners.iterator();
	    while(i.hasNext()) {
	        IRadioChangeListener listener =(IRadioChangeListener)i.next();
	        // A fresh event object is built for each listener.
	        listener.radioChanged(new RadioChangeEvent(this,state));
	    }
	}
	
	protected Widget doFindInputItem(Object element) {
	    Object elts[]=getRawChildren(element); 
	    // A provider returning one or three elements fails this assertion with an
	    // AssertionFailedException.
	    Assert.isTrue(elts.length==2,"ContentProvider.getElements() must return two and only two items");
	    Object trueValue=elts[0];
	    _trueButton.setData(trueValue);
	    Object falseValue=elts[1];
	    _falseButton.setData(falseValue);
		return null; 
	}

	protected Widget doFindItem(Object element) { 
		return null; 
	}

	protected void doUpdateItem(Widget item, Object element, boolean fullMap) { 	
	}

    protected void internalRefresh(Object element) {
        // A null element, as when no input is set, leaves the labels unchanged.
        if(element == null) {
        	return;
        }
        Object elts[]=getRawChildren(element);
		Assert.isTrue(elts.length==2,"ContentProvider.getElements() must return two and only two items"); //$NON-NLS-1$
		ILabelProvider lprov=(ILabelProvider)getLabelProvider();
		Object trueValue=elts[0];
		_trueButton.setText(lprov.getText(trueValue));
		Object falseValue=elts[1];
		_falseButton.setText(lprov.getText(falseValue));
	}

	public void reveal(Object element) { 
		// nothing
	}
	
	private void toggleButtons(boolean isTrue) {
		// acts only on an actual change, so it does not re-enter
		if(_isTrue!=isTrue) {
			// Setting the selection from code raises no SWT selection event, so the click
			// listeners stay silent and the fire below is the only notification. _isTrue is
			// updated first, so listeners calling isTrueSelected see the new value.
			_trueButton.setSelection(isTrue);
			_falseButton.setSelection(!isTrue);
			_isTrue=isTrue;
		    fireRadioChanged(isTrue);
		}
	}

	/**
	 * Returns the data of the selected button. The list is empty when neither button is selected
	 * or the element has not been stored yet.
	 */
	protected List getSelectionFromWidget() { 
		ArrayList list=new ArrayList(1);
		if(_trueButton.getSelection()) {
			if(_trueButton.getData()!=null) {
				list.add(_trueButton.getData());
			}
		} else if(_falseButton.getSelection()) {
			if(_falseButton.getData()!=null) {
				list.add(_falseButton.getData());
			}
		}
		return list;
	}

	/**
	 * An empty or null selection falls back to the true button. Otherwise the first element is
	 * compared by identity with the true button's data: with elements TRUE and FALSE, selecting
	 * [FALSE] gives toggleButtons(false), and any object not identical to the first element also
	 * selects false.
	 */
	protected void setSelectionToWidget(List list, boolean reveal) {
		if(list==null || list.isEmpty()) {
			toggleButtons(true);
		} else {
			Object value=list.get(0);
			toggleButtons(value==_trueButton.getData());
		}
	}

	public Control getControl() {
		return _control;
	}
	
	public void setTrueSelected(boolean isTrue) {
	    toggleButtons(isTrue);
	}
	
	/**
	 * Notifications are suppressed for this one change only, and the flag is cleared afterwards.
	 */
	public void setTrueSelected(boolean isTrue, boolean blockNotification) {
	    _ignoreModify=blockNotification;
	    setTrueSelected(isTrue);
	    _ignoreModify=false;
	}
	
	public boolean isTrueSelected() {
	    return _isTrue;
	}
}
