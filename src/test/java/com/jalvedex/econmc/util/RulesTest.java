/*
 * Host-free unit checks of money formatting, mob drop rule parsing and item keys.
 */
package com.jalvedex.econmc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.econmc.config.EconMCCommonConfig.MobRule;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The rules the money, mob-drop and market jobs rest on, needing no running host. */
class RulesTest {

    @Test
    void moneyIsGroupedBelowAMillionThenScaled() {
        // Below a million, amounts are grouped with commas and keep their sign. From a million on,
        // they scale to an m, b or t suffix with trailing zeros dropped, as 1.5m and 2b show.
        assertEquals("999,999", MoneyFormat.format(999_999));
        assertEquals("-1,200", MoneyFormat.format(-1_200));
        assertEquals("1.5m", MoneyFormat.format(1_500_000));
        assertEquals("2b", MoneyFormat.format(2_000_000_000L));
        assertEquals("1.25t", MoneyFormat.format(1_250_000_000_000L));
    }

    @Test
    void mobRuleParsesOnlyWellFormedEntries() {
        // Spaces around the id, the equals sign and each number are trimmed, and the id is
        // lower-cased.
        assertEquals(new MobRule("minecraft:zombie", 0.15, 2, 8), MobRule.parse(" Minecraft:Zombie =0.15, 2,8"));
        // Each of these is refused: a missing max, two equals signs, a chance above 1, a min above
        // the max, a chance that is not a number, and an empty id.
        assertNull(MobRule.parse("minecraft:zombie=0.1,2,"));
        assertNull(MobRule.parse("a=b=0.1,1,2"));
        assertNull(MobRule.parse("minecraft:cow=1.5,1,2"));
        assertNull(MobRule.parse("minecraft:cow=0.5,5,2"));
        assertNull(MobRule.parse("minecraft:cow=x,1,2"));
        assertNull(MobRule.parse("=0.5,1,2"));
    }

    @Test
    void itemKeyIgnoresCountAndKeepsTags() {
        ItemStack named = new ItemStack(Items.DIAMOND, 5);
        named.m_41784_().m_128359_("econmc_note", "gift");
        ItemKey key = ItemKey.of(named);

        ItemStack back = key.toStack(200);
        assertEquals(127, back.m_41613_());
        assertTrue(ItemStack.m_150942_(named, back));

        // The stack made from named shares its key, so that key counts 2, while the untagged
        // diamond adds a second key.
        Map<ItemKey, Integer> counts = new HashMap<>();
        counts.merge(key, 1, Integer::sum);
        counts.merge(ItemKey.of(named.m_255036_(1)), 1, Integer::sum);
        counts.merge(ItemKey.of(new ItemStack(Items.DIAMOND, 5)), 1, Integer::sum);
        assertEquals(2, counts.get(key));
        assertEquals(2, counts.size());

        // The same note nested under display is a different tag, so the key differs.
        CompoundTag differentTag = new CompoundTag();
        differentTag.m_128359_("econmc_note", "other");
        ItemStack other = new ItemStack(Items.DIAMOND, 5);
        other.m_41784_().m_128365_("display", differentTag);
        assertNotEquals(key, ItemKey.of(other));
        assertThrows(IllegalArgumentException.class, () -> ItemKey.of(ItemStack.f_41583_));
    }
}
