// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the kind of a Tern module (a JSON type definition or a server plug-in).
package tern.server;

public enum ModuleType {
	Def, Plugin, Configurable
}
