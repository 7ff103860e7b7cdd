package com.obrizo.questline.client.gui;

import com.obrizo.questline.client.I18nNames;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.DialogData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * NPC dialogue popup. The NPC name lives in the colored header bar; pages are
 * separated by {@code |} and advanced with Next. The bottom of the popup
 * carries the Accept / Decline (or Complete / Restart / Close) buttons.
 */
public class DialogScreen extends Screen {

    /**
     * These values mirror data.mode(). MODE_PROGRESS, MODE_LOCKED and any unknown value fall
     * through to the default branch in buildButtons, which adds a lone Close on the last page.
     */
    private static final int MODE_INTRO = 0, MODE_PROGRESS = 1, MODE_READY = 2,
            MODE_LOCKED = 3, MODE_DONE = 4;

    private final DialogData data;
    private final List<String> pages = new ArrayList<>();
    private int page = 0;
    private int left, top, panelW, panelH;

    public DialogScreen(DialogData data) {
        super(Component.literal(data.npcName()));
        this.data = data;
        for (String raw : data.pages()) {
            // The pipe has to be regex-escaped, because a bare "|" is alternation and would split
            // between every character. String.split drops trailing empties, so "a|" yields one
            // page, but a leading "|" keeps an empty first page.
            for (String p : raw.split("\\|")) pages.add(p);
        }
        // Keeps page 0 valid so lastPage and pages.get(page) always have a page to work with; a
        // single page means the intro shows Accept/Decline at once.
        if (pages.isEmpty()) pages.add("");
    }

    @Override
    protected void init() {
        // Grow the panel to fit the reward lines and any extra objective lines.
        int h = 190;
        if (shouldShowRewards()) {
            // The isEmpty guard is needed because "".split("\n") returns one empty element. For
            // example, "a\nb" gives 2 lines, so h = 190 + 14 + 20 = 224.
            int rewardLines = data.extra().isEmpty() ? 0 : data.extra().split("\n").length;
            h += 14 + rewardLines * 10;
        }
        if (!data.objective().isEmpty()) {
            int n = data.objective().split("\n").length;
            // The base height already covers one objective line; each extra line adds 10 px.
            if (n > 1) h += (n - 1) * 10;
        }
        // Clamped to the screen minus a 20 px margin. On small screens panelH can end up shorter
        // than the content.
        panelW = Math.min(380, this.width - 20);
        panelH = Math.min(h, this.height - 20);
        this.left = (this.width - panelW) / 2;
        this.top = (this.height - panelH) / 2;
        // Must run after left/top/panelW/panelH are set, since button positions derive from them.
        // Re-running init on resize also rebuilds the buttons for the current page.
        buildButtons();
    }

    private void buildButtons() {
        // Next calls this again in place, so old widgets must be removed or the buttons would
        // stack.
        clearWidgets();
        int by = top + panelH - 30;
        int cx = left + panelW / 2;
        boolean lastPage = (page >= pages.size() - 1);
        // Every mode shows Next while a page follows; its own buttons come on the last page.
        if (!lastPage) {
            addRenderableWidget(new ThemedButton(cx - 70, by, 140, 22,
                    Component.translatable("questline.gui.next"), () -> { page++; buildButtons(); }));
            return;
        }
        switch (data.mode()) {
            case MODE_INTRO -> {
                addRenderableWidget(new ThemedButton(left + 16, by, 168, 22,
                        Component.translatable("questline.gui.accept"), () -> {
                            send("accept"); onClose();
                        }).accent(GuiTheme.GREEN));
                addRenderableWidget(new ThemedButton(left + panelW - 184, by, 168, 22,
                        Component.translatable("questline.gui.decline"), () -> {
                            send("decline"); onClose();
                        }).accent(GuiTheme.RED));
            }
            case MODE_READY -> addRenderableWidget(new ThemedButton(cx - 100, by, 200, 22,
                    Component.translatable("questline.gui.complete_quest"), () -> {
                        send("complete"); onClose();
                    }).accent(GuiTheme.GOLD));
            case MODE_DONE -> {
                if (data.canRepeat()) {
                    addRenderableWidget(new ThemedButton(cx - 100, by, 200, 22,
                            Component.translatable("questline.gui.restart"), () -> {
                                // Restart sends the same "accept" action as the intro.
                                send("accept"); onClose();
                            }).accent(GuiTheme.GREEN));
                } else {
                    closeBtn(by, cx);
                }
            }
            default -> closeBtn(by, cx);
        }
    }

    private void closeBtn(int by, int cx) {
        addRenderableWidget(new ThemedButton(cx - 70, by, 140, 22,
                Component.translatable("questline.gui.close"), this::onClose));
    }

    private void send(String action) {
        PacketDistributor.sendToServer(new Payloads.DialogAction(data.questId(), action));
    }

    private boolean shouldShowRewards() {
        return data.mode() == MODE_INTRO || data.mode() == MODE_READY || data.mode() == MODE_DONE;
    }

    /**
     * Left empty so the default background is not drawn; render paints its own dim overlay first.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) { }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        GuiTheme.overlay(g, this.width, this.height);
        GuiTheme.panel(g, left, top, panelW, panelH);

        // NPC header bar, underlined and titled in the NPC color
        int col = GuiTheme.colorOf(data.npcColor()) | 0xFF000000;
        g.fill(left, top, left + panelW, top + 22, GuiTheme.HEADER_BG);
        // col has its alpha forced to 0xFF because colorOf returns bare RGB, and a zero alpha
        // would draw nothing.
        g.fill(left, top + 22, left + panelW, top + 24, col);
        g.drawString(font, Component.literal(data.npcName()), left + 12, top + 7, col, false);

        if (data.mode() == MODE_INTRO && pages.size() > 1) {
            String pi = (page + 1) + "/" + pages.size();
            g.drawString(font, pi, left + panelW - font.width(pi) - 12, top + 7, GuiTheme.TEXT_DIM, false);
        }

        // page text
        String raw = (page < pages.size()) ? pages.get(page) : "";
        int y = top + 36;
        renderFormattedPage(g, raw, left + 16, y, panelW - 32);

        // objectives + rewards, shown once the intro has reached its last page
        boolean showDetails = !(data.mode() == MODE_INTRO && page < pages.size() - 1);
        // Objectives, rewards and the badge appear only off the intro or on its last page.
        boolean hasObjectives = !data.objective().isEmpty() && showDetails;
        String[] lines = hasObjectives ? data.objective().split("\n") : new String[0];
        int objectivesH = hasObjectives ? (11 + lines.length * 10) : 0;
        int rewLines = (shouldShowRewards() && showDetails && !data.extra().isEmpty())
                ? data.extra().split("\n").length : 0;
        // The stats block is anchored to the bottom so it ends 36 px above the panel edge, clear
        // of the buttons at panelH - 30. For example, 2 objective lines and 3 reward lines reserve
        // 31 + 42 = 73 px.
        int statY = top + panelH - 36 - (objectivesH + (rewLines > 0 ? (12 + rewLines * 10) : 0));
        if (hasObjectives) {
            g.drawString(font, Component.translatable("questline.gui.objectives").withStyle(ChatFormatting.GOLD),
                    left + 16, statY, GuiTheme.GOLD, false);
            statY += 11;
            for (String ln : lines) {
                g.drawString(font, colorizeComp(ln), left + 20, statY, GuiTheme.TEXT, false);
                statY += 10;
            }
        }
        if (rewLines > 0) {
            g.drawString(font, Component.translatable("questline.gui.rewards").withStyle(ChatFormatting.AQUA),
                    left + 16, statY, GuiTheme.ACCENT, false);
            statY += 11;
            for (String rl : data.extra().split("\n")) {
                g.drawString(font, Component.literal("• " + I18nNames.resolve(rl)).withStyle(ChatFormatting.WHITE),
                        left + 20, statY, GuiTheme.TEXT, false);
                statY += 10;
            }
        }

        // repeatable / unique badge, shown for intro, ready and done
        if (showDetails && (data.mode() == MODE_INTRO || data.mode() == MODE_READY || data.mode() == MODE_DONE)) {
            MutableComponent tag = data.canRepeat()
                    ? Component.translatable("questline.gui.repeatable").withStyle(ChatFormatting.GREEN)
                    : Component.translatable("questline.gui.unique").withStyle(ChatFormatting.GRAY);
            g.drawString(font, tag, left + panelW - font.width(tag) - 12, top + 26,
                    data.canRepeat() ? GuiTheme.GREEN : GuiTheme.TEXT_DIM, false);
        }

        // Drawn last so the buttons sit on top of the panel.
        super.render(g, mouseX, mouseY, partial);
    }

    /** Renders a dialogue page honouring {@code &} colour codes and the
     *  {@code # big ...} / {@code ## big ...} heading lines, word-wrapped to
     *  {@code maxW}. Returns the next free Y. */
    private int renderFormattedPage(GuiGraphics g, String raw, int x, int y, int maxW) {
        // Literal backslash-n sequences and CR/CRLF all become line breaks. The -1 limit keeps
        // trailing empty lines.
        for (String srcLine : raw.replace("\\n", "\n").replace("\r\n", "\n").replace("\r", "\n").split("\n", -1)) {
            float scale = 1.0f;
            boolean big = false;
            String line = srcLine;
            if (line.startsWith("## ")) { line = line.substring(3); scale = 1.3f; big = true; }
            else if (line.startsWith("# ")) { line = line.substring(2); scale = 1.6f; big = true; }
            String text = I18nNames.resolve(line);
            // Converts & codes to § codes, which the font applies as formatting while drawing.
            String stripped = colorize(text);
            List<FormattedCharSequence> wrapped =
                    font.split(Component.literal(stripped), (int) (maxW / scale));
            for (FormattedCharSequence seq : wrapped) {
                g.pose().pushPose();
                g.pose().scale(scale, scale, 1.0f);
                int drawX;
                int srcW = font.width(seq);
                if (big) {
                    // Headings are centred in scaled space: the panel centre divided by scale,
                    // minus half the unscaled line width.
                    int cx = (int) ((x + maxW / 2f) / scale);
                    drawX = cx - srcW / 2;
                } else {
                    drawX = (int) (x / scale);
                }
                int drawY = (int) (y / scale);
                g.drawString(font, seq, drawX, drawY, GuiTheme.TEXT, false);
                g.pose().popPose();
                // Advances in screen pixels. With a 9 px line height, a 1.6 heading moves down 15
                // and plain text moves down 10.
                y += (int) (font.lineHeight * scale) + 1;
            }
        }
        return y;
    }

    /** Component variant — resolves translation keys too. */
    private static Component colorizeComp(String s) {
        return Component.literal(colorize(I18nNames.resolve(s)));
    }

    /** Turns {@code &} colour codes into {@code §}; {@code &&} = literal {@code &}. */
    private static String colorize(String s) {
        // Null is returned unchanged, and so is any string without '&'.
        if (s == null || s.indexOf('&') < 0) return s;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A trailing '&', or one followed by an unknown code, is kept literally.
            if (c == '&' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                if (n == '&') { b.append('&'); i++; continue; }
                // Codes 0-9 and a-f are colours, k-o are styles and r is reset. Upper case is
                // accepted and lowered.
                if ("0123456789abcdefklmnor".indexOf(Character.toLowerCase(n)) >= 0) {
                    b.append('§').append(Character.toLowerCase(n));
                    i++;
                    continue;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the dialogue.
        return false;
    }
}
