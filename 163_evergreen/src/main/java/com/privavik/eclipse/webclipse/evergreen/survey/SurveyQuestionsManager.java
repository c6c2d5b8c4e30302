/*
 * Singleton that holds the built-in survey questions and decides which one to show and when.
 * showQuestions takes the first question that is unshown, fits the current license type and usage,
 * and is not yet scheduled in this session; it stores a random show time in configuration
 * preferences so the time survives restarts, then asks SurveyQuestionPopup to open the question
 * after the remaining delay, never less than three minutes. Preference keys join a prefix with the
 * question id, one for the planned time and one for the shown flag. Answers are forwarded to
 * SurveyMetricsProvider.
 */
package com.privavik.eclipse.webclipse.evergreen.survey;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class SurveyQuestionsManager {

    /**
     * Lower bound on the popup delay, so even an overdue question waits at least this long.
     */
    private static final long MIN_TIMEOUT = 3 * 60 * 1000; // 3 minutes

    /**
     * Name of the system property whose value "true" switches on the debug path here and in the
     * popup job.
     */
    public static final String SHOW_SURVEY_DEBUG_KEY = "show.survey";

    private static final String SURVEY_SHOW_SCHEDULE_PREFFIX = "survey.show.schedule.";
    private static final String SURVEY_SHOWN_PREFFIX = "survey.shown.";

    /**
     * Return code set when the popup times out.
     */
    protected static final int NO_ANSWER = -1;

    private static SurveyQuestionsManager instance;

    /**
     * Both built-in questions use the id "survey1", one per user type, so lookups by id rely on
     * matches to pick the one for the current user.
     */
    private List<SurveyQuestion> rawQuestions = new ArrayList<SurveyQuestion>();

    /**
     * Kept in memory only, so it stops a second scheduling of the same id within one session but
     * starts empty again after a restart.
     */
    private Set<String> scheduledQuestionIds = new HashSet<String>();

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized SurveyQuestionsManager getInstance() {
        if (instance == null) {
            instance = new SurveyQuestionsManager();
        }
        return instance;
    }

    public static boolean wasShown(String id) {
        // A missing key reads as false, meaning not shown.
        return ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen").getBoolean(SURVEY_SHOWN_PREFFIX + id, false);
    }

    public static boolean wasShown(SurveyQuestion surveyQuestion) {
        return wasShown(surveyQuestion.getId());
    }

    public void markShown(SurveyQuestion surveyQuestion) {
        IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen");
        node.putBoolean(SURVEY_SHOWN_PREFFIX + surveyQuestion.getId(), true);
        // The planned time is removed because it is no longer needed once the question has been
        // shown.
        node.remove(SURVEY_SHOW_SCHEDULE_PREFFIX + surveyQuestion.getId());
        try {
            node.flush();
        } catch (Exception e) {
            EvergreenPlugin.getDefault().log(e);
        }
    }

    private long getScheduledTimestamp(SurveyQuestion surveyQuestion, long timestamp) {
        IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.evergreen");
        // -1 marks "no stored time": the first call computes and stores one, and later calls reuse
        // it, so the random time stays fixed across restarts.
        long value = node.getLong(SURVEY_SHOW_SCHEDULE_PREFFIX + surveyQuestion.getId(), -1);
        if (value == -1) {
            value = schedule(surveyQuestion, timestamp);
            node.putLong(SURVEY_SHOW_SCHEDULE_PREFFIX + surveyQuestion.getId(), value);
            try {
                // A failed flush is only logged; the computed value is still returned.
                node.flush();
            } catch (Exception e) {
                EvergreenPlugin.getDefault().log(e);
            }
        }
        return value;
    }

    /**
     * Picks a uniformly random moment between timestamp plus 3 minutes and timestamp plus 15 days
     * for FREE questions, or 30 days for PAID ones; for a free question, Math.random() returning
     * 0.5 gives roughly 7.5 days after the timestamp.
     */
    private long schedule(SurveyQuestion surveyQuestion, long timestamp) {
        long afterInstallationValue;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        // add 3 minutes
        cal.add(Calendar.MINUTE, 3);
        afterInstallationValue = cal.getTimeInMillis();

        long oneMonthAfterInstallationValue = afterInstallationValue;
        cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        if (surveyQuestion.getUserType() == UserType.FREE) {
            // add 15 days
            cal.add(Calendar.DAY_OF_YEAR, 15);
        } else {
            cal.add(Calendar.DAY_OF_YEAR, 30);
        }
        oneMonthAfterInstallationValue = cal.getTimeInMillis();

        return afterInstallationValue + Math.round(Math.random() * (oneMonthAfterInstallationValue - afterInstallationValue));
    }

    private SurveyQuestionsManager() {
        rawQuestions.add(new SurveyQuestion("survey1",
                String.format("Thank you for using a paid %s license! How important was the 8 days per month Free usage level to your eventual purchase?", PrivavikProduct.getCurrentProduct().getTitle()),
                "I liked having an free usage plan", "I would rather have had a 30 day trial", UserType.PAID));

        rawQuestions
                .add(new SurveyQuestion(
                        "survey1",
                        String.format("You are using %s to enhance your IDE using a Free license that gives you 8 days every month for free.", PrivavikProduct.getCurrentProduct().getTitle()),
                        "I like getting 8 days free every month", "I prefer a 30-day trial then buy option", UserType.FREE));

    }

    public void showQuestions() {
        // Does nothing unless the webclipse UI bundle is installed.
        if (Platform.getBundle("com.privavik.eclipse.webclipse.ui") == null) {
            return;
        }
        // The debug path ignores both the shown flag and the in-session schedule.
        if (Boolean.TRUE.toString().equalsIgnoreCase(System.getProperty(SHOW_SURVEY_DEBUG_KEY)) && rawQuestions.size() > 0) {
            showDebug();
            return;
        }
        for (SurveyQuestion surveyQuestion : rawQuestions) {
            String id = surveyQuestion.getId();
            if (!wasShown(surveyQuestion)) {
                if (matches(surveyQuestion)) {
                    if (!scheduledQuestionIds.contains(id)) {
                        long timestampNow = System.currentTimeMillis();
                        long dateScheduled = getScheduledTimestamp(surveyQuestion, timestampNow);
                        // Example: a time planned 10 minutes ahead gives a 10-minute delay, while
                        // a time already past gives the 3-minute floor.
                        SurveyQuestionPopup.showSurveyNotification(id, Math.max(MIN_TIMEOUT, (dateScheduled - timestampNow)));
                        scheduledQuestionIds.add(id);
                        // Stops after the first scheduled question, so each call schedules at most
                        // one question.
                        break;
                    }
                }
            }
        }

    }

    /**
     * Shows the first matching question at once; if none matches, the first question is shown
     * anyway.
     */
    protected void showDebug() {
        for (SurveyQuestion surveyQuestion : rawQuestions) {
            if (matches(surveyQuestion)) {
                SurveyQuestionPopup.showSurveyNotification(surveyQuestion.getId(), 0);
                return;
            }
        }

        if (rawQuestions.size() > 0) {
            SurveyQuestionPopup.showSurveyNotification(rawQuestions.get(0).getId(), 0);
        }
    }

    /**
     * A PAID question matches paid users, and a FREE question matches free users only when
     * isEnoughUseTime is true; every other pairing fails.
     */
    private boolean matches(SurveyQuestion surveyQuestion) {
        if (LicenseInfoUtil.isMultiUserLicense()) {
            return false;
        }
        if (surveyQuestion.getUserType() == UserType.PAID && LicenseInfoUtil.getUserType() == UserType.PAID) {
            return true;
        } else {
            if (surveyQuestion.getUserType() == UserType.FREE && LicenseInfoUtil.getUserType() == UserType.FREE) {
                return LicenseInfoUtil.isEnoughUseTime();
            }
        }
        return false;
    }

    public void handleAnswer(SurveyQuestion surveyQuestion, int selected) {
        // The link index is shifted by one before recording: 0 becomes 1, 1 becomes 2 and
        // NO_ANSWER (-1) becomes 0.
        SurveyMetricsProvider.onSurveyFeedbackReceived(surveyQuestion.getId(), surveyQuestion.getUserType(), selected + 1);
    }

    /**
     * In debug mode the first question with the id is returned whether or not it matches;
     * otherwise the first one that matches, which for the shared "survey1" id is the one for the
     * current user type.
     */
    public SurveyQuestion findSurveyById(String id, boolean debug) {
        for (SurveyQuestion surveyQuestion : rawQuestions) {
            if (id.equals(surveyQuestion.getId())) {
                if (debug) {
                    return surveyQuestion;
                } else {
                    if (matches(surveyQuestion)) {
                        return surveyQuestion;
                    }
                }
            }
        }
        return null;
    }
}
