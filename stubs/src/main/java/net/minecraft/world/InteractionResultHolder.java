// Stand-in for Minecraft's InteractionResultHolder (net.minecraft.world): an interaction's outcome and its object.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    /**
     * This is a boolean here; the real holder keeps an InteractionResult value.
     */
    public final boolean success;
    public final T object;

    private InteractionResultHolder(boolean success, T object) {
        this.success = success;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> m_19090_(T object) {
        return new InteractionResultHolder<>(true, object);
    }

    public static <T> InteractionResultHolder<T> m_19100_(T object) {
        return new InteractionResultHolder<>(false, object);
    }
}
