/*
 * Wraps an Android Intent for sharing and converts it to and from a single string. toString uses
 * Intent.toUri(0) and adds Uri-valued Parcelable extras as "U.key=value;" entries before the
 * closing "end". from() parses those entries back into a Bundle before handing the rest to
 * Intent.parseUri. The deprecated public fields are applied to the wrapped intent only when
 * toIntent runs, which toString also calls.
 */
package com.ss.aris.open.pipes.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Set;

public class ShareIntent {
    @Deprecated
    public String action = null;
    @Deprecated
    public String type = null;
    @Deprecated
    public HashMap<String, String> extras = new HashMap<>();

    private Intent intent;

    public ShareIntent(){
        // The no-argument constructor defaults to ACTION_VIEW, and from() starts from this before
        // replacing the wrapped intent.
        intent = new Intent(Intent.ACTION_VIEW);
    }

    public ShareIntent(String action){
        intent = new Intent(action);
    }

    public void setAction(String action){
        intent.setAction(action);
    }

    public String getAction(){
        return intent.getAction();
    }

    public void setType(String type) {
        intent.setType(type);
    }

    public String getType() {
        return intent.getType();
    }

    public void setData(Uri data) {
        intent.setData(data);
    }

    public void setData(String path) {
        intent.setData(Uri.parse(path));
    }

    public void setFlags(int flag) {
        intent.setFlags(flag);
    }

    public void setComponentName(String packageName, String className) {
        intent.setComponent(new ComponentName(packageName, className));
    }

    public void setComponentName(String name) {
        // Expects "package,class"; without a comma nothing is set, and with more commas only the
        // first two parts are used.
        if (name.contains(",")) {
            String[] split = name.split(",");
            intent.setComponent(new ComponentName(split[0], split[1]));
        }
    }

    public void putExtra(String key, String value) {
        intent.putExtra(key, value);
    }

    public void putExtra(String key, Parcelable parcelable) {
        intent.putExtra(key, parcelable);
    }

    public String getStringExtra(String key) {
        return intent.getStringExtra(key);
    }

    public boolean containsKey(String key) {
        // Returns false when the intent has no extras bundle at all.
        Bundle extras = intent.getExtras();
        return extras != null && extras.containsKey(key);
    }

    @Override
    public String toString(){
        // Goes through toIntent, so values in the deprecated fields are merged into the wrapped
        // intent as a side effect.
        Intent intent = toIntent();
        String intentUri = intent.toUri(0);

        // A URI ending in "end" gets Parcelable extras spliced in. The trailing "end" is removed
        // once, then each entry is appended as "U.key=value;" using the value's toString, and
        // "end" is added back. For example "...;end" with extra k → v becomes "...;U.k=v;end".
        if (intentUri.endsWith("end")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for(String key : extras.keySet()) {
                    Object o = extras.get(key);
                    if (o instanceof Parcelable) {
                        if (intentUri.endsWith("end")) intentUri = intentUri.substring(0, intentUri.length() - 3);
                        intentUri += "U." + key + "=" + o.toString() + ";";
                    }

                }
            }
            if (!intentUri.endsWith("end")) {
                intentUri += "end";
            }

            return intentUri;
        } else {
            // Any other URI is marked with "#Uri;" so that from() can recognize it and strip the
            // marker.
            return "#Uri;" + intentUri;
        }
    }

    public static ShareIntent from(String shareIntent){
        if(shareIntent != null) {
            ShareIntent intent = new ShareIntent();
            try {
                // Three accepted shapes: starting with "#Intent;", a data prefix before "#Intent;"
                // (both ending in ";end"), or starting with "#Uri;". Anything else, or a
                // URISyntaxException, returns null.
                if (shareIntent.endsWith(";end")) {
                    if (shareIntent.startsWith("#Intent;")) {
                        Bundle b = new Bundle();
                        String s = handleParcelable(b, shareIntent);
                        Intent data = Intent.parseUri(s, 0);
                        data.putExtras(b);

                        intent.intent = data;
                        return intent;
                    } else if (shareIntent.contains("#Intent;")) {
                        int i = shareIntent.indexOf("#Intent;");
                        String u = shareIntent.substring(0, i);
                        String data = shareIntent.substring(i);

                        Bundle b = new Bundle();
                        String s = handleParcelable(b, data);
                        Intent dataIntent = Intent.parseUri(s, 0);
                        dataIntent.putExtras(b);
                        // The text before "#Intent;" becomes the data URI. setDataAndType is used
                        // because Intent.setData clears the type, and this keeps the type that was
                        // parsed.
                        dataIntent.setDataAndType(Uri.parse(u), dataIntent.getType());

                        intent.intent = dataIntent;
                        return intent;
                    }
                } else if (shareIntent.startsWith("#Uri;")) {
                    Intent data = Intent.parseUri(shareIntent.replaceFirst("#Uri;", ""), 0);
                    intent.intent = data;
                    return intent;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static String handleParcelable(Bundle bundle, String shareIntent){
        String[] split = shareIntent.split(";");
        for (String s : split) {
            // Each "U.key=value" part is stored as a Uri Parcelable and removed together with its
            // ";", so parseUri never sees it. split("=", 2) keeps any further "=" inside the
            // value. For example "#Intent;action=A;U.k=v;end" puts k → v and returns
            // "#Intent;action=A;end".
            if (s.startsWith("U.")) {
                String[] keyValue = s.replaceFirst("U.", "").split("=", 2);
                bundle.putParcelable(keyValue[0], Uri.parse(keyValue[1]));
                shareIntent = shareIntent.replace(s + ";", "");
            }
        }

        return shareIntent;
    }

    public Intent toIntent() {
        // The deprecated fields override the wrapped intent only when set; null fields and an
        // empty map leave it unchanged.
        if (action != null) {
            intent.setAction(action);
        }

        if (type != null) {
            intent.setType(type);
        }

        if (!extras.isEmpty()) {
            Set<String> strings = extras.keySet();
            for (String string : strings) {
                intent.putExtra(string, extras.get(string));
            }
        }

        return intent;
    }

    public void addFlags(int flags) {
        intent.addFlags(flags);
    }
}
