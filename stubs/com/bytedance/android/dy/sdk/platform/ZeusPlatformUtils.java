/*
 * Stand-in for the plugin platform (no registry serves it): listeners per plugin package, and
 * plugins installed into the app's private storage. Loading one that is not installed yet tells
 * its listeners 1 (download started), installs it, then tells them 9 (download finished).
 */
package com.bytedance.android.dy.sdk.platform;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ZeusPlatformUtils {
    private static final Map<String, List<PluginStateListener>> LISTENERS = new ConcurrentHashMap<>();

    private ZeusPlatformUtils() {
    }

    public static void registerZeusPluginLoadStateListener(String pluginPkg, PluginStateListener listener) {
        LISTENERS.computeIfAbsent(pluginPkg, pkg -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Called by the SDK that hosts the plugin. */
    public static void loadPlugin(Context context, String pluginPkg) {
        File installed = new File(context.getDir("plugins", Context.MODE_PRIVATE), pluginPkg);
        if (installed.exists()) {
            return;
        }
        notifyListeners(pluginPkg, 1, "download started: " + pluginPkg);
        try {
            installed.createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        notifyListeners(pluginPkg, 9, "download finished: " + installed);
    }

    private static void notifyListeners(String pluginPkg, int eventCode, String msg) {
        for (PluginStateListener listener : LISTENERS.getOrDefault(pluginPkg, List.of())) {
            listener.onPluginStateChanged(eventCode, msg);
        }
    }
}
