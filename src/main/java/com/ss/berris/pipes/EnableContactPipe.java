/*
 * Asks the console for permission to read and write contacts and to place calls, and once that is
 * granted builds a contact search pipe and registers it with the pipe manager. doExecute issues
 * the permission request and then, within the same call, removes the executed item from its folder
 * whatever the outcome. Only the permission callback reaches loadContactPipe. Both casts of
 * getPipeManager() assume the manager is a PipeManager and an AbsPipeManager.
 */
package com.ss.berris.pipes;

import android.Manifest;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;
import com.ss.berris.lib.R;

import indi.shinado.piping.pipes.core.AbsPipeManager;
import indi.shinado.piping.pipes.core.PipeManager;
import indi.shinado.piping.pipes.impl.search.ContactPipe;

@Deprecated
public class EnableContactPipe extends GhostActionPipe {

    public EnableContactPipe(int priority) {
        super(priority);
    }

    @Override
    protected void doExecute(Pipe item, OutputCallback callback) {
        console.requestPermission(new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE,
        }, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean passed, boolean byChance) {
                Logger.d("DefaultLauncher", "permissionGranted? " + passed);
                // A denied request only logs, so no contact pipe is added and the item is still
                // removed from its folder.
                if (passed) {
                    loadContactPipe();
                }
            }
        });

        ((PipeManager) getPipeManager()).removeFromFolder(item);

    }

    private BasePipe getContactPipe() {
        return new ContactPipe(1);
    }

    private void loadContactPipe() {
        Logger.d("DefaultLauncher", "loadContactPipe");

        BasePipe pipe = getContactPipe();
        // The new pipe is given this pipe's ipManager before it is added, so it is configured by
        // the time the manager loads it.
        pipe.setIpManager(ipManager);
        AbsPipeManager pipeManager = (AbsPipeManager) getPipeManager();
        // The pipe is registered under the app's own package name, and the empty listener means
        // nothing further happens once its items load.
        pipeManager.addNewPipe(pipe, context.getPackageName(), new OnItemsLoadedListener() {
            @Override
            public void onItemsLoaded(BasePipe pipe, int priority) {
            }
        });

    }

    @Override
    public String getDisplayName() {
        return context.getString(R.string.p_enable_contact);
    }
}
