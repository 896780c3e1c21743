// Stand-in for Minecraft's DamageSource (net.minecraft.world.damagesource): what killed an entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity killer;

    /** killer may be null. */
    public DamageSource(Entity killer) {
        this.killer = killer;
    }

    public Entity m_7639_() {
        return killer;
    }
}
