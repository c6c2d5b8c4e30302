// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: an asynchronous collector (the extended form the IDE code implements).
package tern.server.protocol;

public interface ITernResultsAsyncCollectorEx extends ITernResultsAsyncCollector {
}
