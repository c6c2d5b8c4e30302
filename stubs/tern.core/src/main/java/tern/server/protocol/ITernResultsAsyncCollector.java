// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: collects the results of a request answered later.
package tern.server.protocol;

public interface ITernResultsAsyncCollector {

	enum TimeoutReason {
		TIMED_OUT, SERVER_ERROR
	}

	void timeout(TimeoutReason reason);

	void done();

	void error(Throwable err);

	long getTimeout();

	String getRequestDisplayName();
}
