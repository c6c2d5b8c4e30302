// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a collector that brings its own result processor.
package tern.server.protocol;

public interface ITernCustomResultsCollector {

	ITernResultProcessor<?> getResultsProcessor();
}
