/*
 * Reports the outcome of a shop action to the client as a success flag and a chat component.
 * handle shows the message only when its text is not empty. It then plays one of two sounds
 * depending on success.
 */
package com.jalvedex.econmc.net;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.network.NetworkEvent;

public class S2CShopActionResult {
    public final boolean success;
    public final Component message;

    public S2CShopActionResult(boolean success, Component message) {
        this.success = success;
        // A null message is replaced with the result of Component.m_237119_(), so encode always
        // has a component to write.
        this.message = message == null ? Component.m_237119_() : message;
    }

    public static void encode(S2CShopActionResult msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.success);
        buf.m_130083_(msg.message);
    }

    public static S2CShopActionResult decode(FriendlyByteBuf buf) {
        boolean ok = buf.readBoolean();
        Component msg = buf.m_130238_();
        return new S2CShopActionResult(ok, msg);
    }

    public static void handle(S2CShopActionResult msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // When mc.f_91074_ is null, the work returns before showing the message or playing a
            // sound, because the sound call goes through that field.
            if (mc.f_91074_ == null) return;

            // Messages whose getString() is empty are skipped, so a result can signal success or
            // failure with a sound alone.
            if (!msg.message.getString().isEmpty()) {
                mc.f_91065_.m_93063_(msg.message, false);
            }

            // Success plays f_11871_ with arguments 0.8f and 1.25f; failure plays f_12507_ with
            // 0.75f and 1.0f.
            if (msg.success) {
                mc.f_91074_.m_5496_(SoundEvents.f_11871_, 0.8f, 1.25f);
            } else {
                mc.f_91074_.m_5496_(SoundEvents.f_12507_, 0.75f, 1.0f);
            }
        });

        ctx.get().setPacketHandled(true);
    }
}
