/*
 * Callback that receives an activity result's request code and returned Intent data.
 */
package com.ss.aris.open.console.impl;

import android.content.Intent;

public interface ResultCallback {
    void onActivityResult(int requestCode, Intent data);
}
