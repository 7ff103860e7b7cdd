// Stand-in host (not the real game): what one client frame was asked to draw, recorded instead of drawn.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Frame {
    /** A text drawn on screen or in the world: plain characters (formatting codes removed), where and in which ARGB colour. */
    public record Text(String text, float x, float y, int color) {}

    private static final List<Text> TEXTS = new ArrayList<>();
    private static final List<String> NOTES = new ArrayList<>();

    private Frame() {}

    public static void text(String text, float x, float y, int color) {
        TEXTS.add(new Text(net.minecraft.ChatFormatting.stripFormatting(text), x, y, color));
    }

    /** Anything drawn that is not text: an item icon, a model, a texture. */
    public static void note(String what) { NOTES.add(what); }

    public static List<Text> texts() { return List.copyOf(TEXTS); }
    public static List<String> notes() { return List.copyOf(NOTES); }

    public static void clear() {
        TEXTS.clear();
        NOTES.clear();
    }
}
