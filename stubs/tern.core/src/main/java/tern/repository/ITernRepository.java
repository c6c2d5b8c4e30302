// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a repository of Tern modules (plug-ins and JSON type definitions).
package tern.repository;

public interface ITernRepository {

	String getName();
}
