/*
 * Drives each objective type through the game events that move it: kills, items carried, reaching
 * a place and talking to a named NPC. Progress is read from the player's quest entry, and each
 * step's toasts are drained with newToasts so they can be compared in order. The second test adds
 * ordered objectives, which only count in turn, and auto-complete, which finishes a quest without
 * a turn-in and takes the collected items.
 */
package com.obrizo.questline.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.obrizo.questline.network.Payloads;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** J16: kill, collect, goto and talk objectives, ordered mode, auto-complete, progress toasts. */
class ObjectiveTest extends QuestHostTest {

    @Test
    void killsItemsPlacesAndTalksMoveTheObjectives() throws Exception {
        // Four objectives, indexed 0 to 3 in this order.
        datapackQuest("hunt", quest("Hunt", "\"objectives\":[{\"type\":\"kill\",\"target\":\"minecraft:zombie\",\"amount\":2},"
                + "{\"type\":\"collect\",\"target\":\"minecraft:bread\",\"amount\":2},{\"type\":\"goto\",\"pos\":[10,66,10],\"radius\":3},"
                + "{\"type\":\"talk\",\"target\":\"Eve\"}]"));
        player = host.join("Alex", 0);
        LivingEntity bob = npc(giver("Bob", "hunt"), 0.5, 3.5);
        LivingEntity eve = npc(giver("Eve"), -3.5, 0.5); // no quest of her own
        // The once-a-second pass runs before talking, so the NPCs have their names when the talk
        // objective is checked.
        host.tick(20);
        talk(bob);
        act("hunt", "accept");
        // Drains the toasts from accepting, so only progress toasts are compared below.
        host.newToasts();

        // A kill by another mob does not count.
        host.attack(host.spawn(EntityType.ZOMBIE, 2, 64, 2), host.spawn(EntityType.ZOMBIE, 3, 64, 2), 100); // a mob's kill
        assertEquals(0, entry("hunt").getObjProgress(0));
        // An arrow owned by the player counts as the player's kill.
        Arrow arrow = host.spawn(EntityType.ARROW, 2, 64, 2);
        arrow.setOwner(player);
        host.attack(arrow, host.spawn(EntityType.ZOMBIE, 3, 64, 2), 100);
        assertEquals(1, entry("hunt").getObjProgress(0));
        host.attack(player, host.spawn(EntityType.ZOMBIE, 3, 64, 2), 100);
        host.attack(player, host.spawn(EntityType.ZOMBIE, 3, 64, 2), 100); // beyond the amount
        assertEquals(2, entry("hunt").getObjProgress(0));
        host.tick(1);
        // The arrow kill toasts 0/4, the second kill completes the objective and toasts 1/4, and
        // the extra kill toasts nothing.
        assertEquals(List.of("Hunt: Objectives: 0/4", "Hunt: Objectives: 1/4"), host.newToasts());

        player.getInventory().add(new ItemStack(Items.BREAD, 1));
        // Collect progress is read from the inventory at talk time: one bread shows 1/2.
        assertTrue(text(talk(bob).objective()).contains("&e▢ &rCollect 2 Bread &7(1/2)"));
        player.getInventory().add(new ItemStack(Items.BREAD, 1));
        assertTrue(text(talk(bob).objective()).contains("&a✔ &rCollect 2 Bread &7(2/2)"));

        // Distance to (10, 66, 10) is the root of 2² + 2.5², about 3.20, so it is outside radius
        // 3.
        player.teleportTo(10, 64, 12.5); // within 3 blocks on each axis, yet outside the sphere
        host.tick(20);
        assertEquals(0, entry("hunt").getObjProgress(2));
        // Here the distance is the root of 1² + 2², about 2.24, inside the radius.
        player.teleportTo(11, 64, 10);
        host.tick(40); // reached once, told once
        assertEquals(1, entry("hunt").getObjProgress(2));
        assertEquals(List.of("Location reached: Hunt", "Hunt: Objectives: 3/4"), host.newToasts());

        talk(eve);
        // Talking to Eve completes the last objective, so both the objective toast and the
        // all-complete toast arrive.
        assertEquals(List.of("Objective complete: You talked to Eve.", "Objectives complete: Hunt\nReturn to the quest giver."), host.newToasts());
        // The return point is Bob's name with his position cut to whole numbers: 0.5, 64, 3.5
        // gives 0|64|3.
        assertEquals("Bob|0|64|3", lastReceived(player, Payloads.ReturnPoints.class).data());
        assertEquals(2, talk(bob).mode());
        player.getInventory().items.replaceAll(s -> s.is(Items.BREAD) ? ItemStack.EMPTY : s);
        // With the bread gone the quest falls back from ready (2) to in progress (1).
        assertEquals(1, talk(bob).mode()); // the bread is counted live
    }

    @Test
    void orderedObjectivesWaitTheirTurnAndAutoCompleteTurnsIn() throws Exception {
        datapackQuest("seq", quest("Seq", "\"ordered\":true,\"auto_complete\":true,"
                + "\"objectives\":[{\"type\":\"kill\",\"target\":\"minecraft:zombie\"},{\"type\":\"talk\",\"target\":\"Eve\"}]"));
        // One bread is enough, as the default amount is 1.
        datapackQuest("pick", quest("Pick", "\"auto_complete\":true,\"objectives\":[{\"type\":\"collect\",\"target\":\"minecraft:bread\"}]"));
        player = host.join("Alex", 0);
        LivingEntity bob = npc(giver("Bob", "seq", "pick"), 0.5, 3.5);
        LivingEntity eve = npc(giver("Eve"), -3.5, 0.5); // no quest of her own
        for (String q : List.of("seq", "pick")) {
            send(new Payloads.OpenQuestFromNpc(bob.getUUID(), "questline:" + q));
            act(q, "accept");
        }
        host.newToasts();
        talk(eve); // the talk comes second: not its turn yet
        assertEquals(0, entry("seq").getObjProgress(1));
        host.attack(player, host.spawn(EntityType.ZOMBIE, 2, 64, 2), 100);
        talk(eve);
        // Auto-complete finishes the quest as soon as the talk lands, with no turn-in.
        assertTrue(entry("seq").completed);
        assertEquals(List.of("Seq: Objectives: 1/2", "Objective complete: You talked to Eve.", "Quest complete: Seq: Well done!"), host.newToasts());

        player.getInventory().add(new ItemStack(Items.BREAD, 1));
        host.tick(20);
        // The collect quest completes on the timed pass and takes the bread it counted.
        assertEquals(List.of(true, 0), List.of(entry("pick").completed, player.getInventory().countItem(Items.BREAD)));
    }
}
