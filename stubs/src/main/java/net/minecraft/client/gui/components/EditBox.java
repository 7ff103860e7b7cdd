// Stand-in for Minecraft's EditBox (not the real game): a one-line text field; typing appends at the end, backspace removes the last character.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) changed(value.substring(0, length));
    }

    public void setHint(Component hint) { this.hint = hint; }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // The responder runs only when the text changes, whereas the game's setValue calls it on
        // every accepted value.
        if (!next.equals(value)) changed(next);
    }

    public String getValue() { return value; }

    public void setEditable(boolean editable) { this.editable = editable; }


    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    private void changed(String next) {
        value = next;
        if (responder != null) responder.accept(next);
    }

    /** Typing needs the box visible, focused (clicked in its screen) and editable, as in the game. */
    private boolean canConsumeInput() { return visible && isFocused() && editable; }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        // Characters always go on the end, where the game inserts them at the cursor and replaces
        // any selection.
        if (value.length() < maxLength) changed(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only backspace is handled, on the last code point; arrows, delete, home, end and the
        // copy and paste shortcuts return false here, while the game handles them.
        if (keyCode == KEY_BACKSPACE) {
            if (!value.isEmpty()) changed(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        int tx = x + 4, ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null) {
            int col = hint.getStyle() != null && hint.getStyle().getColor() != null
                    ? 0xFF000000 | hint.getStyle().getColor().getValue() : 0xFF808080;
            g.drawString(font, hint, tx, ty, col, true);
        } else {
            g.drawString(font, value, tx, ty, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
