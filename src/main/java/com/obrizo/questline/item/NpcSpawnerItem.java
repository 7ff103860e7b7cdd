/*
 * Places an operator-only NPC on the block above the clicked one and opens the admin editor for
 * it. The item holds an entity type supplier, a display name and a skin key. On use it creates the
 * mob as a spawn-egg spawn, freezes it, and attaches an NpcConfig carrying the name and optional
 * skin. It then adds the mob to the level and sends the quest map, the new mob's UUID and the
 * config JSON to the player.
 */
package com.obrizo.questline.item;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.network.Notifier;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.quest.QuestJson;
import com.obrizo.questline.quest.QuestManager;
import com.obrizo.questline.quest.Tr;
import com.obrizo.questline.skin.SkinPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class NpcSpawnerItem extends Item {
    private final java.util.function.Supplier<EntityType<? extends LivingEntity>> typeSupplier;
    private final String defaultName;
    private final String defaultSkin;

    public NpcSpawnerItem(Item.Properties props,
            java.util.function.Supplier<EntityType<? extends LivingEntity>> typeSupplier,
            String defaultName,
            String defaultSkin) {
        super(props.stacksTo(16));
        this.typeSupplier = typeSupplier;
        this.defaultName = defaultName;
        this.defaultSkin = defaultSkin;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client returns success at once; the permission check and all spawning happen on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(ctx.getPlayer() instanceof ServerPlayer sp)) return InteractionResult.PASS;

        if (!sp.hasPermissions(2)) {
            Notifier.warn(sp, Tr.key("questline.notif.no_access.title"),
                Tr.key("questline.notif.no_access.msg"));
            return InteractionResult.FAIL;
        }

        BlockPos pos = ctx.getClickedPos().above();

        // Spawn as if from a spawn egg
        EntityType<? extends LivingEntity> type = typeSupplier.get();
        // Creation can return null; in that case nothing is spawned and no item is used up.
        LivingEntity mob = type.create((ServerLevel) level, null, pos, MobSpawnType.SPAWN_EGG, true, false);
        if (mob == null) return InteractionResult.FAIL;

        // The mob is centred on the block with yaw opposite the player's so that it faces them; a
        // player at yaw 90 yields an NPC at yaw 270.
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
            sp.getYRot() + 180f, 0f);

        // Make it an anchored NPC
        if (mob instanceof net.minecraft.world.entity.Mob m) {
            // Persistence stops the mob from despawning, and disabling both AI and gravity keeps
            // it fixed in place.
            m.setPersistenceRequired();
            m.setNoAi(true);
            m.setNoGravity(true);
        }

        // Apply default config
        NpcConfig cfg = NpcConfig.createDefaultNpc().withName(defaultName);
        // An empty skin key skips both the skin in the config and the later skin broadcast.
        if (!defaultSkin.isEmpty()) {
            cfg = cfg.withSkin(defaultSkin, false);
        }
        mob.setData(Attachments.NPC_CONFIG, cfg);
        mob.setCustomName(Component.literal(defaultName));
        mob.setCustomNameVisible(true);

        ((ServerLevel) level).addFreshEntity(mob);

        // Apply default skin model if set
        if (!defaultSkin.isEmpty()) {
            SkinPayload.broadcast(mob, defaultSkin, false);
        }

        // Open admin GUI so the player can customize
        var payload = new Payloads.AdminData(
            QuestJson.mapToJson(QuestManager.INSTANCE.all()), mob.getUUID(), NpcConfig.toJson(cfg));
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, payload);

        // Survival players use up one spawner from the stack; creative players keep it.
        if (!sp.isCreative()) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
