/*
 * Adds a formatter to an edit box that draws one bullet per character, so the text's length shows
 * but its characters do not.
 */
package com.welrino.gui;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Masks an {@link net.minecraft.client.gui.components.EditBox} as password input (•••). */
final class MaskedInput {
    private MaskedInput() {}

    static void apply(EditBox box) {
        box.addFormatter((text, start) ->
                FormattedCharSequence.forward("•".repeat(text.length()), Style.EMPTY));
    }
}
