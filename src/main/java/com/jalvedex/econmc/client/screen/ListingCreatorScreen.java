/*
 * Builds a two-tab screen for creating market listings and buy orders from a ListingCreatorMenu,
 * and sends the player's choices to the server as network packets. Tab buttons, toggles, edit
 * boxes, clicks, scrolls and key presses only change local fields such as orderTab, bidding,
 * durationUnit, orderPage and selectedOrderStack. refreshControls then pushes that state into the
 * menu and the widgets: visibility, selection, labels, the layout from layoutFormWidgets, and
 * whether the create button is active. It runs after each input and again at the start of every
 * render pass, so the create button follows the menu's listing item count as it changes. The order
 * tab pages through every registered item, filtered by the search box, in a 9 by 6 grid. submit
 * then sends either a listing or an order packet; the server moves the items.
 */
package com.jalvedex.econmc.client.screen;

import com.jalvedex.econmc.menu.ListingCreatorMenu;
import com.jalvedex.econmc.net.C2SCreateListingFromMenu;
import com.jalvedex.econmc.net.C2SCreateOrderFromMenu;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.util.CurrencyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

public class ListingCreatorScreen extends AbstractContainerScreen<ListingCreatorMenu> {
    /**
     * Colours are ARGB ints with a full 0xFF alpha byte, so every fill drawn with them is opaque.
     */
    private static final int COL_FRAME = 0xFF05060A;
    private static final int COL_PANEL_TOP = 0xFF151821;
    private static final int COL_PANEL_BOT = 0xFF0A0B10;
    private static final int COL_CONTROL_TOP = 0xFF202438;
    private static final int COL_CONTROL_BOT = 0xFF10131E;
    private static final int COL_SLOT = 0xFF080A10;
    private static final int COL_SLOT_BORDER = 0xFF2C3040;
    private static final int COL_ACCENT = 0xFF7AA8FF;
    private static final int COL_GOLD = 0xFFE6C26A;
    private static final int COL_GREEN = 0xFFB8F3B2;
    private static final int COL_TEXT = 0xFFE9ECF5;
    private static final int COL_MUTED = 0xFFB0B6C5;
    private static final int COL_DIM = 0xFF626878;
    private static final int COL_BAD = 0xFFFF7777;

    /**
     * Duration unit codes are stored in durationUnit and sent unchanged to the server in both
     * create packets; durationText reads them to build the summary label.
     */
    private static final int UNIT_MINUTES = 0;
    private static final int UNIT_HOURS = 1;
    private static final int UNIT_DAYS = 2;

    /**
     * The order grid and search box use the same left edge, 12 pixels from the panel. Each grid
     * cell is an 18 pixel square, so the 9 by 6 grid covers 162 by 108 pixels starting at y offset
     * 66.
     */
    private static final int ORDER_SEARCH_X = 12;
    private static final int ORDER_SEARCH_Y = 42;
    private static final int ORDER_SEARCH_W = 162;
    private static final int ORDER_GRID_X = 12;
    private static final int ORDER_GRID_Y = 66;
    private static final int ORDER_GRID_COLS = 9;
    private static final int ORDER_GRID_ROWS = 6;
    /**
     * 9 columns times 6 rows gives 54 items per page; all paging arithmetic uses this value.
     */
    private static final int ORDER_PAGE_SIZE = ORDER_GRID_COLS * ORDER_GRID_ROWS;
    private static final int ORDER_FOOTER_Y = 204;

    /**
     * ToggleButton fields get their highlighted state from refreshControls. The ThemedButton
     * fields are plain actions whose active flag and position refreshControls and
     * layoutFormWidgets set.
     */
    private ToggleButton listingsTab;
    private ToggleButton ordersTab;
    private ToggleButton auctionButton;
    private ToggleButton biddingButton;
    private ToggleButton minutesButton;
    private ToggleButton hoursButton;
    private ToggleButton daysButton;
    private ThemedButton createButton;
    private ThemedButton closeButton;
    private ThemedButton orderPrevButton;
    private ThemedButton orderNextButton;

    private EditBox priceBox;
    private EditBox durationBox;
    private EditBox amountBox;
    private EditBox orderSearchBox;

    /**
     * Holds every registered item as a sorted stack. loadOrderItems fills it during widget setup,
     * and filteredOrderItems reads it.
     */
    private final List<ItemStack> allOrderItems = new ArrayList<>();
    /**
     * Holds the item chosen in the order grid. It starts as ItemStack.f_41583_, and while m_41619_
     * reports it empty the screen blocks order submission. Switching tabs leaves it unchanged.
     */
    private ItemStack selectedOrderStack = ItemStack.f_41583_;
    /**
     * Mirrors the menu's order mode; refreshControls passes it to setOrderMode on every refresh.
     */
    private boolean orderTab = false;
    private boolean bidding = false;
    /**
     * Listings start out measured in hours, so the default duration box value of 1 means one hour.
     */
    private int durationUnit = UNIT_HOURS;
    /**
     * Zero-based page index into the filtered item list; refreshControls clamps it to the last
     * page when a search makes the list shorter.
     */
    private int orderPage = 0;

    /**
     * Fixes the panel at 352 by 236 pixels. The widget setup and drawing code place everything as
     * offsets from the panel origin (f_97735_, f_97736_).
     */
    public ListingCreatorScreen(ListingCreatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 352;
        this.f_97727_ = 236;
        this.f_97731_ = 10000;
    }

    /**
     * Creates every widget for both tabs once, then lets refreshControls hide whichever set the
     * current tab does not use. loadOrderItems runs first so that orderPageCount already sees the
     * full list when the paging buttons are set up.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Re-reads the item registry each time the widgets are built; the list is cleared first,
        // so rebuilding never duplicates entries.
        loadOrderItems();

        // Each tab handler sets the local flag and the menu's order mode before refreshing, so the
        // widgets and the slot layout switch together.
        listingsTab = m_142416_(new ToggleButton(f_97735_ + 116, f_97736_ + 6, 70, 18,
                Component.m_237113_("Listings"), button -> {
            orderTab = false;
            f_97732_.setOrderMode(false);
            refreshControls();
        }));

        ordersTab = m_142416_(new ToggleButton(f_97735_ + 190, f_97736_ + 6, 62, 18,
                Component.m_237113_("Orders"), button -> {
            orderTab = true;
            f_97732_.setOrderMode(true);
            refreshControls();
        }));

        // The form column starts 8 pixels inside the control panel, which background drawing
        // places at x offset 188 and y offset 40.
        int x = f_97735_ + 188 + 8;
        int y = f_97736_ + 40;

        auctionButton = m_142416_(new ToggleButton(x, y + 16, 64, 18, Component.m_237113_("Auction"), button -> {
            bidding = false;
            refreshControls();
        }));
        biddingButton = m_142416_(new ToggleButton(x + 72, y + 16, 64, 18, Component.m_237113_("Bidding"), button -> {
            bidding = true;
            refreshControls();
        }));

        // Order panel inputs.
        amountBox = new EditBox(f_96547_, x, y + 54, 64, 18, Component.m_237113_("Amount"));
        // All numeric boxes accept only digit strings, so parseInt and parseLong never see a sign.
        // Six digits keep the amount below 1,000,000, well inside the int range.
        amountBox.m_94199_(6);
        amountBox.m_94153_(text -> text.matches("[0-9]*"));
        amountBox.m_94144_("1");
        // Starts at the same spot as the price box; layoutFormWidgets moves it before the first
        // frame is drawn.
        m_142416_(amountBox);

        // Price and duration inputs.
        priceBox = new EditBox(f_96547_, x, y + 54, 136, 18, Component.m_237113_("Price"));
        // Twelve digits allow at most 999,999,999,999, which fits in a long, so a typed price
        // can't fail to parse through overflow.
        priceBox.m_94199_(12);
        priceBox.m_94153_(text -> text.matches("[0-9]*"));
        priceBox.m_94144_("100");
        m_142416_(priceBox);

        durationBox = new EditBox(f_96547_, x, y + 92, 42, 18, Component.m_237113_("Duration"));
        // Five digits cap the duration at 99,999 in the chosen unit.
        durationBox.m_94199_(5);
        durationBox.m_94153_(text -> text.matches("[0-9]*"));
        durationBox.m_94144_("1");
        m_142416_(durationBox);

        minutesButton = m_142416_(new ToggleButton(x + 50, y + 92, 28, 18, Component.m_237113_("Min"), button -> {
            durationUnit = UNIT_MINUTES;
            refreshControls();
        }));
        hoursButton = m_142416_(new ToggleButton(x + 82, y + 92, 24, 18, Component.m_237113_("Hr"), button -> {
            durationUnit = UNIT_HOURS;
            refreshControls();
        }));
        daysButton = m_142416_(new ToggleButton(x + 110, y + 92, 26, 18, Component.m_237113_("Day"), button -> {
            durationUnit = UNIT_DAYS;
            refreshControls();
        }));

        // Filters the order grid by registry key or display name; filteredOrderItems reads its
        // text on every call.
        orderSearchBox = new EditBox(f_96547_, f_97735_ + ORDER_SEARCH_X, f_97736_ + ORDER_SEARCH_Y, ORDER_SEARCH_W, 18,
                Component.m_237113_("Search Items"));
        orderSearchBox.m_94199_(64);
        // Every edit to the search text returns the view to page one. Otherwise a shorter result
        // list could leave the view on a page past its end until the clamp in refreshControls.
        orderSearchBox.m_94151_(text -> {
            orderPage = 0;
            refreshControls();
        });
        m_142416_(orderSearchBox);

        // Prev and Next sit on the grid footer row, 104 pixels apart, under the 162 pixel grid.
        // The bound checks here match the active flags that refreshControls sets, so neither
        // handler can leave the valid page range.
        orderPrevButton = m_142416_(new ThemedButton(f_97735_ + ORDER_SEARCH_X, f_97736_ + ORDER_FOOTER_Y, 58, 18,
                Component.m_237113_("< Prev"), button -> {
            if (orderPage > 0) orderPage--;
            refreshControls();
        }));
        orderNextButton = m_142416_(new ThemedButton(f_97735_ + ORDER_SEARCH_X + 104, f_97736_ + ORDER_FOOTER_Y, 58, 18,
                Component.m_237113_("Next >"), button -> {
            if (orderPage + 1 < orderPageCount()) orderPage++;
            refreshControls();
        }));

        // One create button serves both tabs; submit looks at orderTab to decide which packet to
        // send.
        createButton = m_142416_(new ThemedButton(x, y + 146, 136, 20,
                Component.m_237113_("Create Listing"), button -> submit()));
        closeButton = m_142416_(new ThemedButton(x, y + 170, 136, 16,
                Component.m_237113_("Close"), button -> this.m_7379_()));

        // Puts the menu in listing mode and lays out the listing form. This must come after every
        // widget exists, because refreshControls calls methods on several of them without null
        // checks.
        f_97732_.setOrderMode(false);
        refreshControls();
    }

    /**
     * Turns every registry item into a single stack. It skips nulls, Items.f_41852_ and any stack
     * whose m_41619_ check reports empty. The list is sorted by registry key string, so for
     * example "minecraft:apple" comes before "minecraft:stone", and an item without a key sorts
     * first as "".
     */
    private void loadOrderItems() {
        allOrderItems.clear();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            if (item == null || item == Items.f_41852_) continue;
            ItemStack stack = new ItemStack(item);
            if (stack.m_41619_()) continue;
            allOrderItems.add(stack);
        }
        allOrderItems.sort(Comparator.comparing(entry -> {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(entry.m_41720_());
            return key == null ? "" : key.toString();
        }));
    }

    /**
     * The create button's handler; orderTab alone picks which form gets submitted.
     */
    private void submit() {
        if (orderTab) {
            submitOrder();
        } else {
            submitListing();
        }
    }

    /**
     * Checks its own input again, because the button's active flag may be out of date. A blank or
     * unparseable box reads as -1 and stops the send. Only the settings travel; the items stay in
     * the menu.
     */
    private void submitListing() {
        long price = parseLong(priceBox.m_94155_());
        int duration = parseInt(durationBox.m_94155_());
        if (price < 1 || duration < 1) return;

        // Item movement happens on the server.
        ModNetworking.CHANNEL.sendToServer(new C2SCreateListingFromMenu(bidding, price, duration, durationUnit));
    }

    /**
     * Sends the chosen item, serialised with m_41739_ into a new CompoundTag, along with the
     * amount, the total offer and the duration. No packet is sent if no item is selected or any
     * number is below 1.
     */
    private void submitOrder() {
        long price = parseLong(priceBox.m_94155_());
        int amount = parseInt(amountBox.m_94155_());
        int duration = parseInt(durationBox.m_94155_());
        if (selectedOrderStack.m_41619_() || price < 1 || amount < 1 || duration < 1) return;

        CompoundTag tag = selectedOrderStack.m_255036_(1).m_41739_(new CompoundTag());
        ModNetworking.CHANNEL.sendToServer(new C2SCreateOrderFromMenu(tag, amount, price, duration, durationUnit));
    }

    /**
     * Brings every widget into line with the screen state: tab highlights, which controls are
     * shown, toggle selection, positions, the price label, the create button text and every active
     * flag. It is called after each input and once per frame, so all of these are derived here and
     * nowhere else.
     */
    private void refreshControls() {
        f_97732_.setOrderMode(orderTab);
        // With 0 matches orderPageCount still returns 1, so maxPage is 0 and the page index never
        // goes negative.
        int maxPage = Math.max(0, orderPageCount() - 1);
        if (orderPage > maxPage) orderPage = maxPage;

        if (listingsTab != null) listingsTab.setSelected(!orderTab);
        if (ordersTab != null) ordersTab.setSelected(orderTab);

        boolean listingControlsVisible = !orderTab;
        boolean orderControlsVisible = orderTab;

        // setWidgetVisible sets a button's active flag together with its visibility. The Prev and
        // Next flags are assigned again below, and those later assignments are the final values.
        setWidgetVisible(auctionButton, listingControlsVisible);
        setWidgetVisible(biddingButton, listingControlsVisible);

        setWidgetVisible(amountBox, orderControlsVisible);
        setWidgetVisible(orderSearchBox, orderControlsVisible);
        setWidgetVisible(orderPrevButton, orderControlsVisible);
        setWidgetVisible(orderNextButton, orderControlsVisible);

        auctionButton.setSelected(!bidding);
        biddingButton.setSelected(bidding);

        minutesButton.setSelected(durationUnit == UNIT_MINUTES);
        hoursButton.setSelected(durationUnit == UNIT_HOURS);
        daysButton.setSelected(durationUnit == UNIT_DAYS);

        // The layout depends on orderTab, so it runs again on every refresh rather than once
        // during widget setup.
        layoutFormWidgets();

        if (priceBox != null) {
            // In both tabs the price box holds a total amount, not a per-unit price;
            // renderOrderSummary divides it by the amount for display.
            priceBox.m_257771_(Component.m_237113_(orderTab ? "Total offer" : (bidding ? "Starting price" : "Total price")));
        }
        if (createButton != null) {
            createButton.m_93666_(Component.m_237113_(orderTab ? "Create Order" : "Create Listing"));
            createButton.f_93623_ = canSubmit();
        }
        if (orderPrevButton != null) orderPrevButton.f_93623_ = orderPage > 0;
        if (orderNextButton != null) orderNextButton.f_93623_ = orderPage + 1 < orderPageCount();
    }

    /**
     * Moves the shared price, duration and button widgets between two vertical layouts. The order
     * tab inserts the amount row at y+54 and pushes everything else down 38 pixels. The Create and
     * Close buttons then sit side by side at widths 94 and 38 with a 4 pixel gap, filling the 136
     * pixel column.
     */
    private void layoutFormWidgets() {
        int x = f_97735_ + 188 + 8;
        int y = f_97736_ + 40;

        if (orderTab) {
            // Keep the order-panel controls simple: amount first, then total offer, then duration.
            createButton.m_252865_(x);
            createButton.m_93674_(94);
            closeButton.m_252865_(x + 98);
            closeButton.m_93674_(38);

            amountBox.m_252865_(x);
            amountBox.m_253211_(y + 54);
            amountBox.m_93674_(64);

            priceBox.m_252865_(x);
            priceBox.m_253211_(y + 92);
            priceBox.m_93674_(136);

            durationBox.m_252865_(x);
            durationBox.m_253211_(y + 130);
            minutesButton.m_252865_(x + 50);
            minutesButton.m_253211_(y + 130);
            hoursButton.m_252865_(x + 82);
            hoursButton.m_253211_(y + 130);
            daysButton.m_252865_(x + 110);
            daysButton.m_253211_(y + 130);

            createButton.m_253211_(y + 166);
            closeButton.m_253211_(y + 166);
        } else {
            createButton.m_252865_(x);
            createButton.m_93674_(136);
            closeButton.m_252865_(x);
            closeButton.m_93674_(136);

            priceBox.m_252865_(x);
            priceBox.m_253211_(y + 54);
            priceBox.m_93674_(136);

            durationBox.m_252865_(x);
            durationBox.m_253211_(y + 92);
            minutesButton.m_252865_(x + 50);
            minutesButton.m_253211_(y + 92);
            hoursButton.m_252865_(x + 82);
            hoursButton.m_253211_(y + 92);
            daysButton.m_252865_(x + 110);
            daysButton.m_253211_(y + 92);

            createButton.m_253211_(y + 146);
            closeButton.m_253211_(y + 170);
        }
    }

    /**
     * Hiding a button also makes it inactive, so a hidden button can't be clicked while another
     * control covers its area.
     */
    private static void setWidgetVisible(Button widget, boolean visible) {
        if (widget == null) return;
        widget.f_93624_ = visible;
        widget.f_93623_ = visible;
    }

    /**
     * Takes focus away from a box when hiding it, so typing can't keep going to a box the player
     * can no longer see.
     */
    private static void setWidgetVisible(EditBox widget, boolean visible) {
        if (widget == null) return;
        widget.f_93624_ = visible;
        widget.m_94186_(visible);
        if (!visible) widget.m_93692_(false);
    }

    /**
     * Checks, in a different order from disabledReason, that a price and a duration of at least 1
     * are present. Orders also need a selected item and an amount above zero. Listings need a
     * positive menu item count and a non-empty preview stack from the menu.
     */
    private boolean canSubmit() {
        if (parseLong(priceBox.m_94155_()) < 1) return false;
        if (parseInt(durationBox.m_94155_()) < 1) return false;
        if (orderTab) {
            return !selectedOrderStack.m_41619_() && parseInt(amountBox.m_94155_()) > 0;
        }
        if (f_97732_.getListingItemCount() <= 0) return false;
        return !f_97732_.getListingPreviewStack().m_41619_();
    }

    /**
     * Whenever a visible text box has focus, every key is consumed here and never reaches the
     * container screen's own handling. Escape only drops focus instead of closing the screen;
     * Enter drops focus and refreshes; Tab moves focus forward, or backward when m_96638_ reports
     * true.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        EditBox focusedBox = focusedEditBox();
        if (focusedBox != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                focusedBox.m_93692_(false);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                focusedBox.m_93692_(false);
                refreshControls();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_TAB) {
                cycleTextFocus(focusedBox, !m_96638_());
                return true;
            }
            focusedBox.m_7933_(keyCode, scanCode, modifiers);
            refreshControls();
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * focusedEditBox only ever returns a box that passes isUsableEditBox, so the method returns
     * true for any character typed while a box has focus. This keeps typed text away from the
     * screen's other handlers.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        EditBox focusedBox = focusedEditBox();
        if (focusedBox != null) {
            // Consume typed characters while the focused edit box is visible.
            boolean changed = focusedBox.m_5534_(codePoint, modifiers);
            refreshControls();
            return changed || isUsableEditBox(focusedBox);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Checks in a fixed order: price, duration, amount, search. If more than one box reports
     * focus, the earlier one wins.
     */
    private EditBox focusedEditBox() {
        if (isUsableEditBox(priceBox) && priceBox.m_93696_()) return priceBox;
        if (isUsableEditBox(durationBox) && durationBox.m_93696_()) return durationBox;
        if (isUsableEditBox(amountBox) && amountBox.m_93696_()) return amountBox;
        if (isUsableEditBox(orderSearchBox) && orderSearchBox.m_93696_()) return orderSearchBox;
        return null;
    }

    private boolean isUsableEditBox(EditBox box) {
        return box != null && box.f_93624_;
    }

    /**
     * Cycles through the visible boxes in the same order as focusedEditBox and wraps at both ends.
     * With all four visible, going backward from amount at index 2 gives (2 - 1 + 4) % 4 = 1, the
     * duration box. If the current box isn't in the list, it counts as index 0, so moving forward
     * lands on index 1.
     */
    private void cycleTextFocus(EditBox current, boolean forward) {
        List<EditBox> boxes = new ArrayList<>();
        if (isUsableEditBox(priceBox)) boxes.add(priceBox);
        if (isUsableEditBox(durationBox)) boxes.add(durationBox);
        if (isUsableEditBox(amountBox)) boxes.add(amountBox);
        if (isUsableEditBox(orderSearchBox)) boxes.add(orderSearchBox);
        if (boxes.isEmpty()) return;

        int index = boxes.indexOf(current);
        if (index < 0) index = 0;
        current.m_93692_(false);
        int next;
        if (forward) {
            next = (index + 1) % boxes.size();
        } else {
            next = (index - 1 + boxes.size()) % boxes.size();
        }
        boxes.get(next).m_93692_(true);
    }

    /**
     * A left click in the order tab tries the item grid first; clicks outside a filled cell fall
     * through to the normal container handling.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (orderTab && button == 0 && selectOrderGridItem(mouseX, mouseY)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Over the grid, scrolling down (negative delta) moves to the next page and scrolling up to
     * the previous one. At the first or last page the scroll passes through to the parent.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (orderTab && isOverOrderGrid(mouseX, mouseY)) {
            if (delta < 0 && orderPage + 1 < orderPageCount()) {
                orderPage++;
                refreshControls();
                return true;
            }
            if (delta > 0 && orderPage > 0) {
                orderPage--;
                refreshControls();
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Turns the hovered cell into an index into the filtered list. For example, cell 11 on page 2
     * (orderPage 1) is entry 54 + 11 = 65. Cells past the end of the list are ignored. The list
     * entry itself is not stored; the stack from m_255036_(1) is.
     */
    private boolean selectOrderGridItem(double mouseX, double mouseY) {
        int index = hoveredOrderIndex(mouseX, mouseY);
        if (index < 0) return false;
        List<ItemStack> items = filteredOrderItems();
        int absolute = orderPage * ORDER_PAGE_SIZE + index;
        if (absolute < 0 || absolute >= items.size()) return false;
        selectedOrderStack = items.get(absolute).m_255036_(1);
        refreshControls();
        return true;
    }

    /**
     * Returns a cell index in row-major order, or -1 outside the 162 by 108 pixel grid. For
     * example, a point 40 pixels right of and 20 pixels below the grid origin gives col 40 / 18 =
     * 2 and row 20 / 18 = 1, so index 2 + 1 * 9 = 11.
     */
    private int hoveredOrderIndex(double mouseX, double mouseY) {
        int gx = f_97735_ + ORDER_GRID_X;
        int gy = f_97736_ + ORDER_GRID_Y;
        int localX = (int) mouseX - gx;
        int localY = (int) mouseY - gy;
        if (localX < 0 || localY < 0) return -1;
        if (localX >= ORDER_GRID_COLS * 18 || localY >= ORDER_GRID_ROWS * 18) return -1;
        int col = localX / 18;
        int row = localY / 18;
        return col + row * ORDER_GRID_COLS;
    }

    private boolean isOverOrderGrid(double mouseX, double mouseY) {
        return hoveredOrderIndex(mouseX, mouseY) >= 0;
    }

    /**
     * Refreshes first so the create button follows any change to the menu's contents. Items,
     * summaries and tooltips are drawn after the parent pass so they sit on top of the widgets and
     * slots.
     */
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        refreshControls();
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        if (orderTab) renderOrderItems(gfx);
        renderSummary(gfx);
        renderOrderItemTooltip(gfx, mouseX, mouseY);
        renderButtonTooltip(gfx, mouseX, mouseY);
        this.m_280072_(gfx, mouseX, mouseY);
    }

    /**
     * Draws the shadow, panel gradient and frame. It then draws either the order grid or the
     * listing and inventory slot frames, and last the control column: 152 by 188 pixels at offset
     * (188, 40), ending 12 pixels short of the 352 pixel panel edge.
     */
    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;

        fillSoftShadow(gfx, x, y, x + f_97726_, y + f_97727_);
        gfx.m_280024_(x, y, x + f_97726_, y + f_97727_, COL_PANEL_TOP, COL_PANEL_BOT);
        drawBorder(gfx, x, y, f_97726_, f_97727_, COL_FRAME, COL_ACCENT);

        if (orderTab) {
            drawOrderLookup(gfx, x, y);
        } else {
            drawListingSlots(gfx, x, y);
            drawPlayerSlots(gfx, x, y);
        }

        int cx = x + 188;
        int cy = y + 40;
        gfx.m_280024_(cx, cy, cx + 152, cy + 188, COL_CONTROL_TOP, COL_CONTROL_BOT);
        drawBorder(gfx, cx, cy, 152, 188, 0xFF07080C, 0xFF30354B);
    }

    /**
     * The labels use panel-relative coordinates and sit 12 pixels above the fields that
     * layoutFormWidgets places, for example "Amount" at cy+42 over the amount box at y+54.
     */
    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.m_280056_(f_96547_, orderTab ? "Create Order" : "Create Listing", 12, 8, COL_TEXT, false);

        if (orderTab) {
            gfx.m_280056_(f_96547_, "Registered Items", 12, 30, COL_GOLD, false);
            int cx = 188 + 8;
            int cy = 40;
            gfx.m_280056_(f_96547_, "Selected Item", cx, cy + 4, COL_MUTED, false);
            gfx.m_280056_(f_96547_, "Amount", cx, cy + 42, COL_MUTED, false);
            gfx.m_280056_(f_96547_, "Total Offer", cx, cy + 80, COL_MUTED, false);
            gfx.m_280056_(f_96547_, "Duration", cx, cy + 118, COL_MUTED, false);
        } else {
            gfx.m_280056_(f_96547_, "Listing Items", 12, 28, COL_GOLD, false);
            gfx.m_280056_(f_96547_, "Inventory", 12, 124, COL_MUTED, false);

            int cx = 188 + 8;
            int cy = 40;
            gfx.m_280056_(f_96547_, "Destination", cx, cy + 4, COL_MUTED, false);
            gfx.m_280056_(f_96547_, bidding ? "Starting Price" : "Total Price", cx, cy + 42, COL_MUTED, false);
            gfx.m_280056_(f_96547_, "Duration", cx, cy + 80, COL_MUTED, false);
        }
    }

    /**
     * Draws only the current page. A selected match gets a 20 pixel accent square with an 18 pixel
     * slot-coloured square inside it, which leaves a 1 pixel ring around the item. The page label
     * is centred on the grid, since 9 * 9 = 81 is half of its 162 pixel width.
     */
    private void renderOrderItems(GuiGraphics gfx) {
        List<ItemStack> items = filteredOrderItems();
        int start = orderPage * ORDER_PAGE_SIZE;
        for (int i = 0; i < ORDER_PAGE_SIZE; i++) {
            int absolute = start + i;
            if (absolute >= items.size()) break;
            ItemStack stack = items.get(absolute);
            int col = i % ORDER_GRID_COLS;
            int row = i / ORDER_GRID_COLS;
            int sx = f_97735_ + ORDER_GRID_X + col * 18;
            int sy = f_97736_ + ORDER_GRID_Y + row * 18;
            if (!selectedOrderStack.m_41619_() && ItemStack.m_150942_(selectedOrderStack, stack)) {
                gfx.m_280509_(sx - 2, sy - 2, sx + 18, sy + 18, COL_ACCENT);
                gfx.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, COL_SLOT);
            }
            gfx.m_280480_(stack, sx, sy);
        }

        String pageText = "Page " + (orderPage + 1) + "/" + orderPageCount();
        int pageW = f_96547_.m_92895_(pageText);
        gfx.m_280056_(f_96547_, pageText, f_97735_ + ORDER_GRID_X + (ORDER_GRID_COLS * 9) - pageW / 2, f_97736_ + ORDER_FOOTER_Y - 10, COL_MUTED, false);
    }

    private void renderSummary(GuiGraphics gfx) {
        if (orderTab) {
            renderOrderSummary(gfx);
        } else {
            renderListingSummary(gfx);
        }
    }

    /**
     * A count of zero or less shows "Items: 0". A positive count whose preview stack is empty is
     * shown as mixed item types. Price and time lines show "-" while their boxes hold nothing
     * usable.
     */
    private void renderListingSummary(GuiGraphics gfx) {
        int x = f_97735_ + 188 + 8;
        int y = f_97736_ + 40 + 118;
        int maxW = 136;
        int count = f_97732_.getListingItemCount();
        ItemStack preview = f_97732_.getListingPreviewStack();

        String line1;
        int color1;
        if (count <= 0) {
            line1 = "Items: 0";
            color1 = COL_DIM;
        } else if (preview.m_41619_()) {
            line1 = "Mixed item types";
            color1 = COL_BAD;
        } else {
            line1 = "Items: x" + count + " " + preview.m_41786_().getString();
            color1 = COL_TEXT;
        }

        String price = parseLong(priceBox.m_94155_()) > 0 ? CurrencyHelper.format(parseLong(priceBox.m_94155_())) : "-";
        String line2 = (bidding ? "Start: " : "Price: ") + price;
        String line3 = "Time: " + durationText();
        gfx.m_280056_(f_96547_, trimToWidth(line1, maxW), x, y, color1, false);
        gfx.m_280056_(f_96547_, trimToWidth(line2, maxW), x, y + 10, COL_GREEN, false);
        gfx.m_280056_(f_96547_, trimToWidth(line3, maxW), x, y + 20, COL_MUTED, false);
    }

    /**
     * The unit price uses integer division with a floor of 1: a total of 100 for 3 items shows 33
     * each, and a total of 2 for 5 items shows 1 each, not 0.
     */
    private void renderOrderSummary(GuiGraphics gfx) {
        int x = f_97735_ + 188 + 8;
        int y = f_97736_ + 40 + 154;
        int maxW = 136;

        if (!selectedOrderStack.m_41619_()) {
            gfx.m_280480_(selectedOrderStack, x, f_97736_ + 40 + 18);
            String selected = trimToWidth(selectedOrderStack.m_41786_().getString(), 112);
            gfx.m_280056_(f_96547_, selected, x + 22, f_97736_ + 40 + 23, COL_TEXT, false);
        } else {
            gfx.m_280056_(f_96547_, "No item selected", x, f_97736_ + 40 + 23, COL_DIM, false);
        }

        int amount = parseInt(amountBox.m_94155_());
        long total = parseLong(priceBox.m_94155_());
        String unit = amount > 0 && total > 0 ? CurrencyHelper.format(Math.max(1, total / amount)) + " each" : "-";
        gfx.m_280056_(f_96547_, trimToWidth("Unit: " + unit, maxW), x, y, COL_MUTED, false);
    }

    /**
     * Uses the same page and index arithmetic as selectOrderGridItem, so the tooltip always
     * describes the item a click would select.
     */
    private void renderOrderItemTooltip(GuiGraphics gfx, int mouseX, int mouseY) {
        if (!orderTab) return;
        int index = hoveredOrderIndex(mouseX, mouseY);
        if (index < 0) return;
        List<ItemStack> items = filteredOrderItems();
        int absolute = orderPage * ORDER_PAGE_SIZE + index;
        if (absolute < 0 || absolute >= items.size()) return;
        gfx.m_280153_(f_96547_, items.get(absolute), mouseX, mouseY);
    }

    /**
     * Shown only while the create button is hovered and inactive, to tell the player what is
     * missing.
     */
    private void renderButtonTooltip(GuiGraphics gfx, int mouseX, int mouseY) {
        if (createButton == null || !createButton.m_198029_() || createButton.f_93623_) return;
        gfx.m_280557_(f_96547_, Component.m_237113_(disabledReason()), mouseX, mouseY);
    }

    /**
     * Returns the first unmet requirement. The last fallback covers the case where every check
     * listed here passes.
     */
    private String disabledReason() {
        if (orderTab) {
            if (selectedOrderStack.m_41619_()) return "Select an item first.";
            if (parseInt(amountBox.m_94155_()) < 1) return "Enter an amount.";
            if (parseLong(priceBox.m_94155_()) < 1) return "Enter a total offer.";
            if (parseInt(durationBox.m_94155_()) < 1) return "Enter a duration.";
            return "Check order details.";
        }
        if (f_97732_.getListingItemCount() <= 0) return "Add items first.";
        if (f_97732_.getListingPreviewStack().m_41619_()) return "Use one exact item type.";
        if (parseLong(priceBox.m_94155_()) < 1) return "Enter a price.";
        if (parseInt(durationBox.m_94155_()) < 1) return "Enter a duration.";
        return "Check listing details.";
    }

    /**
     * Hours and days take a plural "s" when the value isn't 1 (1 hr, 3 days); minutes never do. An
     * unknown unit code falls back to minutes.
     */
    private String durationText() {
        int value = parseInt(durationBox.m_94155_());
        if (value < 1) return "-";
        return switch (durationUnit) {
            case UNIT_MINUTES -> value + " min";
            case UNIT_HOURS -> value + " hr" + (value == 1 ? "" : "s");
            case UNIT_DAYS -> value + " day" + (value == 1 ? "" : "s");
            default -> value + " min";
        };
    }

    /**
     * The frame is 2 pixels larger than the 162 by 108 grid on every side, giving 166 by 112.
     */
    private void drawOrderLookup(GuiGraphics gfx, int x, int y) {
        int frameX = x + ORDER_GRID_X - 2;
        int frameY = y + ORDER_GRID_Y - 2;
        int frameW = 166;
        int frameH = 112;
        gfx.m_280024_(frameX, frameY, frameX + frameW, frameY + frameH, 0xFF10131B, COL_SLOT);
        drawBorder(gfx, frameX, frameY, frameW, frameH, 0xFF07080C, 0xFF30354B);

        for (int row = 0; row < ORDER_GRID_ROWS; row++) {
            for (int col = 0; col < ORDER_GRID_COLS; col++) {
                drawSlot(gfx, x + ORDER_GRID_X + col * 18, y + ORDER_GRID_Y + row * 18);
            }
        }
    }

    /**
     * Four rows of nine slot frames start at y offset 42, below the "Listing Items" label.
     */
    private void drawListingSlots(GuiGraphics gfx, int x, int y) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(gfx, x + 12 + col * 18, y + 42 + row * 18);
            }
        }
    }

    /**
     * Three inventory rows start at y offset 138; the hotbar row is drawn at 196, 4 pixels below
     * the third row, which ends at 192.
     */
    private void drawPlayerSlots(GuiGraphics gfx, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(gfx, x + 12 + col * 18, y + 138 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(gfx, x + 12 + col * 18, y + 196);
        }
    }

    /**
     * An empty or blank query returns allOrderItems itself, so callers must not modify the result.
     * Otherwise every stack is checked on each call against its lowercased registry key and
     * display name, using Locale.ROOT so the matching doesn't depend on the player's locale.
     */
    private List<ItemStack> filteredOrderItems() {
        String query = orderSearchBox == null ? "" : orderSearchBox.m_94155_().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return allOrderItems;

        ArrayList<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : allOrderItems) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            String reg = key == null ? "" : key.toString().toLowerCase(Locale.ROOT);
            String name = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
            if (reg.contains(query) || name.contains(query)) out.add(stack);
        }
        return out;
    }

    /**
     * Ceiling division with a minimum of one page: 120 matches give (120 + 53) / 54 = 3 pages, and
     * 0 matches give 1.
     */
    private int orderPageCount() {
        int size = filteredOrderItems().size();
        return Math.max(1, (size + ORDER_PAGE_SIZE - 1) / ORDER_PAGE_SIZE);
    }

    /**
     * Draws an 18 pixel border square, a 16 pixel slot, and a lighter 1 pixel strip along the
     * slot's top and left edges.
     */
    private void drawSlot(GuiGraphics gfx, int x, int y) {
        gfx.m_280509_(x - 1, y - 1, x + 17, y + 17, COL_SLOT_BORDER);
        gfx.m_280509_(x, y, x + 16, y + 16, COL_SLOT);
        gfx.m_280509_(x, y, x + 16, y + 1, 0xFF171B28);
        gfx.m_280509_(x, y, x + 1, y + 16, 0xFF171B28);
    }

    /**
     * Draws two nested 1 pixel rings: the outer colour on the edge pixels and the inner colour one
     * pixel inside.
     */
    private void drawBorder(GuiGraphics gfx, int x, int y, int w, int h, int outer, int inner) {
        gfx.m_280509_(x, y, x + w, y + 1, outer);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, outer);
        gfx.m_280509_(x, y, x + 1, y + h, outer);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, outer);
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 2, inner);
        gfx.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, inner);
        gfx.m_280509_(x + 1, y + 1, x + 2, y + h - 1, inner);
        gfx.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, inner);
    }

    /**
     * Text wider than maxWidth is cut with m_92834_ to make room for "...", keeping at least 8
     * pixels of text even when maxWidth is tiny.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (text == null || text.isEmpty()) return "";
        if (f_96547_.m_92895_(text) <= maxWidth) return text;
        return f_96547_.m_92834_(text, Math.max(8, maxWidth - f_96547_.m_92895_("..."))) + "...";
    }

    /**
     * Returns -1 for null, blank or unparseable input. Every caller rejects values below 1, so -1
     * marks the field as missing.
     */
    private static long parseLong(String raw) {
        if (raw == null || raw.isBlank()) return -1;
        try {
            return Long.parseLong(raw);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private static int parseInt(String raw) {
        if (raw == null || raw.isBlank()) return -1;
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Three stacked translucent fills, each 2 pixels further in, darken the panel area more
     * towards its middle.
     */
    private static void fillSoftShadow(GuiGraphics gfx, int x1, int y1, int x2, int y2) {
        gfx.m_280509_(x1, y1, x2, y2, 0x22000000);
        gfx.m_280509_(x1 + 2, y1 + 2, x2 - 2, y2 - 2, 0x22000000);
        gfx.m_280509_(x1 + 4, y1 + 4, x2 - 4, y2 - 4, 0x11000000);
    }

    /**
     * Draws its own background, border and centred text instead of the parent's look. A disabled
     * button uses dim colours whether or not it is selected; hovering brightens only active
     * buttons.
     */
    private static class ThemedButton extends Button {
        private boolean selected = false;

        public ThemedButton(int x, int y, int w, int h, Component msg, OnPress onPress) {
            super(x, y, w, h, msg, onPress, f_252438_);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            boolean hovered = m_198029_();
            int x1 = m_252754_();
            int y1 = m_252907_();
            int x2 = x1 + f_93618_;
            int y2 = y1 + f_93619_;

            int bgTop = selected ? 0xFF2A3350 : 0xFF1C1F2A;
            int bgBot = selected ? 0xFF1B2240 : 0xFF11131C;
            if (!f_93623_) {
                bgTop = 0xFF141620;
                bgBot = 0xFF0E1016;
            } else if (hovered) {
                bgTop = selected ? 0xFF36446C : 0xFF2A2F40;
                bgBot = selected ? 0xFF222E55 : 0xFF161A26;
            }

            gfx.m_280024_(x1, y1, x2, y2, bgTop, bgBot);
            gfx.m_280509_(x1, y1, x2, y1 + 1, selected ? COL_ACCENT : 0xFF2B2E3B);
            gfx.m_280509_(x1, y2 - 1, x2, y2, selected ? COL_ACCENT : 0xFF2B2E3B);
            gfx.m_280509_(x1, y1, x1 + 1, y2, selected ? COL_ACCENT : 0xFF2B2E3B);
            gfx.m_280509_(x2 - 1, y1, x2, y2, selected ? COL_ACCENT : 0xFF2B2E3B);

            Font font = Minecraft.m_91087_().f_91062_;
            int textColor = f_93623_ ? (selected ? 0xFFFFFFFF : 0xFFE6E9F2) : 0xFF6E7486;
            // Clips the label to the button width minus 8. Centres it vertically with (height - 8)
            // / 2, which puts text 5 pixels down on an 18 pixel button.
            String text = font.m_92834_(m_6035_().getString(), Math.max(8, f_93618_ - 8));
            int w = font.m_92895_(text);
            gfx.m_280056_(font, text, x1 + (f_93618_ - w) / 2, y1 + (f_93619_ - 8) / 2, textColor, false);
        }
    }

    /**
     * Adds nothing to ThemedButton; the highlighted state comes from the setSelected calls in
     * refreshControls.
     */
    private static class ToggleButton extends ThemedButton {
        public ToggleButton(int x, int y, int w, int h, Component msg, OnPress onPress) {
            super(x, y, w, h, msg, onPress);
        }
    }
}
