// Stand-in for Minecraft, which no registry serves: just what the mod's code calls, so that it builds and runs here.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/// A piece of text: literal, or a translation key read in the game's language (en_us).
public final class Component {
    private static final Map<String, String> TRANSLATIONS = loadTranslations();

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component empty() {
        return literal("");
    }

    /// Reads as the key's translation with `%s` filled from the args, or as the key itself where there is none.
    public static Component translatable(String key, Object... args) {
        String format = TRANSLATIONS.get(key);
        return literal(format == null ? key : format.formatted(args));
    }

    public String getString() {
        return text;
    }

    /// Every `assets/<namespace>/lang/en_us.json` on the classpath, as the game loads those of every mod.
    private static Map<String, String> loadTranslations() {
        Map<String, String> translations = new HashMap<>();
        try {
            for (URL assets : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                URI uri = assets.toURI();
                Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("assets") : Path.of(uri);
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(root)) {
                    for (Path namespace : namespaces) {
                        Path lang = namespace.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(lang)) continue;
                        try (Reader reader = Files.newBufferedReader(lang)) {
                            translations.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the language files", e);
        }
        return translations;
    }
}
