package com.privavik.eclipse.code.core.survey;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

import com.privavik.eclipse.code.core.CodeCore;

/**
 * Keeps the state of the code tooling's surveys: whether surveys are enabled, which survey types
 * were already offered or answered (kept in the instance preferences of the core plug-in), the
 * pending survey request and whether its editor panel is visible. Listeners hear when the pending
 * request changes.
 */
public class SurveyActivityController {

	public interface ISurveyActivityListener {
		void surveyActivityChanged();
	}

	static final String PREF_SHOW_SURVEY = "survey.enabled"; //$NON-NLS-1$
	static final String PREF_OFFERED_PREFIX = "survey.offered."; //$NON-NLS-1$
	static final String PREF_DONE_PREFIX = "survey.done."; //$NON-NLS-1$

	private static SurveyActivityController instance;

	private final Set<ISurveyActivityListener> listeners = new CopyOnWriteArraySet<>();

	private SurveyRequest surveyRequest;

	private boolean surveyPanelVisible;

	public static synchronized SurveyActivityController getInstance() {
		if (instance == null) {
			instance = new SurveyActivityController();
		}
		return instance;
	}

	IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(CodeCore.PLUGIN_ID);
	}

	/** Called once the workbench has started: a request left from an earlier session is dropped. */
	public void startup() {
		setSurveyRequest(null);
	}

	public boolean isShowSurveyEnabled() {
		return getPreferences().getBoolean(PREF_SHOW_SURVEY, true);
	}

	/** A survey type is offered at most once, and never while surveys are disabled. */
	public boolean canShowSurvey(SurveyType type) {
		return isShowSurveyEnabled() && !getPreferences().getBoolean(PREF_OFFERED_PREFIX + type.name(), false)
				&& !getPreferences().getBoolean(PREF_DONE_PREFIX + type.name(), false);
	}

	/** Marks the editor usage survey as offered. */
	public void markSurveyOffered() {
		markSurveyOffered(SurveyType.EDITOR_USAGE);
	}

	public void markSurveyOffered(SurveyType type) {
		getPreferences().putBoolean(PREF_OFFERED_PREFIX + type.name(), true);
	}

	public SurveyRequest getSurveyRequest() {
		return surveyRequest;
	}

	/** Sets (or with null clears) the pending request and tells the listeners. */
	public void setSurveyRequest(SurveyRequest request) {
		this.surveyRequest = request;
		if (request != null && request.getType() != null) {
			markSurveyOffered(request.getType());
		}
		for (ISurveyActivityListener listener : listeners) {
			listener.surveyActivityChanged();
		}
	}

	/** True while a survey request waits to be taken and surveys are enabled. */
	public boolean isTimeToShowSurvey() {
		return surveyRequest != null && isShowSurveyEnabled();
	}

	public boolean isSurveyPanelVisible() {
		return surveyPanelVisible;
	}

	public void setIsSurveyPanelVisible(boolean visible) {
		this.surveyPanelVisible = visible;
	}

	public void panelClosed() {
		surveyPanelVisible = false;
	}

	/** The survey was answered: its type is not offered again and the request is done. */
	public void surveyCompleted() {
		if (surveyRequest != null && surveyRequest.getType() != null) {
			getPreferences().putBoolean(PREF_DONE_PREFIX + surveyRequest.getType().name(), true);
		}
		setSurveyRequest(null);
	}

	/** The survey dialog was closed without answers: the request is dropped. */
	public void surveyCancelled() {
		setSurveyRequest(null);
	}

	public void addActivityListener(ISurveyActivityListener listener) {
		listeners.add(listener);
	}

	public void removeActivityListener(ISurveyActivityListener listener) {
		listeners.remove(listener);
	}
}
