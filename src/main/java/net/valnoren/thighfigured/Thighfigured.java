/*
 * Fabric mod entry point whose initialization does nothing; it offers one shared SLF4J logger and
 * an info-level logging helper.
 */
package net.valnoren.thighfigured;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Thighfigured implements ModInitializer {
    public static final String MOD_ID = "thighfigured";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {}

    /**
     * Args fill the message's {} placeholders in order.
     */
    public static void onLog(String message, Object... args) { LOGGER.info(message, args); }
}
