/*
 * Models one node of a test tree, holding a Test definition, an optional TestResult, a stack trace
 * taken from that result, a child list created on demand and a run status. setResult derives both
 * the trace and the status from a result, and clearResults and resetToPreviousResults undo or
 * replay that work. For nodes with children, getStatus folds the children's statuses into one.
 * Equality, hashing and ordering all go by the definition id. renderMessages writes the result
 * text as styled output and turns Python failure locations into links that call an OpenHandler.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestMessage;
import com.privavik.eclipse.codetogether.apis.structs.TestResult;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestElement implements TestBase, Comparable<TestElement> {	
	/**
	 * Immutable bundle of a stack trace with the expected and actual output of a comparison, built
	 * by getFailureTrace.
	 */
	public static final class FailureTrace {
		private final String fActual;
		private final String fExpected;
		private final String fTrace;

		public FailureTrace(String trace, String expected, String actual) {
			fActual= actual;
			fExpected= expected;
			fTrace= trace;
		}

		public String getTrace() {
			return fTrace;
		}

		public String getExpected() {
			return fExpected;
		}

		public String getActual() {
			return fActual;
		}
	}
	
	public enum Status {
		NOT_RUN,
		ENQUEUED,
		RUNNING,
		PASSED,
		FAILED
	}
	
	/**
	 * Matches one stack frame line such as " at pkg.Cls.method(File.java:12)": a whitespace
	 * character, "at", then text with parentheses that hold a colon.
	 */
	private final Pattern TRACE_REGEX = Pattern.compile("[\\s\t]at\\s.*\\(.*\\:.*\\)", 0);
	
	private TestBase parent;
	private Test definition;
	private TestResult result;
	/**
	 * Set only by setResult while the result is non-null, so a non-null trace implies a non-null
	 * result.
	 */
	private String trace;
	private ArrayList<TestElement> children;
	/**
	 * The node's own status; for nodes with children it is only the starting value into which
	 * getStatusIncludingChildren merges the children's statuses.
	 */
	private Status status = Status.NOT_RUN;

	public TestElement(TestBase parent, Test definition) {
		this.parent = parent;
		this.definition = definition;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("{").append(getId())
				   .append(":").append(getTestName())
				   .append("=").append(getStatus())
				   .append("}").toString();
	}
	
	/**
	 * Hash and equality go by id only, so two elements with the same id match in sets and maps
	 * even when their results differ.
	 */
	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TestElement))
			return false;
		return getId().equals(((TestElement)obj).getId());
	}
	
	@Override
	public String getId() {
		return definition.id;
	}
	
	@Override
	public TestBase getParent() {
		return parent;
	}
	
	/**
	 * Creates the list on first call so callers can add children, while hasChildren checks without
	 * allocating.
	 */
	@Override
	public List<TestElement> getChildren() {
		if (children == null)
			children = new ArrayList<>();
		return children;
	}
	
	@Override
	public boolean hasChildren() {
		if (children == null)
			return false;
		return !children.isEmpty();
	}
	
	@Override
	public void clearResults() {
		result = null;
		trace = null;
		status = Status.NOT_RUN;
		if (hasChildren()) {
			for (TestElement next : children) next.clearResults();
		}
	}
	
	public Test getDefinition() {
		return definition;
	}
	
	public void setDefinition(Test test) {
		definition = test;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public Status getStatus() {
		if (hasChildren())
			return getStatusIncludingChildren();
		return status;
	}
	
	public boolean isFailure() {
		if (status == Status.FAILED)
			return true;
		return false;
	}
	
	/**
	 * Merges child statuses in order: RUNNING returns at once, ENQUEUED wins over every later
	 * status except RUNNING, FAILED overrides unless ENQUEUED was seen, and PASSED only replaces
	 * NOT_RUN. For example, an own status of NOT_RUN with children PASSED, FAILED, PASSED becomes
	 * PASSED, then FAILED, and stays FAILED.
	 */
	private Status getStatusIncludingChildren() {
		Status childStatus = status;
		if (children != null) {
			for (TestElement next : children) {
				Status nextStatus = next.getStatusIncludingChildren();
				switch(nextStatus) {
				case ENQUEUED:
					childStatus = Status.ENQUEUED;
					break;
				case RUNNING:
					return Status.RUNNING;
				case PASSED:
					if (childStatus == Status.NOT_RUN)
						childStatus = Status.PASSED;
					break; 
				case FAILED:
					if (childStatus != Status.ENQUEUED)
						childStatus = Status.FAILED;
					break;
				default:
					break;
				}
			}
		}
		return childStatus;
	}
	
	public TestResult getResult() {
		return result;
	}
	
	public void setResult(TestResult result) {
		this.result = result;
		trace = null;
		
		// A trace is searched for only when the definition's location URI ends in ".java". The
		// whole output is preferred; otherwise the first message with at least three frames is
		// used.
		if (definition.location != null && definition.location.getUri() != null && definition.location.getUri().endsWith(".java")) {
			if (this.result != null) {
				// See if we have a stack trace at the "output" level
				if (result.output != null && isStackTrace(result.output))
					trace = result.output;
				else {
					if (result.messages != null) {
						// see if we can find as stack trace in a message
						for (TestMessage next : result.messages) {
							if (next.message != null && isStackTrace(next.message)) {
								trace = next.message;
								break;
							}
						}
					}
				}
			}
		}
		
		if (this.result != null) {
			// PASSED and WARNING both count as passed. Any other result status leaves status
			// unchanged, and so does a null result.
			switch (this.result.status) {
				case PASSED: case WARNING:
					status = Status.PASSED;
					break;
				case FAILED:
					status = Status.FAILED;
					break;
				default:
					break;
			}
		}
	}
	
	public long getDuration() {
		if (result == null)
			return -1;
		return result.duration;
	}
	
	/**
	 * Treats the duration as milliseconds, so 1500 gives 1.5. A missing result (-1) or a zero
	 * duration gives 0.
	 */
	public double getElapsedTimeInSeconds() {
		long duration= getDuration();
		if (duration > 0)
			return duration / 1000.0;
		return 0;
	}

	/**
	 * True when any message carries both expected and actual output.
	 */
	public boolean isComparisonFailure() {
		if (result == null || result.messages == null || result.messages.length == 0)
			return false;
		
		for (TestMessage next : result.messages) {
			if (next.expectedOutput != null && next.actualOutput != null)
				return true;
		}
		return false;
	}

	/**
	 * When several messages carry expected and actual output, the last one is used here, while
	 * getExpected and getActual return the first.
	 */
	public FailureTrace getFailureTrace() {
		if (trace != null) {
			String expected= null;
			String actual= null;
			if (result.messages != null) {
				for (TestMessage message : result.messages) {
					if (message.expectedOutput != null && message.actualOutput != null) {
						expected= message.expectedOutput;
						actual= message.actualOutput;
					}
				}
			}
			return new FailureTrace(trace, expected, actual);
		} else {
			return null;
		}
	}

	public String getTrace() {
		return trace;
	}

	@Override
	public String getTestName() {
		return definition.label;
	}

	public String getExpected() {
		if (result == null || result.messages == null)
			return null;
		
		for (TestMessage next : result.messages) {
			if (next.expectedOutput != null && next.actualOutput != null)
				return next.expectedOutput;
		}
		return null;
	}
	
	public String getActual() {
		if (result == null || result.messages == null)
			return null;
		
		for (TestMessage next : result.messages) {
			if (next.expectedOutput != null && next.actualOutput != null)
				return next.actualOutput;		
		}
		return null;
	}
	
	public boolean isAssumptionFailure() {
		if (getExpected() != null && getActual() != null)
			return true;
		return false;
	}
	
	public boolean hasLocation() {
		if (definition.location == null || definition.location.getUri() == null)
			return false;
		return true;
	}
	
	/**
	 * Each find resumes after the previous match, so the three frames must be separate matches.
	 */
	private boolean isStackTrace(String candidate) {
		boolean found = false;
		
		// at least three "at ...(...:...)" frames make a stack trace
		synchronized(TRACE_REGEX) {
			Matcher matcher = TRACE_REGEX.matcher(candidate);
			if (matcher.find()) {
				if (matcher.find()) {
					if (matcher.find()) {
						found = true;
					}
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Replays setResult on the kept result to restore its trace and status; without a result the
	 * node goes back to NOT_RUN.
	 */
	public void resetToPreviousResults() {
		if (result != null)
			setResult(result);
		else
			status = Status.NOT_RUN;
	}

	/**
	 * Writes each non-empty message and then the output, separating consecutive parts with a gray
	 * "---" line. Nothing is written when there is no result.
	 */
	public void renderMessages(StyledTextBuilder out, OpenHandler handler) {			
		if (result == null)
			return;
		
		boolean hasContent = false;	
		
		if (result.messages != null) {		
			for (TestMessage next : result.messages) {
				if (next.message == null || next.message.length() == 0) continue;
				
				if (!hasContent)
					hasContent = true;
				else {
					out.addGrayText("---");
					out.addLineBreak();
				}
				
				renderMessage(out, next.message, handler);
			}
		}

		if (result.output != null && result.output.length() > 0) {
			if (hasContent) {
				out.addGrayText("---");
				out.addLineBreak();
			}
			renderMessage(out, result.output, handler);
		}
	}
		
	private void renderMessage(StyledTextBuilder out, String output, OpenHandler handler) {
		// Matches lines like "tests/test_x.py:12: AssertionError" and captures the path, the line
		// number and the exception word.
		Pattern pattern = Pattern.compile("^(\\S+[^\\n\\r]+.py)\\:(\\d+)\\:\\s+(AssertionError|Exception)");
		// Splitting on runs of CR and LF also drops blank lines.
		String[] lines = output.split("[\n\r]+");		
		for (String next : lines) {
			Matcher matcher = pattern.matcher(next);
			if (matcher.find()) {
				String path = matcher.group(1);
				String line = matcher.group(2);
				String suffix = matcher.group(3);
				// The link text is "path:line", and clicking it passes both values to the handler.
				out.addLink(path + ":" + line, () -> {
					handler.open(path, Integer.parseInt(line));
				});				
				out.addText(": ");
				out.addBold(suffix);
			}
			else {
				out.addText(next);
			}
			out.addLineBreak();
		}
	}
	
	public interface OpenHandler {
		public void open(String path, int line);
	}

	/**
	 * For example, "b" sorts before "a.b", and "a.b" sorts before "a.c".
	 */
	@Override
	public int compareTo(TestElement o) {
		Test other= o.getDefinition();
		
		// order by id length first, then by the id itself
		if (definition.id.length() < other.id.length())
			return -1;
		if (definition.id.length() > other.id.length())
			return +1;
		
		return definition.id.compareTo(other.id);
	}
}
