// Stand-in for Minecraft 26.2's class of this name: a one-line text field with a cursor.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Keeps no selection, clipboard or editable flag, where the game's box lets text be selected,
 * copied and pasted.
 */
public class EditBox {
    private final Font font;
    private final Component message;
    private int x;
    private int y;
    private int width;
    private final int height;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean focused;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private final List<TextFormatter> formatters = new ArrayList<>();

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, value.length());
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void addFormatter(TextFormatter formatter) {
        formatters.add(formatter);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private void insert(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (text.length() > room) text = text.substring(0, room);
        value = value.substring(0, cursor) + text + value.substring(cursor);
        cursor += text.length();
        changed();
    }

    public boolean charTyped(CharacterEvent event) {
        if (!focused) return false;
        if (!event.isAllowedChatCharacter()) return false;
        insert(event.codepointAsString());
        return true;
    }

    public boolean keyPressed(KeyEvent event) {
        if (!focused) return false;
        switch (event.key()) {
            // Backspace and Delete remove one character even with Ctrl held; the game removes a
            // whole word then.
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // right
            case 268 -> cursor = 0; // home
            case 269 -> cursor = value.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.x() < x || event.x() >= x + width || event.y() < y || event.y() >= y + height) return false;
        focused = true;
        // The click becomes a column at 6 pixels per character, where the game measures the shown
        // text with the font.
        int column = (int) ((event.x() - textX()) / 6 + 0.5);
        cursor = Math.max(0, Math.min(value.length(), displayPos + column));
        return true;
    }

    private int textX() {
        return bordered ? x + 4 : x;
    }

    private int textY() {
        return bordered ? y + (height - 8) / 2 : y;
    }

    private int innerWidth() {
        return bordered ? width - 8 : width;
    }

    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (bordered) {
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int fit = Math.max(1, innerWidth() / 6);
        // Scroll so the cursor stays inside the box.
        displayPos = Math.min(displayPos, cursor);
        if (cursor - displayPos > fit) displayPos = cursor - fit;
        displayPos = Math.max(0, Math.min(displayPos, value.length()));
        String shown = value.substring(displayPos, Math.min(value.length(), displayPos + fit));
        int tx = textX();
        int ty = textY();
        if (value.isEmpty() && hint != null && !focused) {
            g.text(font, hint.getString(), tx, ty, 0xFF707070, true);
        } else {
            g.text(font, format(shown, displayPos), tx, ty, textColor, true);
        }
        if (focused) {
            int cx = tx + font.width(value.substring(displayPos, cursor));
            // The cursor is drawn steadily; the game's cursor blinks.
            g.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    private String format(String text, int start) {
        for (TextFormatter formatter : formatters) {
            FormattedCharSequence seq = formatter.format(text, start);
            // Only the characters are drawn, in textColor, where the game draws the formatter's
            // styled sequence.
            if (seq != null) return seq.string();
        }
        return text;
    }

    @Override
    public String toString() {
        return "EditBox[" + message.getString() + "]";
    }

    public interface TextFormatter {
        FormattedCharSequence format(String text, int start);
    }
}
