// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a module with settings, wrapping the module it configures.
package tern.server;

public interface ITernModuleConfigurable extends ITernModule {

	ITernModule getWrappedModule();

	/** Whether the module comes in versions to choose from. */
	boolean hasVersion();
}
