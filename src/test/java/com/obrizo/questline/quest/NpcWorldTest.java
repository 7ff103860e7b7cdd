/*
 * Runs NPCs in a live host world to check what their config does over time and across restarts. A
 * frozen config turns off AI and gravity and pins the NPC where it is, and unfreezing brings both
 * back. An invulnerable NPC takes no damage from players, mobs or their arrows, and mobs that
 * target it are made to let go. The NPC config and quest progress come back after a host restart
 * and after a respawn, and the journal item is handed out on a first join only.
 */
package com.obrizo.questline.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.item.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Host;

/** J21 frozen and invulnerable NPCs, J27 persistence, J11 the journal given on first join. */
class NpcWorldTest extends QuestHostTest {

    @Test
    void frozenNpcKeepsStillUntilUnfrozen() {
        player = host.join("Alex", 0);
        NpcConfig cfg = NpcConfig.createDefaultNpc().withName("Bob");
        LivingEntity npc = npc(cfg, 3.5, 3.5);
        Mob mob = (Mob) npc;
        // Twenty ticks give the once-a-second pass time to apply the frozen flags.
        host.tick(20);
        assertTrue(mob.isNoAi() && mob.isNoGravity());
        // Lifted into the air with some speed, so that gravity or drift would show if the freeze
        // did not hold.
        npc.teleportTo(3.5, 70, 3.5);
        npc.setDeltaMovement(0.3, 0, 0);
        host.tick(20);
        assertEquals(0.0, npc.getDeltaMovement().lengthSqr());
        List<Double> at = List.of(npc.getX(), npc.getY(), npc.getZ());
        host.tick(20);
        assertEquals(at, List.of(npc.getX(), npc.getY(), npc.getZ()));
        assertEquals(70.0, npc.getY());

        // The flags are cleared on the next pass once the config says unfrozen; after that the NPC
        // falls from y 70.
        npc.setData(Attachments.NPC_CONFIG, cfg.withFrozen(false));
        host.tick(20);
        assertFalse(mob.isNoAi() || mob.isNoGravity());
        host.tick(20);
        assertTrue(npc.getY() < 70);
    }

    @Test
    void invulnerableNpcTakesNoDamageAndMobsDropIt() {
        player = host.join("Alex", 0);
        NpcConfig cfg = NpcConfig.createDefaultNpc().withName("Bob");
        // The default config is invulnerable, as switching back to cfg below shows, so this one is
        // made vulnerable first.
        LivingEntity npc = npc(cfg.withInvulnerable(false), 3.5, 3.5);
        Mob zombie = host.spawn(EntityType.ZOMBIE, 4.5, 64, 3.5);
        Mob skeleton = host.spawn(EntityType.SKELETON, 9.5, 64, 3.5);
        Mob cow = host.spawn(EntityType.COW, 8.5, 64, 3.5); // out of its reach
        for (Mob m : List.of(zombie, skeleton, cow)) m.setTarget(npc);
        assertTrue(host.attack(player, npc, 5)); // a vulnerable NPC is hurt
        // One hit of 5 leaves 15, the health that must then stay unchanged.
        assertEquals(15f, npc.getHealth());

        npc.setData(Attachments.NPC_CONFIG, cfg);
        assertFalse(host.attack(player, npc, 5));
        assertFalse(host.attack(zombie, npc, 5));
        // An arrow owned by the skeleton checks damage that comes through a projectile.
        Arrow arrow = host.spawn(EntityType.ARROW, 9.5, 65, 3.5);
        arrow.setOwner(skeleton);
        assertFalse(host.attack(arrow, npc, 5));
        assertEquals(15f, npc.getHealth());
        // The blocked hits also clear the attackers' targets.
        assertNull(zombie.getTarget());
        assertNull(skeleton.getTarget());
        zombie.setTarget(npc); // the change of target is cancelled
        assertNull(zombie.getTarget());
        // The cow never attacked, so it keeps its target until the timed pass.
        assertEquals(npc, cow.getTarget());
        host.tick(20); // the once-a-second pass makes nearby mobs let go
        assertNull(cow.getTarget());
    }

    @Test
    void progressAndNpcConfigSurviveRestartAndProgressSurvivesDeath() throws Exception {
        datapackQuest("hunt", quest("Hunt", "\"objectives\":[{\"type\":\"kill\",\"target\":\"minecraft:zombie\",\"amount\":3}]"));
        player = host.join("Alex", 0);
        // Several fields are set so that the equality check after the restart covers a full round
        // trip of the config.
        NpcConfig cfg = giver("Bob", "hunt").withColor("gold").withRepeatable(true).withCooldown(30).withDoneMessage("Bye");
        LivingEntity bob = npc(cfg, 0.5, 3.5);
        UUID id = bob.getUUID();
        talk(bob);
        act("hunt", "accept");
        // One kill out of three, so the restored progress must be 1.
        host.attack(player, host.spawn(EntityType.ZOMBIE, 2, 64, 2), 100);

        host.stop();
        host = Host.start(world);
        player = host.join("Alex", 0);
        // The NPC is looked up again by UUID, since the old entity object belonged to the stopped
        // host.
        bob = (LivingEntity) host.level().getEntity(id);
        assertEquals(cfg, bob.getData(Attachments.NPC_CONFIG));
        assertEquals(1, entry("hunt").getObjProgress(0));
        assertEquals(1, talk(bob).mode()); // in progress

        player = host.respawn(player);
        assertEquals(1, entry("hunt").getObjProgress(0));
    }

    @Test
    void journalIsGivenOnFirstJoinOnly() {
        player = host.join("Alex", 0);
        assertEquals(1, player.getInventory().countItem(ModItems.QUEST_JOURNAL.get()));
        // Leaving and joining again must not hand out a second journal.
        host.leave(player);
        player = host.join("Alex", 0);
        assertEquals(1, player.getInventory().countItem(ModItems.QUEST_JOURNAL.get()));

        // A player from before the mod, inventory full: the journal is dropped at their feet.
        player.getInventory().items.replaceAll(s -> new ItemStack(Items.STICK, 64));
        // Fresh quest data makes the player look new, so the next join gives the journal again.
        player.setData(Attachments.PLAYER_QUESTS, new PlayerQuests());
        host.leave(player);
        player = host.join("Alex", 0);
        assertEquals(0, player.getInventory().countItem(ModItems.QUEST_JOURNAL.get()));
        // With every slot full, the journal turns up as a dropped item in the level.
        assertTrue(host.level().allEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(ModItems.QUEST_JOURNAL.get())));
    }
}
