// Stand-in host (not the real game): the world part of a frame: each living entity near the camera goes through the render events.
package standin;

import java.util.Comparator;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

final class WorldRender {
    /** How far entities are drawn, and how far the crosshair reaches an entity. */
    static final double RENDER_DISTANCE = 64.0, PICK_RANGE = 3.0;
    /** Full-bright packed light. */
    static final int LIGHT = 0xF000F0;

    private WorldRender() {}

    /** The entity's own look when nothing replaces it. */
    private static final class VanillaModel extends EntityModel<LivingEntity> {
        private final LivingEntity entity;

        VanillaModel(LivingEntity entity) { this.entity = entity; }

        @Override protected String describe() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())); }
    }

    static void renderEntities(Minecraft mc) {
        mc.runTasks();
        mc.crosshairPickEntity = null;
        if (mc.player == null || mc.level == null) return;
        // Unlike the game, which draws from its camera entity (another entity while spectating),
        // this always uses the player.
        Entity camera = mc.player;
        mc.getEntityRenderDispatcher().prepare(camera);
        mc.crosshairPickEntity = pick(camera);
        Vec3 cam = camera.getEyePosition();
        for (Entity e : mc.level.getEntities(camera, camera.getBoundingBox().inflate(RENDER_DISTANCE))) {
            if (!(e instanceof LivingEntity living)) continue;
            VanillaModel model = new VanillaModel(living);
            String who = " entity=" + living.getUUID();
            MultiBufferSource buffers = type -> (VertexConsumer) () -> "texture=" + type.texture() + who;
            PoseStack pose = new PoseStack();
            pose.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
            LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> renderer = new LivingEntityRenderer<>(model);
            // The partial tick is fixed at 0 here, whereas the game passes each frame's
            // interpolation fraction.
            var pre = NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(living, renderer, 0f, pose, buffers, LIGHT));
            if (pre.isCanceled()) continue;
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
            // The texture path comes from the type's registry id, not from the renderer as in the
            // game.
            model.renderToBuffer(pose, buffers.getBuffer(model.renderType(
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png"))), LIGHT, 0);
            NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, renderer, 0f, pose, buffers, LIGHT));
        }
    }

    /** The nearest entity the view ray meets within reach. */
    private static Entity pick(Entity camera) {
        Vec3 eye = camera.getEyePosition();
        Vec3 end = eye.add(camera.getViewVector(1f).scale(PICK_RANGE));
        // Only entity boxes are tested here, whereas the game's pick also stops at blocks in the
        // way.
        return camera.level().getEntities(camera, camera.getBoundingBox().inflate(PICK_RANGE + 1)).stream()
                .filter(e -> e.getBoundingBox().clip(eye, end).isPresent())
                .min(Comparator.comparingDouble(e -> e.getBoundingBox().clip(eye, end).get().distanceToSqr(eye)))
                .orElse(null);
    }
}
