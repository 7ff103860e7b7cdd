// Stand-in for Minecraft's Entity (not the real game): position, rotation, motion, name, box and attachments of a world object.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    /** The flat world's ground: blocks below this height are solid. */
    public static final int GROUND_Y = 64;
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public int tickCount;
    private Component customName;
    private boolean customNameVisible, noGravity, removed, shiftKeyDown;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public float getEyeHeight() { return type.getHeight() * 0.85f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    /**
     * Clamps pitch to -90..90 in this stub; Minecraft's Entity.setXRot keeps any finite value as
     * given.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    public float getYHeadRot() { return 0f; }
    public void setYHeadRot(float rot) {}
    /**
     * partialTick is ignored in this stub; Minecraft blends the previous and current rotation by
     * it.
     */
    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(getXRot(), getYRot()); }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }

    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() {
        double hw = type.getWidth() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + type.getHeight(), z + hw);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    /**
     * Height alone decides this in the stub; Minecraft sets the flag from block collisions while
     * moving.
     */
    public boolean onGround() { return y <= GROUND_Y; }

    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    /**
     * The bare name in this stub; Minecraft adds the team's formatting and a hover event.
     */
    public Component getDisplayName() { return getName(); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }

    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    /** Ray from the eyes along the view vector against the flat ground; a miss past the distance. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        // Only the flat ground plane is tested and fluids is ignored in this stub; Minecraft
        // traces the ray through block shapes.
        Vec3 eye = getEyePosition(), look = getViewVector(partialTick);
        Vec3 end = eye.add(look.scale(distance));
        if (look.y < 0 && eye.y > GROUND_Y) {
            double t = (eye.y - GROUND_Y) / -look.y;
            if (t <= distance) {
                Vec3 hit = eye.add(look.scale(t));
                return new BlockHitResult(hit, BlockPos.containing(hit.x, GROUND_Y - 1, hit.z), false);
            }
        }
        return BlockHitResult.miss(end, BlockPos.containing(end.x, end.y, end.z));
    }

    /** One game tick: falls unless gravity is off, moves by its motion, stops on the ground. */
    public void tick() {
        // Minecraft's base Entity.tick applies no motion of its own; this stub moves, drops and
        // slows every entity here.
        tickCount++;
        yRotO = yRot;
        xRotO = xRot;
        Vec3 m = deltaMovement;
        if (!noGravity && !onGround()) m = m.add(0, -0.08, 0);
        if (m.lengthSqr() > 0) {
            double ny = Math.max(GROUND_Y, y + m.y);
            setPos(x + m.x, ny, z + m.z);
            if (ny == GROUND_Y && m.y < 0) m = new Vec3(m.x, 0, m.z);
            m = new Vec3(m.x * 0.91, m.y * 0.98, m.z * 0.91);
            if (m.lengthSqr() < 1.0E-8) m = Vec3.ZERO;
        }
        deltaMovement = m;
    }

    /** Vanilla's own reaction to a right-click; none of the stand-in's entities has one. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
}
