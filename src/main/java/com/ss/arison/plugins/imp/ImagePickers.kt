package com.ss.arison.plugins.imp

import android.content.Intent
import com.kbeanie.multipicker.api.ImagePicker

/** The gallery pick the picker would start, for the console to start and hand back to submit(). */
val ImagePicker.pickLocalImageIntent: Intent
    get() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
