package com.ss.berris;

import android.app.Dialog;

/** The host builds dialogs in its own style for the launcher and plugins. */
public interface IDialog {
    Dialog newDialogInstance();
}
