/*
 * Backs a screen where a player puts items into a 36-slot holding container to create an auction
 * or bid listing, or creates an order paid up front through createOrder. While order mode is set,
 * the slots refuse all item movement. Slots are added in a fixed order, listing slots first and
 * then the player inventory, and the index ranges in the stack-moving override depend on that
 * order. createListing requires every non-empty holding stack to be the same item, turns the
 * chosen duration into an expiry tick, hands the items to the auction or bid store and clears the
 * container. Anything still in the container on close goes back to the player.
 */
package com.jalvedex.econmc.menu;

import com.jalvedex.econmc.data.AuctionHouseSavedData;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.GroupBalanceSavedData;
import com.jalvedex.econmc.data.MarketBidsSavedData;
import com.jalvedex.econmc.data.MarketOrdersSavedData;
import com.jalvedex.econmc.data.ShopBlacklistSavedData;
import com.jalvedex.econmc.init.ModMenus;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ListingCreatorMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 352;
    public static final int IMAGE_HEIGHT = 236;
    /**
     * LISTING_SLOT_COUNT must equal LISTING_COLS * LISTING_ROWS (9 * 4 = 36), since it sizes the
     * container and also marks where the player slots begin in the menu's slot list.
     */
    public static final int LISTING_SLOT_COUNT = 36;
    public static final int LISTING_COLS = 9;
    public static final int LISTING_ROWS = 4;
    public static final int LISTING_X = 12;
    public static final int LISTING_Y = 42;
    public static final int PLAYER_INV_X = 12;
    public static final int PLAYER_INV_Y = 138;
    public static final int HOTBAR_Y = 196;
    public static final int CONTROL_X = 188;
    public static final int CONTROL_Y = 40;
    public static final int CONTROL_W = 152;
    public static final int CONTROL_H = 188;

    /**
     * The longest allowed duration for each kind, in days, passed to durationToMinutes as its cap.
     */
    private static final int AUCTION_MAX_DAYS = 90;
    private static final int BID_MAX_DAYS = 7;
    private static final int ORDER_MAX_DAYS = 365;
    /**
     * Unit codes accepted by createListing and createOrder; any other code is read as minutes.
     */
    private static final int UNIT_MINUTES = 0;
    private static final int UNIT_HOURS = 1;
    private static final int UNIT_DAYS = 2;

    private final SimpleContainer listingInventory;
    /**
     * When set, every ListingSlot override returns false and the stack-moving override returns an
     * empty stack without moving anything.
     */
    private boolean orderMode = false;

    public ListingCreatorMenu(int containerId, Inventory inv, FriendlyByteBuf buf) {
        // Both public constructors start with a fresh, empty holding container, so the listing
        // contents exist only in this menu instance.
        this(containerId, inv, new SimpleContainer(LISTING_SLOT_COUNT));
    }

    public ListingCreatorMenu(int containerId, Inventory inv) {
        this(containerId, inv, new SimpleContainer(LISTING_SLOT_COUNT));
    }

    private ListingCreatorMenu(int containerId, Inventory inv, SimpleContainer listingInventory) {
        super(ModMenus.LISTING_CREATOR_MENU.get(), containerId);
        this.listingInventory = listingInventory;

        addListingSlots();
        addPlayerInventorySlots(inv);
    }

    private void addListingSlots() {
        for (int row = 0; row < LISTING_ROWS; row++) {
            for (int col = 0; col < LISTING_COLS; col++) {
                // Row-major order: row 1, col 2 is container slot 11, placed at x 12 + 36 = 48 and
                // y 42 + 18 = 60, with 18 units between slots.
                int index = col + row * LISTING_COLS;
                m_38897_(new ListingSlot(listingInventory, index, LISTING_X + col * 18, LISTING_Y + row * 18));
            }
        }
    }

    private void addPlayerInventorySlots(Inventory inv) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 fill the three rows (row 2, col 8 gives 35), and the
                // hotbar loop adds 0 to 8; in the menu these become slots 36 to 62 and 63 to 71.
                m_38897_(new ListingSlot(inv, col + row * 9 + 9, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            m_38897_(new ListingSlot(inv, col, PLAYER_INV_X + col * 18, HOTBAR_Y));
        }
    }

    public void setOrderMode(boolean orderMode) {
        this.orderMode = orderMode;
    }

    public boolean isOrderMode() {
        return orderMode;
    }

    public int getListingItemCount() {
        // Sums the counts of all non-empty slots without checking that they hold the same item.
        int count = 0;
        for (int i = 0; i < listingInventory.m_6643_(); i++) {
            ItemStack stack = listingInventory.m_8020_(i);
            if (!stack.m_41619_()) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    public ItemStack getListingPreviewStack() {
        ItemStack preview = ItemStack.f_41583_;
        for (int i = 0; i < listingInventory.m_6643_(); i++) {
            ItemStack stack = listingInventory.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }

            // The first non-empty stack, copied with count 1, becomes the preview; any later stack
            // that fails ItemStack.m_150942_ against it makes the result empty, as does an empty
            // container.
            if (preview.m_41619_()) {
                preview = stack.m_255036_(1);
            } else if (!ItemStack.m_150942_(preview, stack)) {
                return ItemStack.f_41583_;
            }
        }
        return preview;
    }

    public ListingResult createListing(ServerPlayer player, boolean bidding, long price, int durationValue,
            int durationUnit) {
        if (player == null || player.m_20194_() == null) {
            return ListingResult.fail(Component.m_237113_("Listing failed."));
        }

        // The checks run in this order: price, price range, item sameness, item presence,
        // blacklist. The first failure is returned and nothing is changed.
        if (price < 1L) {
            return ListingResult.fail(Component.m_237113_("Enter a price of at least 1."));
        }

        // Auction prices are cast to int further down, so they are capped at Integer.MAX_VALUE;
        // bid prices stay long.
        if (!bidding && price > Integer.MAX_VALUE) {
            return ListingResult.fail(Component.m_237113_("Auction price is too high."));
        }

        ItemStack template = ItemStack.f_41583_;
        int quantity = 0;
        for (int i = 0; i < listingInventory.m_6643_(); i++) {
            ItemStack stack = listingInventory.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }

            if (template.m_41619_()) {
                template = stack.m_255036_(1);
            } else if (!ItemStack.m_150942_(template, stack)) {
                return ListingResult.fail(Component.m_237113_("All listing slots must contain the same exact item."));
            }

            quantity += stack.m_41613_();
        }

        if (template.m_41619_() || quantity <= 0) {
            return ListingResult.fail(Component.m_237113_("Add items to list."));
        }

        if (ShopBlacklistSavedData.get(player.m_20194_()).isBlacklisted(template)) {
            return ListingResult.fail(Component.m_237113_("That item is blacklisted from auctions and bid listings."));
        }

        // Bids are capped at 7 days and auctions at 90. Example: 3 hours gives 180 minutes, and
        // 180 * 60 * 20 = 216000 ticks are added to the level time.
        int minutes = durationToMinutes(durationValue, durationUnit, bidding ? BID_MAX_DAYS : AUCTION_MAX_DAYS);
        long now = player.m_284548_().m_46467_();
        long expiresAt = now + (long) minutes * 60L * 20L;

        if (bidding) {
            MarketBidsSavedData.BidListing listing = MarketBidsSavedData.get(player.m_20194_())
                    .createListing(player.m_20148_(), template, quantity, price, expiresAt);
            // Clearing the holding container after the store call means the listed items are not
            // given back when the menu closes.
            listingInventory.m_6211_();
            m_38946_();
            return ListingResult.success(Component.m_237113_("Created bid listing #" + listing.id + "."));
        }

        AuctionHouseSavedData.Listing listing = AuctionHouseSavedData.get(player.m_20194_())
                .createListing(player.m_20148_(), template, quantity, (int) price, expiresAt);
        listingInventory.m_6211_();
        m_38946_();
        return ListingResult.success(Component.m_237113_("Created auction listing #" + listing.id + "."));
    }

    public ListingResult createOrder(ServerPlayer player, ItemStack template, int quantity, long totalPrice,
            int durationValue, int durationUnit) {
        if (player == null || player.m_20194_() == null) {
            return ListingResult.fail(Component.m_237113_("Order failed."));
        }
        if (template == null || template.m_41619_()) {
            return ListingResult.fail(Component.m_237113_("Select an item first."));
        }

        // The template is reduced to a single-count copy before the blacklist check and before it
        // is stored.
        template = template.m_255036_(1);
        if (ShopBlacklistSavedData.get(player.m_20194_()).isBlacklisted(template)) {
            return ListingResult.fail(Component.m_237113_("That item is blacklisted from orders."));
        }
        // Unlike createListing, this takes no items from the holding container; the quantity and
        // price come from the caller.
        if (quantity < 1) {
            return ListingResult.fail(Component.m_237113_("Enter an amount of at least 1."));
        }
        if (totalPrice < 1L) {
            return ListingResult.fail(Component.m_237113_("Enter an offer of at least 1."));
        }

        int minutes = durationToMinutes(durationValue, durationUnit, ORDER_MAX_DAYS);
        long now = player.m_284548_().m_46467_();
        long expiresAt = now + (long) minutes * 60L * 20L;

        BalanceSavedData balances = BalanceSavedData.get(player.m_20194_());
        GroupBalanceSavedData groups = GroupBalanceSavedData.get(player.m_20194_());
        // A player with an authorized funding group pays from that group's funds, and otherwise
        // from their own balance; the group id is stored with the order.
        UUID payerGroupId = groups.getAuthorizedFundingGroupId(player.m_20148_());
        boolean paid = payerGroupId != null
                ? groups.trySpendGroupFunds(player.m_20148_(), totalPrice, true)
                : balances.trySubtract(player.m_20148_(), totalPrice);
        // Payment is taken before the order is created, and a failed payment leaves no order.
        if (!paid) {
            return ListingResult.fail(Component.m_237113_("Not enough money."));
        }

        MarketOrdersSavedData.Order order = MarketOrdersSavedData.get(player.m_20194_())
                .createOrder(player.m_20148_(), payerGroupId, template, quantity, totalPrice, expiresAt);
        return ListingResult.success(Component.m_237113_("Created order #" + order.id + "."));
    }

    private static int durationToMinutes(int value, int unit, int maxDays) {
        // Values below 1 count as 1. Example: 10 days is 14400 minutes, cut to 10080 under the
        // 7-day bid cap; the result is never below 1.
        long v = Math.max(1L, value);
        long minutes = switch (unit) {
            case UNIT_MINUTES -> v;
            case UNIT_HOURS -> v * 60L;
            case UNIT_DAYS -> v * 24L * 60L;
            default -> v;
        };
        long maxMinutes = (long) maxDays * 24L * 60L;
        minutes = Math.max(1L, Math.min(maxMinutes, minutes));
        if (minutes > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) minutes;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (orderMode) {
            return ItemStack.f_41583_;
        }

        ItemStack original = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = slot.m_7993_();
        original = stack.m_41777_();

        // Slots below 36 send their stack to the player range from 36 to the end with the reverse
        // flag set; the others send it to listing slots 0 to 35. A failed move returns an empty
        // stack.
        if (index < LISTING_SLOT_COUNT) {
            if (!this.m_38903_(stack, LISTING_SLOT_COUNT, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            if (!this.m_38903_(stack, 0, LISTING_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        }

        // A fully moved stack leaves the source slot set to empty; a partial move calls m_6654_ on
        // the slot instead.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        return original;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (player.m_9236_().f_46443_) {
            return;
        }

        // Only where f_46443_ is false, each stack still in the holding container is removed from
        // it and passed to the player's inventory, so closing without listing keeps the items.
        for (int i = 0; i < listingInventory.m_6643_(); i++) {
            ItemStack stack = listingInventory.m_8016_(i);
            if (!stack.m_41619_()) {
                player.m_150109_().m_150079_(stack);
            }
        }
    }

    /**
     * The result of createListing and createOrder: a success flag plus the message component.
     */
    public record ListingResult(boolean success, Component message) {
        public static ListingResult success(Component message) {
            return new ListingResult(true, message);
        }

        public static ListingResult fail(Component message) {
            return new ListingResult(false, message);
        }
    }

    /**
     * The same slot class is used for the listing and player inventory slots, so order mode locks
     * the player's own inventory slots as well.
     */
    private class ListingSlot extends Slot {
        public ListingSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean m_6659_() {
            return !orderMode;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return !orderMode && super.m_5857_(stack);
        }

        @Override
        public boolean m_8010_(Player player) {
            return !orderMode && super.m_8010_(player);
        }
    }
}
