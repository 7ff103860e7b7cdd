/*
 * Registers the mod's items under the questline namespace: a single-stack journal that opens the
 * player's quest journal, a single-stack wand that sends operators the full quest map, and three
 * NPC spawner items built through registerSpawner. Each item is a supplier held by the ITEMS
 * deferred register, so the item objects are created only after register(bus) has been called
 * during mod setup. The use handlers act only on the logical server; on the client they just
 * return success.
 */
package com.obrizo.questline.item;

import com.obrizo.questline.gui.QuestJournal;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("questline");

    // Helper: face a mob towards a player by setting both body and head rotations
    public static void facePlayer(net.minecraft.world.entity.LivingEntity mob, Player player) {
        // Yaw comes from the horizontal offset: atan2(dz, dx) gives the angle from +X, and
        // subtracting 90 converts it to Minecraft's convention where yaw 0 faces +Z; for example,
        // a player straight south (dx 0, dz 1) gives 90 - 90 = 0.
        double dx = player.getX() - mob.getX();
        double dz = player.getZ() - mob.getZ();
        float yaw = (float)(Math.atan2(dz, dx) * 180.0 / Math.PI) - 90f;
        double dy = player.getEyeY() - mob.getEyeY();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Pitch is negated because positive pitch looks down; a player whose eyes are one block
        // higher at one block of distance gives atan2(1, 1) = 45, so pitch -45 and the mob looks
        // up.
        float pitch = (float)-(Math.atan2(dy, dist) * 180.0 / Math.PI);

        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
        mob.setXRot(pitch);

        // force lerp updates
        mob.yRotO = yaw;
        mob.yHeadRotO = yaw;
        mob.yBodyRotO = yaw;
        mob.xRotO = pitch;
    }

    public static final DeferredItem<Item> QUEST_JOURNAL = ITEMS.register("quest_journal",
        () -> new Item(new Item.Properties().stacksTo(1)) {
            @Override
            public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
                ItemStack stack = player.getItemInHand(hand);
                // The journal is built and sent only on the server; sidedSuccess still reports
                // success on the client so the use is acknowledged there.
                if (!level.isClientSide() && player instanceof ServerPlayer sp) {
                    QuestJournal.open(sp);
                }
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
            }
        });

    public static final DeferredItem<Item> ADMIN_WAND = ITEMS.register("admin_wand",
        () -> new Item(new Item.Properties().stacksTo(1)) {
            @Override
            public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
                // Requires permission level 2; other players get the same success result, but no
                // payload is sent.
                if (!level.isClientSide() && player instanceof ServerPlayer sp && sp.hasPermissions(2)) {
                    var payload = new com.obrizo.questline.network.Payloads.AdminData(
                        com.obrizo.questline.quest.QuestJson.mapToJson(
                            com.obrizo.questline.quest.QuestManager.INSTANCE.all()),
                        new java.util.UUID(0L, 0L), "");
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, payload);
                }
                return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
            }
        });

    /**
     * The villager and human spawners both create a VILLAGER entity and differ only in display
     * name and skin key; the villager and piglin spawners pass an empty skin key, so no skin is
     * applied.
     */
    public static final DeferredItem<Item> NPC_VILLAGER = registerSpawner("npc_villager",
        () -> net.minecraft.world.entity.EntityType.VILLAGER, "Villageois PNJ", "");
    public static final DeferredItem<Item> NPC_HUMAN = registerSpawner("npc_human",
        () -> net.minecraft.world.entity.EntityType.VILLAGER, "PNJ Humain", "default");
    public static final DeferredItem<Item> NPC_PIGLIN = registerSpawner("npc_piglin",
        () -> net.minecraft.world.entity.EntityType.PIGLIN, "PNJ Piglin", "");

    private static DeferredItem<Item> registerSpawner(String name,
            java.util.function.Supplier<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>> type,
            String displayName, String defaultSkin) {
        // The entity type stays a supplier and is only resolved when the item is used;
        // NpcSpawnerItem itself sets the stack size to 16.
        return ITEMS.register(name, () -> new NpcSpawnerItem(new Item.Properties(), type, displayName, defaultSkin));
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
