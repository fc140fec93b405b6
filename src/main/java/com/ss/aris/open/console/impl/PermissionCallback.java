package com.ss.aris.open.console.impl;

public interface PermissionCallback {
    /**
     * @param passed   all permissions granted
     * @param byChance granted without asking (already granted before)
     */
    void onPermissionResult(boolean passed, boolean byChance);
}
