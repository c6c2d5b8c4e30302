/*
 * Connects survey answers to the metrics system: startMonitoring stores the server-targeted
 * collector in a static field, onSurveyFeedbackReceived writes replies through it, and
 * stopMonitoring clears it.
 */
package com.privavik.eclipse.webclipse.evergreen.survey;

import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SurveyMetricsProvider implements IMetricsProvider {

    /**
     * Shared by every instance and by the static method; while it is null, answers are silently
     * dropped.
     */
    private static IMetricsCollector serverCollector;
    public static IPath PATH_SURVEY_FEEDBACK = new Path("poll/");

    @Override
    public void startMonitoring(IMetricsCollector metrics) {
        // Collectors for other data targets are ignored.
        switch (metrics.getDataTarget()) {
            case SERVER:
                serverCollector = metrics;
                break;
        }
    }

    @Override
    public void stopMonitoring(IMetricsCollector metrics) {
        switch (metrics.getDataTarget()) {
            case SERVER:
                serverCollector = null;
                break;
        }
    }

    @Override
    public void onDataStore(IMetricsCollector metrics) {
    }

    public static void onSurveyFeedbackReceived(String questionId, UserType type, int reply) {
        if (serverCollector != null) {
            String postfix = "free";
            if (type == UserType.PAID) {
                postfix = "paid";
            }
            // Example: question "survey1" answered by a paid user with reply 1 is stored as 1
            // under poll/survey1/paid.
            serverCollector.getMetricsLongIntRecord(PATH_SURVEY_FEEDBACK.append(questionId).append(postfix)).setValue(reply);
        }
    }

}
