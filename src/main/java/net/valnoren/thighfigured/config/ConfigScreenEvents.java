package net.valnoren.thighfigured.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/// Lets other mods hear when a config screen opens and when it closes.
public final class ConfigScreenEvents {
    private static final List<OpenedListener> OPENED = new ArrayList<>();
    private static final List<ClosedListener> CLOSED = new ArrayList<>();

    private ConfigScreenEvents() {
    }

    @FunctionalInterface
    public interface OpenedListener {
        /// `values` maps each option's and list's path to its value as the screen opened.
        void onOpened(GeneratedConfig config, Map<String, Object> values);
    }

    @FunctionalInterface
    public interface ClosedListener {
        /// `changed` maps the path of each field that changed to {old, new}.
        void onClosed(GeneratedConfig config, Map<String, Object> before, Map<String, Object> after, Map<String, Object[]> changed);
    }

    public static void registerOpened(OpenedListener listener) {
        OPENED.add(listener);
    }

    public static void registerClosed(ClosedListener listener) {
        CLOSED.add(listener);
    }

    public static void fireOpened(GeneratedConfig config, Map<String, Object> values) {
        for (OpenedListener listener : OPENED) {
            listener.onOpened(config, values);
        }
    }

    public static void fireClosed(GeneratedConfig config, Map<String, Object> before, Map<String, Object> after, Map<String, Object[]> changed) {
        for (ClosedListener listener : CLOSED) {
            listener.onClosed(config, before, after, changed);
        }
    }
}
