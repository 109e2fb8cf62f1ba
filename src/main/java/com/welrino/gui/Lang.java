package com.welrino.gui;

import net.minecraft.client.resources.language.I18n;

/** Language shortcut: true when the active language resource marks itself as German. */
public final class Lang {
    private Lang() {}

    public static boolean german() {
        // Reads a marker entry from the language resource, so a language file without that key
        // counts as not German.
        return "de".equals(I18n.get("dnc.content.lang"));
    }
}
