// Stand-in for Minecraft's Font (not the real game): every glyph is 6 px wide, formatting codes take no room; draws are recorded in standin.Frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import standin.Frame;

public class Font {
    private static final int GLYPH = 6;
    public final int lineHeight = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /**
     * Bold codes add no extra pixel per glyph here, unlike the game, which widens bold glyphs.
     */
    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00a7') {
                if (i < text.length()) i += Character.charCount(text.codePointAt(i));
            } else {
                w += GLYPH;
            }
        }
        return w;
    }

    public int width(FormattedText text) { return width(text.getString()); }

    public int width(FormattedCharSequence seq) { return width(FormattedCharSequence.plain(seq)); }

    /** Word-wraps on spaces (and breaks on newlines); a word wider than maxWidth is cut by characters. Never empty. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        // Only the outer component's style is kept, and it is applied to every line; the game
        // keeps each sibling's own style on its part of the text.
        Style style = text instanceof Component c && c.getStyle() != null ? c.getStyle() : Style.EMPTY;
        List<FormattedCharSequence> out = new ArrayList<>();
        String codes = "";
        for (String para : text.getString().split("\n", -1)) {
            List<String> lines = new ArrayList<>();
            StringBuilder line = new StringBuilder(codes);
            boolean lineHasWord = false;
            for (String word : para.split(" ", -1)) {
                String candidate = lineHasWord ? line + " " + word : line + word;
                if (width(candidate) <= maxWidth) {
                    line = new StringBuilder(candidate);
                    lineHasWord = true;
                    codes = activeCodes(codes, word);
                    continue;
                }
                if (lineHasWord) {
                    lines.add(line.toString());
                    line = new StringBuilder(codes);
                }
                // The word starts a fresh line; cut it by characters while it is too wide.
                for (int i = 0; i < word.length(); ) {
                    int cp = word.codePointAt(i);
                    int n = Character.charCount(cp);
                    if (cp == '\u00a7' && i + n < word.length()) n += Character.charCount(word.codePointAt(i + n));
                    String piece = word.substring(i, i + n);
                    if (width(line + piece) > maxWidth && width(line.toString()) > 0) {
                        lines.add(line.toString());
                        line = new StringBuilder(codes);
                    }
                    line.append(piece);
                    codes = activeCodes(codes, piece);
                    i += n;
                }
                lineHasWord = true;
            }
            lines.add(line.toString());
            for (String l : lines) out.add(FormattedCharSequence.forward(l, style));
        }
        return out;
    }

    /** The formatting codes still in force after {@code text}: a colour or reset code drops the earlier ones. */
    private static String activeCodes(String codes, String text) {
        StringBuilder sb = new StringBuilder(codes);
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) != '\u00a7') continue;
            char c = Character.toLowerCase(text.charAt(++i));
            ChatFormatting f = ChatFormatting.getByCode(c);
            if (f == null) continue;
            if (f.isColor() || f == ChatFormatting.RESET) sb.setLength(0);
            if (f != ChatFormatting.RESET) sb.append('\u00a7').append(c);
        }
        return sb.toString();
    }

    /**
     * The buffers, shadow, display mode, background colour and packed light are ignored and no
     * glyphs are drawn; only the text and its transformed position are recorded.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, Font.DisplayMode mode, int backgroundColor, int packedLight) {
        if (text == null) return 0;
        Vector3f p = pose.transformPosition(new Vector3f(x, y, 0f));
        Frame.text(text, p.x, p.y, color);
        Frame.note("world-text " + ChatFormatting.stripFormatting(text) + " @"
                + String.format(Locale.ROOT, "%.2f,%.2f,%.2f", p.x, p.y, p.z));
        return (int) (x + width(text));
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, Font.DisplayMode mode, int backgroundColor, int packedLight) {
        return drawInBatch(text.getString(), x, y, color, shadow, pose, buffers, mode, backgroundColor, packedLight);
    }
}
