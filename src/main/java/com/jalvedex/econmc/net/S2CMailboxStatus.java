/*
 * Tells the client its mailbox count. The server sends a single number, and handle stores it
 * through ClientState.setMailboxCount on the client thread. The count is written with m_130130_
 * and read with the matching m_130242_.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CMailboxStatus {
    public final int count;

    public S2CMailboxStatus(int count) {
        this.count = count;
    }

    public static void encode(S2CMailboxStatus msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.count);
    }

    public static S2CMailboxStatus decode(FriendlyByteBuf buf) {
        return new S2CMailboxStatus(buf.m_130242_());
    }

    public static void handle(S2CMailboxStatus msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientState.setMailboxCount(msg.count));
        ctx.get().setPacketHandled(true);
    }
}
