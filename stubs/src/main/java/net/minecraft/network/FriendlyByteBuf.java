// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network): packet data over a netty ByteBuf.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private static final int MAX_COMPONENT_LENGTH = 262144;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** Length-prefixed UTF-8; refuses strings longer than maxLength characters. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Throws IllegalArgumentException where Minecraft's FriendlyByteBuf throws netty's
        // EncoderException.
        if (s.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len < 0 || len > maxLength * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len > source.readableBytes())
            throw new IllegalStateException("Not enough bytes for a string of " + len + " bytes");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    /** Empty flag, then the saved stack (id, tag) and the count as a VarInt. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        // The layout differs from Minecraft, which writes the item id as a VarInt, the count as
        // one byte and then only the stack's tag.
        if (stack.m_41619_()) {
            source.writeBoolean(false);
        } else {
            source.writeBoolean(true);
            m_130079_(stack.m_41739_(new CompoundTag()));
            m_130130_(stack.m_41613_());
        }
        return this;
    }

    public ItemStack m_130267_() {
        if (!source.readBoolean()) return ItemStack.f_41583_;
        CompoundTag saved = m_130260_();
        int count = m_130242_();
        ItemStack stack = saved == null ? ItemStack.f_41583_ : ItemStack.m_41712_(saved);
        stack.m_41764_(count);
        return stack;
    }

    /** A 0 byte for null, else the tag in binary NBT. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
            return this;
        }
        try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public CompoundTag m_130260_() {
        // No byte quota is applied here; Minecraft's readNbt caps an incoming tag at 2097152
        // bytes.
        if (source.getByte(source.readerIndex()) == 0) {
            source.readByte();
            return null;
        }
        try {
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Text, style (colour, bold, click, hover) and siblings. */
    public FriendlyByteBuf m_130083_(Component c) {
        // Writes text, colour, bold, click, hover and siblings in this stub's own layout, not
        // Minecraft's serialized component form.
        m_130072_(c.getText(), MAX_COMPONENT_LENGTH);
        Style style = c.getStyle();
        m_130072_(style.getColor() == null ? "" : style.getColor().name(), 32);
        source.writeBoolean(style.isBold());
        ClickEvent click = style.getClickEvent();
        source.writeBoolean(click != null);
        if (click != null) {
            m_130130_(click.getAction().ordinal());
            m_130072_(click.getValue(), MAX_COMPONENT_LENGTH);
        }
        Component hover = style.getHoverEvent() == null ? null : style.getHoverEvent().getValue(HoverEvent.Action.f_130831_);
        source.writeBoolean(hover != null);
        if (hover != null) m_130083_(hover);
        List<Component> siblings = c.getSiblings();
        m_130130_(siblings.size());
        for (Component s : siblings) m_130083_(s);
        return this;
    }

    public Component m_130238_() {
        MutableComponent c = Component.m_237113_(m_130136_(MAX_COMPONENT_LENGTH));
        String color = m_130136_(32);
        boolean bold = source.readBoolean();
        ClickEvent click = null;
        if (source.readBoolean()) {
            int action = m_130242_();
            ClickEvent.Action[] actions = ClickEvent.Action.values();
            if (action < 0 || action >= actions.length) throw new IllegalStateException("Unknown click action " + action);
            click = new ClickEvent(actions[action], m_130136_(MAX_COMPONENT_LENGTH));
        }
        HoverEvent hover = source.readBoolean() ? new HoverEvent(HoverEvent.Action.f_130831_, m_130238_()) : null;
        ClickEvent clickEvent = click;
        c.m_130938_(s -> {
            Style st = color.isEmpty() ? s : s.m_131140_(ChatFormatting.valueOf(color));
            if (bold) st = st.m_131136_(true);
            if (clickEvent != null) st = st.m_131142_(clickEvent);
            if (hover != null) st = st.m_131144_(hover);
            return st;
        });
        int n = m_130242_();
        for (int i = 0; i < n; i++) c.m_7220_(m_130238_());
        return c;
    }
}
