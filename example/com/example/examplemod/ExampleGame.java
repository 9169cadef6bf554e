package com.example.examplemod;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.valnoren.thighfigured.Thighfigured;
import net.valnoren.thighfigured.config.ConfigScreenEvents;
import net.valnoren.thighfigured.config.screen.ConfigScreen;

/// Plays the loader's and the game's part: loads the mod, then opens its config screen for [ExampleConfig] in a
/// window, in a world, until the game stops or no screen is left.
public final class ExampleGame {
    private ExampleGame() {
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        ConfigScreenEvents.registerOpened((config, values) -> Thighfigured.onLog("Opened {}: {}", config.titleFallback(), values));
        ConfigScreenEvents.registerClosed((config, before, after, changed) -> Thighfigured.onLog("Closed {}, changed: {}",
                config.titleFallback(), changed.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()[0] + " -> " + e.getValue()[1]).toList()));

        Minecraft minecraft = new Minecraft();
        minecraft.level = new ClientLevel();
        minecraft.gui.setScreen(new ConfigScreen(null, new ExampleConfig()));
        minecraft.run();
    }

    /// Reads the mod's fabric.mod.json and calls each of its "main" entrypoints, as Fabric Loader does.
    public static List<ModInitializer> loadMods() throws IOException, ReflectiveOperationException {
        List<ModInitializer> initializers = new ArrayList<>();
        try (Reader reader = new InputStreamReader(ExampleGame.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ModInitializer initializer = (ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
                initializer.onInitialize();
                initializers.add(initializer);
            }
        }
        return initializers;
    }
}
