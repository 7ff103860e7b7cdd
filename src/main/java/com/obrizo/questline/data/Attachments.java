/*
 * Registers two NeoForge data attachment types under the "questline" namespace: per-player quest
 * state that survives death, and per-NPC configuration, each saved with its type's codec.
 */
package com.obrizo.questline.data;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attachments. PlayerQuests = player quest state, copied on death.
 * NpcConfig = per-NPC config.
 */
public class Attachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "questline");

    /**
     * Each holder gets its own new PlayerQuests with an empty HashMap, since the object is
     * mutable; copyOnDeath carries it to the respawned player.
     */
    public static final Supplier<AttachmentType<PlayerQuests>> PLAYER_QUESTS = ATTACHMENT_TYPES.register(
            "player_quests",
            () -> AttachmentType.builder(() -> new PlayerQuests())
                    .serialize(PlayerQuests.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * One NpcConfig.EMPTY instance is shared by every holder without a stored value, which works
     * because NpcConfig only changes through with* copies.
     */
    public static final Supplier<AttachmentType<NpcConfig>> NPC_CONFIG = ATTACHMENT_TYPES.register(
            "npc_config",
            () -> AttachmentType.builder(() -> NpcConfig.EMPTY)
                    .serialize(NpcConfig.CODEC)
                    .build());
}
