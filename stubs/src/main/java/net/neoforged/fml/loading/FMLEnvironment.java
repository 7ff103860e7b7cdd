// Stand-in for FancyModLoader's FMLEnvironment (not the real loader): the stand-in is an integrated client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
