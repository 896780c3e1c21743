/*
 * Syncs the auction time format name from server to client. The string is capped by the 16 passed
 * to both the write and the read, and handle passes it to ClientState.setAuctionTimeFormat on the
 * client thread.
 */
package com.jalvedex.econmc.net;

import com.jalvedex.econmc.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2CTimeFormatSync {

    public final String format;

    public S2CTimeFormatSync(String format) {
        // Null becomes "short", so a message built without a format still encodes. decode goes
        // through this constructor too, so the client never stores null.
        this.format = (format == null) ? "short" : format;
    }

    public static void encode(S2CTimeFormatSync msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.format, 16);
    }

    public static S2CTimeFormatSync decode(FriendlyByteBuf buf) {
        String f = buf.m_130136_(16);
        return new S2CTimeFormatSync(f);
    }

    public static void handle(S2CTimeFormatSync msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ctx.enqueueWork(() -> {
            ClientState.setAuctionTimeFormat(msg.format);
        });
        ctx.setPacketHandled(true);
    }
}
