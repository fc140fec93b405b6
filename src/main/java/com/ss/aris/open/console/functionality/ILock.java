package com.ss.aris.open.console.functionality;

public interface ILock{
        interface LockedAfterPwdCallback{
            void onLockedAfterPwdCallback();
        }

        /**
         * Check if locked
         * @return return true if the console is locked
         */
        boolean isLocked();

        /**
         * lock the console
         * <p><b>Not Support specially locked items</b></p>
         * @return true if lock successed
         */
        @Deprecated
        boolean lock(OnUnlockedListener action);

        /**
         * lock the console
         * <p><b>DEFAULT</b>(With password and specially locked items support)</p>
         * @return true if lock successed(not always)
         */
        boolean lock(final OnUnlockedListener action, final ILock.LockedAfterPwdCallback callback);

}
