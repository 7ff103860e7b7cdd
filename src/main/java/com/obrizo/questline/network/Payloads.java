/*
 * Defines the custom network payloads for the questline channel. Each nested record is one
 * message, made of its fields, a Type whose id is built by id(), and a StreamCodec that writes and
 * reads those fields on a ByteBuf. Most payloads carry JSON or plain strings plus NPC UUIDs, so
 * their meaning is decided by the code that sends and receives them. Fields that can hold whole
 * quest lists, journals, dialogs or menus use bigUtf8() to allow about two million characters,
 * while the rest use the standard string codec. The records share no state, and each builds its
 * static TYPE and CODEC once, when its class loads.
 */
package com.obrizo.questline.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class Payloads {

    /**
     * Every payload id lives in the "questline" namespace, so id("notify") yields
     * questline:notify. Each path must be distinct so that no two payload types share an id.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("questline", path);
    }

    /**
     * 2 * 1024 * 1024 = 2,097,152 characters, the cap passed to stringUtf8 for large JSON fields.
     * Decoding a longer string fails rather than building it.
     */
    private static final int MAX_BIG_JSON_CHARS = 2 * 1024 * 1024;

    /**
     * Returns a UTF-8 string codec capped at MAX_BIG_JSON_CHARS, which writes a VarInt length
     * prefix followed by the bytes. ByteBufCodecs.STRING_UTF8 caps a field at 32767 characters, so
     * this codec lets a single field carry much larger JSON.
     */
    private static StreamCodec<ByteBuf, String> bigUtf8() {
        return ByteBufCodecs.stringUtf8(MAX_BIG_JSON_CHARS);
    }

    /** open quest admin for a given NPC */
    public record OpenAdmin(UUID npcUuid) implements CustomPacketPayload {
        /**
         * The Type wraps the questline:open_admin id, which the networking layer uses to pick this
         * record's codec for an incoming packet.
         */
        public static final Type<OpenAdmin> TYPE = new Type<>(id("open_admin"));
        /**
         * The UUID codec writes the two 64-bit halves of the UUID, so this payload body is always
         * 16 bytes.
         */
        public static final StreamCodec<ByteBuf, OpenAdmin> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, OpenAdmin::npcUuid,
            OpenAdmin::new
        );
        /**
         * type() returns the shared TYPE constant, so a sent payload is tagged with the same id
         * the receiver decodes by. Every record below repeats this pattern.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** full admin data: quests json, NPC uuid and NPC config json */
    public record AdminData(String questsJson, UUID npcUuid, String npcConfigJson) implements CustomPacketPayload {
        public static final Type<AdminData> TYPE = new Type<>(id("admin_data"));
        /**
         * composite encodes fields in the listed order and decodes them in that order into the
         * canonical constructor, so this order is the wire format and both sides must match it.
         * The quests JSON can grow to MAX_BIG_JSON_CHARS, but the NPC config uses STRING_UTF8 and
         * must stay within 32767 characters or encoding fails.
         */
        public static final StreamCodec<ByteBuf, AdminData> CODEC = StreamCodec.composite(
            bigUtf8(), AdminData::questsJson,
            UUIDUtil.STREAM_CODEC, AdminData::npcUuid,
            ByteBufCodecs.STRING_UTF8, AdminData::npcConfigJson,
            AdminData::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** save one quest (id + json) */
    public record SaveQuest(String questId, String questJson) implements CustomPacketPayload {
        public static final Type<SaveQuest> TYPE = new Type<>(id("save_quest"));
        /**
         * The quest id uses the standard 32767-character cap while the quest body may be large.
         * Decoding rebuilds SaveQuest(questId, questJson) in the same order.
         */
        public static final StreamCodec<ByteBuf, SaveQuest> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SaveQuest::questId,
            bigUtf8(), SaveQuest::questJson,
            SaveQuest::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** delete one quest */
    public record DeleteQuest(String questId) implements CustomPacketPayload {
        public static final Type<DeleteQuest> TYPE = new Type<>(id("delete_quest"));
        public static final StreamCodec<ByteBuf, DeleteQuest> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, DeleteQuest::questId,
            DeleteQuest::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** save NPC config */
    public record SaveNpc(UUID npcUuid, String npcConfigJson) implements CustomPacketPayload {
        public static final Type<SaveNpc> TYPE = new Type<>(id("save_npc"));
        /**
         * The UUID is read first, then the config string. The config has the same 32767-character
         * cap as in AdminData, so a config that fits one payload fits the other.
         */
        public static final StreamCodec<ByteBuf, SaveNpc> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SaveNpc::npcUuid,
            ByteBufCodecs.STRING_UTF8, SaveNpc::npcConfigJson,
            SaveNpc::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** refresh quests for an NPC */
    public record RefreshQuests(UUID npcUuid) implements CustomPacketPayload {
        public static final Type<RefreshQuests> TYPE = new Type<>(id("refresh_quests"));
        /**
         * This has the same 16-byte, UUID-only body as OpenAdmin. Only the id in TYPE tells the
         * receiver which of the two it got.
         */
        public static final StreamCodec<ByteBuf, RefreshQuests> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RefreshQuests::npcUuid,
            RefreshQuests::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** open journal with its state json */
    public record OpenJournal(String journalJson) implements CustomPacketPayload {
        public static final Type<OpenJournal> TYPE = new Type<>(id("open_journal"));
        /**
         * The journal state is sent as one large string. OpenDialog and OpenQuestMenu below use
         * the same bigUtf8 cap for their JSON.
         */
        public static final StreamCodec<ByteBuf, OpenJournal> CODEC = StreamCodec.composite(
            bigUtf8(), OpenJournal::journalJson,
            OpenJournal::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** open dialog screen */
    public record OpenDialog(String dialogJson) implements CustomPacketPayload {
        public static final Type<OpenDialog> TYPE = new Type<>(id("open_dialog"));
        public static final StreamCodec<ByteBuf, OpenDialog> CODEC = StreamCodec.composite(
            bigUtf8(), OpenDialog::dialogJson,
            OpenDialog::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** open quest selection menu */
    public record OpenQuestMenu(UUID npcUuid, String menuJson) implements CustomPacketPayload {
        public static final Type<OpenQuestMenu> TYPE = new Type<>(id("open_quest_menu"));
        /**
         * The UUID comes first, then the menu JSON under the large cap. Swapping these two entries
         * would change the byte layout, and the payload would no longer decode on a peer built
         * with the current order.
         */
        public static final StreamCodec<ByteBuf, OpenQuestMenu> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, OpenQuestMenu::npcUuid,
            bigUtf8(), OpenQuestMenu::menuJson,
            OpenQuestMenu::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** open a quest from an NPC */
    public record OpenQuestFromNpc(UUID npcUuid, String questId) implements CustomPacketPayload {
        public static final Type<OpenQuestFromNpc> TYPE = new Type<>(id("open_quest_from_npc"));
        /**
         * Both fields are identifiers, so the quest id uses the standard string cap rather than
         * bigUtf8.
         */
        public static final StreamCodec<ByteBuf, OpenQuestFromNpc> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, OpenQuestFromNpc::npcUuid,
            ByteBufCodecs.STRING_UTF8, OpenQuestFromNpc::questId,
            OpenQuestFromNpc::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** notification with title, message and kind */
    public record Notify(String title, String message, int kind) implements CustomPacketPayload {
        public static final Type<Notify> TYPE = new Type<>(id("notify"));
        /**
         * title and message each have the 32767-character cap. kind is a VarInt, so values from 0
         * to 127 take one byte, while a negative kind takes five.
         */
        public static final StreamCodec<ByteBuf, Notify> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Notify::title,
            ByteBufCodecs.STRING_UTF8, Notify::message,
            ByteBufCodecs.VAR_INT, Notify::kind,
            Notify::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** dialog action */
    public record DialogAction(String questId, String action) implements CustomPacketPayload {
        public static final Type<DialogAction> TYPE = new Type<>(id("dialog_action"));
        /**
         * Two standard strings are encoded in the order questId, then action. The action string is
         * decoded as-is, with no check on its value here.
         */
        public static final StreamCodec<ByteBuf, DialogAction> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, DialogAction::questId,
            ByteBufCodecs.STRING_UTF8, DialogAction::action,
            DialogAction::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** clear journal */
    public record ClearJournal() implements CustomPacketPayload {
        public static final Type<ClearJournal> TYPE = new Type<>(id("clear_journal"));
        /**
         * StreamCodec.unit writes no bytes, and decoding returns this one shared instance. Because
         * every ClearJournal is equal to every other, encoding any instance is accepted.
         */
        public static final StreamCodec<ByteBuf, ClearJournal> CODEC = StreamCodec.unit(new ClearJournal());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** request list of players */
    public record RequestPlayers() implements CustomPacketPayload {
        public static final Type<RequestPlayers> TYPE = new Type<>(id("request_players"));
        /**
         * This has the same zero-byte body as ClearJournal, so the id alone carries the request.
         */
        public static final StreamCodec<ByteBuf, RequestPlayers> CODEC =
            StreamCodec.unit(new RequestPlayers());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** list of player names joined into one string */
    public record PlayerList(String namesJoined) implements CustomPacketPayload {
        public static final Type<PlayerList> TYPE = new Type<>(id("player_list"));
        /**
         * All names travel as one string under the 32767-character cap, so a joined list longer
         * than that fails to encode.
         */
        public static final StreamCodec<ByteBuf, PlayerList> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PlayerList::namesJoined,
            PlayerList::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** reset progress for a player */
    public record ResetPlayer(String playerName) implements CustomPacketPayload {
        public static final Type<ResetPlayer> TYPE = new Type<>(id("reset_player"));
        /**
         * The player is identified by name rather than by UUID, and the name is read as a standard
         * string.
         */
        public static final StreamCodec<ByteBuf, ResetPlayer> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ResetPlayer::playerName,
            ResetPlayer::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** delete NPC */
    public record DeleteNpc(UUID npcUuid) implements CustomPacketPayload {
        public static final Type<DeleteNpc> TYPE = new Type<>(id("delete_npc"));
        /**
         * DeleteNpc, MoveNpc and the earlier UUID-only records have identical bodies. Only their
         * TYPE ids tell them apart on the wire.
         */
        public static final StreamCodec<ByteBuf, DeleteNpc> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, DeleteNpc::npcUuid,
            DeleteNpc::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** move NPC */
    public record MoveNpc(UUID npcUuid) implements CustomPacketPayload {
        public static final Type<MoveNpc> TYPE = new Type<>(id("move_npc"));
        public static final StreamCodec<ByteBuf, MoveNpc> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, MoveNpc::npcUuid,
            MoveNpc::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** goto waypoints data */
    public record GotoWaypoints(String data) implements CustomPacketPayload {
        public static final Type<GotoWaypoints> TYPE = new Type<>(id("goto_waypoints"));
        /**
         * The waypoint data is an opaque string under the standard cap, unlike the JSON fields
         * that use bigUtf8.
         */
        public static final StreamCodec<ByteBuf, GotoWaypoints> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, GotoWaypoints::data,
            GotoWaypoints::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** NPC markers data */
    public record NpcMarkers(String data) implements CustomPacketPayload {
        public static final Type<NpcMarkers> TYPE = new Type<>(id("npc_markers"));
        /**
         * This uses the same single-string layout as GotoWaypoints. The format of the data is
         * decided outside this class.
         */
        public static final StreamCodec<ByteBuf, NpcMarkers> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NpcMarkers::data,
            NpcMarkers::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** NPC names data */
    public record NpcNames(String data) implements CustomPacketPayload {
        public static final Type<NpcNames> TYPE = new Type<>(id("npc_names"));
        public static final StreamCodec<ByteBuf, NpcNames> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, NpcNames::data,
            NpcNames::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    /** return points data */
    public record ReturnPoints(String data) implements CustomPacketPayload {
        public static final Type<ReturnPoints> TYPE = new Type<>(id("return_points"));
        /**
         * Like every other path here, questline:return_points must not collide with another
         * record's id, or two payloads would share one codec lookup.
         */
        public static final StreamCodec<ByteBuf, ReturnPoints> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ReturnPoints::data,
            ReturnPoints::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
