/*
 * Declares the CodeMix commands, each with its command id, default keys, a description pattern
 * holding two placeholders, its context id and an enabled flag. getKeystrokes prefers the keys
 * currently bound in the workbench over the default.
 */
package com.privavik.eclipse.code.ui.bindings;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IWorkbenchContextSupport;
import org.eclipse.ui.keys.IBindingService;

public enum CodeMixBindings {

  /**
   * M1 and M2 are the JFace platform-neutral modifiers, for example M1+M2+P is Ctrl+Shift+P on
   * Windows and Linux.
   */
  QUICK_OPEN("com.privavik.eclipse.code.quickOpen", "M1+P", "Quick Open on {0}{1}", IWorkbenchContextSupport.CONTEXT_ID_WINDOW, true),
  RUN_COMMAND("com.privavik.eclipse.code.runCommands", "M1+M2+P", "Run Commands on {0}{1}", IWorkbenchContextSupport.CONTEXT_ID_WINDOW, true),
  OPEN_TYPE("com.privavik.eclipse.code.openTypes", "M1+M2+T", "Open Types on {0}{1}", "com.privavik.eclipse.code.codeMixEditorScope", true ),
  /**
   * This entry is created disabled.
   */
  OPEN_SYMBOL_LEGACY("com.privavik.eclipse.code.openSymbol", "M1+O", "Open Local Symbols on {0}{1}", "com.privavik.eclipse.code.codeMixEditorScope", false );
  
  private String id;
  private String defaultKeystrokes;
  private String description;
  private boolean enabled;
  private String contextId;
  
  private CodeMixBindings(String id, String keystrokes, String description, String contextId, boolean enabled ) {
    this.id = id;
    this.defaultKeystrokes = keystrokes;
    this.description = description;
    this.contextId = contextId;
    this.enabled = enabled;
  }
  
  public String getId() {
    return id;
  }
  
  /**
   * Returns the trigger of the first binding in the binding service whose command id matches, in
   * any context, so a user's rebinding overrides the default. If no binding exists, it falls back
   * to the default keys. It is looked up again on each call.
   */
  public String getKeystrokes() {
    IBindingService bindingService = PlatformUI
        .getWorkbench().getAdapter(IBindingService.class);

    for( Binding binding : bindingService.getBindings() ) {
      ParameterizedCommand parameterizedCommand = binding.getParameterizedCommand();
      if( parameterizedCommand != null && getId().equals( parameterizedCommand.getId() ) ) {
        return binding.getTriggerSequence().toString();
      }
    }
    
    return defaultKeystrokes;
  }
  
  public String getDescription() {
    return description;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public String getContextId() {
    return contextId;
  }
}
