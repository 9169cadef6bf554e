/*
 * Builds a scrollable, searchable settings screen from a config schema and writes each edit
 * straight into the config through the node's setter. The constructor snapshots every option and
 * list value, and that snapshot later drives the discard path, the restart check and the opened
 * and closed events. Each init() call flattens the schema tree into one ConfigEntry per row,
 * following the search filter and the group and list expansion state, then creates the widgets for
 * those rows; resets, list additions and removals, and collapse toggles all call init() again to
 * rebuild everything. Every frame, rendering clamps the scroll, draws the rows and a sticky parent
 * header, and moves the existing widgets to match the scroll offset. While a color picker popup is
 * open, it receives all key, character and mouse input.
 */
package net.valnoren.thighfigured.config.screen;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.valnoren.thighfigured.config.ConfigColor;
import net.valnoren.thighfigured.config.ConfigEntry;
import net.valnoren.thighfigured.config.ConfigScreenEvents;
import net.valnoren.thighfigured.config.ConfigWidgetFactory;
import net.valnoren.thighfigured.config.GeneratedConfig;
import net.valnoren.thighfigured.config.RangedSlider;
import net.valnoren.thighfigured.config.schema.RestartType;
import net.valnoren.thighfigured.config.schema.SchemaGroup;
import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaNode;
import net.valnoren.thighfigured.config.schema.SchemaOption;
import net.valnoren.thighfigured.config.schema.SchemaSection;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class ConfigScreen extends Screen {
    /**
     * Labels both the per-option reset button and the whole-list reset button. Its text width also
     * sizes the list reset button, both when it is created and each time it is repositioned.
     */
    private static final String RESET_GLYPH = "↺";

    /**
     * The screen shown again after closing or discarding. On a save that needs a restart, it is
     * handed to the restart prompt instead.
     */
    private final Screen parent;
    private final GeneratedConfig config;
    /**
     * The root schema nodes. Every walk (capture, restore, flatten) starts here and recurses into
     * groups.
     */
    private final List<SchemaNode> schemaNodes;
    /**
     * One entry per displayed row, in display order; a row's index times ENTRY_HEIGHT gives its
     * offset. init() clears and refills it, and createWidgetsForEntries then swaps each
     * placeholder, by index, for an entry that carries its widgets.
     */
    private final List<ConfigEntry> entries = new ArrayList<>();
    /**
     * Keyed by group path. init() never clears it, so expand and collapse choices survive every
     * rebuild; a group seen for the first time is seeded from expandedByDefault.
     */
    private final Map<String, Boolean> groupExpanded = new HashMap<>();
    /**
     * Keyed by list path and kept across rebuilds like groupExpanded, but every list is seeded as
     * collapsed.
     */
    private final Map<String, Boolean> listExpanded = new HashMap<>();
    /**
     * Keyed by option path; true shows the numeric text field instead of the slider. A missing key
     * means slider mode.
     */
    private final Map<String, Boolean> sliderEditMode = new HashMap<>();
    /**
     * Values captured once in the constructor. List values are stored as copies; option values are
     * stored exactly as their getter returns them.
     */
    private final Map<String, Object> originalValues = new HashMap<>();
    /**
     * Restart level per option or list path, filled alongside originalValues and read only by
     * computeRequiredRestart.
     */
    private final Map<String, RestartType> restartTypeByPath = new HashMap<>();
    // Path → live getter, compared against `originalValues` when the screen closes. List originals are copied so
    // later edits to the live list don't alias the snapshot.
    private final Map<String, Supplier<Object>> liveValueGetters = new HashMap<>();
    /**
     * Pixels scrolled down from the first row. Each frame clamps it to 0..maxScroll, as do wheel
     * scrolling and scrollbar dragging, so a stale value left after rows disappear is corrected on
     * the next frame.
     */
    private int scrollOffset = 0;
    /**
     * Kept outside the widgets so the filter survives each init(), which replaces the search box
     * with a new one seeded from this text.
     */
    private String searchQuery = "";
    private EditBox searchBox;

    /**
     * Every row uses this fixed pitch, so a row's screen y is contentTop - scrollOffset + index *
     * ENTRY_HEIGHT. For example, with contentTop 52 and scrollOffset 30, row 3 starts at 52 - 30 +
     * 72 = 94. Rendering, widget placement and click handling each recompute y this way and must
     * agree.
     */
    private static final int ENTRY_HEIGHT = 24;
    private static final int TOP_MARGIN = 40; // Space for header
    private static final int BOTTOM_MARGIN = 40; // Space for footer
    private static final int CONTENT_PADDING_TOP = 12; // Padding between content and top bar
    private static final int CONTENT_PADDING_BOTTOM = 8; // Padding between content and bottom bar

    // Theme colors
    private static final int HEADER_FOOTER_BG = 0xF20C0C0C;
    private static final int HEADER_FOOTER_EDGE = 0xFF050505;
    private static final int PANEL_BG = 0xCC181818;
    /**
     * These are white with a low alpha, so they only tint the panel. The hover fill is drawn over
     * the alternate-row fill, so the two stack on odd rows.
     */
    private static final int ROW_ALT_BG = 0x14FFFFFF;
    private static final int ROW_HOVER_BG = 0x24FFFFFF;
    private static final int SEPARATOR_LINE_COLOR = 0xFF2A2A2A;
    private static final int SCROLLBAR_WIDTH = 6;
    /**
     * The scrollbar track starts this many pixels right of the content panel's right edge.
     * mouseClicked uses the same x for its hit test, so a change here must stay matched in both
     * places.
     */
    private static final int SCROLLBAR_OFFSET = 15;
    // Row decoration sizing
    private static final int STRIPE_WIDTH = 3;
    private static final int MODIFIED_DOT_SIZE = 4;
    /**
     * Used both to place the search box and to right-align the "Search:" label just left of it.
     */
    private static final int SEARCH_BOX_WIDTH = 120;
    // Gap between the screen edge and the search box / Save and Close button.
    private static final int SCREEN_EDGE_MARGIN = 10;

    // Accent colors derived from the config's accent; the bright variant is used for text and indicators so it stays
    // legible on the panel backdrop.
    private final int accentColor;
    private final int accentColorBright;
    /**
     * Both colors keep the accent's RGB and replace its alpha: 0x80 (about half opacity) for
     * section lines and 0x35 (faint) for card borders.
     */
    private final int sectionLineColor;
    private final int cardBorderColor;

    // Scrollbar dragging state
    private boolean isDraggingScrollbar = false;
    /**
     * The drag start position and the scroll offset at that moment. mouseDragged measures movement
     * from these fixed values rather than adding up per-event deltas.
     */
    private int scrollbarDragStartY = 0;
    private int scrollOffsetDragStart = 0;

    // Unsaved changes flag
    private boolean hasUnsavedChanges = false;

    // Save button reference for rendering
    private Button saveButton;

    // Color picker popup state
    private ColorPickerPopup colorPickerPopup = null;

    public ConfigScreen(Screen parent, GeneratedConfig config) {
        super(Component.translatable(config.titleTranslationKey(), config.titleFallback()));
        this.parent = parent;
        this.config = config;
        this.schemaNodes = config.schema();
        // Keeps only the low 24 RGB bits of the configured accent and forces full opacity. For
        // example, 0x12345678 becomes 0xFF345678.
        this.accentColor = 0xFF000000 | (config.accentColor() & 0xFFFFFF);
        this.accentColorBright = brighten(this.accentColor, 0.35f);
        this.sectionLineColor = (accentColor & 0xFFFFFF) | 0x80000000;
        this.cardBorderColor = (accentColor & 0xFFFFFF) | 0x35000000;
        // The snapshot must exist before the opened event fires. The event receives its own copy
        // of the map, although the values inside it are the same objects.
        captureOriginalValues(this.schemaNodes);
        ConfigScreenEvents.fireOpened(config, new HashMap<>(originalValues));
    }

    /**
     * Moves each channel the given fraction of the way toward 255. For example, red 64 at amount
     * 0.35 becomes 64 + 191 * 0.35 = 130.85, truncated to 130. The input's alpha is ignored and
     * the result is always opaque; Math.min caps a channel at 255 when amount exceeds 1.
     */
    private static int brighten(int rgb, float amount) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r = Math.min(255, (int) (r + (255 - r) * amount));
        g = Math.min(255, (int) (g + (255 - g) * amount));
        b = Math.min(255, (int) (b + (255 - b) * amount));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Walks the tree depth-first, recording the value, restart type and live getter of each option
     * and list by path. It recurses into groups and skips sections. A path seen twice keeps the
     * last node's data.
     */
    private void captureOriginalValues(List<SchemaNode> nodes) {
        for (SchemaNode node : nodes) {
            if (node instanceof SchemaOption opt) {
                originalValues.put(opt.path(), opt.getter().get());
                restartTypeByPath.put(opt.path(), opt.restartType());
                liveValueGetters.put(opt.path(), opt.getter());
            } else if (node instanceof SchemaList list) {
                // A copy is stored because add, remove and set work on the live list in place.
                // Without the copy, the snapshot would change along with the list.
                originalValues.put(list.path(), new ArrayList<>(list.getter().get()));
                restartTypeByPath.put(list.path(), list.restartType());
                // Wrapped in a lambda because a Supplier of List<Object> is not a Supplier<Object>
                // under Java's invariant generics. The lambda returns the live list itself, so
                // comparing it with the copied original detects in-place changes.
                liveValueGetters.put(list.path(), () -> list.getter().get());
            } else if (node instanceof SchemaGroup g) {
                captureOriginalValues(g.children());
            }
        }
    }

    /// Puts the values captured on opening back into the config, so that discarded edits don't stay in effect.
    private void restoreOriginalValues(List<SchemaNode> nodes) {
        // Options are put back through their setters. Lists are cleared and refilled instead of
        // replaced, so the list instance returned by the getter stays the same one the widgets and
        // liveValueGetters use.
        for (SchemaNode node : nodes) {
            if (node instanceof SchemaOption opt) {
                opt.setter().accept(originalValues.get(opt.path()));
            } else if (node instanceof SchemaList list) {
                list.getter().get().clear();
                list.getter().get().addAll((List<?>) originalValues.get(list.path()));
            } else if (node instanceof SchemaGroup g) {
                restoreOriginalValues(g.children());
            }
        }
    }

    /// Walks every captured annotated field once and returns the strongest restart level required by any change. Game
    /// outranks world; no world currently loaded collapses the world requirement to none.
    private RestartType computeRequiredRestart() {
        boolean worldChanged = false;
        for (Map.Entry<String, RestartType> entry : restartTypeByPath.entrySet()) {
            RestartType restartType = entry.getValue();
            // Entries that need no restart are skipped, even when changed.
            if (restartType == RestartType.NONE) continue;

            Object orig = originalValues.get(entry.getKey());
            Object curr = liveValueGetters.get(entry.getKey()).get();
            // Objects.equals treats two nulls as equal and compares lists element by element, so a
            // list edited and then returned to its original contents counts as unchanged.
            if (!Objects.equals(orig, curr)) {
                // Nothing outranks a game restart, so the loop stops at the first changed
                // game-level entry.
                if (restartType == RestartType.GAME) return RestartType.GAME;
                worldChanged = true;
            }
        }
        if (worldChanged && minecraft.level == null) return RestartType.NONE;
        return worldChanged ? RestartType.WORLD : RestartType.NONE;
    }

    @Override
    protected void init() {
        entries.clear();
        this.clearWidgets();
        buildEntries();

        // Search box in top-right, vertically centered to the title band
        int searchY = getHeaderRowY();
        int searchX = this.width - SEARCH_BOX_WIDTH - SCREEN_EDGE_MARGIN;
        // A new search box is made on every init(). Its text comes from searchQuery, so the filter
        // carries over from one rebuild to the next.
        searchBox = new EditBox(font, searchX, searchY, SEARCH_BOX_WIDTH, 18, Component.empty());
        searchBox.setMaxLength(64);
        searchBox.setValue(searchQuery);
        // The responder is attached only after setValue, so seeding the text cannot trigger it.
        // After that, each text change stores the query and rebuilds every row under the new
        // filter.
        searchBox.setResponder(text -> {
            searchQuery = text;
            init(); // rebuild entries with the new filter
        });
        this.addRenderableWidget(searchBox);

        // Save button, SCREEN_EDGE_MARGIN above the bottom edge of the screen.
        int buttonY = this.height - 20 - SCREEN_EDGE_MARGIN;
        saveButton = Button.builder(Component.translatable("text.thighfigured_config.save_and_close", "Save and Close"), button -> saveAndClose())
                .bounds(this.width / 2 - 100, buttonY, 200, 20)
                .build();
        this.addRenderableWidget(saveButton);
    }

    /// Top y of the header row, placing the 18px search box centered in the top bar.
    private int getHeaderRowY() {
        // Centers the 18px search box in the 40px top bar: 11 + 18 = 29, leaving 11px above and
        // 11px below.
        return 11;
    }

    /// True when a non-empty, non-whitespace search query is active. Used to bypass group/list collapse state and
    /// to hide section dividers during search.
    private boolean searchActive() {
        return searchQuery != null && !searchQuery.isBlank();
    }

    /// Returns true if the schema node is, or any of its descendants matches, the current search query. Comparison is
    /// case-insensitive substring match against the display name.
    private boolean matchesSearch(SchemaNode node) {
        // Lowercases the query here and each display name below, so "Fog" matches a query of
        // "fOG". Groups recurse through all their descendants on every call.
        String q = searchQuery.toLowerCase();
        return switch (node) {
            case SchemaOption opt -> ConfigWidgetFactory.displayName(opt.translationKey(), opt.fallbackName())
                    .toLowerCase().contains(q);
            case SchemaGroup g -> ConfigWidgetFactory.displayName(g.translationKey(), g.fallbackName())
                    .toLowerCase().contains(q)
                    || g.children().stream().anyMatch(this::matchesSearch);
            // A list is matched only by its own name; its item values are not searched.
            case SchemaList list -> ConfigWidgetFactory.displayName(list.translationKey(), list.fallbackName())
                    .toLowerCase().contains(q);
            case SchemaSection ignored -> false; // sections are dividers, not content
        };
    }

    private void buildEntries() {
        // The root level gets a null parent context, so top-level rows never produce a sticky
        // header overlay.
        flattenSchema(schemaNodes, null);
        createWidgetsForEntries();
    }

    /**
     * Depth-first pre-order: each group or list header is added before its children, so a child's
     * rows directly follow the header that owns them.
     */
    private void flattenSchema(@NotNull List<SchemaNode> nodes, ConfigEntry.ParentContext parentContext) {
        for (SchemaNode node : nodes) {
            // Skip subtrees that contain no match when search is active.
            if (searchActive() && !matchesSearch(node)) continue;

            switch (node) {
                case SchemaSection section -> {
                    // Suppress section dividers during search — they're decoration, not navigation.
                    if (!searchActive()) {
                        entries.add(new ConfigEntry(ConfigEntry.EntryType.SECTION_HEADER, section, null, -1, parentContext, null, null, null));
                    }
                }
                case SchemaOption opt -> {
                    entries.add(new ConfigEntry(ConfigEntry.EntryType.OPTION, opt, null, -1, parentContext, null, null, null));
                }
                case SchemaGroup g -> {
                    // putIfAbsent keeps any choice the user already made on earlier rebuilds. It
                    // also guarantees the get() below and in mouseClicked finds a value.
                    groupExpanded.putIfAbsent(g.path(), g.expandedByDefault());
                    entries.add(new ConfigEntry(ConfigEntry.EntryType.GROUP_HEADER, g, null, -1, parentContext, null, null, null));

                    // Force-expand all matching groups during search.
                    boolean expanded = searchActive() || groupExpanded.get(g.path());
                    if (expanded) {
                        // The child context names only the immediate group. Nested groups give
                        // their own children their own context, so the sticky header shows the
                        // nearest enclosing group.
                        ConfigEntry.ParentContext childContext = new ConfigEntry.ParentContext(
                                g.path(),
                                g.translationKey(),
                                g.fallbackName()
                        );
                        flattenSchema(g.children(), childContext);
                    }
                }
                case SchemaList list -> {
                    // Search does not force lists open. During a search, a matching list shows
                    // only its header unless the user has already expanded it.
                    listExpanded.putIfAbsent(list.path(), false);
                    entries.add(new ConfigEntry(ConfigEntry.EntryType.LIST_HEADER, list, null, -1, parentContext, null, null, null));

                    // Lists start collapsed; their items are only listed once expanded
                    if (listExpanded.get(list.path())) {
                        // Item rows store the list and an index rather than the value. Widgets
                        // read and write the live list through that index, so the rows are only
                        // valid until the list's size changes, and every add or remove rebuilds
                        // them.
                        List<Object> values = list.getter().get();
                        ConfigEntry.ParentContext childContext = new ConfigEntry.ParentContext(
                                list.path(),
                                list.translationKey(),
                                list.fallbackName()
                        );
                        for (int i = 0; i < values.size(); i++) {
                            entries.add(new ConfigEntry(ConfigEntry.EntryType.LIST_ITEM, null, list, i, childContext, null, null, null));
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the flattened rows with the same y formula as rendering. Option, list header and list
     * item rows are replaced by entries that carry their widgets. Section and group header rows
     * keep their placeholders, since they get no widgets, but y still advances past them.
     */
    private void createWidgetsForEntries() {
        int contentTop = getContentTop();
        int contentLeft = getContentLeft();
        int contentRight = getContentRight();
        int y = contentTop - scrollOffset;

        // Must equal the width used in updateWidgetPositions, which moves these same widgets every
        // frame.
        int defaultWidgetWidth = 100;

        for (int i = 0; i < entries.size(); i++) {
            ConfigEntry entry = entries.get(i);

            if (entry.type() == ConfigEntry.EntryType.OPTION) {
                entries.set(i, createOptionRow((SchemaOption) entry.node(), entry.parentContext(), y, contentRight, defaultWidgetWidth));
            } else if (entry.type() == ConfigEntry.EntryType.LIST_HEADER) {
                entries.set(i, createListHeaderRow((SchemaList) entry.node(), entry.parentContext(), y, contentRight));
            } else if (entry.type() == ConfigEntry.EntryType.LIST_ITEM) {
                entries.set(i, createListItemRow(entry, y, contentLeft, contentRight));
            }

            y += ENTRY_HEIGHT;
        }
    }

    /**
     * Lays out the row from right to left: the reset button, then the 100px main widget, then an
     * optional color or mode button. For example, with contentRight 750 the reset button spans
     * 725..745, the main widget 622..722, the color button 599..619 and the mode button 601..619.
     */
    private ConfigEntry createOptionRow(SchemaOption opt, ConfigEntry.ParentContext parentContext, int y, int contentRight, int defaultWidgetWidth) {
        Object value = opt.getter().get();
        boolean isDefault = ConfigWidgetFactory.isValueDefault(opt);

        // Reset button first (rightmost)
        int resetButtonSize = 20;
        int resetX = contentRight - resetButtonSize - 5;
        int resetY = y + 2;

        // Writes the default back and rebuilds the screen, so every widget, including this row's
        // main widget, shows the restored value and the reset button's new state.
        Button resetButton = Button.builder(Component.literal(RESET_GLYPH), button -> {
            opt.setter().accept(opt.defaultGetter().get());
            hasUnsavedChanges = true;
            init();
        })
                .bounds(resetX, resetY, resetButtonSize, resetButtonSize)
                .build();
        // A value already at its default gets a disabled reset button. In-place edits keep this
        // current through updateResetButtonState.
        resetButton.active = !isDefault;
        this.addRenderableWidget(resetButton);

        // Main widget
        int mainWidgetX = contentRight - defaultWidgetWidth - resetButtonSize - 8;
        int mainWidgetY = y + 2;
        int mainWidgetHeight = 20;

        Button toggleButton = null;
        Object mainWidget = null;

        // Try ConfigColor first
        if (value instanceof ConfigColor color) {
            // Color picker button
            int colorButtonSize = 20;
            int colorButtonX = mainWidgetX - colorButtonSize - 3;
            Button colorButton = Button.builder(Component.literal("C"), button -> {
                // Reads the live value when clicked rather than the color captured when the row
                // was built, since hex edits may have changed it since then.
                ConfigColor currentColor = (ConfigColor) opt.getter().get();
                // Assigning the field is what makes the popup modal: every input handler and the
                // hover logic check it. Confirming a color writes it and rebuilds; the close
                // callback clears the field.
                colorPickerPopup = new ColorPickerPopup(
                        this.width,
                        this.height,
                        this.font,
                        currentColor,
                        newColor -> {
                            opt.setter().accept(newColor);
                            hasUnsavedChanges = true;
                            init();
                        },
                        () -> colorPickerPopup = null
                );
            })
                    .bounds(colorButtonX, mainWidgetY, colorButtonSize, colorButtonSize)
                    .build();
            this.addRenderableWidget(colorButton);
            toggleButton = colorButton;

            // Text field for hex input
            mainWidget = ConfigWidgetFactory.createColorEditBox(this.font, opt.setter(), color,
                    mainWidgetX, mainWidgetY, defaultWidgetWidth, mainWidgetHeight,
                    () -> hasUnsavedChanges = true);
            this.addRenderableWidget((EditBox) mainWidget);
        }
        // Try custom range slider for numeric types
        else if (opt.min() != null && opt.max() != null && ConfigWidgetFactory.isNumeric(value)) {
            // Slider/TextField mode toggle button
            boolean useTextField = sliderEditMode.getOrDefault(opt.path(), false);
            String buttonText = useTextField ? "≡" : "✎";
            int buttonSize = 18;
            int buttonX = mainWidgetX - buttonSize - 3;

            String fieldName = opt.path();
            toggleButton = Button.builder(Component.literal(buttonText), button -> {
                // Flips the mode and rebuilds to swap the slider and text field. The value itself
                // is untouched, so the unsaved flag is not set.
                sliderEditMode.put(fieldName, !sliderEditMode.getOrDefault(fieldName, false));
                init();
            })
                    .bounds(buttonX, mainWidgetY + 1, buttonSize, buttonSize)
                    .build();
            this.addRenderableWidget(toggleButton);

            if (useTextField) {
                // Show text field for precise input
                mainWidget = ConfigWidgetFactory.createNumericEditBox(this.font, opt.setter(), opt.min(), opt.max(), value,
                        mainWidgetX, mainWidgetY, defaultWidgetWidth, mainWidgetHeight,
                        () -> hasUnsavedChanges = true);
                this.addRenderableWidget((EditBox) mainWidget);
            } else {
                // Show custom RangedSlider
                mainWidget = new RangedSlider(mainWidgetX, mainWidgetY, defaultWidgetWidth, mainWidgetHeight,
                        value, opt.min(), opt.max(),
                        newValue -> {
                            opt.setter().accept(newValue);
                            hasUnsavedChanges = true;
                            updateResetButtonState(opt, resetButton);
                        });
                this.addRenderableWidget((RangedSlider) mainWidget);
            }
        } else if (value instanceof Boolean) {
            mainWidget = Button.builder(Component.literal((Boolean)value ? "Enabled" : "Disabled"), button -> {
                // Reads the live value on each press rather than the captured one, writes its
                // negation and relabels the button, without rebuilding the row.
                boolean v = (Boolean)opt.getter().get();
                opt.setter().accept(!v);
                button.setMessage(Component.literal(!v ? "Enabled" : "Disabled"));
                hasUnsavedChanges = true;
                updateResetButtonState(opt, resetButton);
            })
                    .bounds(mainWidgetX, mainWidgetY, defaultWidgetWidth, mainWidgetHeight).build();
            this.addRenderableWidget((Button) mainWidget);
        } else if (value instanceof Enum) {
            mainWidget = Button.builder(Component.literal(ConfigWidgetFactory.formatValue(value)), button -> {
                Enum<?> e = (Enum<?>)opt.getter().get();
                Enum<?>[] vals = e.getClass().getEnumConstants();
                // Steps to the next constant and wraps around. For example, with three constants,
                // ordinal 2 gives (2 + 1) % 3 = 0, returning to the first one.
                Enum<?> next = vals[(e.ordinal() + 1) % vals.length];
                opt.setter().accept(next);
                button.setMessage(Component.literal(ConfigWidgetFactory.formatValue(next)));
                hasUnsavedChanges = true;
                updateResetButtonState(opt, resetButton);
            })
                    .bounds(mainWidgetX, mainWidgetY, defaultWidgetWidth, mainWidgetHeight).build();
            this.addRenderableWidget((Button) mainWidget);
        } else if (value instanceof Integer || value instanceof Double || value instanceof Float
                || value instanceof BigInteger || value instanceof String) {
            mainWidget = ConfigWidgetFactory.createPlainEditBox(this.font, opt.setter(), value,
                    mainWidgetX, mainWidgetY, defaultWidgetWidth, mainWidgetHeight,
                    () -> hasUnsavedChanges = true);
            this.addRenderableWidget((EditBox) mainWidget);
        }

        // The toggle slot holds either the color button or the slider mode button.
        // updateWidgetPositions tells them apart by the value's type when sizing them.
        return new ConfigEntry(ConfigEntry.EntryType.OPTION, opt, null, -1, parentContext, mainWidget, toggleButton, resetButton);
    }

    private ConfigEntry createListHeaderRow(SchemaList list, ConfigEntry.ParentContext parentContext, int y, int contentRight) {
        // Calculate button size for the list's "+"
        final String addText = "+";
        // Sized to the "+" glyph plus 8px of padding, so the button's width follows the font.
        int plusW = font.width(addText) + 8;

        int btnH = 16;
        int listButtonX = contentRight - plusW - 5;
        // Centers the 16px button in the 24px row: (24 - 16) / 2 = 4.
        int buttonY = y + 4;
        Button addButton = Button.builder(Component.literal(addText), button -> {
                    // Appends a fresh item from the list's supplier to the live list, then
                    // rebuilds. If the list is expanded, the new item gets its own row.
                    list.getter().get().add(list.newItemSupplier().get());
                    hasUnsavedChanges = true;
                    init();
                })
                .bounds(listButtonX, buttonY, plusW, btnH)
                .build();
        this.addRenderableWidget(addButton);

        // Reset-to-defaults button for the whole list, placed just left of the "+".
        int resetW = font.width(RESET_GLYPH) + 8;
        // The reset button sits 4px left of the "+" button; updateWidgetPositions repeats this
        // arithmetic.
        int resetX = listButtonX - resetW - 4;
        Button resetButton = Button.builder(Component.literal(RESET_GLYPH), button -> {
                    List<Object> live = list.getter().get();
                    live.clear();
                    // Refills the live list in place with the default contents, keeping the same
                    // list instance.
                    live.addAll(list.defaultGetter().get());
                    hasUnsavedChanges = true;
                    init();
                })
                .bounds(resetX, buttonY, resetW, btnH)
                .build();
        // Uses List.equals, which compares size and elements in order, so reordered contents count
        // as changed.
        resetButton.active = !list.getter().get().equals(list.defaultGetter().get());
        this.addRenderableWidget(resetButton);

        // The "+" button goes in the mainWidget slot. updateWidgetPositions and the collapse click
        // check both look for it there.
        return new ConfigEntry(ConfigEntry.EntryType.LIST_HEADER, list, null, -1, parentContext, addButton, null, resetButton);
    }

    private ConfigEntry createListItemRow(ConfigEntry entry, int y, int contentLeft, int contentRight) {

        SchemaList parentList = entry.parentList();
        int itemIdx = entry.listIndex();
        // itemIdx is in range because the rows were built from the list's current size, and every
        // add or remove rebuilds them.
        Object currentValue = parentList.getter().get().get(itemIdx);
        int removeWidth = font.width("-") + 8;
        int padding = 3;
        int listItemX = contentLeft + STRIPE_WIDTH + 5;
        // Fills the space between the stripe and the remove button. For example, with a 500px
        // content width and a 14px remove button: 500 - 3 - 14 - 3 - 10 = 470px.
        int listItemWidth = contentRight - contentLeft - STRIPE_WIDTH - removeWidth - padding - 10;
        int listItemY = y + 2;
        int listItemHeight = 20;

        // Writes by position into the live list, so edits replace this item without changing the
        // list's size.
        Consumer<Object> listSetter = newValue -> parentList.getter().get().set(itemIdx, newValue);

        Object mainWidget = null;

        // Try ConfigColor first
        if (currentValue instanceof ConfigColor color) {
            // Text field for hex input (full width, no slider button)
            mainWidget = ConfigWidgetFactory.createColorEditBox(this.font, listSetter, color,
                    listItemX, listItemY, listItemWidth, listItemHeight,
                    () -> hasUnsavedChanges = true);
            this.addRenderableWidget((EditBox) mainWidget);
        } else if (currentValue instanceof String || currentValue instanceof Integer || currentValue instanceof Double
                || currentValue instanceof Float || currentValue instanceof BigInteger) {
            // Numeric values with min/max bounds get a bounded text field, everything else a plain one
            if (parentList.min() != null && parentList.max() != null && ConfigWidgetFactory.isNumeric(currentValue)) {
                mainWidget = ConfigWidgetFactory.createNumericEditBox(this.font, listSetter, parentList.min(), parentList.max(), currentValue,
                        listItemX, listItemY, listItemWidth, listItemHeight,
                        () -> hasUnsavedChanges = true);
            } else {
                mainWidget = ConfigWidgetFactory.createPlainEditBox(this.font, listSetter, currentValue,
                        listItemX, listItemY, listItemWidth, listItemHeight,
                        () -> hasUnsavedChanges = true);
            }
            this.addRenderableWidget((EditBox) mainWidget);
        } else if (currentValue instanceof Boolean) {
            // Reads the live item when pressed, flips it, relabels the button, then rebuilds the
            // whole screen.
            mainWidget = Button.builder(Component.literal((Boolean)currentValue ? "Enabled" : "Disabled"), btn -> {
                boolean b = (Boolean)parentList.getter().get().get(itemIdx);
                parentList.getter().get().set(itemIdx, !b);
                btn.setMessage(Component.literal(!b ? "Enabled" : "Disabled"));
                hasUnsavedChanges = true;
                init();
            })
                    .bounds(listItemX, listItemY, listItemWidth, listItemHeight).build();
            this.addRenderableWidget((Button) mainWidget);
        } else if (currentValue instanceof Enum) {
            mainWidget = Button.builder(Component.literal(ConfigWidgetFactory.formatValue(currentValue)), btn -> {
                // Cycles through the enum constants like option enums do, wrapping from the last
                // constant to the first, and relabels the button without rebuilding.
                Enum<?> e = (Enum<?>)parentList.getter().get().get(itemIdx);
                Enum<?>[] vals = e.getClass().getEnumConstants();
                Enum<?> next = vals[(e.ordinal() + 1) % vals.length];
                parentList.getter().get().set(itemIdx, next);
                btn.setMessage(Component.literal(ConfigWidgetFactory.formatValue(next)));
                hasUnsavedChanges = true;
            })
                    .bounds(listItemX, listItemY, listItemWidth, listItemHeight).build();
            this.addRenderableWidget((Button) mainWidget);
        }

        // Individual remove button — sized after the "-" glyph.
        int removeW = font.width("-") + 8;
        int btnH = 16;
        int removeBtnX = contentRight - removeW - 5;
        int removeBtnY = listItemY + 2;
        Button removeButton = Button.builder(Component.literal("-"), button -> {
                    // itemIdx is a primitive int, so this calls List.remove(int) and removes by
                    // position, not by value. The rebuild then reindexes the remaining rows.
                    parentList.getter().get().remove(itemIdx);
                    hasUnsavedChanges = true;
                    init();
                })
                .bounds(removeBtnX, removeBtnY, removeW, btnH)
                .build();
        this.addRenderableWidget(removeButton);

        // A list item's remove button is stored in the toggle slot and its reset slot is null;
        // updateWidgetPositions and mouseClicked rely on this arrangement.
        return new ConfigEntry(ConfigEntry.EntryType.LIST_ITEM, null, parentList, itemIdx, entry.parentContext(), mainWidget, removeButton, null);
    }

    /**
     * Refreshes an option's reset button in place for edits that do not rebuild the screen. A null
     * button is ignored.
     */
    private void updateResetButtonState(SchemaOption opt, @org.jetbrains.annotations.Nullable Button resetBtn) {
        if (resetBtn != null) {
            resetBtn.active = !ConfigWidgetFactory.isValueDefault(opt);
        }
    }

    private int getContentWidth() {
        // Half the screen width, kept between 400 and 600. For example, a width of 1000 gives 500,
        // 600 gives 400, and 1400 gives 600.
        return Math.clamp(width / 2, 400, 600);
    }

    private int getContentLeft() {
        // Centers the panel; a width of 1000 with a 500px panel gives 250 (and a right edge of
        // 750).
        return (width - getContentWidth()) / 2;
    }

    private int getContentRight() {
        return getContentLeft() + getContentWidth();
    }

    private int getContentTop() {
        // Always 52: the 40px top bar plus 12px of padding.
        return TOP_MARGIN + CONTENT_PADDING_TOP;
    }

    private int getContentBottom() {
        // The footer's 40px plus 8px of padding, measured up from the bottom. For example, a
        // height of 480 gives 432.
        return height - BOTTOM_MARGIN - CONTENT_PADDING_BOTTOM;
    }


    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor g, int mouseX, int mouseY, float tickDelta) {
        int x1 = getContentLeft();
        int x2 = getContentRight();
        int contentTop = getContentTop();
        int contentBottom = getContentBottom();

        // Clamp scroll to ensure last entry can be scrolled into view
        int visibleHeight = contentBottom - contentTop;
        int contentHeight = entries.size() * ENTRY_HEIGHT;
        int maxScroll = Math.max(0, contentHeight - visibleHeight);
        // Clamping here fixes any offset left too large after collapsing, removing rows or
        // searching. For example, 40 rows with a 380px view gives maxScroll = 960 - 380 = 580.
        scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);

        // Top bar
        g.fillGradient(0, 0, this.width, contentTop, HEADER_FOOTER_EDGE, HEADER_FOOTER_BG);

        // Bottom bar
        g.fillGradient(0, contentBottom, this.width, this.height, HEADER_FOOTER_BG, HEADER_FOOTER_EDGE);

        // Content panel background
        g.enableScissor(0, contentTop, this.width, contentBottom);
        g.fill(x1, contentTop, x2, contentBottom, PANEL_BG);

        // Panel outer border (accent-tinted, low alpha) gives the content card more contained feel.
        g.fill(x1, contentTop, x2, contentTop + 1, cardBorderColor);
        g.fill(x1, contentBottom - 1, x2, contentBottom, cardBorderColor);
        g.fill(x1, contentTop, x1 + 1, contentBottom, cardBorderColor);
        g.fill(x2 - 1, contentTop, x2, contentBottom, cardBorderColor);

        // Render section headers and separators manually
        int y = contentTop - scrollOffset;
        int rowIndex = 0;

        // Tooltip entry for rendering later (after scissor disabled)
        ConfigEntry tooltipEntry = null;

        // Map path → scroll-space Y for every group/list header in the entries list, so the sticky overlay is only
        // drawn once the parent's own header has scrolled above the content top.
        Map<String, Integer> groupHeaderY = new HashMap<>();
        // Parent context of the first entry whose bottom edge lies below contentTop.
        ConfigEntry.ParentContext stickyTarget = null;
        boolean stickyTargetCaptured = false;

        for (ConfigEntry entry : entries) {
            if (entry.type() == ConfigEntry.EntryType.GROUP_HEADER) {
                groupHeaderY.put(((SchemaGroup) entry.node()).path(), y);
            } else if (entry.type() == ConfigEntry.EntryType.LIST_HEADER) {
                groupHeaderY.put(((SchemaList) entry.node()).path(), y);
            }
            // The first entry whose bottom edge is below contentTop is the topmost one still on screen; its parent is
            // the sticky candidate.
            if (!stickyTargetCaptured && y + ENTRY_HEIGHT > contentTop) {
                stickyTarget = entry.parentContext();
                stickyTargetCaptured = true;
            }
            // Check if entry is in the visible content area
            if (y + ENTRY_HEIGHT > contentTop && y < contentBottom) {
                // Check if mouse is hovering over this entry (both row and within content area bounds)
                boolean isPhysicallyInRow = mouseX >= x1 && mouseX <= x2 &&
                        mouseY >= y && mouseY <= y + ENTRY_HEIGHT &&
                        mouseY >= getContentTop() && mouseY < getContentBottom();

                switch (entry.type()) {
                    case SECTION_HEADER -> {
                        SchemaSection section = (SchemaSection) entry.node();
                        String title = section.name();
                        int sectionTextWidth = font.width(title);
                        // Centered on the screen rather than the panel; the two centers match
                        // apart from integer rounding.
                        int sectionCenterX = this.width / 2;
                        int lineY = y + ENTRY_HEIGHT / 2;

                        // Fade-out lines: transparent at edges -> semi-transparent at text
                        int fadeStartLeft = sectionCenterX - sectionTextWidth / 2 - 10;
                        int fadeStartRight = sectionCenterX + sectionTextWidth / 2 + 10;

                        g.fillGradient(x1, lineY, fadeStartLeft, lineY + 1, 0x00FFFFFF, sectionLineColor);
                        g.fillGradient(fadeStartRight, lineY, x2, lineY + 1, sectionLineColor, 0x00FFFFFF);

                        // Center text with accent color
                        g.centeredText(font, title, sectionCenterX, y + 8, accentColorBright);
                    }
                    case GROUP_HEADER, LIST_HEADER -> {
                        boolean isGroup = entry.type() == ConfigEntry.EntryType.GROUP_HEADER;
                        String path = isGroup ? ((SchemaGroup) entry.node()).path() : ((SchemaList) entry.node()).path();
                        String translationKey = isGroup ? ((SchemaGroup) entry.node()).translationKey() : ((SchemaList) entry.node()).translationKey();
                        String fallbackName = isGroup ? ((SchemaGroup) entry.node()).fallbackName() : ((SchemaList) entry.node()).fallbackName();

                        // Falls back to expanded when a path has no stored state, though
                        // flattenSchema seeds one for every header it adds.
                        boolean collapsed = isGroup ? !groupExpanded.getOrDefault(path, true) : !listExpanded.getOrDefault(path, true);

                        // Row backgrounds
                        if (rowIndex % 2 == 1) g.fill(x1, y + 1, x2, y + ENTRY_HEIGHT - 1, ROW_ALT_BG);
                        // Hover effects are turned off while the color picker is open, so rows
                        // behind the popup do not light up.
                        if (isPhysicallyInRow && colorPickerPopup == null) {
                            g.fill(x1, y + 1, x2, y + ENTRY_HEIGHT - 1, ROW_HOVER_BG);
                        }

                        // Left stripe (accent, brightens on hover)
                        int stripeColor = (isPhysicallyInRow && colorPickerPopup == null) ? accentColorBright : this.accentColor;
                        g.fill(x1, y + 1, x1 + STRIPE_WIDTH, y + ENTRY_HEIGHT - 1, stripeColor);

                        // Top/bottom borders for a card feel
                        g.fill(x1 + STRIPE_WIDTH, y + 1, x2, y + 2, cardBorderColor);
                        g.fill(x1 + STRIPE_WIDTH, y + ENTRY_HEIGHT - 2, x2, y + ENTRY_HEIGHT - 1, cardBorderColor);

                        int headerColor = (isPhysicallyInRow && colorPickerPopup == null) ? accentColorBright : this.accentColor;

                        // Collapse indicator: vector triangle so weight/alignment stays consistent across glyphs
                        // and matches the surrounding minimalist style.
                        String arrow = collapsed ? "▶" : "▼";
                        g.text(font, arrow, x1 + STRIPE_WIDTH + 6, y + 8, headerColor, false);

                        // Label (with shadow so it pops against the colored row backgrounds and the sticky overlay
                        // when this header is the topmost entry)
                        String displayName = ConfigWidgetFactory.displayName(translationKey, fallbackName);
                        int labelX = x1 + STRIPE_WIDTH + 21;
                        g.text(font, displayName, labelX, y + 8, headerColor, true);

                        // A tooltip is offered only while the mouse is over the label, up to 4px
                        // past its end, so hovering the row's widgets shows none.
                        if (isPhysicallyInRow && colorPickerPopup == null) {
                            int labelEnd = labelX + font.width(displayName) + 4;
                            if (mouseX <= labelEnd) tooltipEntry = entry;
                        }
                    }
                    case OPTION -> {
                        SchemaOption opt = (SchemaOption) entry.node();
                        boolean isDefault = ConfigWidgetFactory.isValueDefault(opt);

                        // Alternating background
                        if (rowIndex % 2 == 1) {
                            g.fill(x1, y + 1, x2, y + ENTRY_HEIGHT - 1, ROW_ALT_BG);
                        }

                        // Hover highlight
                        if (isPhysicallyInRow && colorPickerPopup == null) {
                            g.fill(x1, y + 1, x2, y + ENTRY_HEIGHT - 1, ROW_HOVER_BG);
                        }

                        // Modified-from-default indicator (small accent dot at row's left edge)
                        if (!isDefault) {
                            // Centers the 4px dot vertically in the row: with y 100, it spans
                            // 110..114.
                            int dotY = y + ENTRY_HEIGHT / 2;
                            g.fill(x1 + 4, dotY - MODIFIED_DOT_SIZE / 2,
                                    x1 + 4 + MODIFIED_DOT_SIZE, dotY + MODIFIED_DOT_SIZE / 2,
                                    accentColor);
                        }

                        // Label: brightens on hover
                        int labelColor = (isPhysicallyInRow && colorPickerPopup == null) ? 0xFFFFFFFF : 0xFFC8C8C8;
                        String displayName = ConfigWidgetFactory.displayName(opt.translationKey(), opt.fallbackName());
                        int labelX = x1 + 14;
                        g.text(font, displayName, labelX, y + 8, labelColor, false);

                        if (isPhysicallyInRow && colorPickerPopup == null) {
                            int labelEnd = labelX + font.width(displayName) + 4;
                            if (mouseX <= labelEnd) tooltipEntry = entry;
                        }

                        // Draw color sample if this is a ConfigColor option
                        Object value = opt.getter().get();
                        if (value instanceof ConfigColor color) {
                            int sampleSize = 16;
                            // Placed 10px after the label text, so the swatch follows the label's
                            // length.
                            int sampleX = x1 + 14 + font.width(displayName) + 10;
                            int sampleY = y + 4;
                            // Draw the actual color
                            g.fill(sampleX, sampleY, sampleX + sampleSize, sampleY + sampleSize, 0xFF000000 | color.getRGB());
                            // 1px accent border
                            g.fill(sampleX, sampleY, sampleX + sampleSize, sampleY + 1, accentColor);
                            g.fill(sampleX, sampleY + sampleSize - 1, sampleX + sampleSize, sampleY + sampleSize, accentColor);
                            g.fill(sampleX, sampleY, sampleX + 1, sampleY + sampleSize, accentColor);
                            g.fill(sampleX + sampleSize - 1, sampleY, sampleX + sampleSize, sampleY + sampleSize, accentColor);
                        }
                    }
                    case LIST_ITEM -> {
                        if (rowIndex % 2 == 1) g.fill(x1, y + 1, x2, y + ENTRY_HEIGHT - 1, ROW_ALT_BG);
                        // Subtle stripe inset to visually nest items under their parent list header
                        g.fill(x1, y + 1, x1 + STRIPE_WIDTH, y + ENTRY_HEIGHT - 1, 0xFF3A3A3A);
                    }
                }
            }

            y += ENTRY_HEIGHT;
            rowIndex++;
        }

        // Sticky header overlay — pins the parent group/list of the topmost visible entry
        if (stickyTarget != null) {
            ConfigEntry.ParentContext target = stickyTarget;
            // Only draw once the parent's own header has scrolled above contentTop.
            Integer headerEntryY = groupHeaderY.get(target.path());
            if (headerEntryY != null && headerEntryY < contentTop) {
                // Drawn after the rows and inside the clip, so it covers whatever row is at the
                // top of the panel. It always shows the expanded arrow, since the rows under it
                // exist only because their parent is expanded.
                g.fill(x1, contentTop, x2, contentTop + ENTRY_HEIGHT, 0xFF20180A);
                g.fill(x1, contentTop, x1 + STRIPE_WIDTH, contentTop + ENTRY_HEIGHT, accentColorBright);
                String label = ConfigWidgetFactory.displayName(target.translationKey(), target.fallback());
                g.text(font, "▼", x1 + STRIPE_WIDTH + 6, contentTop + 8, accentColorBright, false);
                g.text(font, label, x1 + STRIPE_WIDTH + 21, contentTop + 8, accentColorBright, true);
                // Bottom divider to separate from underlying content
                g.fill(x1, contentTop + ENTRY_HEIGHT - 1, x2, contentTop + ENTRY_HEIGHT, cardBorderColor);
            }
        }

        // Separator lines
        g.fill(0, contentTop, this.width, contentTop + 1, SEPARATOR_LINE_COLOR);
        g.fill(0, contentBottom, this.width, contentBottom + 1, SEPARATOR_LINE_COLOR);

        g.disableScissor();

        // Now render widgets (they will handle their own scissoring based on visibility)
        updateWidgetPositions();

        // Re-enable scissor for widget rendering
        g.enableScissor(0, contentTop, this.width, contentBottom);

        // This override never calls the superclass render, so the widgets registered with
        // addRenderableWidget are drawn only by the explicit calls here and below.
        for (ConfigEntry entry : entries) {
            if (entry.mainWidget() != null) {
                renderWidget(g, entry.mainWidget(), mouseX, mouseY, tickDelta);
            }
            // Render additional buttons (reset, toggle, remove)
            if (entry.toggleButton() != null) {
                renderWidget(g, entry.toggleButton(), mouseX, mouseY, tickDelta);
            }
            if (entry.resetButton() != null) {
                renderWidget(g, entry.resetButton(), mouseX, mouseY, tickDelta);
            }
        }

        // Disable scissor
        g.disableScissor();

        // Re-draw the top separator line on top of any widget drawn across the boundary.
        g.fill(0, contentTop, this.width, contentTop + 1, SEPARATOR_LINE_COLOR);

        // Search box and its label (rendered on top of top bar)
        if (searchBox != null) {
            // Drawn after the clip is turned off, since the box sits in the top bar outside the
            // content band.
            searchBox.extractRenderState(g, mouseX, mouseY, tickDelta);
        }
        // Search label drawn left of the search box, in accent color
        String searchLabel = "Search:";
        int labelW = font.width(searchLabel);
        // Right-aligns the label so that it ends 6px left of the search box.
        int labelX = this.width - SEARCH_BOX_WIDTH - SCREEN_EDGE_MARGIN - labelW - 6;
        g.text(font, searchLabel, labelX, getHeaderRowY() + 5, accentColor, false);

        // Title at top with accent-colored underline
        int titleY = (TOP_MARGIN - font.lineHeight) / 2;
        g.centeredText(font, this.title, this.width / 2, titleY, 0xFFFFFFFF);
        // Shadowless accent underline beneath the title to ground it
        int tw = font.width(this.title.getString());
        int titleCx = this.width / 2;
        int uY = titleY + font.lineHeight + 2;
        // The underline spans the title's measured width, centered on the same x as the title.
        g.fill(titleCx - tw / 2, uY, titleCx + tw / 2, uY + 1, accentColor);

        // Unsaved-changes indicator: small accent dot after the title
        if (hasUnsavedChanges) {
            int dotX = titleCx + tw / 2 + 6;
            g.text(font, "•", dotX, titleY, accentColorBright, false);
        }

        // Scrollbar (if content exceeds visible area)
        if (maxScroll > 0) {
            // The thumb keeps the view-to-content ratio, with a minimum of 20px. For example, a
            // 400px view with 960px of content gives a 166px thumb. The thumb then travels the
            // remaining 234px in proportion to scrollOffset / maxScroll.
            int scrollbarHeight = Math.max(20, visibleHeight * visibleHeight / contentHeight);
            int scrollbarY = contentTop + (int) ((visibleHeight - scrollbarHeight) * ((float) scrollOffset / maxScroll));
            int scrollbarX = x2 + SCROLLBAR_OFFSET;

            // Scrollbar background
            g.fillGradient(scrollbarX, contentTop, scrollbarX + SCROLLBAR_WIDTH, contentBottom,
                    0x50000000, 0x90000000);

            // Scrollbar thumb in accent (slight gradient for depth)
            g.fillGradient(scrollbarX, scrollbarY, scrollbarX + SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight,
                    accentColorBright, accentColor);
        }

        // Save button with backdrop (rendered on top)
        if (saveButton != null) {
            // The backdrop extends 14px left and right and 7px above and below the button.
            int padding = 14;
            int backdropY = saveButton.getY() - 7;
            int backdropHeight = saveButton.getHeight() + 14;
            int backdropX = saveButton.getX() - padding;
            int backdropWidth = saveButton.getWidth() + padding * 2;

            // Backdrop behind Save button
            g.fill(backdropX, backdropY, backdropX + backdropWidth, backdropY + backdropHeight, 0x30000000);

            // Subtle accent top border on the Save backdrop
            g.fill(backdropX, backdropY, backdropX + backdropWidth, backdropY + 1, cardBorderColor);

            // Render Save button
            saveButton.extractRenderState(g, mouseX, mouseY, tickDelta);
        }

        // Render tooltip for hovered entry (must be last to appear on top)
        if (tooltipEntry != null && colorPickerPopup == null) {
            // Get tooltip key based on entry type
            String tooltipKey = null;
            if (tooltipEntry.type() == ConfigEntry.EntryType.OPTION) {
                tooltipKey = ((SchemaOption) tooltipEntry.node()).tooltipKey();
            } else if (tooltipEntry.type() == ConfigEntry.EntryType.LIST_HEADER) {
                tooltipKey = ((SchemaList) tooltipEntry.node()).tooltipKey();
            } else if (tooltipEntry.type() == ConfigEntry.EntryType.GROUP_HEADER) {
                tooltipKey = ((SchemaGroup) tooltipEntry.node()).tooltipKey();
            }

            // Only options, list headers and group headers have keys; a null key shows nothing.
            if (tooltipKey != null) {
                Component tooltipComponent = Component.translatable(tooltipKey);
                String tooltipText = tooltipComponent.getString();
                // When the translation comes back as the key itself, no translation exists, so no
                // tooltip is shown.
                if (!tooltipText.equals(tooltipKey)) {
                    // Turns a literal backslash-n in the translated text into a real newline, then
                    // splits the text into separate tooltip lines.
                    tooltipText = tooltipText.replace("\\n", "\n");
                    if (tooltipText.contains("\n")) {
                        String[] lines = tooltipText.split("\n");
                        List<Component> tooltipLines = new ArrayList<>();
                        for (String line : lines) {
                            tooltipLines.add(Component.literal(line));
                        }
                        g.setTooltipForNextFrame(font, tooltipLines, Optional.empty(), mouseX, mouseY);
                    } else {
                        g.setTooltipForNextFrame(font, tooltipComponent, mouseX, mouseY);
                    }
                }
            }
        }

        // Render color picker popup on top of everything
        if (colorPickerPopup != null) {
            // Drawn last so it covers every other layer, including tooltips.
            colorPickerPopup.render(g, this.width, this.height, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * Draws a row widget through the call that matches its type; EditBox uses
     * extractWidgetRenderState. Objects of other types are skipped.
     */
    private void renderWidget(GuiGraphicsExtractor g, Object widget, int mouseX, int mouseY, float tickDelta) {
        if (widget instanceof Button btn) {
            btn.extractRenderState(g, mouseX, mouseY, tickDelta);
        } else if (widget instanceof EditBox editBox) {
            editBox.extractWidgetRenderState(g, mouseX, mouseY, tickDelta);
        } else if (widget instanceof AbstractSliderButton slider) {
            slider.extractRenderState(g, mouseX, mouseY, tickDelta);
        }
    }

    /**
     * Repeats the placement arithmetic of the create*Row methods for the current scrollOffset. Any
     * layout change made there must be made here too, or widgets will jump on the first frame.
     */
    private void updateWidgetPositions() {
        int contentTop = getContentTop();
        int contentBottom = getContentBottom();
        int defaultWidgetWidth = 100;
        int contentLeft = getContentLeft();
        int contentRight = getContentRight();

        int y = contentTop - scrollOffset;

        for (ConfigEntry entry : entries) {
            // Uses the same visibility test as the row pass. Hidden widgets are neither drawn nor
            // clickable.
            boolean visible = y + ENTRY_HEIGHT > contentTop && y < contentBottom;

            if (entry.type() == ConfigEntry.EntryType.OPTION) {
                SchemaOption opt = (SchemaOption) entry.node();
                Object value = opt.getter().get();

                // Reset button (top right)
                if (entry.resetButton() != null) {
                    int resetButtonSize = 20;
                    int resetX = contentRight - resetButtonSize - 5;
                    int resetY = y + 2;
                    entry.resetButton().setX(resetX);
                    entry.resetButton().setY(resetY);
                    entry.resetButton().visible = visible;
                }

                // Main widget
                if (entry.mainWidget() != null) {
                    int resetButtonSize = 20;
                    int mainWidgetX = contentRight - defaultWidgetWidth - resetButtonSize - 8;
                    int mainWidgetY = y + 2;

                    setWidgetBounds(entry.mainWidget(), mainWidgetX, mainWidgetY, defaultWidgetWidth);
                    setWidgetVisible(entry.mainWidget(), visible);
                }

                // Toggle button (mode switch for sliders)
                if (entry.toggleButton() != null) {
                    // Color buttons are 20px and slider mode buttons 18px, matching their creation
                    // in createOptionRow.
                    int toggleButtonSize = (value instanceof ConfigColor) ? 20 : 18; // Color buttons are 20x20
                    int resetButtonSize = 20;
                    int mainWidgetX = contentRight - defaultWidgetWidth - resetButtonSize - 8;
                    int mainWidgetY = y + 2;
                    int toggleX = mainWidgetX - toggleButtonSize - 3; // 3px gap to the left of main widget
                    entry.toggleButton().setX(toggleX);
                    entry.toggleButton().setY(mainWidgetY + (value instanceof ConfigColor ? 0 : 1)); // Color buttons at full height, slider buttons 1px lower for center alignment
                    entry.toggleButton().visible = visible;
                }
            } else if (entry.type() == ConfigEntry.EntryType.LIST_HEADER) {
                // Calculate button sizes for the list's "+" and reset glyph.
                final String addText = "+";
                int plusW = font.width(addText) + 8;

                int listButtonX = contentRight - plusW - 5;
                int buttonY = y + 4;

                // List headers keep the "+" button in the mainWidget slot.
                if (entry.mainWidget() instanceof Button btn) {
                    btn.setX(listButtonX);
                    btn.setY(buttonY);
                    btn.setWidth(plusW);
                    btn.visible = visible;
                }

                if (entry.resetButton() != null) {
                    int resetW = font.width(RESET_GLYPH) + 8;
                    int resetX = listButtonX - resetW - 4;
                    entry.resetButton().setX(resetX);
                    entry.resetButton().setY(buttonY);
                    entry.resetButton().setWidth(resetW);
                    entry.resetButton().visible = visible;
                }
            } else if (entry.type() == ConfigEntry.EntryType.LIST_ITEM) {
                // List item main widget
                if (entry.mainWidget() != null) {
                    int removeWidth = font.width("-") + 8;
                    int padding = 3;
                    int listItemX = contentLeft + STRIPE_WIDTH + 5;
                    int listItemWidth = contentRight - contentLeft - STRIPE_WIDTH - removeWidth - padding - 10;
                    int listItemY = y + 2;

                    setWidgetBounds(entry.mainWidget(), listItemX, listItemY, listItemWidth);
                    setWidgetVisible(entry.mainWidget(), visible);
                }

                // Remove button
                if (entry.toggleButton() != null) {
                    int removeW = font.width("-") + 8;
                    int removeBtnX = contentRight - removeW - 5;
                    int removeBtnY = y + 2;
                    entry.toggleButton().setX(removeBtnX);
                    // Adds 2 to y + 2, placing the remove button at y + 4 as createListItemRow
                    // does.
                    entry.toggleButton().setY(removeBtnY + 2);
                    entry.toggleButton().setWidth(removeW);
                    entry.toggleButton().visible = visible;
                }
            }

            y += ENTRY_HEIGHT;
        }
    }

    /**
     * Sets only x, y and width; each widget keeps its height from creation. Objects of other types
     * are ignored.
     */
    private void setWidgetBounds(Object widget, int x, int y, int width) {
        if (widget instanceof Button btn) {
            btn.setX(x);
            btn.setY(y);
            btn.setWidth(width);
        } else if (widget instanceof EditBox editBox) {
            editBox.setX(x);
            editBox.setY(y);
            editBox.setWidth(width);
        } else if (widget instanceof AbstractSliderButton slider) {
            slider.setX(x);
            slider.setY(y);
            slider.setWidth(width);
        }
    }

    private void setWidgetVisible(Object widget, boolean visible) {
        if (widget instanceof Button btn) {
            btn.visible = visible;
        } else if (widget instanceof EditBox editBox) {
            // EditBox visibility goes through setVisible, while the other widget types use the
            // public field.
            editBox.setVisible(visible);
        } else if (widget instanceof AbstractSliderButton slider) {
            slider.visible = visible;
        }
    }


    @Override
    public boolean keyPressed(@NotNull KeyEvent keyEvent) {
        // Handle color picker popup ESC key
        if (colorPickerPopup != null) {
            // Escape closes just the popup and leaves the screen open.
            if (keyEvent.isEscape()) {
                colorPickerPopup = null;
                return true;
            }
            return colorPickerPopup.keyPressed(keyEvent);
        }

        // Key code 40 defocuses a focused edit box
        if (keyEvent.key() == 40 && getFocused() instanceof EditBox) {
            setFocused(null); // Defocus the EditBox
            return true;
        }

        // Handle Escape key
        if (keyEvent.isEscape() && this.shouldCloseOnEsc()) {
            if (hasUnsavedChanges) {
                // Unsaved changes send Escape to a confirmation screen with this screen as its
                // parent. Saving goes through saveAndClose; discarding goes through the lambda
                // below.
                minecraft.gui.setScreen(new ConfirmDiscardScreen(
                        this,
                        this::saveAndClose,
                        () -> {
                            // Puts back the captured values, then goes straight to the parent.
                            // This path fires no closed event.
                            restoreOriginalValues(schemaNodes);
                            minecraft.gui.setScreen(parent);
                        }
                ));
            } else {
                this.onClose();
            }
            return true;
        }

        return super.keyPressed(keyEvent);
    }

    @Override
    public boolean charTyped(@NotNull CharacterEvent event) {
        // Handle color picker popup typing
        if (colorPickerPopup != null) {
            // Typed characters go only to the popup while it is open.
            return colorPickerPopup.charTyped(event);
        }

        return super.charTyped(event);
    }

    @Override
    public boolean mouseClicked(@NotNull MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // Handle color picker popup clicks
        if (colorPickerPopup != null) {
            boolean handled = colorPickerPopup.mouseClicked(mouseButtonEvent, doubleClick);
            if (handled) return true;

            // Close popup if clicked outside
            colorPickerPopup = null;
            return true;
        }

        int contentTop = getContentTop();
        int contentBottom = getContentBottom();
        int contentRight = getContentRight();

        // Check for right click on scrollbar (to drag it)
        if (mouseButtonEvent.button() == 1) { // Right click
            // Check if clicking on scrollbar
            int visibleHeight = contentBottom - contentTop;
            int contentHeight = entries.size() * ENTRY_HEIGHT;
            int maxScroll = Math.max(0, contentHeight - visibleHeight);

            if (maxScroll > 0) {
                int scrollbarHeight = Math.max(20, visibleHeight * visibleHeight / contentHeight);
                int scrollbarY = contentTop + (int) ((visibleHeight - scrollbarHeight) * ((float) scrollOffset / maxScroll));
                int scrollbarX = contentRight + SCROLLBAR_OFFSET;

                if (mouseButtonEvent.x() >= scrollbarX && mouseButtonEvent.x() <= scrollbarX + SCROLLBAR_WIDTH &&
                        mouseButtonEvent.y() >= scrollbarY && mouseButtonEvent.y() <= scrollbarY + scrollbarHeight) {
                    // Clicking on scrollbar with right click, start dragging
                    isDraggingScrollbar = true;
                    scrollbarDragStartY = (int) mouseButtonEvent.y();
                    scrollOffsetDragStart = scrollOffset;
                    return true;
                }
            }
        }

        // Check if clicking outside edit box to defocus it
        if (getFocused() instanceof EditBox) {
            boolean clickedOnEditBox = false;

            // Check if clicked on search box
            if (searchBox != null && searchBox.isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) {
                clickedOnEditBox = true;
            }

            // Check if clicked on another option's edit box
            if (!clickedOnEditBox) {
                for (ConfigEntry entry : entries) {
                    if (entry.mainWidget() instanceof EditBox editBox) {
                        if (editBox.isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) {
                            clickedOnEditBox = true;
                            break;
                        }
                    }
                }
            }

            // If not clicking another edit box, defocus
            if (!clickedOnEditBox) {
                setFocused(null);
            }
        }

        // Ignore clicks in header/footer areas (but let them pass to the search box / save button)
        if (mouseButtonEvent.y() < contentTop || mouseButtonEvent.y() >= contentBottom) {
            return super.mouseClicked(mouseButtonEvent, doubleClick);
        }

        // Check for right click on group/list headers for collapse
        if (mouseButtonEvent.button() == 1) { // Right click
            int y = contentTop - scrollOffset;
            int contentLeft = getContentLeft();

            for (ConfigEntry entry : entries) {
                // Uses the same row math as rendering and requires the row to be inside the
                // content band, so rows hidden under the bars cannot be toggled.
                boolean isPhysicallyInRow = mouseButtonEvent.x() >= contentLeft && mouseButtonEvent.x() <= contentRight &&
                        mouseButtonEvent.y() >= y && mouseButtonEvent.y() <= y + ENTRY_HEIGHT &&
                        y + ENTRY_HEIGHT > contentTop && y < contentBottom;

                if (isPhysicallyInRow) {
                    // Clicks on the row's own buttons don't toggle collapse
                    boolean clickedOnButton = false;
                    if (entry.type() == ConfigEntry.EntryType.LIST_HEADER && entry.mainWidget() instanceof Button addBtn) {
                        if (addBtn.isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) {
                            clickedOnButton = true;
                        }
                    }
                    if (entry.toggleButton() != null && entry.toggleButton().isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) {
                        clickedOnButton = true;
                    }
                    if (entry.resetButton() != null && entry.resetButton().isMouseOver(mouseButtonEvent.x(), mouseButtonEvent.y())) {
                        clickedOnButton = true;
                    }

                    if (!clickedOnButton) {
                        if (entry.type() == ConfigEntry.EntryType.GROUP_HEADER) {
                            String path = ((SchemaGroup) entry.node()).path();
                            // Flips the stored state and rebuilds; flattenSchema has already
                            // seeded this key, so get() returns a value.
                            groupExpanded.put(path, !groupExpanded.get(path));
                            init();
                            return true;
                        } else if (entry.type() == ConfigEntry.EntryType.LIST_HEADER) {
                            String path = ((SchemaList) entry.node()).path();
                            listExpanded.put(path, !listExpanded.get(path));
                            init();
                            return true;
                        }
                    }
                }

                y += ENTRY_HEIGHT;
            }
        }

        // Left clicks on rows, and right clicks that toggled nothing, go to the default handling,
        // which reaches the row widgets.
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean mouseDragged(@NotNull MouseButtonEvent mouseButtonEvent, double deltaX, double deltaY) {
        // Handle color picker popup dragging
        if (colorPickerPopup != null) {
            // While the popup is open, every drag goes to it.
            return colorPickerPopup.mouseDragged(mouseButtonEvent);
        }

        if (isDraggingScrollbar && mouseButtonEvent.button() == 1) { // Right click drag
            int contentTop = getContentTop();
            int contentBottom = getContentBottom();
            int visibleHeight = contentBottom - contentTop;
            int contentHeight = entries.size() * ENTRY_HEIGHT;
            int maxScroll = Math.max(0, contentHeight - visibleHeight);

            // Calculate scrollbar height
            int scrollbarHeight = Math.max(20, visibleHeight * visibleHeight / contentHeight);

            // Calculate mouse movement
            int mouseDeltaY = (int) (mouseButtonEvent.y() - scrollbarDragStartY);

            // Convert mouse movement to scroll offset
            int scrollableRange = visibleHeight - scrollbarHeight;
            // When the thumb fills the whole track there is no range to divide by, and the offset
            // stays unchanged.
            if (scrollableRange > 0) {
                // Scales thumb movement to content movement. For example, with a 234px range and
                // maxScroll 560, moving the mouse 117px scrolls 117 * 560 / 234 = 280px.
                scrollOffset = scrollOffsetDragStart + (int) ((double) mouseDeltaY * maxScroll / scrollableRange);
                scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);
            }

            return true;
        }
        return super.mouseDragged(mouseButtonEvent, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(@NotNull MouseButtonEvent mouseButtonEvent) {
        // Handle color picker popup mouse release
        if (colorPickerPopup != null) {
            return colorPickerPopup.mouseReleased();
        }

        // Only a right-button release ends a drag, matching the button that started it.
        if (mouseButtonEvent.button() == 1 && isDraggingScrollbar) {
            isDraggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseButtonEvent);
    }

    /**
     * Saves first, then fires the closed event, then compares the captured values with the live
     * ones to choose between the restart prompt and a plain return to the parent.
     */
    private void saveAndClose() {
        config.save();
        hasUnsavedChanges = false;
        fireClosedEvent();

        RestartType required = computeRequiredRestart();
        if (required == RestartType.GAME) {
            // The restart prompt gets the parent screen, a flag (true for a game restart) and the
            // action to run; this screen is not reopened afterwards.
            minecraft.gui.setScreen(new RestartPromptScreen(parent, true, this::performGameExit));
        } else if (required == RestartType.WORLD) {
            minecraft.gui.setScreen(new RestartPromptScreen(parent, false, this::performWorldQuit));
        } else {
            minecraft.gui.setScreen(parent);
        }
    }

    /// Builds before/after/changed snapshots and fires [ConfigScreenEvents#fireClosed]. Called from both
    /// [#saveAndClose] and [#onClose] so `afterValues` and `changed` describe the closing state.
    private void fireClosedEvent() {
        // Reads every live getter once, collecting the after-values and, for each changed path, an
        // array holding the original value first and the current value second.
        Map<String, Object> after = new HashMap<>();
        Map<String, Object[]> changed = new HashMap<>();
        for (Map.Entry<String, Supplier<Object>> e : liveValueGetters.entrySet()) {
            Object curr = e.getValue().get();
            after.put(e.getKey(), curr);
            Object orig = originalValues.get(e.getKey());
            if (!Objects.equals(orig, curr)) {
                changed.put(e.getKey(), new Object[]{orig, curr});
            }
        }
        // Listeners get their own copy of the original map, so changes they make to it cannot
        // alter this screen's snapshot.
        ConfigScreenEvents.fireClosed(config, new HashMap<>(originalValues), after, changed);
    }

    private void performGameExit() {
        minecraft.stop();
    }

    private void performWorldQuit() {
        minecraft.disconnectFromWorld(Component.literal("Reloading World"));
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Repeats the content-bound arithmetic of getContentTop and getContentBottom.
        int contentTop = TOP_MARGIN + CONTENT_PADDING_TOP;
        int contentBottom = height - BOTTOM_MARGIN - CONTENT_PADDING_BOTTOM;
        int visibleHeight = contentBottom - contentTop;
        int contentHeight = entries.size() * ENTRY_HEIGHT;
        int maxScroll = Math.max(0, contentHeight - visibleHeight);

        if (maxScroll > 0) {
            // Scroll by amount (positive = scroll up)
            scrollOffset -= (int) (scrollY * 20);
            scrollOffset = Math.clamp(scrollOffset, 0, maxScroll);
            return true;
        }
        // Reports the event as unhandled when the content fits, so nothing scrolls.
        return false;
    }

    @Override
    public void onClose() {
        fireClosedEvent();
        minecraft.gui.setScreen(parent);
    }
}
