// Stand-in for Minecraft's EntityRenderDispatcher (not the real game): the camera's rotation for billboarded text.
package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private Quaternionf cameraOrientation = new Quaternionf();

    /** Stand-in: the camera follows the local player's view. */
    public void prepare(Entity camera) {
        cameraOrientation = new Quaternionf().rotationYXZ((float) Math.toRadians(-camera.getYRot()), (float) Math.toRadians(camera.getXRot()), 0f);
    }

    public Quaternionf cameraOrientation() { return cameraOrientation; }
}
