// Stand-in for Forge's SimpleChannel: registers message codecs and handlers, and delivers messages
// between the server and the one local client of the stand-in host.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Registration<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    // What the local client sends while it handles something from the server waits until the server's
    // current work is done (the host flushes it), as on a real connection.
    private static int clientHandling;
    private static final Deque<Runnable> LATER_TO_SERVER = new ArrayDeque<>();

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byClass = new HashMap<>();
    private final Map<Integer, Registration<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id);
    }

    /** Sends to the target's players (each gets its own encoded copy). */
    public void send(PacketDistributor.PacketTarget target, Object msg) {
        for (ServerPlayer player : target.players()) {
            deliverToClient(player, msg);
        }
    }

    public void sendTo(Object msg, Connection connection, NetworkDirection direction) {
        if (direction == NetworkDirection.PLAY_TO_CLIENT) {
            deliverToClient(connection.player, msg);
        } else {
            deliverToServer(connection.player, msg);
        }
    }

    /** From the local client: the sender is the server player the client is bound to. */
    public void sendToServer(Object msg) {
        ServerPlayer sender = Minecraft.m_91087_().serverPlayer;
        if (clientHandling > 0) LATER_TO_SERVER.add(() -> deliverToServer(sender, msg));
        else deliverToServer(sender, msg);
    }

    /** Runs client work that the server started (a packet, a menu opening). */
    public static void whileClientHandles(Runnable work) {
        clientHandling++;
        try {
            work.run();
        } finally {
            clientHandling--;
        }
    }

    /** Delivers what the client sent while it handled the server's messages. */
    public static void flushToServer() {
        while (!LATER_TO_SERVER.isEmpty()) LATER_TO_SERVER.poll().run();
    }

    private void deliverToClient(ServerPlayer target, Object msg) {
        Object decoded = roundTrip(msg);
        ServerPlayer bound = Minecraft.m_91087_().serverPlayer;
        if (target == null || bound == null || !bound.m_20148_().equals(target.m_20148_())) {
            return; // no client of this program is connected as that player: the message is dropped
        }
        whileClientHandles(() -> handle(decoded, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null)));
        standin.Hooks.clientPacketHandled.accept(decoded);
    }

    private void deliverToServer(ServerPlayer sender, Object msg) {
        Object decoded = roundTrip(msg);
        if (sender == null) return; // not connected: dropped
        handle(decoded, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** Encodes the message after its one-byte id into a fresh buffer and decodes a new message from it. */
    private Object roundTrip(Object msg) {
        Registration<?> reg = byClass.get(msg.getClass());
        if (reg == null) {
            throw new IllegalArgumentException("Invalid message " + msg.getClass().getName() + " on channel " + name);
        }
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(reg.id());
        encode(reg, msg, new FriendlyByteBuf(raw));
        int id = raw.readUnsignedByte();
        Registration<?> decodeWith = byId.get(id);
        if (decodeWith == null) throw new IllegalStateException("Received unknown message id " + id + " on channel " + name);
        return decodeWith.decoder().apply(new FriendlyByteBuf(raw));
    }

    private static <M> void encode(Registration<M> reg, Object msg, FriendlyByteBuf buf) {
        reg.encoder().accept(reg.type().cast(msg), buf);
    }

    private void handle(Object msg, NetworkEvent.Context ctx) {
        Registration<?> reg = byClass.get(msg.getClass());
        if (reg == null) throw new IllegalStateException("Decoded an unregistered message " + msg.getClass().getName());
        callHandler(reg, msg, ctx);
    }

    private static <M> void callHandler(Registration<M> reg, Object msg, NetworkEvent.Context ctx) {
        if (reg.handler() != null) reg.handler().accept(reg.type().cast(msg), () -> ctx);
    }

    private <M> void add(Registration<M> reg) {
        if (reg.id() < 0 || reg.id() > 255) throw new IllegalArgumentException("Message id out of range: " + reg.id());
        if (byId.containsKey(reg.id())) throw new IllegalArgumentException("Message id " + reg.id() + " registered twice");
        if (reg.encoder() == null || reg.decoder() == null) {
            throw new IllegalArgumentException("Message " + reg.type().getName() + " needs an encoder and a decoder");
        }
        byId.put(reg.id(), reg);
        byClass.put(reg.type(), reg);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the receiving side's main thread (the only thread here). */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() {
            channel.add(new Registration<>(id, type, encoder, decoder, handler));
        }
    }
}
