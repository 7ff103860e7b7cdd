/*
 * Edits one NPC's configuration on the client. The constructor copies the JSON held in
 * ClientAdminBridge into editable strings and flags, and initContent lays out text boxes and
 * toggle buttons in a scrolling zone. The Save button folds them back into an NpcConfig and sends
 * it to the server. Scrolling works by first copying typed text out through the savers list and
 * then rebuilding every widget with a new offset, so the v* fields are the state that survives
 * each rebuild. Widgets that fall outside the zone are still added, but hidden and inactive.
 */
package com.obrizo.questline.client.gui;

import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.network.Payloads;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Panneau de configuration d'un PNJ. Champs sur colonnes, et zone défilante (molette)
 * entre l'en-tête et le bouton Supprimer — les boutons nameMode/modèle sont placés dans la zone
 * (et masqués s'ils dépassent) pour suivre le défilement sans déborder.
 */
public class NpcEditScreen extends BaseScreen {
    private final Screen parent;
    /**
     * Text-box values, the cooldown included, are kept as raw strings so whatever was typed
     * survives rebuilds; parsing happens only in save.
     */
    private String vQuest, vName, vColor, vSkin, vCooldown, vDoneMessage;
    /**
     * frozen has no control on this screen and is passed through unchanged from the loaded config
     * to the saved one.
     */
    private boolean slim, repeatable, frozen, invulnerable;
    private int nameMode;

    /**
     * Kept as fields so each button's action can replace its own label after toggling.
     */
    private ThemedButton slimBtn, repeatBtn, invulnBtn, nameModeBtn;
    /**
     * One entry per visible text box, each copying that box's current text back into its v* field;
     * refilled on every initContent.
     */
    private final List<Runnable> savers = new ArrayList<>();
    /**
     * Parallel to labelText: entry i is the position of label i, and both hold only labels that
     * passed inZone.
     */
    private final List<int[]> labels = new ArrayList<>(); // {x, y}
    private final List<String> labelText = new ArrayList<>();
    private int scroll = 0;
    /**
     * contentTop and contentBottom bound the visible zone on screen; contentStartY and contentEndY
     * bound the laid-out content, which moves up by scroll.
     */
    private int contentTop, contentBottom, contentStartY, contentEndY;

    public NpcEditScreen(Screen parent) {
        super(Component.translatable("questline.gui.configure_npc_title"), 320, 360);
        this.parent = parent;
        // The bridge JSON is read only here; later rebuilds reuse the copied values instead.
        NpcConfig c = NpcConfig.fromJson(ClientAdminBridge.currentNpcConfigJson);
        this.vQuest = String.join(", ", c.questIds());
        this.vName = c.displayName();
        this.vColor = c.nameColor();
        this.vSkin = c.skinUrl();
        this.vCooldown = String.valueOf(c.cooldownSec());
        this.vDoneMessage = c.doneMessage();
        this.slim = c.slim();
        this.repeatable = c.repeatable();
        this.frozen = c.frozen();
        this.invulnerable = c.invulnerable();
        this.nameMode = c.nameMode();
    }

    @Override
    protected void initContent() {
        // initContent runs again after every scroll, so the savers and labels of the previous
        // layout must be dropped first.
        savers.clear();
        labels.clear();
        labelText.clear();
        int x = panelX + 16, w = panelW - 32, half = (w - 10) / 2;
        contentTop = panelY + 26;
        contentBottom = panelY + panelH - 56;

        // Rows start six pixels below the zone top and move up by the scroll offset; each row is a
        // label at y with its widget 11 pixels lower, 36 pixels per row.
        int y = contentTop + 6 - scroll;
        contentStartY = y;
        int step = 36;
        field(x, y, w, tr("questline.field.quest_ids"), tr("questline.hint.quest_ids"), vQuest, str -> vQuest = str);
        // Nom + bouton icône du mode d'affichage (à droite du champ).
        y += step;
        int nameY = y;
        int modeBtnW = 24;
        field(x, nameY, w - modeBtnW - 4, tr("questline.field.npc_name"), tr("questline.hint.npc_name"), vName, str -> vName = str);
        // The mode button shares the name row, and the name box is narrowed by the button width
        // plus a 4-pixel gap.
        nameModeBtn = new ThemedButton(x + w - modeBtnW, nameY + 11, modeBtnW, 16, Component.literal(nameModeIcon()), this::cycleNameMode);
        refreshNameModeTooltip();
        // Uses the name row's y so the button hides together with that row's label.
        zoneButton(nameModeBtn, nameY);
        field(x, y += step, w, tr("questline.field.name_color"), tr("questline.hint.name_color"), vColor, str -> vColor = str);
        field(x, y += step, w, tr("questline.field.skin_url"), tr("questline.hint.skin_url"), vSkin, str -> vSkin = str);
        field(x, y += step, w, tr("questline.field.cooldown"), tr("questline.hint.cooldown"), vCooldown, str -> vCooldown = str);
        field(x, y += step, w, tr("questline.field.done_message"), tr("questline.hint.done_message"),
                vDoneMessage == null ? "" : vDoneMessage, str -> vDoneMessage = str);

        addLabelZ(x, y += step, tr("questline.field.skin_model"));
        slimBtn = new ThemedButton(x, y + 11, half, 20, modelLabel(), () -> {
            slim = !slim;
            slimBtn.setMessage(modelLabel());
        });
        zoneButton(slimBtn, y);
        addLabelZ(x + half + 10, y, tr("questline.field.repeatable"));
        repeatBtn = new ThemedButton(x + half + 10, y + 11, half, 20, repeatLabel(), () -> {
            repeatable = !repeatable;
            repeatBtn.setMessage(repeatLabel());
        });
        zoneButton(repeatBtn, y);

        y += step;
        addLabelZ(x, y, tr("questline.field.invulnerable"));
        invulnBtn = new ThemedButton(x, y + 11, w, 20, invulnLabel(), () -> {
            invulnerable = !invulnerable;
            invulnBtn.setMessage(invulnLabel());
        });
        zoneButton(invulnBtn, y);
        // Fin du contenu défilant : dernière ligne + un pas.
        contentEndY = y + step;

        // Boutons fixes, EN DEHORS de la zone défilante (jamais cachés).
        int delBy = panelY + panelH - 50;
        // Deletion is sent only when an NPC is selected; the screen closes either way.
        addRenderableWidget(new ThemedButton(x, delBy, w, 20, Component.translatable("questline.gui.delete_npc"), () -> {
            if (ClientAdminBridge.currentNpc != null)
                PacketDistributor.sendToServer(new Payloads.DeleteNpc(ClientAdminBridge.currentNpc));
            onClose();
        }).accent(GuiTheme.RED));

        int by = panelY + panelH - 26;
        addRenderableWidget(new ThemedButton(x, by, half, 20, Component.translatable("questline.gui.save"), () -> {
            // Text from visible boxes is copied out first, since save reads only the v* fields.
            saveFields();
            save();
        }).accent(GuiTheme.GREEN));
        // Back writes nothing to the bridge and sends nothing, so unsaved edits are dropped.
        addRenderableWidget(new ThemedButton(x + half + 10, by, half, 20, Component.translatable("questline.gui.back_plain"), () -> minecraft.setScreen(parent)));
    }

    // ----- mode d'affichage du nom -----
    private void cycleNameMode() {
        // Wraps to 0 after the last mode, so repeated clicks cycle through every value below
        // NAME_MODES.
        nameMode = (nameMode + 1) % NpcConfig.NAME_MODES;
        if (nameModeBtn != null) {
            nameModeBtn.setMessage(Component.literal(nameModeIcon()));
            refreshNameModeTooltip();
        }
    }

    private void refreshNameModeTooltip() {
        if (nameModeBtn != null)
            nameModeBtn.setTooltip(Tooltip.create(
                    Component.translatable("questline.tooltip.name_mode", nameModeLabel())));
    }

    private static String tr(String key, Object... args) { return I18n.get(key, args); }

    /**
     * Any value without its own case gets the default icon.
     */
    private String nameModeIcon() {
        return switch (nameMode) {
            case NpcConfig.NAME_MIDWAY -> "◐";
            case NpcConfig.NAME_NEARBY -> "◎";
            case NpcConfig.NAME_HOVER -> "◉";
            case NpcConfig.NAME_NEVER -> "○";
            default -> "●";
        };
    }

    private String nameModeLabel() {
        return switch (nameMode) {
            case NpcConfig.NAME_MIDWAY -> tr("questline.namemode.midway");
            case NpcConfig.NAME_NEARBY -> tr("questline.namemode.nearby");
            case NpcConfig.NAME_HOVER -> tr("questline.namemode.hover");
            case NpcConfig.NAME_NEVER -> tr("questline.namemode.never");
            default -> tr("questline.namemode.always");
        };
    }

    private Component modelLabel() {
        return Component.translatable(slim ? "questline.label.model_slim" : "questline.label.model_steve");
    }

    private Component repeatLabel() {
        return Component.translatable(repeatable ? "questline.label.repeat_yes" : "questline.label.repeat_no");
    }

    private Component invulnLabel() {
        return Component.translatable(invulnerable ? "questline.label.invuln_yes" : "questline.label.invuln_no");
    }

    private EditBox field(int x, int y, int w, String label, String hint, String value, Consumer<String> setter) {
        // Hidden boxes are still created and added, but they get no label and no saver, so their
        // v* value stays as it was.
        boolean in = inZone(y);
        if (in) { labels.add(new int[] {x, y}); labelText.add(label); }
        EditBox box = new EditBox(font, x, y + 11, w, 16, Component.literal(label));
        box.setMaxLength(1000);
        box.setHint(Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY));
        box.setValue(value == null ? "" : value);
        box.visible = in;
        box.active = in;
        addRenderableWidget(box);
        if (in) savers.add(() -> setter.accept(box.getValue()));
        return box;
    }

    private void addLabelZ(int x, int y, String label) {
        if (inZone(y)) { labels.add(new int[] {x, y}); labelText.add(label); }
    }

    private void zoneButton(ThemedButton b, int y) {
        boolean in = inZone(y);
        b.visible = in;
        b.active = in;
        addRenderableWidget(b);
    }

    private boolean inZone(int y) {
        // A row is hidden if its label starts above the zone or its box top passes the bottom; a
        // label 10 pixels above contentBottom is hidden because its box top lands 1 pixel past it.
        return y >= contentTop && (y + 11) <= contentBottom;
    }

    private void saveFields() {
        for (Runnable r : savers) r.run();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int vis = contentBottom - contentTop;
        int max = Math.max(0, contentEndY - contentStartY - vis);
        // When everything fits, the event goes to the default handling and nothing is rebuilt;
        // with a panel height of 360 the zone is 278 high, so max is 288 - 278 = 10.
        if (max <= 0) return super.mouseScrolled(mx, my, dx, dy);
        // Typed text must be copied out before the widgets are cleared, or it would be lost.
        saveFields();
        // Each notch moves 18 pixels; a positive dy (wheel up) lowers scroll toward 0, and the
        // result is clamped to 0..max.
        scroll = (int) Math.max(0, Math.min(max, scroll - dy * 18));
        clearWidgets();
        initContent();
        return true;
    }

    private void save() {
        // Without a selected NPC nothing is sent and the screen just returns.
        if (ClientAdminBridge.currentNpc == null) { minecraft.setScreen(parent); return; }
        int cd;
        try {
            // A cooldown that does not parse becomes 0, and a negative one is raised to 0 below.
            cd = Integer.parseInt(vCooldown.trim());
        } catch (Exception e) {
            cd = 0;
        }
        List<String> ids = new ArrayList<>();
        // Entries are split on commas, trimmed, and blanks dropped: "a, ,b" gives [a, b], and a
        // blank string gives an empty list.
        if (!vQuest.isBlank())
            for (String s : vQuest.split(","))
                if (!s.isBlank()) ids.add(s.trim());

        // A blank colour falls back to white.
        NpcConfig cfg = new NpcConfig(ids, vName.trim(), vColor.isBlank() ? "white" : vColor.trim(), vSkin.trim(),
                slim, repeatable, Math.max(0, cd), frozen, invulnerable, nameMode,
                vDoneMessage == null ? "" : vDoneMessage.trim());
        // The bridge keeps what was sent, so the editor reopens with the saved values.
        ClientAdminBridge.currentNpcConfigJson = NpcConfig.toJson(cfg);
        PacketDistributor.sendToServer(new Payloads.SaveNpc(ClientAdminBridge.currentNpc, ClientAdminBridge.currentNpcConfigJson));
        minecraft.setScreen(parent);
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < labels.size(); i++) {
            int[] pos = labels.get(i);
            GuiTheme.label(g, font, labelText.get(i), pos[0], pos[1]);
        }
        int vis = contentBottom - contentTop;
        // Same overflow test as mouseScrolled, so the wheel hint appears only when there is
        // something to scroll.
        if (Math.max(0, contentEndY - contentStartY - vis) > 0) {
            String hint = "↕ molette";
            g.drawString(font, Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY),
                    panelX + panelW - font.width(hint) - 8, panelY + 28, GuiTheme.TEXT_DIM, false);
        }
    }
}
