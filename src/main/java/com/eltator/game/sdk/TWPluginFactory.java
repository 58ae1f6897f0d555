/*
 * Reads the SDK's asset and manifest configuration and creates plugin objects from it.
 * loadPluginInfo fills a map from plugin type to class name out of an XML asset, and initPlugin
 * creates objects from that map, so initPlugin returns null for every type until loadPluginInfo
 * has run. getSDKParams wraps a properties asset, and getMetaData returns the manifest meta-data.
 * Both fall back to empty values when their source is missing.
 */
package com.eltator.game.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TWPluginFactory {
    private static TWPluginFactory instance;
    /** Plugin class names by type: 1 user, 2 pay. */
    private final Map<String, String> plugins = new HashMap<String, String>();

    public static TWPluginFactory getInstance() {
        if (instance == null) {
            instance = new TWPluginFactory();
        }
        return instance;
    }

    /** Reads &lt;plugins&gt;&lt;plugin type="1|2" name="class"/&gt;&lt;/plugins&gt;. */
    public void loadPluginInfo(Context context) throws FileNotFoundException {
        // Clearing first makes a reload replace the old map instead of merging with it. A later
        // plugin tag with the same type overwrites an earlier one.
        plugins.clear();
        try (InputStream in = context.getAssets().open("eltator_plugin_config.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Walks every event to END_DOCUMENT, so plugin tags match at any nesting depth. A tag
            // without a type attribute is stored under a null key, which initPlugin never looks
            // up.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    plugins.put(parser.getAttributeValue(null, "type"), parser.getAttributeValue(null, "name"));
                }
            }
        } catch (FileNotFoundException e) {
            // A missing asset is rethrown to the caller, while parse or read errors are only
            // logged and keep the entries read before the error.
            throw e;
        } catch (Exception e) {
            Log.w("eltator", "fail to read eltator_plugin_config.xml", e);
        }
    }

    public TWSDKParams getSDKParams(Context context) {
        Properties values = new Properties();
        try (InputStream in = context.getAssets().open("eltator_developer_config.properties")) {
            values.load(in);
        } catch (IOException e) {
            Log.w("eltator", "fail to load eltator_developer_config.properties", e);
        }
        // A missing or unreadable file gives params with no keys rather than an exception.
        return new TWSDKParams(values);
    }

    public Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // ApplicationInfo.metaData is null when the manifest declares no meta-data, so callers
            // always get a Bundle.
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** The plugin configured for this type, or null. */
    public Object initPlugin(int type) {
        // Keys are the raw text of the type attribute, so type 2 matches type="2" but not "02" or
        // " 2".
        String name = plugins.get(String.valueOf(type));
        try {
            // Reflection needs a public no-argument constructor. A missing class or a failing
            // constructor is logged and returned as null.
            return name == null ? null : Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.w("eltator", "fail to create plugin " + name, e);
            return null;
        }
    }
}
