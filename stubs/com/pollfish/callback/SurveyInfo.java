// Stand-in for the Pollfish SDK (no survey service here): it initialises and reports that no survey is available.
package com.pollfish.callback;

/** A survey's details; no survey is ever received here. */
public interface SurveyInfo {
    Integer getSurveyCPA();
}
