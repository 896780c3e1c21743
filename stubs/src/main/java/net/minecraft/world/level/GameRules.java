// Stand-in for Minecraft's GameRules (net.minecraft.world.level): only boolean rules (keepInventory).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory", false);

    private final Map<Key<?>, Boolean> booleans = new HashMap<>();

    public boolean m_46207_(Key<BooleanValue> key) {
        return booleans.getOrDefault(key, key.defaultValue);
    }

    /**
     * Minecraft has no such method; there a rule is set through its value object.
     */
    public void setBoolean(Key<BooleanValue> key, boolean value) {
        booleans.put(key, value);
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        private Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }
    }

    public static final class BooleanValue {
        private BooleanValue() {
        }
    }
}
