/*
 * Lets the config screen edit a fixed set of private fields and writes those fields to a
 * properties file. schema() wraps each field in a node whose getter and setter lambdas read and
 * write the field itself, so the screen changes this object live. save() then writes whatever the
 * fields hold. Each option path in schema() is also the key that save() writes, so the two must
 * change together.
 */
package com.example.examplemod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.valnoren.thighfigured.Thighfigured;
import net.valnoren.thighfigured.config.ConfigColor;
import net.valnoren.thighfigured.config.GeneratedConfig;
import net.valnoren.thighfigured.config.schema.RestartType;
import net.valnoren.thighfigured.config.schema.SchemaGroup;
import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaNode;
import net.valnoren.thighfigured.config.schema.SchemaOption;
import net.valnoren.thighfigured.config.schema.SchemaSection;

/// The config that another mod hands to the config screen, over that mod's own fields.
public class ExampleConfig implements GeneratedConfig {
    /**
     * The quality setter stores the constant by cast, and save() writes the constant's name, so
     * renaming a constant changes what gets written.
     */
    public enum Quality { FAST, FANCY, VERY_FANCY }

    /**
     * This path is relative, so the file lands in the process's working directory.
     */
    private static final Path FILE = Path.of("examplemod.properties");

    private boolean showHud = true;
    private Quality quality = Quality.FANCY;
    /**
     * These are boxed types because each setter casts its Object to exactly this class; a Double
     * handed to this setter would throw ClassCastException.
     */
    private Integer viewDistance = 12;
    private Double opacity = 0.8;
    private String greeting = "Hello";
    private ConfigColor highlight = new ConfigColor(0x55AAFF);
    /**
     * The names getter returns this same list, so anything that changes the returned list changes
     * the config without a setter.
     */
    private final List<Object> names = new ArrayList<>(List.of("Alex", "Steve"));
    private Integer workerThreads = 4;
    private boolean verboseLog = false;

    @Override
    public String titleTranslationKey() {
        return "examplemod.config.title";
    }

    @Override
    public String titleFallback() {
        return "Example Mod";
    }

    @Override
    public int accentColor() {
        return 0x3FA34D;
    }

    @Override
    public List<SchemaNode> schema() {
        // Rows follow the order of this list. For numbers, min and max bound the value:
        // viewDistance takes 2 to 32 and asks for a world reload, while workerThreads takes 1 to
        // 16 and asks for a game restart. The defaults repeat the fields' starting values and must
        // change with them.
        return List.of(
                new SchemaSection("General"),
                option("showHud", () -> showHud, value -> showHud = (Boolean) value, true, null, null, RestartType.NONE),
                option("quality", () -> quality, value -> quality = (Quality) value, Quality.FANCY, null, null, RestartType.NONE),
                option("viewDistance", () -> viewDistance, value -> viewDistance = (Integer) value, 12, 2.0, 32.0, RestartType.WORLD),
                option("opacity", () -> opacity, value -> opacity = (Double) value, 0.8, 0.0, 1.0, RestartType.NONE),
                option("greeting", () -> greeting, value -> greeting = (String) value, "Hello", null, null, RestartType.NONE),
                option("highlight", () -> highlight, value -> highlight = (ConfigColor) value, new ConfigColor(0x55AAFF), null, null, RestartType.NONE),
                new SchemaList("names", "examplemod.option.names", "Names", "examplemod.option.names.tooltip",
                        () -> names, () -> List.of("Alex", "Steve"), () -> "New name", null, null, RestartType.NONE),
                new SchemaGroup("advanced", "examplemod.group.advanced", "Advanced", "examplemod.group.advanced.tooltip", List.of(
                        option("advanced.workerThreads", () -> workerThreads, value -> workerThreads = (Integer) value, 4, 1.0, 16.0, RestartType.GAME),
                        option("advanced.verboseLog", () -> verboseLog, value -> verboseLog = (Boolean) value, false, null, null, RestartType.NONE)
                ), false)
        );
    }

    /**
     * Builds keys from the path, so "viewDistance" gives "examplemod.option.viewDistance" and
     * "examplemod.option.viewDistance.tooltip". The bare path is the fallback name.
     */
    private static SchemaOption option(String path, Supplier<Object> getter, Consumer<Object> setter, Object defaultValue,
                                       Double min, Double max, RestartType restartType) {
        String key = "examplemod.option." + path;
        return new SchemaOption(path, key, path, key + ".tooltip", getter, setter, () -> defaultValue, min, max, restartType);
    }

    @Override
    public void save() {
        Properties properties = new Properties();
        properties.setProperty("showHud", String.valueOf(showHud));
        properties.setProperty("quality", quality.name());
        properties.setProperty("viewDistance", String.valueOf(viewDistance));
        properties.setProperty("opacity", String.valueOf(opacity));
        properties.setProperty("greeting", greeting);
        properties.setProperty("highlight", highlight.toString());
        // The names are joined with commas, so ["Alex", "Steve"] is stored as "Alex,Steve" and an
        // empty list as an empty string.
        properties.setProperty("names", String.join(",", names.stream().map(String::valueOf).toList()));
        properties.setProperty("advanced.workerThreads", String.valueOf(workerThreads));
        properties.setProperty("advanced.verboseLog", String.valueOf(verboseLog));
        // Opening the writer creates the file or truncates it, and try-with-resources closes it
        // even when store fails.
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            properties.store(writer, "Example Mod");
        } catch (IOException e) {
            // The exception is rethrown unchecked because save() declares no checked exception;
            // when this happens, the log line below is skipped.
            throw new UncheckedIOException(e);
        }
        Thighfigured.onLog("Saved the example config to {}", FILE.toAbsolutePath());
    }
}
