/*
 * Converts engine ProblemMarker objects into Eclipse workspace markers and back, and deletes,
 * matches or updates those markers. Each created marker stores 1-based start and end line and
 * column attributes, a collector ID and the problem code, and task markers also store the task
 * type name; markers for a file open in an editor additionally get character offsets computed from
 * its document. Deletion picks markers by type, collector ID or task type, and task markers can be
 * flagged stale or have their lines and columns rewritten from an editor's annotation positions. A
 * cached workspace setting decides whether linting errors are shown as warnings.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class CodeMarkerUtil {

	/**
	 * Appended to task marker messages; makeTaskMarkersStale checks endsWith before adding it, so
	 * it is not doubled there.
	 */
	public static final String STALE_SUFFIX = " [Stale]";
	public static final String PROBLEM_MARKER_TYPE = "com.privavik.eclipse.code.ui.codeProblem";
	public static final String TASK_PROBLEM_MARKER_TYPE = "com.privavik.eclipse.code.ui.codeTaskProblem";
	public static final String TASK_CONFIGURATION_MARKER_TYPE = "com.privavik.eclipse.code.ui.codeTaskConfiguration";
	public static final String EDITOR_PROBLEM_MARKER_TYPE = "com.privavik.eclipse.code.ui.codeEditorProblem";

	public static final String END_COLUMN = "endColumn";
	public static final String END_LINE_NUMBER = "endLineNumber";
	public static final String START_COLUMN = "startColumn";
	public static final String START_LINE_NUMBER = "startLineNumber";

   private static final String COLLECTOR_ID = "collectorId";

   private static final String TASK_TYPE = "taskType";

   private static final String CODE = "code";//$NON-NLS-1$

   /**
    * Cache for mapLintingErrorsToWarnings: the time in milliseconds after which the setting is
    * read again, and the last result; the start value 0 makes the first call read it.
    */
   private static long nextCheckForLintingSeverityMapping = 0;
   private static boolean enabledLintingSeverityMapping = false;

	/**
	 * Editor variant: uses the editor problem type and, besides the line and column attributes,
	 * stores character offsets computed from the given document.
	 */
	public static void createMarker(IFile file, IDocument document, ProblemMarker problemMarker, String collectorID) throws CoreException, BadLocationException {
		IMarker marker = file.createMarker(EDITOR_PROBLEM_MARKER_TYPE);
		marker.setAttributes(createOpenFileAttributes(problemMarker,collectorID,document));
	}

	public static void createMarker(IFile file, ProblemMarker problemMarker, String collectorID) throws CoreException {
		IMarker marker = file.createMarker(PROBLEM_MARKER_TYPE);
		marker.setAttributes(createGeneralAttributes(problemMarker,collectorID,null));
	}

	/**
	 * Task markers always use the collector ID externaltask. With markStale the message is trimmed
	 * and gets STALE_SUFFIX; for linting markers an ERROR severity becomes WARNING when
	 * mapLintingErrorsToWarnings allows it, and a non-Integer severity is left as is.
	 */
	public static void createTaskMarker(IFile file, ProblemMarker problemMarker, CodeMarkerTaskType taskType, boolean markStale) throws CoreException {
      IMarker marker = file.createMarker(TASK_PROBLEM_MARKER_TYPE);
      Map<String, Object> attributes = createGeneralAttributes(problemMarker, "externaltask", taskType);
      if (markStale) {
         String message = (String) attributes.get(IMarker.MESSAGE);
         attributes.put(IMarker.MESSAGE, message.trim() + STALE_SUFFIX);
      }
      if (CodeMarkerTaskType.linting.equals(taskType)) {
         Object severityValue = attributes.get(IMarker.SEVERITY);
         if (severityValue instanceof Integer) {
            int severity = (int) severityValue;
            if (IMarker.SEVERITY_ERROR == severity && mapLintingErrorsToWarnings()) {
               attributes.put(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
            }
         }
      }
      marker.setAttributes(attributes);
	}

	public static void deleteNonTaskMarkers(IProject project) throws CoreException {
		project.deleteMarkers(PROBLEM_MARKER_TYPE, true, IResource.DEPTH_INFINITE);
	}
	
	/**
	 * Removes problem markers of the exact base type, keeping subtypes, then deletes editor
	 * problem markers only on files that have no open editor; markers on non-file resources stay.
	 */
	public static void deleteNonTaskMarkersNotFromEditors(IProject project) throws CoreException {
		project.deleteMarkers(PROBLEM_MARKER_TYPE, false, IResource.DEPTH_INFINITE);
		// Caches whether each file has an open editor, so the editor lookup runs once per file.
		Map<IFile, Boolean> map = new HashMap<>();
		for (IMarker next : project.findMarkers(EDITOR_PROBLEM_MARKER_TYPE, false, IResource.DEPTH_INFINITE)) {
			if (next.getResource() instanceof IFile) {
				IFile file = (IFile) next.getResource();
				Boolean open = map.get(file);
				if (open == null) {
					CompletableFuture<Boolean> future = new CompletableFuture<>();
					// The editor lookup always runs on the UI thread: directly when already on it
					// (Display.getCurrent() is non-null), otherwise through syncExec, which blocks
					// this thread until it is done.
					if (Display.getCurrent() != null) {
						future.complete(CodeUIUtil.getEditorForFile(file) != null);
					} else {
						Display.getDefault().syncExec(() -> future.complete(CodeUIUtil.getEditorForFile(file) != null));
					}
					open = future.join();
					map.put(file, open);
				}
				if (open != null && !open) {
					next.delete();
				}
			}
		}
	}

	//deletes problem markers, including their subtypes, on the file
	public static void deleteNonTaskMarkers(IFile file) throws CoreException {
		if (file.isAccessible()) {
			file.deleteMarkers(PROBLEM_MARKER_TYPE, true, IResource.DEPTH_ZERO);
		}
	}

	/**
	 * Exact task problem type only; subtypes are kept.
	 */
	public static void deleteTaskMarkers(IFile file) throws CoreException {
		if (file.isAccessible()) {
			file.deleteMarkers(TASK_PROBLEM_MARKER_TYPE, false, IResource.DEPTH_ZERO);
		}
	}
	
	public static void deleteTaskMarkers(IFile file, CodeMarkerTaskType taskType) throws CoreException {
      if (file.isAccessible()) {
         // Subtypes are included here, and markers without a taskType attribute are deleted
         // whichever type is asked for.
         for (IMarker next : file.findMarkers(TASK_PROBLEM_MARKER_TYPE, true, IResource.DEPTH_ZERO)) {
            String nextTaskId = next.getAttribute(TASK_TYPE, null);
            if (nextTaskId == null || nextTaskId.equals(taskType.name())) {
               next.delete();
            }
         }
      }
   }
	
	/**
	 * Same rule as the file variant, applied over the whole project tree.
	 */
	public static void deleteTaskMarkers(IProject project, CodeMarkerTaskType taskType) throws CoreException {
	  if (project.isAccessible()) {
	     for (IMarker next : project.findMarkers(TASK_PROBLEM_MARKER_TYPE, true, IResource.DEPTH_INFINITE)) {
           String nextTaskId = next.getAttribute(TASK_TYPE, null);
           if (nextTaskId == null || nextTaskId.equals(taskType.name())) {
              next.delete();
           }
        }
	  }
   }
	
	public static void deleteTaskMarkers(IProject project) throws CoreException {
      if (project.isAccessible()) {
        project.deleteMarkers(TASK_PROBLEM_MARKER_TYPE, false, IResource.DEPTH_INFINITE);
      }
   }
	
	/**
	 * Removes this collector's problem markers, subtypes included, except those of exactly the
	 * task problem type; a failed delete is logged and the rest continue.
	 */
	public static void deleteNonTaskMarkers(IFile file, String collectorID) throws CoreException {
		getMarkers(file, collectorID).forEach(m -> {
			try {
				if (!m.getType().equals(TASK_PROBLEM_MARKER_TYPE)) {
					m.delete();
				}
			} catch (CoreException e) {
				CodeUI.getDefault().log(e);
			}
		});
	}

	/**
	 * Markers match when their collectorId attribute equals collectorID, which must be non-null;
	 * each match is rebuilt as a ProblemMarker from its stored attributes. An empty set comes back
	 * when the file has no problem markers.
	 */
	public static Set<ProblemMarker> getProblemMarkers(IFile file, String collectorID) throws CoreException {
		IMarker[] allMarkers = file.findMarkers(PROBLEM_MARKER_TYPE, true, IResource.DEPTH_ZERO);
		if(allMarkers!=null && allMarkers.length>0) {
			return Arrays.stream(allMarkers)
					.filter(m -> collectorID.equals(m.getAttribute(COLLECTOR_ID, null)))
					.map(m -> transforToProblemMarker(m))
					.collect(Collectors.toSet());
		}
		return Collections.emptySet();
	}

	public static Set<IMarker> getMarkers(IFile file, String collectorID) throws CoreException {
		IMarker[] allMarkers = file.findMarkers(PROBLEM_MARKER_TYPE, true, IResource.DEPTH_ZERO);
		if(allMarkers!=null && allMarkers.length>0) {
			return Arrays.stream(allMarkers)
					.filter(m -> collectorID.equals(m.getAttribute(COLLECTOR_ID, null)))
					.collect(Collectors.toSet());
		}
		return Collections.emptySet();
	}

	/**
	 * Maps each problem marker's ID to its stored line and column range; any failure returns what
	 * was collected so far, possibly an empty map.
	 */
	public static Map<Long, com.privavik.eclipse.code.core.engine.model.Range> getAllMarkerRanges(IFile file, IDocument document) {
		Map<Long, com.privavik.eclipse.code.core.engine.model.Range> positions = new HashMap<>();
		try {
			IMarker[] allMarkers = file.findMarkers(PROBLEM_MARKER_TYPE, true, IResource.DEPTH_ZERO);
			for(IMarker marker : allMarkers) {
				positions.put(marker.getId(), getRange(marker));
			}
		} catch (Exception e) {
			//do nothing
		}
		return positions;
	}

	private static Map<String, Object> createOpenFileAttributes(ProblemMarker problemMarker, String collectorID,  IDocument document) throws BadLocationException {
		Map<String, Object> attributes = createGeneralAttributes(problemMarker,collectorID,null);
		int startOffset = document.getLineOffset(problemMarker.getStartLineNumber()-1) + problemMarker.getStartColumn()-1;
		int endOffset = document.getLineOffset(problemMarker.getEndLineNumber()-1) + problemMarker.getEndColumn()-1;
		attributes.put(IMarker.CHAR_START, startOffset);
		attributes.put(IMarker.CHAR_END, endOffset);
		return attributes;
	}

	private static Map<String, Object> createGeneralAttributes(ProblemMarker problemMarker, String collectorID, CodeMarkerTaskType taskType) {
		Map<String, Object> attributes = new HashMap<>();
		// Newlines become spaces so the message stays on one line; LINE_NUMBER repeats the start
		// line for Eclipse's own line display, and the taskType attribute is set only for task
		// markers.
		attributes.put(IMarker.MESSAGE, problemMarker.getMessage().trim().replace('\n', ' '));
		attributes.put(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
		attributes.put(START_LINE_NUMBER, problemMarker.getStartLineNumber());
		attributes.put(START_COLUMN, problemMarker.getStartColumn());
		attributes.put(END_LINE_NUMBER, problemMarker.getEndLineNumber());
		attributes.put(END_COLUMN, problemMarker.getEndColumn());
		attributes.put(IMarker.LINE_NUMBER, problemMarker.getStartLineNumber());
		attributes.put(IMarker.SEVERITY, EngineSeverity.get(problemMarker).getSeverity());
		attributes.put(COLLECTOR_ID, collectorID);
		if (taskType != null) {
		   attributes.put(TASK_TYPE, taskType.name());
		}
		attributes.put(CODE, problemMarker.getCode());
		return attributes;
	}

	private static com.privavik.eclipse.code.core.engine.model.Range getRange(IMarker marker) {
		// Absent attributes default to 1; the Range constructor takes column before line.
		int startLineNumber = marker.getAttribute(START_LINE_NUMBER, 1);
		int startColumn = marker.getAttribute(START_COLUMN, 1);
		int endLineNumber = marker.getAttribute(END_LINE_NUMBER, 1);
		int endColumn = marker.getAttribute(END_COLUMN, 1);
		com.privavik.eclipse.code.core.engine.model.Range range = new com.privavik.eclipse.code.core.engine.model.Range(startColumn, startLineNumber, endColumn, endLineNumber);
		return range;
	}

	private static ProblemMarker transforToProblemMarker(IMarker marker) {
		int startLine = marker.getAttribute(START_LINE_NUMBER, 1);
		int startColumn = marker.getAttribute(START_COLUMN, 1);
		int endLine = marker.getAttribute(END_LINE_NUMBER, 1);
		int endColumn = marker.getAttribute(END_COLUMN, 1);
		// The marker severity is mapped back to an engine severity, using 0 when absent;
		// constructor arguments that markers do not store are passed as null or empty.
		int severity = EngineSeverity.getEngineSeverity(marker.getAttribute(IMarker.SEVERITY, 0));
		String code = marker.getAttribute(CODE, "");
		String message = marker.getAttribute(IMarker.MESSAGE, "");
		return new ProblemMarker(startColumn, startLine, endColumn, endLine, null, severity, code, message, "");
	}

	/**
	 * Returns the first candidate whose start line and column equal the marker's. When either side
	 * is zero-width (start equals end), the start alone decides; otherwise the end line and column
	 * must match too. Example: a marker 4:2-4:2 matches a candidate 4:2-6:1, while 4:2-5:3 does
	 * not match 4:2-5:4. Returns null when nothing matches.
	 */
	public static IMarker findMatch(ProblemMarker marker, IMarker[] candidates) {
		for (IMarker next : candidates) {
			int startLineNumber = next.getAttribute(START_LINE_NUMBER, 1);
			int startColumn = next.getAttribute(START_COLUMN, 1);
			int endLineNumber = next.getAttribute(END_LINE_NUMBER, 1);
			int endColumn = next.getAttribute(END_COLUMN, 1);
			if (marker.getStartLineNumber() == startLineNumber && marker.getStartColumn() == startColumn) {
				if (marker.getStartColumn() == marker.getEndColumn() && marker.getStartLineNumber() == marker.getEndLineNumber()) {
					return next;
				} else if (startLineNumber == endLineNumber && startColumn == endColumn) {
					return next;
				} else if (marker.getEndLineNumber() == endLineNumber && marker.getEndColumn() == endColumn) {
					return next;
				}
			}
		}
		return null;
	}

	//appends the stale suffix to the file's task markers, errors are ignored
	public static void makeTaskMarkersStale(IFile file) {
	   try {
	      // Only the first marker's message is checked: if it already ends with the suffix, the
	      // whole set is taken as stale and nothing is scheduled.
	      IMarker[] markers = file.findMarkers(TASK_PROBLEM_MARKER_TYPE, false, IResource.DEPTH_ZERO);
	      if (markers.length > 0) {
	         String message = markers[0].getAttribute(IMarker.MESSAGE, "");
	         if (!message.endsWith(STALE_SUFFIX)) {
	            IWorkspace workspace = file.getWorkspace();
	            // The update runs later on the UI thread inside a workspace operation locked to
	            // the file's marker rule, with AVOID_UPDATE deferring change notifications; each
	            // marker is checked again so none gets the suffix twice.
	            Display.getDefault().asyncExec(() -> {
	               try {
	                  workspace.run(m -> {
	                     for (IMarker marker : markers) {
	                        String msg = marker.getAttribute(IMarker.MESSAGE, "");
	                        if (!msg.endsWith(STALE_SUFFIX)) {
	                           marker.setAttribute(IMarker.MESSAGE, msg + STALE_SUFFIX);
	                        }
	                     }
	                  }, workspace.getRuleFactory().markerRule(file), IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
	               } catch (CoreException e2) {
	               }
	            });
	         }
	      }
      } catch (CoreException e) {
         //ignore
      }
	}

	/**
	 * Writes editor annotation positions back to markers of exactly the task problem type, so
	 * their line and column attributes follow edits. A null file does nothing, and a failure on
	 * one annotation skips it without stopping the rest.
	 */
	public static void persistTaskMarkerLocationChanges(IFile file, IAnnotationModel annotationModel, IDocument doc) {
      if (file == null) {
         return;
      }
      try {
         IWorkspace workspace = file.getWorkspace();
         workspace.run(m -> {
            Iterator<Annotation> iter = annotationModel.getAnnotationIterator();
            while (iter.hasNext()) {
               Annotation ann = iter.next();
               if (ann instanceof MarkerAnnotation) {
                  MarkerAnnotation markerAnnotation = (MarkerAnnotation) ann;
                  IMarker marker = markerAnnotation.getMarker();
                  try {
                     if (marker.exists()) {
                        if (marker.getType().equals(TASK_PROBLEM_MARKER_TYPE)) {
                           Position position = annotationModel.getPosition(markerAnnotation);
                           int offset = position.getOffset();
                           int startLineNumber = doc.getLineOfOffset(offset) + 1;
                           int startColumn = offset - doc.getLineOffset(startLineNumber - 1) + 1;
                           offset = position.getOffset() + position.getLength();
                           int endLineNumber = doc.getLineOfOffset(offset) + 1;
                           int endColumn = offset - doc.getLineOffset(endLineNumber - 1) + 1;
                           marker.setAttributes(new String[] { START_LINE_NUMBER, START_COLUMN, END_LINE_NUMBER, END_COLUMN, IMarker.LINE_NUMBER }, 
                                 new Object[] { startLineNumber, startColumn, endLineNumber, endColumn, startLineNumber });
                        }
                     }
                  } catch (Exception e2) {
                  }
               }
            }
         }, workspace.getRuleFactory().markerRule(file), IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
      } catch (CoreException e) {
         //ignore
	   }
   }
	
	/**
	 * The next-check time is set before the query, so the setting is read at most once every 5
	 * seconds even when the read fails. Only the exact string false turns the mapping off; a
	 * timeout after 5 seconds or any other error turns it on.
	 */
	private static boolean mapLintingErrorsToWarnings() {
      if (System.currentTimeMillis() > nextCheckForLintingSeverityMapping) {
         nextCheckForLintingSeverityMapping = System.currentTimeMillis() + 5000L;
         try {
            SettingsScope scope = new SettingsScope();
            scope.setScope(SettingsScope.Scope.workspace);
            enabledLintingSeverityMapping = !"false".equals(EngineService.getEngine().getSettingValue("tslint.alwaysShowRuleFailuresAsWarnings", scope).get(5L, TimeUnit.SECONDS));
         } catch (Exception e) {
            enabledLintingSeverityMapping = true;
         }
      }
      return enabledLintingSeverityMapping;
   }
	
}
