/*
 * Base for keyboard-style launchers. It supplies the pipes loader and starts the pipe manager on
 * start and on empty input, and it clears the result list when there is nothing to show. It reacts
 * to notification-access status changes with console text. On first use it also posts a system
 * notification, and when access is disabled it shows a dialog that links to the settings screen.
 * Incoming notification events become feed entries: the sending app's pipe is looked up by
 * package, its pendingIntent is replaced, and a feed PRI carrying the title and content is
 * displayed together with that pipe.
 */
package com.ss.berris.impl.keyboard;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.berris.BaseBerrisLauncher;
import com.ss.berris.lib.R;
import com.ss.common.Logger;
import com.ss.common.NotificationHelper;

import indi.shinado.piping.bridge.IAnalysisBridge;
import indi.shinado.piping.console.base.DialogMessage;
import indi.shinado.piping.feed.NotificationEvent;
import indi.shinado.piping.feed.NotificationLifecycleEvent;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.utils.WebsiteUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public abstract class KeyboardStyleLauncher extends BaseBerrisLauncher {

    @Override
    protected void goodToGo() {

    }

    /**
     * Start and empty input share one path, so both end in starting the pipe manager.
     */
    protected void displayResultsOnStart() {
        log("displayResultsOnStart");
        displayResultsOnEmpty();
    }

    protected void displayResultsOnEmpty() {
        log("displayResultsOnEmpty");
        getPipeManager().start();
    }

    @Override
    protected IPipesLoader providePipesLoader() {
        return new KeyboardStylePipesLoader();
    }

    @Override
    public void onNothing() {
        super.onNothing();

        // An empty list clears earlier results; resultView may not exist yet.
        if(resultView != null)
            resultView.displayResult(new ArrayList<Pipe>());
    }

    public void onNotificationLifecycleEvent(NotificationLifecycleEvent e) {
        // Any status other than 1, including 0, prints the disabled line.
        input(e.status == 1 ? "Notification has been enabled" : "Notification has been disabled");

        // On the first-use branch a system notification is posted whatever the status, and the
        // localized enabled message is skipped; after that, status 1 adds the localized line below
        // the English one.
        if(configurations.isFirstTimeUsing("notification_start")) {
            ((IAnalysisBridge )that).report("T3_enableNotification_enable");

            NotificationCompat.Builder builder = NotificationHelper.Companion.getBuilder(that);
            builder.setAutoCancel(true).setSmallIcon(R.drawable.ic_p_info).setContentTitle(that.getString(R.string.notity_notification_title))
                    .setContentText(that.getString(R.string.notity_notification_content))
                    .setDefaults(NotificationCompat.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH);

            NotificationManager mNotificationManager = (NotificationManager) that.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // The fixed id 1 makes a later post replace an earlier one rather than stack.
                mNotificationManager.notify(1, builder.build());
            }
        } else {
            if (e.status == 1) {
                input(that.getString(R.string.notification_enabled));
            }
        }

        // Only status -1 opens the dialog; other non-1 values just print text.
        if (e.status == -1) {

            DialogMessage message = DialogMessage.getInstance(that.getString(R.string.notification_disabled_title), that.getString(R.string.notification_disabled_content))
                    .setHint(R.drawable.ic_p_info, that.getString(R.string.warning))
                    .setImage(new DialogMessage.ImageSnip() {
                        @Override
                        public int getLayout() {
                            return R.layout.layout_notification_enable;
                        }
                    }).setPositiveButton(that.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            that.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                        }
                    });

            // Without a displayView the dialog is silently dropped.
            if (displayView != null) {
                displayView.display(message);
            }
        }

    }

    @Subscribe
    public void onNotificationEvent(NotificationEvent event) {
        // The lookup key is a pipe PRI whose executable is the notifying app's package.
        String exe = new PRI("pipe").addId(2).addExecutable(event.pkg).toString();

        Pipe item = ScriptExecutor.getPipe(mPipeManager, exe);

        final String title = event.title;
        final String content = event.content;
        // With no matching pipe, the feed entry carries an empty name and display receives null.
        final String name = item == null ? "" : item.getDisplayName();

        final PendingIntent pendingIntent = event.intent;

        PRI pri = new PRI("com.ss.feed");

        // The found item's pendingIntent field is overwritten on each notification, so only the
        // latest notification's action is kept; it holds either a Runnable or a PendingIntent.
        if (item != null) {
            // open a link in the message directly, otherwise fall back to the notification's intent
            final String url = WebsiteUtil.extractUrl(content);
            // A URL in the content takes priority, so tapping opens the link instead of the app's
            // own intent.
            if (url != null) {
                item.pendingIntent = new Runnable() {
                    @Override
                    public void run() {
                        WebsiteUtil.start(that, url);
                    }
                };
            } else {
                item.pendingIntent = pendingIntent;
            }
        }

        Logger.d("NotificationService", "title: " + title);
        Logger.d("NotificationService", "name: " + name);
        Logger.d("NotificationService", "msg: " + content);
        Logger.d("NotificationService", "executable: " + exe);
        Logger.d("NotificationService", "item: " + (item == null ? "NULL" : item.getDisplayName()));
        Logger.d("NotificationService", "pendingIntent: " + pendingIntent);
        Logger.d("NotificationService", "item.pi: " + ((item == null) ? "NULL" : item.pendingIntent));

        // The feed PRI reuses the pipe executable, so the entry can be tied back to the same app.
        pri.addExecutable(exe);
        pri.addParameter("name", name);
        pri.addParameter("title", title);
        pri.addParameter("content", content);
        Logger.d("NotificationService", "display: " + item);

        display(pri.toString(), item);

    }
}
