/*
 * Drives a config screen through Player the way a user would, by clicking, typing, pressing keys
 * and scrolling at the places the last frame drew things, and then checks what each step wrote
 * into the config's values and which screen is showing. Each test sets up its schema with
 * config.with before it creates a Player, so the schema is in place when the screen opens.
 * Listeners added to ConfigScreenEvents are kept in static lists and are never removed, so every
 * listener compares against its own config instance. Rows are found by the text drawn as their
 * label, which is why option paths also serve as labels.
 */
package net.valnoren.thighfigured.config.screen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.valnoren.thighfigured.config.ConfigColor;
import net.valnoren.thighfigured.config.ConfigScreenEvents;
import net.valnoren.thighfigured.config.RangedSlider;
import net.valnoren.thighfigured.config.schema.RestartType;
import net.valnoren.thighfigured.config.schema.SchemaNode;
import net.valnoren.thighfigured.config.schema.SchemaSection;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    /**
     * Has three constants, so the enum test can step from FANCY to VERY_FANCY and then wrap to
     * FAST; VERY_FANCY also shows that the underscore turns into a space on the button.
     */
    enum Quality { FAST, FANCY, VERY_FANCY }

    // The colour picker is a 170x140 panel centred on the 640x360 screen, its 100px square 8px inside its top left.
    private static final int SQUARE_LEFT = 243;
    /**
     * Derived from the comment above: left is (640 − 170) / 2 + 8 = 235 + 8 = 243, and top is (360
     * − 140) / 2 + 8 = 110 + 8 = 118, so the square's last pixel row is 118 + 99.
     */
    private static final int SQUARE_TOP = 118;

    /**
     * JUnit creates a new instance of the class for each test method, so every test starts with a
     * fresh config whose values map the assertions read.
     */
    private final TestConfig config = new TestConfig();

    @Test
    void openingFiresOpenedWithEveryOptionsAndListsValue() {
        // The opened map is flat: the group's option keeps its full path "group.size", the list
        // appears as its list, and the group itself adds no entry.
        config.with(config.option("flag", true), TestConfig.group("group", config.option("group.size", 3)),
                config.list("names", List.of("a"), "new"));
        List<Map<String, Object>> heard = new ArrayList<>();
        ConfigScreenEvents.registerOpened((opened, values) -> {
            // Other tests' listeners stay in the static list, so only this config's opening is
            // recorded.
            if (opened == config) heard.add(values);
        });
        // Opening the screen, with no input, must fire the event exactly once.
        new Player(config);
        assertEquals(List.of(Map.of("flag", true, "group.size", 3, "names", List.of("a"))), heard);
    }

    @Test
    void booleanToggles() {
        config.with(config.option("flag", true));
        Player player = new Player(config);
        // A boolean row shows its value on its button, so after the first click the button to look
        // for reads Disabled.
        player.click(player.button("flag", "Enabled"));
        assertEquals(false, config.values.get("flag"));
        player.click(player.button("flag", "Disabled"));
        assertEquals(true, config.values.get("flag"));
    }

    @Test
    void enumCyclesAndWraps() {
        config.with(config.option("quality", Quality.FANCY));
        Player player = new Player(config);
        // Each click moves to the next constant, and after the last one it wraps back to the
        // first.
        player.click(player.button("quality", "Fancy"));
        assertEquals(Quality.VERY_FANCY, config.values.get("quality"));
        player.click(player.button("quality", "Very Fancy"));
        assertEquals(Quality.FAST, config.values.get("quality"));
    }

    @Test
    void rangedNumberSlidesAndTakesTypedNumbersInRange() {
        config.with(config.option("size", 5, 0.0, 10.0, RestartType.NONE));
        Player player = new Player(config);
        RangedSlider slider = player.widget("size", RangedSlider.class);
        // One pixel inside the right edge puts the slider at its right end, where min + value ×
        // (max − min) rounds to the Integer 10.
        player.click(slider.getX() + slider.getWidth() - 1, slider.getY() + 1, 0);
        assertEquals(10, config.values.get("size"));

        // The pencil button brings up an edit box on the row, whose text starts as "10".
        player.click(player.button("size", "✎"));
        player.click(player.widget("size", EditBox.class));
        // Two backspaces clear "10"; the empty text fails Integer.valueOf, so nothing is written.
        player.key(Player.BACKSPACE);
        player.key(Player.BACKSPACE);
        player.type("7");
        assertEquals(7, config.values.get("size"));
        // "70" parses but lies above max 10, so the range filter drops it; "70x" does not parse at
        // all.
        player.type("0");
        assertEquals(7, config.values.get("size"));
        player.type("x");
        assertEquals(7, config.values.get("size"));
    }

    @Test
    void sliderHandsEachNumberTypeItsOwnType() {
        config.with(config.option("float", 0.5f, 0.0, 2.0, RestartType.NONE), config.option("double", 0.5, 0.0, 2.0, RestartType.NONE),
                config.option("big", BigInteger.ONE, 0.0, 2.0, RestartType.NONE));
        Player player = new Player(config);
        for (String path : List.of("float", "double", "big")) {
            RangedSlider slider = player.widget(path, RangedSlider.class);
            // Each slider goes to its right end, so current() gives 2 in its starting value's
            // type: Float 2.0f, Double 2.0, and BigInteger.TWO by way of Math.round.
            player.click(slider.getX() + slider.getWidth() - 1, slider.getY() + 1, 0);
        }
        // Map equality also compares the boxed types, so a Double in place of the Float would fail
        // here.
        assertEquals(Map.of("float", 2.0f, "double", 2.0, "big", BigInteger.TWO), config.values);
    }

    @Test
    void plainEditBoxTakesOnlyTextOfItsType() {
        config.with(config.option("name", "Bob"), config.option("count", 3));
        Player player = new Player(config);
        player.click(player.widget("name", EditBox.class));
        // Typing adds after the existing text, turning "Bob" into "Bobby".
        player.type("by");
        assertEquals("Bobby", config.values.get("name"));
        player.click(player.widget("count", EditBox.class));
        player.type("4");
        // "3" followed by "4" parses to 34; "34a" does not parse, so the value stays 34.
        assertEquals(34, config.values.get("count"));
        player.type("a");
        assertEquals(34, config.values.get("count"));
    }

    @Test
    void colourTakesTypedHexAndThePickersColourOnDoneOnly() {
        config.with(config.option("tint", new ConfigColor(0x3366CC)));
        Player player = new Player(config);
        player.click(player.widget("tint", EditBox.class));
        // Seven backspaces clear the seven characters of "#3366CC".
        IntStream.range(0, 7).forEach(i -> player.key(Player.BACKSPACE));
        player.type("#00FF0");
        // Six characters do not match #RRGGBB, so parse is empty and the old colour stays until
        // the last hex digit comes in.
        assertEquals(new ConfigColor(0x3366CC), config.values.get("tint"));
        player.type("0");
        assertEquals(new ConfigColor(0x00FF00), config.values.get("tint"));

        // The square's top left: no saturation, full brightness
        player.click(player.button("tint", "C"));
        player.click(SQUARE_LEFT, SQUARE_TOP, 0);
        // The picker's choice reaches the option only through Done.
        player.click("Done", 0);
        assertEquals(new ConfigColor(0xFFFFFF), config.values.get("tint"));

        player.click(player.button("tint", "C"));
        // A point 99px lower is picked each time, so a pick that was wrongly applied would change
        // the value away from white.
        player.click(SQUARE_LEFT, SQUARE_TOP + 99, 0);
        player.key(Player.ESCAPE);
        assertFalse(player.shows("Done"));
        player.click(player.button("tint", "C"));
        player.click(SQUARE_LEFT, SQUARE_TOP + 99, 0);
        // (5, 5) lies outside the panel, which spans 235–405 across and 110–250 down, so this
        // click closes the picker and does not apply its colour.
        player.click(5, 5, 0);
        assertFalse(player.shows("Done"));
        assertEquals(new ConfigColor(0xFFFFFF), config.values.get("tint"));
    }

    @Test
    void pickersHexFieldMovesItAndEnterApplies() {
        config.with(config.option("tint", new ConfigColor(0x3366CC)));
        Player player = new Player(config);
        player.click(player.button("tint", "C"));
        // The picker opens with its hex field focused and holding "#3366CC", so seven backspaces
        // empty it.
        IntStream.range(0, 7).forEach(i -> player.key(Player.BACKSPACE));
        player.type("#00FF00");
        // 257 is GLFW's Enter key code, which applies the picker's colour just as Done does.
        player.key(257);
        assertEquals(new ConfigColor(0x00FF00), config.values.get("tint"));
    }

    @Test
    void resetPutsTheDefaultBackAndIsInactiveAtIt() {
        config.with(config.option("flag", true));
        Player player = new Player(config);
        // The ↺ button stays inactive while the getter and the default getter return equal values.
        assertFalse(player.button("flag", "↺").active);
        player.click(player.button("flag", "Enabled"));
        assertTrue(player.button("flag", "↺").active);
        // Resetting puts true back, which makes the button inactive again.
        player.click(player.button("flag", "↺"));
        assertEquals(true, config.values.get("flag"));
        assertFalse(player.button("flag", "↺").active);
    }

    @Test
    void listUnfoldsAddsEditsRemovesAndResets() {
        config.with(config.list("names", List.of("a"), "new"));
        Player player = new Player(config);
        // Lists start folded; a right click, button 1, on the list's label unfolds its items.
        assertFalse(player.shows("a"));
        player.click("names", 1);
        assertTrue(player.shows("a"));
        // "+" appends the new-item value, "new", to the live list.
        player.click(player.button("names", "+"));
        assertEquals(List.of("a", "new"), config.list("names"));
        // The new item's row is found by the text its edit box draws.
        player.click(player.widget("new", EditBox.class));
        player.type("er");
        assertEquals(List.of("a", "newer"), config.list("names"));
        // Each item row has its own "-" button; the one on the "a" row removes that item.
        player.click(player.button("a", "-"));
        assertEquals(List.of("newer"), config.list("names"));
        player.click(player.button("names", "↺"));
        assertEquals(List.of("a"), config.list("names"));
    }

    @Test
    void groupFoldsAndUnfoldsOnRightClick() {
        // This group starts unfolded, so the inner option shows before any click.
        config.with(TestConfig.group("group", config.option("inner", true)));
        Player player = new Player(config);
        assertTrue(player.shows("inner"));
        player.click("group", 1);
        assertFalse(player.shows("inner"));
        player.click("group", 1);
        assertTrue(player.shows("inner"));
    }

    @Test
    void searchKeepsTheMatchAndItsGroupOnly() {
        config.with(new SchemaSection("Main"), config.option("alpha", true),
                TestConfig.group("group", config.option("beta", true), config.option("gamma", true)));
        Player player = new Player(config);
        // The search field sits 70px in from the right edge of the 640px-wide screen, at y = 20.
        player.click(640 - 70, 20, 0);
        // "BET" still finds beta, so case does not matter; the match keeps its group header but
        // hides its sibling gamma, the unrelated alpha and the section title.
        player.type("BET");
        assertTrue(player.shows("beta"));
        assertTrue(player.shows("group"));
        assertFalse(player.shows("alpha"));
        assertFalse(player.shows("gamma"));
        assertFalse(player.shows("Main"));
    }

    @Test
    void wheelScrollsALongConfig() {
        Player player = new Player(longGroup());
        assertTrue(player.shows("group.0"));
        assertFalse(player.shows("group.11"));
        // A negative amount scrolls down; three notches bring group.11 into view and move group.0
        // out of it.
        player.scroll(-3);
        assertFalse(player.shows("group.0"));
        assertTrue(player.shows("group.11"));
    }

    @Test
    void hoveringALabelShowsItsTooltipInLines() {
        config.with(config.option("flag", true));
        Player player = new Player(config);
        GuiGraphicsExtractor.Text label = player.find("flag");
        // The mouse sits one pixel inside the label, which hovers it; the tooltip comes back as
        // two separate drawn lines.
        player.render(label.x() + 1, label.y() + 1);
        assertTrue(player.shows("First line"));
        assertTrue(player.shows("Second line"));
    }

    @Test
    void stickyHeaderPinsTheGroupOverItsOptions() {
        Player player = new Player(longGroup());
        // 40px down: the group's header is above the content, its first option the topmost row
        player.scroll(-2);
        // The header's text is still drawn even though its row has scrolled away.
        assertTrue(player.shows("group"));
    }

    @Test
    void saveAndCloseSavesFiresClosedAndReturns() {
        // The list starts empty, so one added item counts as a change; name stays untouched and
        // must not appear in changed.
        config.with(config.option("flag", true), config.option("name", "a"), config.list("names", List.of(), "new"));
        List<Object> heard = new ArrayList<>();
        ConfigScreenEvents.registerClosed((closed, before, after, changed) -> {
            if (closed == config) heard.addAll(List.of(before, after, changed));
        });
        Player player = new Player(config);
        player.click(player.button("flag", "Enabled"));
        player.click(player.button("names", "+"));
        player.click("Save and Close", 0);

        // The config saves exactly once, and the screen goes back to the parent that Player gave
        // to the ConfigScreen.
        assertEquals(1, config.saves);
        assertSame(player.parent, player.minecraft.screen);
        // before and after hold every field, whether it changed or not; changed keeps only flag
        // and names, each as an {old, new} pair.
        assertEquals(Map.of("flag", true, "name", "a", "names", List.of()), heard.get(0));
        assertEquals(Map.of("flag", false, "name", "a", "names", List.of("new")), heard.get(1));
        @SuppressWarnings("unchecked")
        Map<String, Object[]> changed = (Map<String, Object[]>) heard.get(2);
        assertEquals(Set.of("flag", "names"), changed.keySet());
        assertArrayEquals(new Object[]{true, false}, changed.get("flag"));
    }

    @Test
    void savingAFieldThatNeedsARestartPrompts() {
        // In a world, a game-restart field brings up the prompt, and Restart now stops the game.
        Player player = changeAndSave(config, true, RestartType.GAME);
        assertInstanceOf(RestartPromptScreen.class, player.minecraft.screen);
        player.click("Restart now", 0);
        assertFalse(player.minecraft.isRunning());

        // A world-reload field also brings up the prompt; Later returns to the parent without
        // reloading.
        player = changeAndSave(new TestConfig(), true, RestartType.WORLD);
        player.click("Later", 0);
        assertSame(player.parent, player.minecraft.screen);

        // Outside a world, a world-reload change gives no prompt at all.
        player = changeAndSave(new TestConfig(), false, RestartType.WORLD);
        assertSame(player.parent, player.minecraft.screen);
    }

    @Test
    void worldReloadLeavesTheWorldAndAGameChangeOutranksIt() {
        Player player = changeAndSave(config, true, RestartType.WORLD);
        player.click("Reload world", 0);
        // Reload world leaves the world, so the client's level is null afterwards.
        assertNull(player.minecraft.level);

        // With one field of each type changed, the prompt offers Restart now, so a game restart
        // outranks a world reload.
        player = changeAndSave(new TestConfig(), true, RestartType.WORLD, RestartType.GAME);
        assertTrue(player.shows("Restart now"));
    }

    @Test
    void escapeAsksAboutUnsavedChanges() {
        // An edit box gets its starting text unheard: opening the screen is no change
        config.with(config.option("flag", true), config.option("name", "a"), config.list("names", List.of("a"), "new"));
        Player player = new Player(config);
        player.click(player.button("flag", "Enabled"));
        player.click(player.button("names", "+"));
        // Unsaved changes make Escape open ConfirmDiscardScreen rather than close; Cancel returns
        // to the config screen.
        player.key(Player.ESCAPE);
        assertInstanceOf(ConfirmDiscardScreen.class, player.minecraft.screen);
        player.click("Cancel", 0);
        assertInstanceOf(ConfigScreen.class, player.minecraft.screen);
        player.key(Player.ESCAPE);
        // Discard leaves without saving and rolls the edits back: flag is true again and the list
        // holds only "a".
        player.click("Discard", 0);
        assertSame(player.parent, player.minecraft.screen);
        assertEquals(0, config.saves);
        assertEquals(true, config.values.get("flag"));
        assertEquals(List.of("a"), config.list("names"));

        player = new Player(config);
        player.click(player.button("flag", "Enabled"));
        player.key(Player.ESCAPE);
        // In the discard prompt, Save saves once and returns to the parent.
        player.click("Save", 0);
        assertEquals(1, config.saves);
        assertSame(player.parent, player.minecraft.screen);

        List<Map<String, Object[]>> heard = new ArrayList<>();
        ConfigScreenEvents.registerClosed((closed, before, after, changed) -> {
            if (closed == config) heard.add(changed);
        });
        // This listener is registered only now, so earlier closes are not counted; with nothing
        // changed, Escape closes at once and still fires closed, with an empty changed map.
        player = new Player(config);
        player.key(Player.ESCAPE);
        assertSame(player.parent, player.minecraft.screen);
        assertEquals(1, heard.size());
        assertTrue(heard.getFirst().isEmpty());
    }

    /// A group of twelve options, more than the screen shows at once.
    private TestConfig longGroup() {
        // The paths group.0 to group.11 double as the row labels the scroll tests look for.
        return config.with(TestConfig.group("group", IntStream.range(0, 12)
                .mapToObj(i -> config.option("group." + i, true)).toArray(SchemaNode[]::new)));
    }

    /// Opens a config with an option of each restart type, in a world or not, toggles each, and saves and closes.
    private static Player changeAndSave(TestConfig config, boolean inWorld, RestartType... restartTypes) {
        for (int i = 0; i < restartTypes.length; i++) {
            // Each option is named flag plus its index, has no bounds and takes the given restart
            // type, so each one toggles on its own row.
            config.with(config.option("flag" + i, true, null, null, restartTypes[i]));
        }
        Player player = new Player(config);
        // The level is set after opening but before saving, which is enough to change whether a
        // world reload prompts.
        if (inWorld) player.minecraft.level = new ClientLevel();
        for (int i = 0; i < restartTypes.length; i++) {
            // Every option starts true, so each row's button reads Enabled before it is clicked.
            player.click(player.button("flag" + i, "Enabled"));
        }
        player.click("Save and Close", 0);
        return player;
    }
}
