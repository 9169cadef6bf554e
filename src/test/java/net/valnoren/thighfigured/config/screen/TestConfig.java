/*
 * Gives tests an in-memory GeneratedConfig whose option and list nodes read and write the values
 * map by path. Build nodes with option, list or group first, then pass them to with, since only
 * with puts them into schema(). save changes no value; it only counts calls.
 */
package net.valnoren.thighfigured.config.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.valnoren.thighfigured.config.GeneratedConfig;
import net.valnoren.thighfigured.config.schema.RestartType;
import net.valnoren.thighfigured.config.schema.SchemaGroup;
import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaNode;
import net.valnoren.thighfigured.config.schema.SchemaOption;

/// A config of a test's own, its values kept by path; each node is named by its path, which has no translation.
final class TestConfig implements GeneratedConfig {
    final Map<String, Object> values = new HashMap<>();
    final List<SchemaNode> nodes = new ArrayList<>();
    /**
     * Lets a test check whether and how often the screen saved.
     */
    int saves;

    TestConfig with(SchemaNode... added) {
        // Appends in call order, which becomes the schema order; List.of throws on a null node.
        nodes.addAll(List.of(added));
        return this;
    }

    SchemaOption option(String path, Object defaultValue) {
        return option(path, defaultValue, null, null, RestartType.NONE);
    }

    SchemaOption option(String path, Object defaultValue, Double min, Double max, RestartType restartType) {
        // Storing the default first makes the getter return it until the setter replaces it;
        // reusing a path overwrites the earlier value.
        values.put(path, defaultValue);
        return new SchemaOption(path, path, path, "thighfiguredtest.tooltip", () -> values.get(path), value -> values.put(path, value),
                () -> defaultValue, min, max, restartType);
    }

    SchemaList list(String path, List<Object> defaults, Object newItem) {
        // The copy keeps edits to the live list out of the defaults that the node's default
        // supplier returns.
        values.put(path, new ArrayList<>(defaults));
        return new SchemaList(path, path, path, null, () -> list(path), () -> defaults, () -> newItem, null, null, RestartType.NONE);
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String path) {
        // Gives null for a path never registered, and a ClassCastException if the path holds an
        // option's non-list value.
        return (List<Object>) values.get(path);
    }

    static SchemaGroup group(String path, SchemaNode... children) {
        return new SchemaGroup(path, path, path, null, List.of(children), true);
    }

    @Override
    public String titleTranslationKey() {
        return "thighfiguredtest.title";
    }

    @Override
    public String titleFallback() {
        return "Test";
    }

    @Override
    public List<SchemaNode> schema() {
        return nodes;
    }

    @Override
    public int accentColor() {
        return 0x3366CC;
    }

    @Override
    public void save() {
        saves++;
    }
}
