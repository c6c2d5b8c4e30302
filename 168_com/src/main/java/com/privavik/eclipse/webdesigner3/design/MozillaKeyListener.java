package com.privavik.eclipse.webdesigner3.design;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.toolbar.TextAttributeAction;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Listen for keyboard events on the Mozilla Editor.
 */
public class MozillaKeyListener extends KeyAdapter
{
	/**
	 * Used only on the third path, for keys that neither Mozilla check claims.
	 */
	private final IBindingService bindingService;
	private DesignEditSystem designSystem;
	private IAction boldAction;
	private IAction italicsAction;
	private IAction underlineAction;
	
	public MozillaKeyListener( DesignEditSystem theDesignSystem )
	{
		IWorkbench workbench= PlatformUI.getWorkbench();
		
		bindingService = workbench.getAdapter(IBindingService.class);
		
		designSystem = theDesignSystem;
		this.boldAction = TextAttributeAction.createBoldAction( designSystem );
		this.italicsAction = TextAttributeAction.createItalicsAction( designSystem );
		this.underlineAction = TextAttributeAction.createUnderlinedAction( designSystem );
	}
	
	/**
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(final KeyEvent e)
	{
	    int modifier = e.stateMask;
	    // Upper-casing makes 'b' and 'B' give the same KeyStroke, so the binding lookup does not
	    // depend on Shift or Caps Lock.
	    int key = Character.toUpperCase(e.character);
	    KeyStroke stroke = KeyStroke.getInstance(modifier, key);
	    
		// Order matters here: because the Mozilla shortcut check comes first, Ctrl+C never reaches
		// the binding service.
		if ( isMozillaShortcut( e ) )
		{
			// Do nothing. Let Mozilla handle the event.
		}
		else if ( isMozillaCommand( e ) )
		{
			try
			{
				// Posting runs the action after this listener returns; on this path e.doit is left
				// unchanged.
				SWTUtil.postOnDisplayQueue( new Runnable()
				{
					public void run()
					{
						processMozillaCommand( e );
					}
				} );
			}
			catch ( Exception ex )
			{
				WebDesigner3Plugin.getDefault().log( ex.getMessage(), ex );
			}
		}
		else
		{
		    TriggerSequence sequence = KeySequence.getInstance(stroke);
		    // Only a perfect match counts, so a stroke that merely starts a longer key sequence
		    // finds no binding.
		    Binding binding = bindingService.getPerfectMatch(sequence);
		    if (binding != null) {
			    final ParameterizedCommand parameterizedCommand = binding.getParameterizedCommand();
			    // A command with the smartEnter id, or a disabled command, is neither run nor
			    // consumed, and e.doit keeps its value.
			    if ((parameterizedCommand != null) 
			      && !"org.eclipse.ui.edit.text.smartEnter".equals(parameterizedCommand.getId()) //$NON-NLS-1$
			      && (parameterizedCommand.getCommand().isEnabled()))
			    {
				    SWTUtil.postOnDisplayQueue( new Runnable()
				    {
				    	public void run()
				    	{
					        try {
					            parameterizedCommand.executeWithChecks(null, null);
					        }
					        catch (NotHandledException ex) {
					            WebDesigner3Plugin.getDefault().log( ex.getLocalizedMessage(), ex );
					        }
					        catch (ExecutionException ex) {
					            WebDesigner3Plugin.getDefault().log( ex.getLocalizedMessage(), ex );
					        }
					        catch (NotDefinedException ex) {
					            WebDesigner3Plugin.getDefault().log( ex.getLocalizedMessage(), ex );
					        }
					        catch (NotEnabledException ex) {
					            WebDesigner3Plugin.getDefault().log( ex.getLocalizedMessage(), ex );
					        }
				    	}
				    } );
				    // Consuming the event stops the key from also being typed into the editor
				    // while the bound command runs.
				    e.doit = false;
			    }
		    }
		    else
		    {
		    	// isBlockedShortcut returns false for every event, so an unbound key keeps doit
		    	// true.
		    	e.doit = !isBlockedShortcut( e ); 
		    }
		}
	}
	

	
	private boolean isMozillaCommand( KeyEvent e )
	{
		int character = e.character;
		int mod_mask = SWT.CTRL;
		
		// Other modifiers may also be held: Ctrl+Shift+B gives stateMask CTRL|SHIFT, and masking
		// with CTRL leaves CTRL, so it still matches.
		if ( (e.stateMask & mod_mask) == mod_mask )
		{
			switch ( character )
			{
				case 'U' :
				case 'u' :
				case 'B' :
				case 'b' :
				case 'I' :
				case 'i' :
					return true;
			}
		}
		
		return false;
	}
	
	private void processMozillaCommand( KeyEvent e )
	{
		int character = e.character;
		int mod_mask = SWT.CTRL;
		
		if ( (e.stateMask & mod_mask) == mod_mask )
		{
			switch ( character )
			{
				// The case letters match those in isMozillaCommand, so each key that check accepts
				// maps to exactly one action.
				case 'U' :
				case 'u' :
					if ( underlineAction != null )
						underlineAction.run();
					break;
				case 'B' :
				case 'b' :
					if ( boldAction != null )
						boldAction.run();
					break;
				case 'I' :
				case 'i' :
					if ( italicsAction != null )
						italicsAction.run();
					break;
			}
		}
	}
	
	/**
	 * Its result is negated in keyPressed: true would consume an unbound key.
	 */
	private boolean isBlockedShortcut( KeyEvent theKeyEvent )
	{
		return false;
	}
		
	private boolean isMozillaShortcut( KeyEvent e )
	{
		int character = e.character;
		int mod_mask = SWT.CTRL;
		
		if ( (e.stateMask & mod_mask) == mod_mask )
		{
			switch ( character )
			{
				case 'X' :
				case 'x' :
				case 'C' :
				case 'c' :
				case 'V' :
				case 'v' :
				case 'A' :
				case 'a' :
					return true;
			}
		}
		
		return false;
	}
}
