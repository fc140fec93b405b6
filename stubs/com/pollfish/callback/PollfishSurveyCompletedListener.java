// Stand-in for the Pollfish SDK (no survey service here): it initialises and reports that no survey is available.
package com.pollfish.callback;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(SurveyInfo surveyInfo);
}
