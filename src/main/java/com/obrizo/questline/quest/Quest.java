package com.obrizo.questline.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Une quete, orientee dialogues de PNJ.
 */
public record Quest(
        String name,
        String dialogIntro,           // page 1 : le PNJ propose la quete
        List<String> dialogPages,     // pages suivantes : contexte / histoire
        String dialogProgress,        // tant que l'objectif n'est pas atteint
        String dialogComplete,        // objectif atteint, PNJ remercie
        String dialogLocked,         // prerequis manquants
        List<Objective> objectives,  // etapes de la quete
        boolean ordered,             // objectifs dans l'ordre impose ?
        boolean autoComplete,        // completion automatique
        boolean autoAcceptNext,      // accepte automatiquement la suite
        List<Reward> rewards,
        int rewardXp,
        List<String> rewardCommands,
        List<String> prerequisites,   // id des quetes a avoir terminees
        Optional<String> nextQuest) { // quete chainee proposee au rendu

    /**
     * This group holds 16 fields, the most RecordCodecBuilder.group accepts. A new field needs a
     * nested codec or another layout.
     */
    public static final Codec<Quest> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(Quest::name),
            Codec.STRING.fieldOf("dialog_intro").forGetter(Quest::dialogIntro),
            Codec.STRING.listOf().optionalFieldOf("dialog_pages", List.of()).forGetter(Quest::dialogPages),
            Codec.STRING.optionalFieldOf("dialog_progress", "Tu n'as pas encore termine...")
                    .forGetter(Quest::dialogProgress),
            Codec.STRING.fieldOf("dialog_complete").forGetter(Quest::dialogComplete),
            Codec.STRING.optionalFieldOf("dialog_locked", "Reviens quand tu seras pret.").forGetter(Quest::dialogLocked),
            Objective.CODEC.listOf().optionalFieldOf("objectives", List.of()).forGetter(Quest::objectives),
            // Compat : ancien champ "objective" singulier, lu seulement si "objectives" est vide.
            Objective.CODEC.optionalFieldOf("objective").forGetter(q -> Optional.empty()),
            Codec.BOOL.optionalFieldOf("ordered", false).forGetter(Quest::ordered),
            Codec.BOOL.optionalFieldOf("auto_complete", false).forGetter(Quest::autoComplete),
            Codec.BOOL.optionalFieldOf("auto_accept_next", false).forGetter(Quest::autoAcceptNext),
            Reward.CODEC.listOf().optionalFieldOf("rewards", List.of()).forGetter(Quest::rewards),
            Codec.INT.optionalFieldOf("reward_xp", 0).forGetter(Quest::rewardXp),
            Codec.STRING.listOf().optionalFieldOf("reward_commands", List.of()).forGetter(Quest::rewardCommands),
            Codec.STRING.listOf().optionalFieldOf("prerequisites", List.of()).forGetter(Quest::prerequisites),
            Codec.STRING.optionalFieldOf("next_quest").forGetter(Quest::nextQuest)
    ).apply(i, (name, intro, pages, progress, complete, locked, objectives, legacy,
                ordered, autoComplete, autoAccept, rewards, xp, cmds, prereq, next) -> {
        // The legacy "objective" is used only when "objectives" is absent or empty, and it is
        // dropped if both are set. Its getter always returns empty, so it is never written back.
        // Re-saving turns {"objective": {...}} into a one-element "objectives" list.
        List<Objective> all = new ArrayList<>(objectives);
        if (all.isEmpty()) legacy.ifPresent(all::add);
        return new Quest(name, intro, pages, progress, complete, locked, all, ordered,
                autoComplete, autoAccept, rewards, xp, cmds, prereq, next);
    }));

    /** Page d'introduction complete : page 1 + pages suivantes. */
    public List<String> introPages() {
        // A new list is built on each call. Index 0 is always dialogIntro, so the size is 1 +
        // dialogPages.size().
        List<String> all = new ArrayList<>();
        all.add(dialogIntro);
        all.addAll(dialogPages);
        return all;
    }

    /** Premier objectif, ou {@link Objective#EMPTY} si la quete n'en a aucun. */
    public Objective objective() {
        // Only the first objective is returned. Any others are reached through objectives().
        return objectives.isEmpty() ? Objective.EMPTY : objectives.get(0);
    }

    /** Nombre d'objectifs de la quete. */
    public int objectiveCount() {
        // This is 0 for a quest with no objectives, even though objective() then returns EMPTY.
        return objectives.size();
    }

    /**
     * Un objectif : tuer/collecter (type "kill"/"collect"), aller a un endroit
     * ("goto") ou parler a un PNJ ("talk").
     *
     * @param target pour kill/collect : id "namespace:id". Pour talk : type
     *               d'entite (ex. minecraft:villager). Pour goto : laisse vide.
     * @param amount quantite requise.
     * @param pos    [x,y,z] pour goto.
     * @param radius distance (blocs) pour valider un objectif goto / talk.
     */
    public record Objective(String type, String target, int amount,
                            Optional<List<Double>> pos, double radius) {
        /** Objectif neutre (tuer, 1) : utilise quand la quete n'a aucun objectif. */
        public static final Objective EMPTY = new Objective("kill", "", 1, Optional.empty(), 4.0);

        /**
         * Defaults are target "", amount 1 and radius 4.0. An absent pos stays Optional.empty().
         */
        public static final Codec<Objective> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(Objective::type),
                Codec.STRING.optionalFieldOf("target", "").forGetter(Objective::target),
                Codec.INT.optionalFieldOf("amount", 1).forGetter(Objective::amount),
                Codec.DOUBLE.listOf().optionalFieldOf("pos").forGetter(Objective::pos),
                Codec.DOUBLE.optionalFieldOf("radius", 4.0).forGetter(Objective::radius)
        ).apply(i, Objective::new));

        /**
         * Type matching ignores case, so "GoTo" counts as goto. A type other than the four makes
         * all four checks false.
         */
        public boolean isGoto() { return type.equalsIgnoreCase("goto"); }
        public boolean isTalk() { return type.equalsIgnoreCase("talk"); }
        public boolean isKill() { return type.equalsIgnoreCase("kill"); }
        public boolean isCollect() { return type.equalsIgnoreCase("collect"); }
    }

    /** "item" : id d'item (ex. minecraft:diamond). */
    public record Reward(String item, int count) {
        /**
         * count defaults to 1 when omitted.
         */
        public static final Codec<Reward> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("item").forGetter(Reward::item),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Reward::count)
        ).apply(i, Reward::new));
    }
}
