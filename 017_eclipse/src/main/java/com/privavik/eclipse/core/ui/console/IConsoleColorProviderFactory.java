/*
 * Supplies CustomConsoleLaunch with a new color provider for each console it creates.
 */
package com.privavik.eclipse.core.ui.console;

public interface IConsoleColorProviderFactory {

    public CustomConsoleColorProvider createCustomConsoleColorProvider();
    
}
