package com.obrizo.questline;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.obrizo.questline.data.Attachments;
import com.obrizo.questline.data.NpcConfig;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import standin.Host;

/** Starts the stand-in host on a fresh world folder for each test and stops it after. */
public abstract class HostTest {
    @TempDir
    protected Path world;
    protected Host host;

    @BeforeEach
    void startHost() {
        host = Host.start(world);
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    /** Writes data/questline/questline_quests/<path>.json into a test datapack and runs /reload. */
    protected void datapackQuest(String path, String json) throws IOException {
        Path file = world.resolve("datapacks/test/data/questline/questline_quests/" + path + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        host.reload();
    }

    /** A minimal quest JSON with the given name and extra fields (e.g. "\"objectives\":[...]"). */
    protected static String quest(String name, String extra) {
        return "{\"name\":\"" + name + "\",\"dialog_intro\":\"Hello\",\"dialog_complete\":\"Thanks\""
                + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    /** A villager standing at (x, 64, z) with that NPC config. */
    protected Mob npc(NpcConfig cfg, double x, double z) {
        Mob npc = host.spawn(EntityType.VILLAGER, x, 64, z);
        npc.setData(Attachments.NPC_CONFIG, cfg);
        return npc;
    }

    /** The last payload of that kind the player was sent, or null. */
    protected static <T extends CustomPacketPayload> T lastReceived(ServerPlayer p, Class<T> kind) {
        for (int i = p.received.size() - 1; i >= 0; i--) {
            if (kind.isInstance(p.received.get(i))) return kind.cast(p.received.get(i));
        }
        return null;
    }
}
