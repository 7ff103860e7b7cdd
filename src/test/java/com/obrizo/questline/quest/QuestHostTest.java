package com.obrizo.questline.quest;

import com.obrizo.questline.HostTest;
import com.obrizo.questline.client.I18nNames;
import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;
import com.obrizo.questline.data.PlayerQuests;
import com.obrizo.questline.network.Payloads;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shared steps for the quest-play tests: NPCs, talking, dialog actions from the client. */
abstract class QuestHostTest extends HostTest {
    /** The local player (the client's own), so packets sent to the server come from it. */
    protected ServerPlayer player;

    protected static NpcConfig giver(String name, String... quests) {
        NpcConfig c = NpcConfig.createDefaultNpc().withName(name);
        for (String q : quests) c = c.addQuest("questline:" + q);
        return c;
    }

    /** Right-click on the NPC; the dialog the player got for it, or null. */
    protected DialogData talk(LivingEntity npc) {
        player.received.clear();
        host.interact(player, npc);
        host.tick(1);
        return dialog();
    }

    protected DialogData dialog() {
        Payloads.OpenDialog d = lastReceived(player, Payloads.OpenDialog.class);
        return d == null ? null : DialogData.fromJson(d.dialogJson());
    }

    /** A packet from the client, delivered. */
    protected void send(CustomPacketPayload payload) {
        player.received.clear();
        PacketDistributor.sendToServer(payload);
        host.tick(1);
    }

    protected void act(String quest, String action) {
        send(new Payloads.DialogAction("questline:" + quest, action));
    }

    protected PlayerQuests.Entry entry(String quest) {
        return player.getData(Attachments.PLAYER_QUESTS).get("questline:" + quest);
    }

    /** Text as the client shows it (lang placeholders resolved). */
    protected static String text(String s) {
        return I18nNames.resolve(s);
    }
}
