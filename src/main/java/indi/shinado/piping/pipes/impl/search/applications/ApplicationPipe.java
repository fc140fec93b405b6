/*
 * Keeps a searchable map of launcher activities, keyed by package name, and keeps it current with
 * a receiver for package added and removed broadcasts. Hidden apps are stored in a
 * SharedPreferences file that maps package names to codes. getAll and search leave hidden apps
 * out, except that search returns one when the keyword equals its code exactly. Changes such as
 * installs, removals, hiding and showing again are posted on EventBus for listeners. load must run
 * before anything else, and onDestroy unregisters the receiver that load registered.
 */
package indi.shinado.piping.pipes.impl.search.applications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.ss.aris.open.console.impl.LauncherConsole;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.PipeArray;
import com.ss.aris.open.pipes.search.SearchablePipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import indi.shinado.piping.pipes.system.AppInstallChangeEvent;
import indi.shinado.piping.pipes.system.AppManager;

/**
 * The installed apps (their launcher activities), by package name: executing one opens it, after another
 * pipe (x->app) the text is sent to it. Its own item "apps" outputs them all. An app can be hidden behind
 * a code: it leaves the drawer and is found only by typing the code.
 */
public class ApplicationPipe extends SearchablePipe {

    protected AppManager appManager;
    private Pipe apps;
    /**
     * Each key is a package name and each value is the code that reveals that app, written as a
     * string by rename.
     */
    private SharedPreferences hidden;
    private BroadcastReceiver receiver;

    public ApplicationPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        this.translator = translator;
        appManager = new AppManager(context);
        hidden = context.getSharedPreferences("hidden_apps", Context.MODE_PRIVATE);
        // The empty executable is what lets getByValue map a null or empty value to this item.
        apps = new Pipe(id, "apps", translator.getName("apps"), "");
        apps.setBasePipe(this);
        refresh();
        // The "package" data scheme is required, because these broadcasts carry the package in
        // their data URI.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The scheme-specific part of "package:com.example" is the package name. Any
                // action other than ADDED counts as a removal.
                if (intent.getData() != null)
                    onPackageChanged(intent.getData().getSchemeSpecificPart(), Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
            }
        };
        context.registerReceiver(receiver, filter);
        super.load(translator, listener, total);
    }

    @Override
    public void refresh() {
        clearMap();
        for (ResolveInfo ri : appManager.getLaunchables()) putItemInMap(toPipe(ri));
    }

    private Pipe toPipe(ResolveInfo ri) {
        String label = ri.loadLabel(context.getPackageManager()).toString();
        return new Pipe(id, label, translator.getName(label), ri.activityInfo.packageName);
    }

    private void onPackageChanged(String packageName, boolean added) {
        // A package is looked up in the map before anything changes, so an added package that is
        // already known, or a removed one that is not, is ignored.
        Pipe p = super.getByValue(packageName);
        if (added && p == null) {
            // Every launcher activity of the package is added. p ends as the last one, or stays
            // null if there is none.
            for (ResolveInfo ri : appManager.getLaunchables(packageName)) putItemInMap(p = toPipe(ri));
            // One ADDED event is posted per package, carrying the last activity added.
            if (p != null) EventBus.getDefault().post(new AppInstallChangeEvent(AppInstallChangeEvent.ADDED, p));
        } else if (!added && p != null) {
            removeItemInMap(p);
            // Only the pipe that the lookup found is removed.
            EventBus.getDefault().post(new AppInstallChangeEvent(AppInstallChangeEvent.REMOVED, p));
        }
    }

    /** the apps not hidden */
    @Override
    public ArrayList<Pipe> getAll() {
        ArrayList<Pipe> all = super.getAll();
        // Filters a fresh list returned by the superclass and removes every pipe whose package has
        // a code in the preferences.
        for (Iterator<Pipe> it = all.iterator(); it.hasNext(); ) if (hidden.contains(it.next().getExecutable())) it.remove();
        return all;
    }

    @Override
    protected TreeSet<Pipe> search(String keyword) {
        TreeSet<Pipe> result = new TreeSet<>();
        // Ordinary matches that are hidden are dropped here.
        for (Pipe p : super.search(keyword)) if (!hidden.contains(p.getExecutable())) result.add(p);
        for (Map.Entry<String, ?> e : hidden.getAll().entrySet()) {
            Pipe p = super.getByValue(e.getKey());
            // The comparison is exact and case-sensitive. For example, an app hidden with code
            // "cam7" is found by "cam7" but not by "Cam7" or by its own label.
            if (p != null && keyword.equals(e.getValue())) result.add(p);
        }
        // The "apps" item is not in the map, so it is matched separately.
        if (AbsTranslator.matches(apps.getSearchableName(), keyword)) result.add(apps);
        return result;
    }

    @Override
    public Pipe getByValue(String value) {
        // A null or empty value resolves to "apps", whose executable is empty.
        return value == null || value.isEmpty() ? apps : super.getByValue(value);
    }

    @Override
    public Pipe getDefaultPipe() {
        return apps;
    }

    /** hides the app behind the code */
    public void rename(Pipe pipe, String code) {
        // apply writes in the background, but the in-memory preferences change at once, so search
        // and getAll see the change right away.
        hidden.edit().putString(pipe.getExecutable(), code).apply();
        EventBus.getDefault().post(new AppHiddenEvent(pipe));
    }

    public boolean canHideApp(Pipe pipe) {
        // Returns false once the app has a code, so an app is not hidden twice.
        return !hidden.contains(pipe.getExecutable());
    }

    /** shows a hidden app again */
    public void reenable(Pipe pipe) {
        // Removing the code puts the app back into getAll and into ordinary search.
        hidden.edit().remove(pipe.getExecutable()).apply();
        Pipe p = super.getByValue(pipe.getExecutable());
        // An ADDED event is posted so listeners show the app again, just as for a new install.
        if (p != null) EventBus.getDefault().post(new AppInstallChangeEvent(AppInstallChangeEvent.ADDED, p));
    }

    @Override
    protected void execute(Pipe pipe) {
        if (pipe.equals(apps)) {
            // Only a LauncherConsole can show the list. On any other console, nothing happens.
            if (console instanceof LauncherConsole) ((LauncherConsole) console).displayResults(getAll().toArray(new Pipe[0]));
            return;
        }
        // getLaunchIntentForPackage returns null once the package is gone, which covers apps that
        // were removed since the map was built.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pipe.getExecutable());
        // An app that cannot be launched is reported on the console instead.
        if (intent == null) console.input(pipe.getDisplayName() + " is not installed.");
        else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** "apps": all apps as an array; an app: its package name */
    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        if (pipe.equals(apps)) {
            PipeArray array = new PipeArray();
            for (Pipe p : getAll()) array.add(p);
            callback.onOutput(array.toString());
        } else callback.onOutput(pipe.getExecutable());
    }

    /** sends the text to the app */
    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // The send intent is limited to the app's own package, so no chooser is shown.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, input)
                .setPackage(pipe.getExecutable()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(send);
        } catch (RuntimeException e) {
            // An app with no text/plain SEND activity makes startActivity throw
            // ActivityNotFoundException, a RuntimeException, and that is reported here.
            callback.onOutput(pipe.getDisplayName() + " cannot take text.");
        }
    }

    @Override
    public Drawable getDefaultIcon(Pipe pipe) {
        // The "apps" item and apps whose icon cannot be found get the default icon from the
        // superclass.
        Drawable d = pipe.equals(apps) ? null : appManager.resolveDrawable(pipe.getExecutable());
        return d != null ? d : super.getDefaultIcon(pipe);
    }

    @Override
    public void onDestroy() {
        // Setting the field to null afterwards means a second onDestroy call does not unregister
        // the receiver again.
        if (receiver != null) context.unregisterReceiver(receiver);
        receiver = null;
    }
}
