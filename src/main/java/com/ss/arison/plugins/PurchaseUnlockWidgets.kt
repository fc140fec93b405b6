package com.ss.arison.plugins

/** Posted when a purchase unlocks the widgets (plugins). */
class PurchaseUnlockWidgets
