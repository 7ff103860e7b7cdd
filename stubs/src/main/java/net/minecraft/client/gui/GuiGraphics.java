// Stand-in for Minecraft's GuiGraphics (not the real game): 2D GUI drawing, recorded in standin.Frame at the on-screen position after the pose.
package net.minecraft.client.gui;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import standin.Frame;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    /** Stand-in constructor: the game also passes the buffer source, which draws nothing here. */
    public GuiGraphics(Minecraft minecraft) { this.minecraft = minecraft; }

    public int guiWidth() { return Minecraft.GUI_WIDTH; }

    public int guiHeight() { return Minecraft.GUI_HEIGHT; }

    public PoseStack pose() { return pose; }

    /** Plain rectangles are not recorded. */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    private int record(Font font, String text, int x, int y, int color) {
        Vector3f p = pose.last().pose().transformPosition(new Vector3f(x, y, 0f));
        Frame.text(text, p.x, p.y, color);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    /**
     * The shadow flag is ignored: only the text and its position are recorded, while the game also
     * draws a darker shadow copy.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : record(font, text, x, y, color);
    }

    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return record(font, text.getString(), x, y, color);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return record(font, FormattedCharSequence.plain(text), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) { Frame.note("item " + stack + " @" + x + "," + y); }

    /**
     * Shows only the hover name, whereas the game's item tooltip lists every tooltip line of the
     * stack.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, stack.getHoverName(), mouseX, mouseY);
    }

    /**
     * Drawn at the fixed offset with no background box and no shift to stay on screen, unlike the
     * game's tooltip placement.
     */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        record(font, text.getString(), mouseX + 12, mouseY - 12, 0xFFFFFFFF);
    }
}
