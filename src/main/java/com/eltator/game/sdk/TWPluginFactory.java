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

/** Reads the app's SDK config from assets and meta-data, and creates the configured plugins. */
public class TWPluginFactory {
    private static final String PLUGIN_CONFIG = "eltator_plugin_config.xml";
    private static final String DEVELOPER_CONFIG = "eltator_developer_config.properties";
    private static TWPluginFactory instance;
    /** Plugin class names by type: 1 user, 2 pay. */
    private final Map<Integer, String> plugins = new HashMap<Integer, String>();

    public static TWPluginFactory getInstance() {
        if (instance == null) {
            instance = new TWPluginFactory();
        }
        return instance;
    }

    /** Reads &lt;plugins&gt;&lt;plugin type="1|2" name="class"/&gt;&lt;/plugins&gt;. */
    public void loadPluginInfo(Context context) throws FileNotFoundException {
        plugins.clear();
        InputStream in;
        try {
            in = context.getAssets().open(PLUGIN_CONFIG);
        } catch (IOException e) {
            throw new FileNotFoundException(PLUGIN_CONFIG);
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                    plugins.put(Integer.parseInt(parser.getAttributeValue(null, "type")),
                            parser.getAttributeValue(null, "name"));
                }
            }
            in.close();
        } catch (Exception e) {
            Log.w("eltator", "fail to read " + PLUGIN_CONFIG, e);
        }
    }

    public TWSDKParams getSDKParams(Context context) {
        Properties values = new Properties();
        try {
            InputStream in = context.getAssets().open(DEVELOPER_CONFIG);
            values.load(in);
            in.close();
        } catch (IOException e) {
            Log.w("eltator", "fail to load " + DEVELOPER_CONFIG, e);
        }
        return new TWSDKParams(values);
    }

    /** The application's meta-data, an empty Bundle when there is none. */
    public Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    /** The plugin configured for this type, made with its no-argument constructor; null when none or it fails. */
    public Object initPlugin(int type) {
        String name = plugins.get(type);
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.w("eltator", "fail to create plugin " + name, e);
            return null;
        }
    }
}
