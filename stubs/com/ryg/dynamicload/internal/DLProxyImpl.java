// Stand-in for DynamicLoad (not served): makes a host activity run an activity class of this app, created by name (no dex loading).
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.os.Bundle;

import com.ryg.dynamicload.DLPlugin;

public class DLProxyImpl {

    /** The host activity. */
    public interface DLProxy {
        void attach(DLPlugin remoteActivity, String pluginPackage);

        String getTargetPackageName();

        void onTargetCreated();
    }

    private final Activity mProxyActivity;
    private DLPlugin mRemoteActivity;

    public DLProxyImpl(Activity proxyActivity) {
        mProxyActivity = proxyActivity;
    }

    public DLPlugin getRemoteActivity() {
        return mRemoteActivity;
    }

    /** Creates the class named by the intent, attaches it to the host (both ways) and runs its onCreate. */
    public DLPlugin launchTargetActivity(DLIntent intent, Bundle savedInstanceState) {
        try {
            mRemoteActivity = (DLPlugin) Class.forName(intent.getPluginClass(), true, mProxyActivity.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + intent.getPluginClass(), e);
        }
        DLProxy proxy = (DLProxy) mProxyActivity;
        proxy.attach(mRemoteActivity, intent.getPluginPackage());
        mRemoteActivity.attach(mProxyActivity, intent.getPluginPackage());
        mRemoteActivity.onCreate(savedInstanceState);
        proxy.onTargetCreated();
        return mRemoteActivity;
    }
}
