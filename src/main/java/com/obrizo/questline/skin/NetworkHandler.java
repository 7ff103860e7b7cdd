/*
 * Registers the mod's custom payloads on a single registrar. Payloads sent to the client pass
 * their data to client caches, screens and notifications. Payloads sent to the server go to the
 * matching ServerHandlers method. No handler does its work inline; each queues it with enqueueWork
 * so it runs on the main thread. Client actions other than the skin one run only on the physical
 * client, and server actions are wrapped so that any exception is logged and dropped.
 */
package com.obrizo.questline.skin;

import com.obrizo.questline.Questline;
import com.obrizo.questline.client.ClientSkinCache;
import com.obrizo.questline.client.NpcMarkerClient;
import com.obrizo.questline.client.NpcNameClient;
import com.obrizo.questline.client.ReturnPointClient;
import com.obrizo.questline.client.WaypointClient;
import com.obrizo.questline.client.gui.ClientAdminBridge;
import com.obrizo.questline.client.gui.ClientNotify;
import com.obrizo.questline.network.Payloads;
import com.obrizo.questline.network.ServerHandlers;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class NetworkHandler {

    public static void onRegister(RegisterPayloadHandlersEvent event) {
        // The registrar is versioned "1". optional() applies to every registration that follows,
        // so a peer that lacks these payloads is not refused when it connects.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToClient(
                SkinPayload.TYPE,
                SkinPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    // The skin payload's UUID, URL and slim flag go straight into the client skin
                    // cache once the queued work runs.
                    ctx.enqueueWork(() ->
                            ClientSkinCache.accept(payload.entityId(), payload.url(), payload.slim())
                    );
                }
        );
        // --- Admin GUI ---
        registrar.playToClient(Payloads.AdminData.TYPE, Payloads.AdminData.CODEC, (payload, ctx) -> {
            // The dist check keeps the client-only GUI classes from being reached when this code
            // runs on a dedicated server.
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) ClientAdminBridge.openOrUpdate(payload); });
        });
        registrar.playToClient(Payloads.OpenJournal.TYPE, Payloads.OpenJournal.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) ClientAdminBridge.openJournal(payload.journalJson()); });
        });
        registrar.playToClient(Payloads.OpenDialog.TYPE, Payloads.OpenDialog.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) ClientAdminBridge.openDialog(payload.dialogJson()); });
        });
        registrar.playToClient(Payloads.OpenQuestMenu.TYPE, Payloads.OpenQuestMenu.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) ClientAdminBridge.openQuestMenu(payload.npcUuid(), payload.menuJson()); });
        });
        // The server handler receives the context so it can use the connection that sent the
        // request. Exceptions are caught inside the queued task and only their message is logged,
        // with no stack trace.
        registrar.playToServer(Payloads.OpenQuestFromNpc.TYPE, Payloads.OpenQuestFromNpc.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                try { ServerHandlers.onOpenQuestFromNpc(payload, ctx); }
                catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); }
            });
        });
        // Title, message and kind pass through unchanged; formatting them is left to ClientNotify.
        registrar.playToClient(Payloads.Notify.TYPE, Payloads.Notify.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) ClientNotify.show(payload.title(), payload.message(), payload.kind()); });
        });
        registrar.playToServer(Payloads.DialogAction.TYPE, Payloads.DialogAction.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                try { ServerHandlers.onDialogAction(payload, ctx); }
                catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); }
            });
        });
        registrar.playToServer(Payloads.ClearJournal.TYPE, Payloads.ClearJournal.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                try { ServerHandlers.onClearJournal(payload, ctx); }
                catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); }
            });
        });
        registrar.playToServer(Payloads.DeleteNpc.TYPE, Payloads.DeleteNpc.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                try { ServerHandlers.onDeleteNpc(payload, ctx); }
                catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); }
            });
        });
        registrar.playToServer(Payloads.MoveNpc.TYPE, Payloads.MoveNpc.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                try { ServerHandlers.onMoveNpc(payload, ctx); }
                catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); }
            });
        });
        // The waypoint, marker, name and return-point payloads each carry a single data value,
        // which goes to the accept method of its client store.
        registrar.playToClient(Payloads.GotoWaypoints.TYPE, Payloads.GotoWaypoints.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) WaypointClient.accept(payload.data()); });
        });
        registrar.playToClient(Payloads.NpcMarkers.TYPE, Payloads.NpcMarkers.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) NpcMarkerClient.accept(payload.data()); });
        });

        registrar.playToClient(Payloads.NpcNames.TYPE, Payloads.NpcNames.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) NpcNameClient.accept(payload.data()); });
        });
        registrar.playToClient(Payloads.ReturnPoints.TYPE, Payloads.ReturnPoints.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) ReturnPointClient.accept(payload.data()); });
        });
        registrar.playToServer(Payloads.RequestPlayers.TYPE, Payloads.RequestPlayers.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                try { ServerHandlers.onRequestPlayers(payload, ctx); }
                catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); }
            });
        });
        registrar.playToServer(Payloads.ResetPlayer.TYPE, Payloads.ResetPlayer.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> {
                try { ServerHandlers.onResetPlayer(payload, ctx); }
                catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); }
            });
        });
        // Player names arrive as one joined string; splitting it is left to openPlayers.
        registrar.playToClient(Payloads.PlayerList.TYPE, Payloads.PlayerList.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) ClientAdminBridge.openPlayers(payload.namesJoined()); });
        });
        // The admin and quest-editing requests below use the same catch-and-log wrapper, written
        // on one line. Nothing in these registrations looks at the sender; any decision about what
        // to accept is made inside ServerHandlers.
        registrar.playToServer(Payloads.OpenAdmin.TYPE, Payloads.OpenAdmin.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { try { ServerHandlers.onOpenAdmin(payload, ctx); } catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); } });
        });
        registrar.playToServer(Payloads.RefreshQuests.TYPE, Payloads.RefreshQuests.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { try { ServerHandlers.onRefresh(payload, ctx); } catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); } });
        });
        registrar.playToServer(Payloads.SaveQuest.TYPE, Payloads.SaveQuest.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { try { ServerHandlers.onSaveQuest(payload, ctx); } catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); } });
        });
        registrar.playToServer(Payloads.DeleteQuest.TYPE, Payloads.DeleteQuest.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { try { ServerHandlers.onDeleteQuest(payload, ctx); } catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); } });
        });
        registrar.playToServer(Payloads.SaveNpc.TYPE, Payloads.SaveNpc.CODEC, (payload, ctx) -> {
            ctx.enqueueWork(() -> { try { ServerHandlers.onSaveNpc(payload, ctx); } catch (Exception e) { Questline.LOGGER.error("[Questline] Erreur reseau C2S : {}", e.getMessage()); } });
        });
    }

}
