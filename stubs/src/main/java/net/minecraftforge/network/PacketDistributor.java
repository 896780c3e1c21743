// Stand-in for Forge's PacketDistributor: names the players a message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /**
     * This stub defines only the PLAYER target; Forge's PacketDistributor also offers others, such
     * as ALL and TRACKING_ENTITY.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(sup -> List.of(sup.get()));

    private final Function<Supplier<T>, List<ServerPlayer>> resolve;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> resolve) {
        this.resolve = resolve;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolve.apply(input));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** The receiving players, resolved at send time. */
        public List<ServerPlayer> players() {
            return players.get();
        }

        public NetworkDirection getDirection() {
            return NetworkDirection.PLAY_TO_CLIENT;
        }
    }
}
