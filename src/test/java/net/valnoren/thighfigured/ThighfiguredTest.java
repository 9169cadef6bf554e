/*
 * Checks that loading fabric.mod.json through the example loader yields exactly one main
 * entrypoint, a Thighfigured instance that the loader has already initialised.
 */
package net.valnoren.thighfigured;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import com.example.examplemod.ExampleGame;
import net.fabricmc.api.ModInitializer;
import org.junit.jupiter.api.Test;

class ThighfiguredTest {
    @Test
    void theLoaderStartsThighfiguredFromFabricModJson() throws Exception {
        List<ModInitializer> initialized = ExampleGame.loadMods();
        assertEquals(1, initialized.size());
        assertInstanceOf(Thighfigured.class, initialized.getFirst());
    }
}
