// Stand-in for the Pollfish SDK (no survey service here): it initialises and reports that no survey is available.
package com.pollfish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pollfish.builder.Params;

public class Pollfish {
    public static void initWith(Activity activity, Params params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (params.surveyNotAvailableListener != null) params.surveyNotAvailableListener.onPollfishSurveyNotAvailable();
        });
    }

    public static void show() {
        Log.w("Pollfish", "no survey available");
    }
}
