/*
 * Edits the workbench key bindings of the CodeMixBindings commands through the KeyController
 * binding model, and writes that model to the IBindingService only when saveBindings is called.
 * Adding first removes every binding in the command's context that uses the same keys, then sets
 * the trigger on the command's elements. Removing also clears those conflicts, then restores the
 * default bindings that the same keys had. Migration moves OPEN_TYPE out of the window context: it
 * removes and saves that binding, then a background UI job re-adds it in its own scope, retrying
 * every 1500 ms, and a configuration preference flag keeps the migration from running again.
 */
package com.privavik.eclipse.code.ui.bindings;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.SafeUIJob;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.keys.KeyBinding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IWorkbenchContextSupport;
import org.eclipse.ui.internal.keys.model.BindingElement;
import org.eclipse.ui.internal.keys.model.KeyController;
import org.eclipse.ui.keys.IBindingService;

public class BindingDelegate {

  /**
   * All edits go to this model; init in the constructor must run before any other method reads it.
   */
  private KeyController keyController = new KeyController();
  private IBindingService bindingService;

  public BindingDelegate(IWorkbench workbench) {
    keyController.init(workbench);
    // The binding service comes from PlatformUI's workbench, not from the workbench argument, and
    // saveBindings writes the model into it.
    bindingService = PlatformUI.getWorkbench()
        .getAdapter(IBindingService.class);
  }

  public IBindingService getBindingService() {
    return bindingService;
  }

  public KeyController getKeyController() {
    return keyController;
  }

  /**
   * Conflicts are cleared before the trigger is set, so the new keys don't stay shared with
   * another command in the same context.
   */
  public boolean addBinding(CodeMixBindings binding) {
    cleanConflicts(binding);
    String contextId = binding.getContextId();
    String cmdId = binding.getId();
    String keystrokes = binding.getKeystrokes();
    return addBinding(contextId, cmdId, keystrokes);
  }

  /**
   * Sets the keystroke as trigger on each element whose model object is still a
   * ParameterizedCommand with this id, after selecting that element and the context element for
   * contextId. It returns false on the first keystroke that fails to parse, and true when nothing
   * matches.
   */
  private boolean addBinding(String contextId, String cmdId, String keystrokes) {
    for (Object next : keyController.getBindingModel().getBindings().toArray()) {
      if (next instanceof BindingElement) {
        BindingElement be = (BindingElement) next;
        if( be.getModelObject() instanceof ParameterizedCommand) {
          ParameterizedCommand cmd = (ParameterizedCommand)be.getModelObject();
          if( cmdId.equals( cmd.getId()) ) {
            keyController.getBindingModel().setSelectedElement(be);
            keyController.getContextModel().setSelectedElement( keyController.getContextModel().getContextIdToElement().get( contextId ));
            try {
              KeyStroke keyStroke = KeyStroke.getInstance( keystrokes );
              be.setTrigger( KeySequence.getInstance( keyStroke ) );
            } catch (ParseException e) {
              CodeUI.getDefault().log(e);
              return false;
            }
          }
        }
      }
    }
    return true;
  }
  
  public void removeBinding(CodeMixBindings cmdBinding) {
    String contextId = cmdBinding.getContextId();
    removeBinding(cmdBinding, contextId);
  }
  
  /**
   * Collects the ids of default (SYSTEM) bindings whose key text equals the command's keystrokes,
   * removes the command's conflicts in contextId, and then restores those defaults in the model.
   */
  private void removeBinding(CodeMixBindings cmdBinding, String contextId) {
    Binding[] bindings = bindingService.getBindings();
    List<String> toRestore = new ArrayList<String>();
    for (Binding binding : bindings) {
      if (binding instanceof KeyBinding) {
        // User bindings are skipped, because only defaults can be restored.
        if (binding.getType() != Binding.SYSTEM) {
          continue;
        }
        KeyBinding keyBinding = (KeyBinding) binding;
        try {
          if (binding.getParameterizedCommand() != null
              && KeyStroke.getInstance(cmdBinding.getKeystrokes()).toString()
                  .equals(keyBinding.getKeySequence().toString())) {
            toRestore.add(binding.getParameterizedCommand().getId());
          }
        } catch (ParseException e) {
        }
      }
    }
    
    // Restoring first would let this cleanup delete the restored defaults again whenever they
    // share the keys and the context.
    cleanConflicts(cmdBinding, contextId);
    
    if (toRestore.isEmpty()) {
      return;
    }
    for (Object next : keyController.getBindingModel().getBindings().toArray()) {
      if (next instanceof BindingElement) {
        BindingElement be = (BindingElement) next;
        if (be.getModelObject() instanceof ParameterizedCommand) {
          ParameterizedCommand cmd = (ParameterizedCommand) be
              .getModelObject();
          if (toRestore.contains(cmd.getId())) {
            keyController.getBindingModel().setSelectedElement(be);
            keyController.getBindingModel().restoreBinding(keyController.getContextModel());
          }
        }
      }
    }
  }

  private void cleanConflicts(CodeMixBindings cmdBinding) {
    String contextId = cmdBinding.getContextId();
    cleanConflicts( cmdBinding, contextId );
  }

  /**
   * Removes every key binding element with the same key text in contextId, whatever its command,
   * including the command's own binding. It iterates over a toArray copy, so removing elements
   * doesn't touch the collection being looped over.
   */
  private void cleanConflicts(CodeMixBindings cmdBinding, String contextId) {
    for (Object next : keyController.getBindingModel().getBindings().toArray()) {
      try {
        if (next instanceof BindingElement) {
          BindingElement be = (BindingElement) next;
          if (be.getModelObject() instanceof KeyBinding) {
            KeyBinding binding = (KeyBinding) be.getModelObject();
            // Key matching compares string forms, so the single stroke parsed from the keystrokes
            // matches a one-stroke KeySequence with the same text.
            if (KeyStroke.getInstance(cmdBinding.getKeystrokes()).toString()
                .equals(binding.getKeySequence().toString())
                && be.getContext().getId().equals( contextId )) {
              keyController.getBindingModel().setSelectedElement(be);
              keyController.getBindingModel().remove(be);
            }
          }
        }
      } catch (ParseException e) {
        CodeUI.getDefault().log(e);
      }
    }

  }

  public boolean isBound( CodeMixBindings cmdBinding ) {
    String contextId = cmdBinding.getContextId();
    return isBound( cmdBinding, contextId );
  }
  
  /**
   * Reports a match only when the command id, the key text and the context id all agree on one
   * element.
   */
  private boolean isBound( CodeMixBindings cmdBinding, String contextId ) {
    for (Object next : keyController.getBindingModel().getBindings().toArray()) {
      try {
        if (next instanceof BindingElement) {
          BindingElement be = (BindingElement) next;
          if (be.getModelObject() instanceof KeyBinding) {
            KeyBinding binding = (KeyBinding) be.getModelObject();
            if( binding.getParameterizedCommand().getId().equals(  cmdBinding.getId() ) &&
                KeyStroke.getInstance(cmdBinding.getKeystrokes()).toString()
                .equals(binding.getKeySequence().toString())
                && be.getContext().getId().equals( contextId ) ) {
              return true;
            }
          }
        }
      } catch (ParseException e) {
        CodeUI.getDefault().log(e);
      }
    }
    return false;
  }
  
  /**
   * Decides whether OPEN_TYPE still needs moving out of the window context. All of these must
   * hold: the command is OPEN_TYPE, it is bound there, the preference flag isn't "true", and the
   * first element with matching command and keys lies in the window context.
   */
  public boolean needMigration( CodeMixBindings cmdBinding ) {
    if( ! CodeMixBindings.OPEN_TYPE.equals( cmdBinding ) ) {
      return false;
    }
    
    if( ! isBound( cmdBinding, IWorkbenchContextSupport.CONTEXT_ID_WINDOW ) ) {
      return false;
    }
    
    IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.ui" );
    // A missing key reads as "false", so a fresh configuration counts as not migrated.
    String migratedBindings = node.get( "migrated.bindings", "false" );
    if( "true".equals( migratedBindings )) {
      return false;
    }

    for (Object next : keyController.getBindingModel().getBindings().toArray()) {
      try {
        if (next instanceof BindingElement) {
          BindingElement be = (BindingElement) next;
          if (be.getModelObject() instanceof KeyBinding) {
            KeyBinding binding = (KeyBinding) be.getModelObject();
            if( binding.getParameterizedCommand().getId().equals(  cmdBinding.getId() ) &&
                KeyStroke.getInstance(cmdBinding.getKeystrokes()).toString()
                .equals(binding.getKeySequence().toString()) ) {
              return be.getContext().getId().equals( IWorkbenchContextSupport.CONTEXT_ID_WINDOW );
            }
          }
        }
      } catch (ParseException e) {
        CodeUI.getDefault().log(e);
      }
    }
    
    return false;
  }

  /**
   * When no migration is needed, OPEN_TYPE is still flagged as migrated, so later calls stop at
   * the preference check.
   */
  public void migrateBinding(final CodeMixBindings cmdBinding) {
    if( ! needMigration( cmdBinding ) ) {
      if( CodeMixBindings.OPEN_TYPE.equals( cmdBinding ) ) {
        markAsMigrated();
      }
      return;
    }
    
    try {
      removeBinding(cmdBinding, IWorkbenchContextSupport.CONTEXT_ID_WINDOW);
      // Saving right away persists the removal before the delayed job re-adds the binding.
      saveBindings();
      // delay in milliseconds before (re)trying to re-bind
      final long delay = 1500;
      // A system job, so it does not show in the progress views.
      SafeUIJob job = new SafeUIJob("re-binding") {
        {
          setSystem(true);
        }

        @Override
        protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
          // Ends without setting the flag or rescheduling if the command is already bound in its
          // own scope.
          if( isBound(cmdBinding) ) {
            return Status.OK_STATUS;
          }
          // Binds the command in its own context, then binds the same keys to the two open-type
          // commands in the window context. Because &= does not short-circuit, all three adds run
          // even after one fails.
          boolean added = addBinding(cmdBinding);
          added &= addBinding(IWorkbenchContextSupport.CONTEXT_ID_WINDOW,
              "org.eclipse.jdt.ui.navigate.open.type", cmdBinding.getKeystrokes());
          added &= addBinding(IWorkbenchContextSupport.CONTEXT_ID_WINDOW,
              "org.eclipse.wst.jsdt.ui.navigate.open.type", cmdBinding.getKeystrokes());
          saveBindings();
          if( added ) {
            markAsMigrated();
          } else {
            // Any failed add retries the whole job after another 1500 ms.
            schedule(delay);
          }
          
          return Status.OK_STATUS;
        }

      };
      
      job.schedule(delay);
    } catch( Throwable t ) {
      CodeUI.getDefault().log( t );
    }
  }

  /**
   * Sets the flag that needMigration reads; flush writes it to the configuration store, and
   * failures are only logged.
   */
  private void markAsMigrated() {
    try {
      IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.ui" );
      node.put( "migrated.bindings", "true" );
      node.flush();
    } catch( Throwable t ) {
      CodeUI.getDefault().log( t );
    }
  }

  /**
   * Counts the key binding elements in the command's own context whose key text equals its
   * keystrokes, the command's own binding included. For example, the command plus one other
   * command on the same keys gives 2.
   */
  public int getBindingsConflictsCount( CodeMixBindings cmdBinding ) {
    int count = 0;
    for (Object next : keyController.getBindingModel().getBindings().toArray()) {
      try {
        if (next instanceof BindingElement) {
          BindingElement be = (BindingElement) next;
          if (be.getModelObject() instanceof KeyBinding) {
            KeyBinding binding = (KeyBinding) be.getModelObject();
            if (KeyStroke.getInstance(cmdBinding.getKeystrokes()).toString()
                .equals(binding.getKeySequence().toString())
                && be.getContext().getId().equals(cmdBinding.getContextId())) {
              count++;
            }
          }
        }
      } catch (ParseException e) {
        CodeUI.getDefault().log(e);
      }
    }
    return count;
  }
  
  public void saveBindings() {
    keyController.saveBindings( bindingService );
  }
}
