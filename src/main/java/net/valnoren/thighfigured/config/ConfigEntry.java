package net.valnoren.thighfigured.config;

import net.minecraft.client.gui.components.Button;
import net.valnoren.thighfigured.config.schema.SchemaList;
import net.valnoren.thighfigured.config.schema.SchemaNode;

/// One row of the config screen with the widgets that edit it; `parentContext` names the group or list it sits in.
public record ConfigEntry(EntryType type, SchemaNode node, SchemaList parentList, int listIndex,
                          ParentContext parentContext, Object mainWidget, Button toggleButton, Button resetButton) {
    public enum EntryType {
        SECTION_HEADER,
        OPTION,
        GROUP_HEADER,
        LIST_HEADER,
        LIST_ITEM
    }

    public record ParentContext(String path, String translationKey, String fallback) {
    }
}
