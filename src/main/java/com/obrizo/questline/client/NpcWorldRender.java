package com.obrizo.questline.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obrizo.questline.client.gui.GuiTheme;
import com.obrizo.questline.data.NpcConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Rendu monde des PNJ : nom au-dessus de la tete (selon son mode), marqueur de quete au-dessus du
 * nom, et skin de joueur a la place du modele de l'entite.
 */
@EventBusSubscriber(modid = "questline", value = Dist.CLIENT)
public class NpcWorldRender {

    /**
     * Distances for the midway and nearby name modes, both inside the 48-block box the server
     * sends names for.
     */
    private static final double MIDWAY_RANGE = 24.0;
    private static final double NEARBY_RANGE = 8.0;
    /** Text scale in the world, as the game draws name tags. */
    private static final float TEXT_SCALE = 0.025f;

    private static PlayerModel<LivingEntity> wideModel, slimModel;

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity e = event.getEntity();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        double y = e.getBbHeight() + 0.5;
        NpcNameClient.Entry name = NpcNameClient.get(e.getUUID());
        if (name != null && nameShown(name.nameMode(), mc, e)) {
            drawLabel(event, Component.literal(name.name()), GuiTheme.colorOf(name.color()) | 0xFF000000, y);
            y += 0.3;
        }
        int marker = NpcMarkerClient.get(e.getUUID());
        // 1 and 3 use the tracker panel's colours (gold, grey).
        switch (marker) {
            case 1 -> drawLabel(event, Component.literal("!"), 0xFFFFD23A, y);
            case 2 -> drawLabel(event, Component.literal("?"), GuiTheme.GREEN, y);
            case 3 -> drawLabel(event, Component.literal("…"), 0xFFBFBFBF, y);
            default -> { }
        }

        ClientSkinCache.Skin skin = ClientSkinCache.get(e.getUUID());
        if (skin == null) return;
        // The player model replaces the entity's own, which is then not drawn.
        event.setCanceled(true);
        PlayerModel<LivingEntity> model = model(mc, skin.slim());
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180f - e.yBodyRot));
        pose.scale(-1f, -1f, 1f);
        pose.translate(0f, -1.501f, 0f);
        model.renderToBuffer(pose, event.getMultiBufferSource().getBuffer(model.renderType(ClientSkinCache.texture(skin))),
                event.getPackedLight(), OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /** Modes from NpcConfig: 0 always, 1 midway, 2 nearby, 3 under the crosshair, 4 never. */
    private static boolean nameShown(int mode, Minecraft mc, LivingEntity e) {
        double dist = mc.player.distanceTo(e);
        return switch (mode) {
            case NpcConfig.NAME_MIDWAY -> dist <= MIDWAY_RANGE;
            case NpcConfig.NAME_NEARBY -> dist <= NEARBY_RANGE;
            case NpcConfig.NAME_HOVER -> mc.crosshairPickEntity == e;
            case NpcConfig.NAME_NEVER -> false;
            default -> true;
        };
    }

    private static void drawLabel(RenderLivingEvent.Pre<?, ?> event, Component text, int color, double y) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(0.0, y, 0.0);
        pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        pose.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);
        font.drawInBatch(text, -font.width(text) / 2f, 0f, color, false, pose.last().pose(), event.getMultiBufferSource(),
                Font.DisplayMode.NORMAL, 0x40000000, event.getPackedLight());
        pose.popPose();
    }

    private static PlayerModel<LivingEntity> model(Minecraft mc, boolean slim) {
        if (slim) {
            if (slimModel == null) slimModel = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
            return slimModel;
        }
        if (wideModel == null) wideModel = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
        return wideModel;
    }
}
