/*
 * Keeps the single registry of tutorial references stored in instance preferences, opens a
 * tutorial's storage and moves participants and listeners through its steps. registerTutorial,
 * unregisterTutorial and removeTutorial each rewrite the comma-separated ID list and notify
 * listeners. showTutorial and removeTutorialProgress open a directory or compressed-file storage,
 * make it the one active storage and hand it a callback. With showTutorial that callback is
 * showTutorialFromActiveStorage, which builds fresh participants and enters the resume step; with
 * removeTutorialProgress it is cleanTutorial, which deletes the tutorial's workspace projects.
 * switchToStep then checks exit conditions, records progress on the reference and enters the next
 * step in a background job. The active storage, current step and participant list are shared state
 * that these calls replace.
 */
package com.privavik.eclipse.tutorial.core.model;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.model.TutorialReference.ReferenceType;
import com.privavik.eclipse.tutorial.core.participants.IRunEvenIfStepIsCompleted;
import com.privavik.eclipse.tutorial.core.participants.ITutorialParticipant;
import com.privavik.eclipse.tutorial.core.storage.CompressedFileTutorialStorage;
import com.privavik.eclipse.tutorial.core.storage.DirectoryTutorialStorage;
import com.privavik.eclipse.tutorial.core.storage.ITutorialStorage;
import com.privavik.eclipse.tutorial.core.storage.ITutorialStorageController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class TutorialController {
	/**
	 * Passed through feedbackOn to every listener; the controller itself keeps nothing about it.
	 */
	public static enum TutorialFeedback {
		THUMBSUP, THUMBSDOWN;
	}

	/**
	 * Eager singleton: the constructor runs once when the class loads and reads the extension
	 * registry and preferences at that point.
	 */
	private static TutorialController instance = new TutorialController();
	/**
	 * Copy-on-write, so listener loops, including those inside background jobs, iterate over a
	 * snapshot that a concurrent add or remove does not change.
	 */
	private List<ITutorialListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Extension elements that carry a class attribute; new participant instances are created from
	 * them each time a tutorial is shown.
	 */
	private List<IConfigurationElement> participantClasses = new ArrayList<>();
	/**
	 * Replaced as a whole by showTutorialFromActiveStorage; until a tutorial is shown it is empty,
	 * so step switches reach no participants.
	 */
	private List<ITutorialParticipant> participants = Collections
			.synchronizedList(new ArrayList<ITutorialParticipant>());
	/**
	 * Kept in registration order, which is also the order of the IDs written to preferences.
	 */
	private List<TutorialReference> registeredTutorials = new ArrayList<>();
	/**
	 * At most one storage is connected at a time; opening another one disconnects this one first.
	 */
	private ITutorialStorage activeTutorialStorage;
	private TutorialStep currentStep;
	/**
	 * Shared with every TutorialReference, which stores its own attributes in this node under
	 * tutorial.<id>.<key>.
	 */
	IEclipsePreferences prefs = InstanceScope.INSTANCE
			.getNode("com.privavik.eclipse.tutorial.core");

	private TutorialController() {
		loadParticipants();
		loadRegisteredTutorials();
	}

	public static TutorialController getInstance() {
		return instance;
	}

	public void registerTutorial(TutorialReference tutorial) {
		// A second reference with an ID that is already registered is dropped, and the stored
		// attributes of the first one stay untouched.
		if (getTutorialByID(tutorial.getId()) != null) {
			// IGNORE
			return;
		} else {
			registeredTutorials.add(tutorial);

			// The reference writes its own attributes into the shared node before the ID list is
			// updated, so a later reload finds both.
			tutorial.setPreferenceStore(prefs);
			tutorial.writeToPreferences();

			// Rebuilds the whole list from memory; registered IDs "a" and "b" are stored as "a,b".
			StringBuffer buf = new StringBuffer();
			for (TutorialReference next : registeredTutorials) {
				if (buf.length() > 0) {
					buf.append(',');
				}

				buf.append(next.getId());
			}

			prefs.put("registered.tutorials", buf.toString());
			try {
				// A failed flush is swallowed; the in-memory list has still changed and listeners
				// are still notified.
				prefs.flush();
			} catch (BackingStoreException e) {
				// ignore
			}

			for (ITutorialListener next : listeners) {
				next.tutorialsListChanged();
			}
		}

	}

	public void unregisterTutorial(TutorialReference toRemove) {
		// Looked up by ID, so a different object with the same ID removes the registered one; its
		// tutorial.<id> attributes remain in preferences.
		TutorialReference tutorial = getTutorialByID(toRemove.getId());
		if (tutorial == null) {
			// IGNORE
			return;
		} else {
			registeredTutorials.remove(tutorial);

			StringBuffer buf = new StringBuffer();
			for (TutorialReference next : registeredTutorials) {
				if (buf.length() > 0) {
					buf.append(',');
				}

				buf.append(next.getId());
			}

			prefs.put("registered.tutorials", buf.toString());
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				// ignore
			}

			for (ITutorialListener next : listeners) {
				next.tutorialsListChanged();
			}
		}

	}

	private void loadRegisteredTutorials() {
		// An unset key gives "", whose split is a single empty entry that is skipped below, so an
		// empty registry loads nothing.
		String[] tutorialIDs = prefs.get("registered.tutorials", "").split(",");
		for (String next : tutorialIDs) {
			if (next.trim().length() == 0) {
				continue;
			}

			try {
				// The constructor throws when title or location is missing; such IDs are logged
				// and left out of memory, but they stay in the stored list until it is next
				// rewritten.
				registeredTutorials.add(new TutorialReference(next, prefs));
			} catch (Exception e) {
				TutorialCore.log("Unable to parse tutorial", e);
			}
		}
	}

	public List<TutorialReference> getRegisteredTutorials() {
		// Returns the live list, so callers see later registrations and removals, and any change a
		// caller makes alters the registry.
		return registeredTutorials;
	}

	public void showTutorial(TutorialReference tutorial) throws Exception {

		// The registered instance is preferred over the argument so that the progress saved on it
		// is used.
		TutorialReference loaded = getTutorialByID(tutorial.getId());
		if (loaded == null) {
			// Tutorial not yet being tracked
			loaded = tutorial;
			registerTutorial(tutorial);
		}

		// Either type opens its storage, which then becomes the active one, and passes
		// showTutorialFromActiveStorage as the callback.
		if (loaded.getType() == ReferenceType.DIRECTORY) {
			openTutorialFromDirectory(loaded, new File(loaded.getLocation()),
					(t) -> showTutorialFromActiveStorage(t));
		}

		if (loaded.getType() == ReferenceType.FILE) {
			openTutorialFromFile(loaded, new File(loaded.getLocation()),
					(t) -> showTutorialFromActiveStorage(t));
		}
	}

	/**
	 * Progress is reset and flushed on the registered reference with the same ID, or on the passed
	 * reference when none is registered.
	 */
	public void removeTutorialProgress(TutorialReference tutorial,
			IProjectCleanupHelper helper, IProgressMonitor monitor)
			throws Exception {
		TutorialReference loaded = getTutorialByID(tutorial.getId());
		if (loaded == null) {
			loaded = tutorial;
		}

		// The file location comes from the argument, while the type and the reference handed to
		// the storage come from loaded; cleanTutorial is the callback.
		if (loaded.getType() == ReferenceType.DIRECTORY) {
			openTutorialFromDirectory(loaded, new File(tutorial.getLocation()),
					(t) -> cleanTutorial(monitor, t, helper));
		}

		if (loaded.getType() == ReferenceType.FILE) {
			openTutorialFromFile(loaded, new File(tutorial.getLocation()),
					(t) -> cleanTutorial(monitor, t, helper));
		}

		// Progress is reset only after the storage opened; an invalid storage throws before this
		// point, so the progress is kept in that case.
		loaded.setCompleted(false);
		loaded.setLastCompletedStep(-1);

		loaded.flush();

		// done is called on the monitor that cleanTutorial converted into a SubMonitor.
		monitor.done();
	}

	private void cleanTutorial(IProgressMonitor monitor, Tutorial tutorial,
			IProjectCleanupHelper helper) {
		// Four units per project: three for the workspace delete and one once the folder on disk
		// has been handled, so two projects give 8.
		SubMonitor mon = SubMonitor.convert(monitor,
				(tutorial.getProjects().size() * 4));

		// Disconnect from tutorial
		activeTutorialStorage.disconnect();

		// Remove all projects
		for (TutorialProject project : tutorial.getProjects()) {
			IProject proj = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(project.getProjectName());

			// Listeners and the cleanup helper see each project before it is deleted.
			for (ITutorialListener next : listeners) {
				next.tutorialResetOf(proj);
			}

			helper.cleanup(proj);

			if (proj.exists()) {
				// Read before the delete so that the folder on disk can still be located
				// afterwards.
				IPath rawLocation = proj.getRawLocation();
				try {
					// Deletes the contents and forces the delete; a CoreException is ignored and
					// the folder removal below still runs.
					proj.delete(true, true, mon.newChild(3));
				} catch (CoreException e) {
					// ignore
				}

				if (rawLocation != null) {
					File dir = rawLocation.toFile();
					if (dir.isDirectory()) {
						try {
							// Waits 2500 ms, then removes any folder left at the raw location; a
							// failure is logged with the project name and the loop goes on.
							Thread.sleep(2500);
							FileUtils.deleteDirectory(dir);
						} catch (Exception e) {
							TutorialCore.log(new StringBuilder(
									"Unable to remove project for tutorial [")
											.append(project.getProjectName())
											.append("]").toString(), e);
						}
					}
					// Counted only when a raw location exists, so a project without one leaves its
					// last unit unreported.
					mon.worked(1);
				}
			}
		}
	}

	public TutorialReference getTutorialByID(String tutorialID) {
		// Linear search comparing IDs with equals; a null argument matches nothing.
		for (TutorialReference next : registeredTutorials) {

			if (next.getId().equals(tutorialID)) {
				return next;
			}
		}
		return null;
	}

	private void openTutorialFromDirectory(TutorialReference reference,
			File tutorialDirectory, ITutorialStorageController controller)
			throws Exception {

		DirectoryTutorialStorage storage = new DirectoryTutorialStorage(
				tutorialDirectory, reference);

		// An invalid storage also drops the reference from the registry before the exception is
		// thrown.
		if (!storage.isValid()) {
			// remove tutorial thingy
			removeTutorial(reference);
			throw new IllegalArgumentException(
					"Not a valid tutorial directory: " + tutorialDirectory);
		}

		// The previous storage is disconnected and the current step cleared only after validation,
		// so a failed open leaves the prior tutorial active.
		if (activeTutorialStorage != null) {
			activeTutorialStorage.disconnect();
		}
		currentStep = null;
		activeTutorialStorage = storage;

		// connectTo receives the callback that showTutorial or removeTutorialProgress passed in.
		storage.connectTo(controller);
	}

	private void openTutorialFromFile(TutorialReference reference,
			File tutorialFile, ITutorialStorageController controller)
			throws Exception {

		// Same sequence as openTutorialFromDirectory, but with a compressed-file storage.
		CompressedFileTutorialStorage storage = new CompressedFileTutorialStorage(
				tutorialFile, reference);

		if (!storage.isValid()) {
			// remove tutorial thingy
			removeTutorial(reference);
			throw new IllegalArgumentException(
					"Not a valid tutorial file: " + tutorialFile);
		}

		if (activeTutorialStorage != null) {
			activeTutorialStorage.disconnect();
		}
		currentStep = null;
		activeTutorialStorage = storage;

		storage.connectTo(controller);
	}

	public void removeTutorial(TutorialReference reference) {
		if (reference.getType() == ReferenceType.FILE) {
			File file = new File(reference.getLocation());
			// A file is deleted from disk only if it sits in a folder named cache; directory
			// tutorials and other files remain.
			if (file.isFile() && file.getParentFile().getName().equals("cache")) {
				file.delete();
			}
		}

		// Removes the reference by equals on the object itself, unlike unregisterTutorial, which
		// matches by ID.
		registeredTutorials.remove(reference);

		StringBuffer buf = new StringBuffer();
		for (TutorialReference next : registeredTutorials) {
			if (buf.length() > 0) {
				buf.append(',');
			}

			buf.append(next.getId());
		}

		prefs.put("registered.tutorials", buf.toString());
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// ignore
		}

		for (ITutorialListener next : listeners) {
			next.tutorialsListChanged();
		}

	}

	public void switchToStep(final TutorialStep step)
			throws ExitConditionNotMet {

		// A step that is already completed skips exit checks and progress updates; only
		// participants marked IRunEvenIfStepIsCompleted exit the old step and enter the new one,
		// and their errors are only logged.
		if (step.isCompleted()) {
			if (currentStep != null) {
				for (ITutorialParticipant next : participants) {
					try {
						if (next instanceof IRunEvenIfStepIsCompleted) {
							next.exitStep(currentStep);
						}
					} catch (Exception e) {
						TutorialCore
								.log(new StringBuilder("Error in exitStep of ")
										.append(next.getClass()
												.getSimpleName())
										.toString(), e);
					}

				}
			}

			for (ITutorialParticipant next : participants) {
				try {
					if (next instanceof IRunEvenIfStepIsCompleted) {
						next.enterStep(step);
					}
				} catch (Exception e) {
					TutorialCore
							.log(new StringBuilder("Error in enterStep of ")
									.append(next.getClass().getSimpleName())
									.toString(), e);
				}

			}

			// On this path the current step is set and listeners are notified at once on the
			// calling thread, unlike the job path below.
			currentStep = step;
			for (ITutorialListener next : listeners) {
				try {
					next.stepChanged(step);
				} catch (Exception e) {
					TutorialCore.log(
							new StringBuilder("Error in stepChanged of ")
									.append(next.getClass().getSimpleName())
									.toString(),
							e);
				}

			}

			// If completed short circuit further processing
			return;
		}

		if (currentStep != null) {

			for (ITutorialParticipant next : participants) {
				// An ExitConditionNotMet from any participant propagates out before progress is
				// saved and before any participant exits.
				next.canExit(currentStep);
			}

			// Set completion only when exitting a step
			TutorialReference ref = currentStep.getTutorial().getStorage()
					.getTutorialReference();
			// Progress only moves forward. In a tutorial of 5 steps, leaving step 4 for step 5
			// records 5 and marks it completed, while leaving step 2 for step 3 records 2.
			if (currentStep.getStepNumber() > ref.getLastCompletedStep()) {

				// Determine if we just need to mark complete or set last
				// completed step as well
				if (step.getTutorial().getSteps().size() == step
						.getStepNumber()) {
					ref.setLastCompletedStep(step.getStepNumber());
					ref.setCompleted(true);

					for (ITutorialListener listener : listeners) {
						listener.tutorialsListChanged();
					}

				} else {
					ref.setLastCompletedStep(currentStep.getStepNumber());
				}

				ref.flush();
			}

			// Exceptions from exitStep are not caught, so one failing participant stops the
			// remaining ones and no job is scheduled.
			for (ITutorialParticipant next : participants) {
				next.exitStep(currentStep);
			}
		}

		// Entering runs in a job, and currentStep keeps the old step until the job runs, so
		// callers cannot expect it to be updated on return.
		Job job = new Job("Preparing Step") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				for (ITutorialParticipant next : participants) {
					try {
						next.enterStep(step);
					} catch (Exception e) {
						TutorialCore
								.log(new StringBuilder("Error in enterStep of ")
										.append(next.getClass().getSimpleName())
										.toString(), e);
					}

				}

				// Updated only after every participant has had enterStep called.
				currentStep = step;
				for (ITutorialListener next : listeners) {
					try {
						next.stepChanged(step);
					} catch (Exception e) {
						TutorialCore.log(
								new StringBuilder("Error in stepChanged of ")
										.append(next.getClass().getSimpleName())
										.toString(),
								e);
					}
				}

				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}

	public void addTutorialListener(ITutorialListener listener) {
		this.listeners.add(listener);
	}

	public void removeTutorialListener(ITutorialListener listener) {
		this.listeners.remove(listener);
	}

	private void showTutorialFromActiveStorage(final Tutorial t) {
		if (!verifyTutorialRequirements(t)) {
			return;
		}

		// Set current step
		TutorialStep step;
		// The resume point is chosen here: with lastStep 0 or -1 the first list element is used;
		// with lastStep 3 of 10 steps getStep receives 4; with 10 of 10 it receives 10, because of
		// the min.
		int lastStep = t.getLastCompletedStep();

		step = t.getSteps().get(0);
		if (lastStep > 0) {
			step = t.getStep(Math.min(t.getSteps().size(), lastStep + 1));
		}
		// Set on the calling thread, before any participant exists or enters it.
		currentStep = step;

		List<ITutorialParticipant> newParticipants = Collections
				.synchronizedList(new ArrayList<ITutorialParticipant>());

		// A single map shared by all the participants created for this tutorial, passed to each
		// one's init.
		Map<String, Object> state = Collections.synchronizedMap(new HashMap<>());

		for (final IConfigurationElement ce : participantClasses) {

			try {
				// A fresh instance is made per configuration element on every showing; one that
				// fails to load is logged and skipped, but one whose init throws stays in the list
				// because it was added first.
				ITutorialParticipant participant = (ITutorialParticipant) ce
						.createExecutableExtension("class");
				newParticipants.add(participant);
				participant.init(t, state);
			} catch (Exception e) {
				TutorialCore.log(new StringBuilder("Unable to load ")
						.append(ce.getAttribute("class")).toString(), e);

			}

		}

		// Sort participants by importance
		Collections.sort(newParticipants, new Comparator<ITutorialParticipant>() {
			@Override
			public int compare(ITutorialParticipant p1, ITutorialParticipant p2) {
				// Ascending importance, so lower values come first in every participant loop;
				// equal importance falls back to toString order.
				int comp = p1.importance() - p2.importance();
				if (comp != 0) {
					return comp;
				}

				return p1.toString().compareTo(p2.toString());
			}
		});

		// The new list replaces the old one only after sorting, so switchToStep sees participants
		// in that order.
		this.participants = newParticipants;

		for (ITutorialListener next : listeners) {
			try {
				next.tutorialChanged(t);
			} catch (Exception e) {
				TutorialCore.log(
						new StringBuilder("Error in tutorialChanged of ")
								.append(next.getClass().getName()).toString(),
						e);
			}

		}

		// A resumed step that is already completed gets a stepChanged notice, but no participant
		// enters it.
		if (step.isCompleted()) {
			for (ITutorialListener next : listeners) {
				try {
					next.stepChanged(step);
				} catch (Exception e) {
					TutorialCore.log(
							new StringBuilder("Error in stepChanged of ")
									.append(next.getClass().getName())
									.toString(),
							e);
				}
			}

			return;
		}

		final TutorialStep initialStep = step;
		Job job = new Job("Preparing Tutorial") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// One unit per participant; worked is skipped when enterStep throws, so the
				// progress can end short.
				monitor.beginTask("Preparing Tutorial", participants.size());

				for (ITutorialParticipant next : participants) {
					try {
						next.enterStep(initialStep);
						monitor.worked(1);
					} catch (Exception e) {
						TutorialCore
								.log(new StringBuilder("Error in enterStep of ")
										.append(next.getClass().getSimpleName())
										.toString(), e);
					}

				}

				for (ITutorialListener next : listeners) {
					try {
						next.stepChanged(initialStep);
					} catch (Exception e) {
						TutorialCore.log(
								new StringBuilder("Error in stepChanged of ")
										.append(next.getClass().getName())
										.toString(),
								e);
					}
				}

				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}

	private boolean verifyTutorialRequirements(Tutorial tutorial) {
		List<ITutorialRequirement> requirements = tutorial.getRequirements();
		// A tutorial with a null or empty requirement list passes.
		if (requirements == null || requirements.isEmpty()) {
			return true;
		}

		List<ITutorialRequirement> invalidRequirements = new ArrayList<>();

		// Every requirement is validated, not only those before the first failure, so listeners
		// receive all the failing ones.
		for (ITutorialRequirement next : requirements) {
			if (!next.validate()) {
				invalidRequirements.add(next);
			}
		}
		if (invalidRequirements.isEmpty()) {
			return true;
		}

		for (ITutorialListener next : listeners) {
			next.invalidRequirements(invalidRequirements);
		}

		return false;
	}

	private void loadParticipants() {
		IConfigurationElement[] extensions = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.privavik.eclipse.tutorial.core.tutorialParticipant");
		for (IConfigurationElement next : extensions) {
			// Elements without a class attribute are skipped, since instantiation reads that
			// attribute.
			String clazz = next.getAttribute("class");
			if (clazz != null) {
				participantClasses.add(next);
			}
		}
	}

	public boolean isRegistered(String tutorialID) {
		if (getTutorialByID(tutorialID) != null) {
			return true;
		}

		return false;
	}

	public void feedbackOn(Tutorial tutorial, TutorialFeedback feedback) {

		for (ITutorialListener next : listeners) {
			// Listeners are called without a try, so an exception from one stops the rest.
			next.feedbackOn(tutorial, feedback);
		}
	}

}
