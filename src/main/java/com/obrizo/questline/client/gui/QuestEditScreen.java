/*
 * Lets a user create or edit one quest across three tabs (info, dialogs, objectives) and sends the
 * result to the server. The constructor copies a Quest, or defaults, into plain string drafts.
 * initContent lays out widgets for the current tab and registers one saver per edit box that
 * writes its text back into a draft. Every tab switch, toggle, scroll, picker or save first runs
 * saveFields, so typed text survives the widget rebuild. On save, build parses the drafts into a
 * Quest, filling defaults for blank or unparseable input, and its JSON goes out in a SaveQuest
 * payload.
 */
package com.obrizo.questline.client.gui;

import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.Quest;
import com.obrizo.questline.quest.QuestJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Création / édition d'une quête, en onglets. */
public class QuestEditScreen extends BaseScreen {

    /**
     * Screen shown again after a successful save or on cancel.
     */
    private final Screen parent;
    /**
     * Null means a new quest. When set, it is saved verbatim as the id and the id box is
     * read-only.
     */
    private final String existingId;

    /**
     * One objective kept as raw text, so half-typed numbers are not lost. Parsing waits until
     * build; the defaults are type kill, amount 1 and radius 4.
     */
    private static class ObjDraft {
        String type = "kill", target = "", amount = "1", pos = "", radius = "4";
    }

    /**
     * 0 is info, 1 is dialogs, 2 is objectives; any other value lays out no fields.
     */
    private int tab = 0;
    private String error = "";

    /**
     * Lists are held in joined text form: pages with "|", prerequisites with ",", commands with "
     * ; " and rewards as "item*count, item*count".
     */
    private String vId, vName, vIntro, vPages, vProgress, vComplete, vLocked, vRewards, vXp, vPrereq, vNext, vCommands;
    private boolean vOrdered, vAutoComplete, vAutoAcceptNext;
    private final List<ObjDraft> objectives = new ArrayList<>();
    /**
     * Objective that the next picker result is written into. It is set just before a picker opens
     * and is bounds-checked on return because objectives can be removed.
     */
    private int pickIndex = 0;

    /**
     * Rebuilt on every initContent. labels and labelText are parallel lists that share indexes.
     */
    private final List<Runnable> savers = new ArrayList<>();
    private final List<int[]> labels = new ArrayList<>();
    private final List<String> labelText = new ArrayList<>();

    /** Défilement de l'onglet (molette de la souris). */
    private int scroll = 0;
    /**
     * contentTop and contentBottom bound the visible band on screen. contentStartY and contentEndY
     * span the laid-out content after the scroll shift, and their difference drives the overflow.
     */
    private int contentTop, contentBottom, contentStartY, contentEndY;

    public QuestEditScreen(Screen parent, String existingId, Quest q) {
        super(Component.translatable(
                existingId == null ? "questline.gui.new_quest_title" : "questline.gui.edit_quest_title"), 360, 310);
        this.parent = parent;
        this.existingId = existingId;

        // Only the part after the namespace is shown, e.g. "questline:wolf_hunt" becomes
        // "wolf_hunt".
        vId = existingId == null ? "" : stripNs(existingId);
        vName = q != null ? q.name() : "";
        vIntro = q != null ? q.dialogIntro() : "";
        vPages = q != null ? String.join("|", q.dialogPages()) : "";
        vProgress = q != null ? q.dialogProgress() : "";
        vComplete = q != null ? q.dialogComplete() : "";
        vLocked = q != null ? q.dialogLocked() : "";
        vRewards = q != null ? rewardsStr(q) : "";
        vXp = q != null ? String.valueOf(q.rewardXp()) : "0";
        vPrereq = q != null ? String.join(",", q.prerequisites()) : "";
        vNext = q != null ? q.nextQuest().orElse("") : "";
        vCommands = q != null ? String.join(" ; ", q.rewardCommands()) : "";
        vOrdered = q != null && q.ordered();
        vAutoComplete = q != null && q.autoComplete();
        vAutoAcceptNext = q != null && q.autoAcceptNext();

        if (q != null && !q.objectives().isEmpty()) {
            for (Quest.Objective o : q.objectives()) {
                ObjDraft d = new ObjDraft();
                d.type = o.type();
                d.target = o.target();
                d.amount = String.valueOf(o.amount());
                d.radius = String.valueOf(o.radius());
                // Coordinates are cast to int, which truncates toward zero: [100.7, 64.0, -250.3]
                // gives "100,64,-250". A list with fewer than three values gives "".
                d.pos = o.pos().map(p -> p.size() >= 3
                        ? ((int) (double) p.get(0)) + "," + ((int) (double) p.get(1)) + "," + ((int) (double) p.get(2))
                        : "").orElse("");
                objectives.add(d);
            }
        } else {
            // Starts with one blank objective so the objectives tab always shows a form.
            objectives.add(new ObjDraft());
        }
    }

    @Override
    protected void initContent() {
        // Cleared because this runs again on each rebuild. Otherwise saveFields would also run
        // savers of discarded boxes holding stale text.
        savers.clear();
        labels.clear();
        labelText.clear();

        int x = panelX + 16;
        int w = panelW - 32;
        int cy = panelY + 28;

        // Onglets
        int tw = (w - 8) / 3;
        addRenderableWidget(new ThemedButton(x, cy, tw, 18, Component.translatable("questline.gui.tab_info"), () -> {
            // Saves before switching because the new tab's boxes replace the current ones.
            saveFields(); tab = 0; scroll = 0; rebuild();
        }).selected(tab == 0));
        addRenderableWidget(new ThemedButton(x + tw + 4, cy, tw, 18, Component.translatable("questline.gui.tab_dialogs"), () -> {
            saveFields(); tab = 1; scroll = 0; rebuild();
        }).selected(tab == 1));
        addRenderableWidget(new ThemedButton(x + 2 * (tw + 4), cy, tw, 18, Component.translatable("questline.gui.tab_objectives"), () -> {
            saveFields(); tab = 2; scroll = 0; rebuild();
        }).selected(tab == 2));

        // Rows are shifted up by scroll, while contentTop stays fixed, so rows scrolled above it
        // become hidden.
        int y = cy + 28 - scroll;
        int gap = 34;
        contentTop = cy + 28;
        // Feuille d'actions (Enregistrer / Annuler) en bas du panneau.
        contentBottom = panelY + panelH - 34;
        contentStartY = y;

        switch (tab) {
            case 0 -> { // INFOS
                EditBox idBox = field(x, y, w, tr("questline.field.id"), tr("questline.hint.id"), vId, v -> vId = v);
                y += gap;
                // The box stays read-only for existing quests, and save ignores vId in that case
                // anyway.
                if (existingId != null) idBox.setEditable(false);
                field(x, y, w, tr("questline.field.display_name"), tr("questline.hint.display_name"), vName, v -> vName = v);
                y += gap;
                field(x, y, hwLeft(w), tr("questline.field.xp"), "50", vXp, v -> vXp = v);
                field(x + hwLeft(w) + 10, y, hwRight(w), tr("questline.field.next_quest"), tr("questline.hint.optional"), vNext, v -> vNext = v);
                y += gap;
                field(x, y, w, tr("questline.field.prerequisites"), tr("questline.hint.optional"), vPrereq, v -> vPrereq = v);
                y += gap;
                field(x, y, w - 74, tr("questline.field.rewards"), "minecraft:emerald*5, minecraft:bread*8", vRewards, v -> vRewards = v);
                // Saves before leaving so text typed on this tab is kept while the picker is open.
                zoneButton(new ThemedButton(x + w - 68, y + 11, 68, 16, Component.translatable("questline.gui.add_item"), () -> {
                    saveFields(); minecraft.setScreen(new ItemPickerScreen(this, "reward"));
                }).accent(GuiTheme.GREEN), y);
                y += gap;
                field(x, y, w, tr("questline.field.reward_commands"), "give {player} diamond 3 ; xp add {player} 100", vCommands, v -> vCommands = v);
                y += gap;
            }
            case 1 -> { // DIALOGUES
                field(x, y, w, tr("questline.field.dialog_intro"), tr("questline.hint.dialog_intro"), vIntro, v -> vIntro = v);
                y += gap;
                field(x, y, w, tr("questline.field.dialog_pages"), "phrase 2|phrase 3", vPages, v -> vPages = v);
                y += gap;
                field(x, y, w, tr("questline.field.dialog_progress"), tr("questline.hint.dialog_progress"), vProgress, v -> vProgress = v);
                y += gap;
                field(x, y, w, tr("questline.field.dialog_complete"), tr("questline.hint.dialog_complete"), vComplete, v -> vComplete = v);
                y += gap;
                field(x, y, w, tr("questline.field.dialog_locked"), tr("questline.hint.dialog_locked"), vLocked, v -> vLocked = v);
                y += gap;
            }
            case 2 -> { // OBJECTIFS
                // Rangée d'options sur 2 colonnes égales.
                int hw = (w - 10) / 2;
                // Passes y - 11 because visibleY adds 11 to reach the box top, so the check lands
                // on the button row itself.
                zoneButton(new ThemedButton(x, y, hw, 18, orderLabel(), () -> {
                    saveFields(); vOrdered = !vOrdered; rebuild();
                }), y - 11);
                zoneButton(new ThemedButton(x + hw + 10, y, hw, 18, autoCompleteLabel(), () -> {
                    saveFields(); vAutoComplete = !vAutoComplete; rebuild();
                }), y - 11);
                y += 24;
                zoneButton(new ThemedButton(x, y, w, 18, autoAcceptLabel(), () -> {
                    saveFields(); vAutoAcceptNext = !vAutoAcceptNext; rebuild();
                }), y - 11);
                y += 24;
                for (int i = 0; i < objectives.size(); i++) {
                    final int idx = i;
                    ObjDraft o = objectives.get(i);
                    // Objective header sits 11px above the block, in the space opened by the y +=
                    // 14 below.
                    addLabelZ(x, y - 11, tr("questline.label.objective_n", i + 1));
                    if (objectives.size() > 1) {
                        // The delete button appears only when more than one objective exists. The
                        // refill after removal keeps at least one draft.
                        zoneButton(new ThemedButton(x + w - 22, y - 13, 22, 16, Component.literal("🗑"), () -> {
                            saveFields(); objectives.remove(idx); if (objectives.isEmpty()) objectives.add(new ObjDraft()); rebuild();
                        }).accent(GuiTheme.RED), y - 13);
                    }
                    y += 14;
                    field(x, y, w, tr("questline.field.type"), "kill", o.type, v -> o.type = v);
                    y += gap;
                    field(x, y, w - 78, tr("questline.field.target"), tr("questline.hint.target"), o.target, v -> o.target = v);
                    // The item picker and mob picker both store idx in pickIndex. Their results
                    // come back through setTargetItem and setTargetMob.
                    zoneButton(new ThemedButton(x + w - 74, y + 11, 36, 16, Component.literal("📦"), () -> {
                        saveFields(); pickIndex = idx; minecraft.setScreen(new ItemPickerScreen(this, "target"));
                    }).accent(GuiTheme.ACCENT), y);
                    zoneButton(new ThemedButton(x + w - 36, y + 11, 36, 16, Component.literal("🗡"), () -> {
                        saveFields(); pickIndex = idx; minecraft.setScreen(new MobPickerScreen(this));
                    }).accent(GuiTheme.RED), y);
                    y += gap;
                    field(x, y, hw, tr("questline.field.amount"), "10", o.amount, v -> o.amount = v);
                    field(x + hw + 10, y, hw, tr("questline.field.radius"), "4", o.radius, v -> o.radius = v);
                    y += gap;
                    EditBox posBox = field(x, y, w - 74, tr("questline.field.goto_pos"), "ex: 100,64,-250", o.pos, v -> o.pos = v);
                    zoneButton(new ThemedButton(x + w - 68, y + 11, 68, 16, Component.translatable("questline.gui.here"), () -> {
                        // Uses the floored block position, e.g. X -250.3 becomes -251. The box is
                        // updated too; otherwise the next saveFields would overwrite o.pos with
                        // the old box text.
                        if (minecraft.player != null) {
                            o.pos = ((int) Math.floor(minecraft.player.getX())) + ","
                                  + ((int) Math.floor(minecraft.player.getY())) + ","
                                  + ((int) Math.floor(minecraft.player.getZ()));
                            posBox.setValue(o.pos);
                        }
                    }).accent(GuiTheme.GOLD), y);
                    y += gap + 6;
                }
                zoneButton(new ThemedButton(x, y, w, 20, Component.translatable("questline.gui.add_objective"),
                        () -> { saveFields(); objectives.add(new ObjDraft()); rebuild(); }).accent(GuiTheme.GREEN), y);
                y += gap;
            }
            default -> { }
        }
        // One extra gap of padding below the last row for the scroll range.
        contentEndY = y + gap;

        // Feuille d'actions FIXE en bas : Enregistrer / Annuler.
        int by = panelY + panelH - 26;
        int bw = (w - 10) / 2;
        addRenderableWidget(new ThemedButton(x, by, bw, 20, Component.translatable("questline.gui.save"), () -> {
            // Copies the latest typing into the drafts before build reads them.
            saveFields(); save();
        }).accent(GuiTheme.GREEN));
        addRenderableWidget(new ThemedButton(x + bw + 10, by, bw, 20, Component.translatable("questline.gui.cancel"), () -> minecraft.setScreen(parent)));
    }

    private Component orderLabel() {
        return Component.translatable(vOrdered ? "questline.label.order_enforced" : "questline.label.order_free");
    }

    private Component autoCompleteLabel() {
        return Component.translatable(vAutoComplete ? "questline.label.auto_complete_on" : "questline.label.auto_complete_off");
    }

    private Component autoAcceptLabel() {
        return Component.translatable(vAutoAcceptNext ? "questline.label.auto_accept_on" : "questline.label.auto_accept_off");
    }

    /**
     * The right half takes the remainder, so both halves plus the 10px gap always fill w. For
     * example, w = 329 gives left 159 and right 160.
     */
    private static int hwLeft(int w) { return (w - 10) / 2; }
    private static int hwRight(int w) { return w - 10 - hwLeft(w); }

    // ---------- champs ----------

    private EditBox field(int x, int y, int w, String label, String hint, String value, Consumer<String> saver) {
        // The label goes at y and the 16px box at y + 11. A hidden box is still added and its
        // saver registered, so its value survives scrolling out of view.
        boolean visible = visibleY(y);
        if (visible) { labels.add(new int[]{x, y}); labelText.add(label); }
        EditBox box = new EditBox(font, x, y + 11, w, 16, Component.literal(label));
        box.setMaxLength(2000);
        box.setHint(Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY));
        box.setValue(value == null ? "" : value);
        box.visible = visible;
        box.active = visible;
        addRenderableWidget(box);
        // The saver reads the box when it runs, not when the box is created.
        savers.add(() -> saver.accept(box.getValue()));
        return box;
    }

    private void saveFields() { for (Runnable r : savers) r.run(); }

    /**
     * Resolves translated text immediately, since labels and hints are drawn as literal strings.
     */
    private static String tr(String key, Object... args) {
        return I18n.get(key, args);
    }

    // ---------- défilement + zone visible ----------

    private void addLabelZ(int x, int y, String text) {
        // Checks only the label line itself, unlike visibleY, which also requires the box below to
        // fit.
        if (y + 11 >= contentTop && y + 11 <= contentBottom) { labels.add(new int[]{x, y}); labelText.add(text); }
    }

    private void zoneButton(ThemedButton b, int labelY) {
        boolean visible = visibleY(labelY);
        b.visible = visible;
        b.active = visible;
        addRenderableWidget(b);
    }

    /**
     * Visible only if the whole box band, y + 11 to y + 27, lies within the content area. With
     * contentTop 60, a field at y = 45 has its box top at 56 and is hidden.
     */
    private boolean visibleY(int y) {
        return y + 11 >= contentTop && y + 27 <= contentBottom;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Content height minus visible height; zero means everything fits and the wheel is passed
        // to the superclass.
        int overflow = Math.max(0, (contentEndY - contentStartY) - (contentBottom - contentTop));
        if (overflow <= 0) return super.mouseScrolled(mx, my, sx, sy);
        // The rebuild below recreates the boxes, so current text is saved first.
        saveFields();
        // Each wheel notch moves 18px, and scrolling up lowers scroll. With overflow 100, scroll
        // 90 and sy = -1, the result is 108, clamped to 100.
        scroll = (int) Math.max(0, Math.min(overflow, scroll - sy * 18));
        rebuild();
        return true;
    }

    // ---------- retours des pickers ----------

    public void setTargetItem(String id) {
        // Ignores a stale index, e.g. one left after the objective was deleted.
        if (pickIndex >= 0 && pickIndex < objectives.size()) {
            objectives.get(pickIndex).target = id;
            // Choosing an item switches the objective to collect, just as choosing a mob in
            // setTargetMob switches it to kill.
            objectives.get(pickIndex).type = "collect";
        }
    }

    public void setTargetMob(String id) {
        if (pickIndex >= 0 && pickIndex < objectives.size()) {
            objectives.get(pickIndex).target = id;
            objectives.get(pickIndex).type = "kill";
        }
    }

    public void addRewardItem(String id) {
        // Always appended with count 1: "minecraft:bread*8" plus an emerald gives
        // "minecraft:bread*8, minecraft:emerald*1".
        String entry = id + "*1";
        if (vRewards == null || vRewards.isBlank()) vRewards = entry;
        else vRewards = vRewards.trim() + ", " + entry;
    }

    // ---------- validation / save ----------

    private void save() {
        try {
            // A new id always gets the questline namespace after any typed one is dropped, e.g.
            // "foo:bar" becomes "questline:bar".
            String qid = existingId != null ? existingId : "questline:" + stripNs(vId);
            // A blank id or one ending in ':' leaves only the prefix. This is rejected and the
            // view returns to the info tab where the id box is.
            if (qid.equals("questline:")) {
                error = tr("questline.error.need_id");
                tab = 0; scroll = 0; rebuild(); return;
            }
            PacketDistributor.sendToServer(new Payloads.SaveQuest(qid, QuestJson.questToJson(build())));
            minecraft.setScreen(parent);
        } catch (Exception e) {
            error = tr("questline.error.generic") + e.getMessage();
        }
    }

    private Quest build() {
        List<String> pages = new ArrayList<>();
        // Pages are split on '|', trimmed, and blank entries are dropped.
        if (!vPages.isBlank()) for (String p : vPages.split("\\|")) if (!p.isBlank()) pages.add(p.trim());

        List<Quest.Objective> objs = new ArrayList<>();
        for (ObjDraft d : objectives) {
            Optional<List<Double>> pos = Optional.empty();
            if (!d.pos.isBlank()) {
                // "100,64,-250" becomes [100.0, 64.0, -250.0]. Fewer than three parts leave no
                // position, and a non-numeric part becomes 0.
                String[] c = d.pos.split(",");
                if (c.length >= 3) pos = Optional.of(List.of(parseD(c[0]), parseD(c[1]), parseD(c[2])));
            }
            // The type is trimmed and lowercased. An unparseable amount falls back to 1, and a
            // blank radius to 4.0.
            objs.add(new Quest.Objective(d.type.trim().toLowerCase(), d.target.trim(), parseI(d.amount, 1),
                    pos, d.radius.isBlank() ? 4.0 : parseD(d.radius)));
        }
        if (objs.isEmpty()) objs.add(Quest.Objective.EMPTY);

        List<Quest.Reward> rewards = new ArrayList<>();
        if (!vRewards.isBlank()) {
            for (String part : vRewards.split(",")) {
                String p = part.trim();
                if (p.isEmpty()) continue;
                // Splits on the last '*', so "a*b*3" is item "a*b" with count 3. A '*' at index 0
                // is kept as part of the item, and a bad count becomes 1.
                int star = p.lastIndexOf('*');
                if (star > 0) rewards.add(new Quest.Reward(p.substring(0, star).trim(), parseI(p.substring(star + 1), 1)));
                else rewards.add(new Quest.Reward(p, 1));
            }
        }

        List<String> commands = new ArrayList<>();
        if (vCommands != null && !vCommands.isBlank())
            for (String c : vCommands.split(";")) if (!c.isBlank()) commands.add(c.trim());

        List<String> prereqs = new ArrayList<>();
        if (!vPrereq.isBlank()) for (String p : vPrereq.split(",")) if (!p.isBlank()) prereqs.add(p.trim());

        // A blank next quest becomes Optional.empty.
        Optional<String> next = vNext.isBlank() ? Optional.empty() : Optional.of(vNext.trim());

        // A blank name, progress, complete or locked text gets a fixed default; the intro is
        // passed as typed. Unparseable XP becomes 0.
        return new Quest(vName.isBlank() ? "Quête sans nom" : vName, vIntro, pages,
                vProgress.isBlank() ? "Tu n'as pas encore terminé..." : vProgress,
                vComplete.isBlank() ? "Merci !" : vComplete,
                vLocked.isBlank() ? "Reviens quand tu seras prêt." : vLocked,
                objs, vOrdered, vAutoComplete, vAutoAcceptNext, rewards, parseI(vXp, 0), commands, prereqs, next);
    }

    // ---------- rendu ----------

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        // Draws only the labels recorded as visible by field and addLabelZ during the last layout.
        for (int i = 0; i < labels.size(); i++) {
            int[] pos = labels.get(i);
            GuiTheme.label(g, font, labelText.get(i), pos[0], pos[1]);
        }
        // Same overflow formula as mouseScrolled; the wheel hint appears only when scrolling can
        // change anything.
        int overflow = Math.max(0, (contentEndY - contentStartY) - (contentBottom - contentTop));
        if (overflow > 0) {
            String hint = "↕ molette";
            g.drawString(font, Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY),
                    panelX + panelW - font.width(hint) - 8, panelY + 30, GuiTheme.TEXT_DIM, false);
        }
        if (!error.isEmpty())
            g.drawCenteredString(font, Component.literal(error).withStyle(ChatFormatting.RED), panelX + panelW / 2, panelY + panelH - 42, GuiTheme.RED);
    }

    // ---------- utilitaires ----------

    private static String stripNs(String s) {
        // Keeps the text after the first ':', or the whole string if there is none; null gives "".
        return s == null ? "" : (s.contains(":") ? s.substring(s.indexOf(':') + 1) : s);
    }

    /**
     * Produces the same "item*count, ..." form that build parses back.
     */
    private static String rewardsStr(Quest q) {
        List<String> parts = new ArrayList<>();
        for (Quest.Reward r : q.rewards()) parts.add(r.item() + "*" + r.count());
        return String.join(", ", parts);
    }

    private static int parseI(String s, int def) {
        // Any failure, including null input, gives def: " 12 " gives 12, while "12.5" gives def.
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    private static double parseD(String s) {
        // Any failure gives 0.
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
    }
}
