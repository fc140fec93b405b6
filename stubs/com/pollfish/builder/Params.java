// Stand-in for the Pollfish SDK (no survey service here): it initialises and reports that no survey is available.
package com.pollfish.builder;

import com.pollfish.callback.*;

public class Params {
    public final String apiKey;
    public final boolean releaseMode, rewardMode;
    public final PollfishSurveyNotAvailableListener surveyNotAvailableListener;

    private Params(Builder b) {
        apiKey = b.apiKey;
        releaseMode = b.releaseMode;
        rewardMode = b.rewardMode;
        surveyNotAvailableListener = b.notAvailable;
    }

    /** Listeners of events that never happen here (a survey received, opened, completed...) are accepted and dropped. */
    public static class Builder {
        private final String apiKey;
        private boolean releaseMode, rewardMode;
        private PollfishSurveyNotAvailableListener notAvailable;

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public Builder rewardMode(boolean rewardMode) {
            this.rewardMode = rewardMode;
            return this;
        }

        public Builder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener l) {
            notAvailable = l;
            return this;
        }

        public Builder pollfishSurveyCompletedListener(PollfishSurveyCompletedListener l) {
            return this;
        }

        public Builder pollfishSurveyReceivedListener(PollfishSurveyReceivedListener l) {
            return this;
        }

        public Builder pollfishUserNotEligibleListener(PollfishUserNotEligibleListener l) {
            return this;
        }

        public Builder pollfishUserRejectedSurveyListener(PollfishUserRejectedSurveyListener l) {
            return this;
        }

        public Builder pollfishOpenedListener(PollfishOpenedListener l) {
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }
}
