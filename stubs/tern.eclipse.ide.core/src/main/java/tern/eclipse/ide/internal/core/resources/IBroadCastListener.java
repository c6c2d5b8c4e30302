// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: hears a broadcast (here: a Tern project's modules were changed and saved).
package tern.eclipse.ide.internal.core.resources;

public interface IBroadCastListener {

	void handleEvent();
}
