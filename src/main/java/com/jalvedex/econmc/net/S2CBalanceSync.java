/*
 * Carries one long balance over the network: encode writes it as a single long, decode reads it
 * back, and handle passes it to ClientState.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CBalanceSync {
    public final long balance;
    public S2CBalanceSync(long balance) { this.balance = balance; }

    public static void encode(S2CBalanceSync msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.balance);
    }

    public static S2CBalanceSync decode(FriendlyByteBuf buf) {
        return new S2CBalanceSync(buf.readLong());
    }

    public static void handle(S2CBalanceSync msg, Supplier<NetworkEvent.Context> ctx) {
        // The update is queued so it runs on the game thread rather than the network thread.
        ctx.get().enqueueWork(() -> ClientState.setBalance(msg.balance));
        ctx.get().setPacketHandled(true);
    }
}
