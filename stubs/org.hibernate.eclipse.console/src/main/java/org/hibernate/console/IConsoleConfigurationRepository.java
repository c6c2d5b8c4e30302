// Stand-in for Hibernate Tools' console (served by no registry): the store behind KnownConfigurations that a plug-in
// hands in through the extension point org.hibernate.eclipse.console.configurationRepository (see KnownConfigurations).
package org.hibernate.console;

public interface IConsoleConfigurationRepository
{
    /** Stores the configuration under its name; gives the one it replaced, or null. */
    ConsoleConfiguration addConfiguration(ConsoleConfiguration configuration);

    /** The configuration of that name, or null. */
    ConsoleConfiguration find(String name);

    ConsoleConfiguration[] getConfigurations();
}
