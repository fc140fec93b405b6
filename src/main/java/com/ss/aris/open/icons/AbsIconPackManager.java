/*
 * Maps an app's pipe to the matching drawable of an installed icon pack. The first getIcon call
 * parses the pack's appfilter XML once into a map from component string to drawable name. Later
 * calls look up the exact component, then fall back to any entry of the same package. The drawable
 * name is turned into a resource id in the pack's resources.
 */
package com.ss.aris.open.icons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.quanobex.iconpack.utils.ResourceHelper;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Icons from an installed icon pack (its res/xml/appfilter: component -> drawable name).
 * An app's pipe has the executable "package" or "package,activity" (aliases hold its pipe:// script).
 */
public abstract class AbsIconPackManager {
    protected final Context context;
    protected final String packName;
    private Resources packRes;
    /**
     * A null map means not loaded yet. Once loaded it is never reloaded, so an empty map means no
     * icons for the life of this manager.
     */
    private Map<String, String> filter;

    public AbsIconPackManager(Context context, String packName) {
        this.context = context;
        this.packName = packName;
    }

    /** the pack's icon for an app's pipe, null if there is none */
    public Drawable getIcon(Pipe pipe) {
        String exe = pipe.getExecutable();
        PRI pri = PRI.parse(exe);
        // A PRI script is used only if its id is 2, then with its inner executable. A plain
        // executable is used only when the pipe's id is 2.
        if (pri != null) exe = pri.getId() == 2 ? pri.getExecutable() : null;
        else if (pipe.getId() != 2) exe = null;
        if (exe == null || !load()) return null;
        String[] split = exe.split(",");
        // For example, "com.a,com.a.Main" becomes the key "ComponentInfo{com.a/com.a.Main}". A
        // package-only executable skips this and goes to the package fallback.
        String name = split.length > 1 ? filter.get("ComponentInfo{" + split[0] + "/" + split[1] + "}") : null;
        if (name == null) {
            for (Map.Entry<String, String> e : filter.entrySet()) {
                // The trailing "/" keeps package "com.a" from matching "com.ab". When a package
                // has several entries, HashMap order decides which one is taken.
                if (e.getKey().startsWith("ComponentInfo{" + split[0] + "/")) {
                    name = e.getValue();
                    break;
                }
            }
        }
        int id = name == null ? 0 : ResourceHelper.getDrawableResourceId(packRes, name, packName);
        return id > 0 ? packRes.getDrawable(id, null) : null;
    }

    private boolean load() {
        // Returns the cached result, so a pack that failed to load is not retried.
        if (filter != null) return !filter.isEmpty();
        filter = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            packRes = context.getPackageManager().getResourcesForApplication(packName);
            int xml = packRes.getIdentifier("appfilter", "xml", packName);
            // Without an appfilter resource the map stays empty, and load() keeps returning false.
            if (xml == 0) return false;
            parser = packRes.getXml(xml);
            for (int t = parser.getEventType(); t != XmlPullParser.END_DOCUMENT; t = parser.next()) {
                if (t == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    if (component != null && drawable != null) filter.put(component, drawable);
                }
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return false;
        } catch (Exception e) {
            // Other parse errors keep the entries read before the failure, so a partly parsed file
            // still yields some icons.
            e.printStackTrace();
        } finally {
            if (parser != null) parser.close();
        }
        return !filter.isEmpty();
    }
}
