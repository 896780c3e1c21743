/*
 * Client screen for a player economy, drawn as a centered 336 by 226 panel with four sections:
 * market auctions, player orders, bids and a server shop. Each section has a main view and a
 * second view, which is the player's own entries or, in the server shop, the buy and sell sides.
 * Clicks on tabs, sub-tabs, paging buttons, row buttons and the debounced search box send C2S
 * request packets through ModNetworking. The replies are read back from ClientState, which holds
 * the section, view flags, pages, page indices and has-more flags. Every frame the screen
 * re-derives tab selection, widget positions, search text and row-button state from ClientState
 * and its own fields, so no widget is rebuilt after setup. Live bids add an inline editor that
 * takes the place of one row's action button until the bid is sent or the editor is closed.
 */
package com.jalvedex.econmc.client.screen;

import com.jalvedex.econmc.client.AuctionClientEntry;
import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.client.MarketBidClientEntry;
import com.jalvedex.econmc.client.MarketOrderClientEntry;
import com.jalvedex.econmc.client.ServerShopClientEntry;
import com.jalvedex.econmc.menu.ShopMenu;
import com.jalvedex.econmc.net.C2SBuyAuction;
import com.jalvedex.econmc.net.C2SCancelAuction;
import com.jalvedex.econmc.net.C2SClaimMailbox;
import com.jalvedex.econmc.net.C2SFulfillOrder;
import com.jalvedex.econmc.net.C2SOpenListingCreator;
import com.jalvedex.econmc.net.C2SPlaceBid;
import com.jalvedex.econmc.net.C2SRequestAuctionPage;
import com.jalvedex.econmc.net.C2SRequestBidsPage;
import com.jalvedex.econmc.net.C2SRequestMyAuctionPage;
import com.jalvedex.econmc.net.C2SRequestOrdersPage;
import com.jalvedex.econmc.net.C2SRequestServerShopPage;
import com.jalvedex.econmc.net.C2SServerShopTrade;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.util.CurrencyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/**
 * Keeps only view-local state here: per-view search strings, the row count, the sort mode and the
 * bid-editor row. Everything the server sends, such as pages, page indices, balance and the
 * mailbox flag, is read from ClientState each time it is used, so entries are not held between
 * frames.
 */
public class ShopScreen extends AbstractContainerScreen<ShopMenu> {
    /**
     * Panel size in pixels. Every position below is an offset from gx and gy, the top-left corner
     * found by centering this size in the window.
     */
    private static final int GUI_W = 336;
    private static final int GUI_H = 226;

    /**
     * Vertical layout bands: header 30, tab offset 2, tab row 20, sub-tab row 18. Together with a
     * 14-pixel gap they put the first list row at gy + 84.
     */
    private static final int PAD = 14;
    private static final int HEADER_H = 30;
    private static final int TABS_H = 20;
    private static final int SUBTABS_H = 18;
    private static final int TAB_Y_OFF = 2;

    /**
     * Row counts that rowCountBtn cycles through, also used as the clamp in currentPageSize.
     */
    private static final int MIN_VISIBLE_ROWS = 4;
    private static final int MAX_VISIBLE_ROWS = 7;
    /**
     * Width of each row's action button. Live bids in compact rows use the narrower width to leave
     * more room for the price text.
     */
    private static final int ACTION_W = 64;
    private static final int BID_COMPACT_ACTION_W = 56;
    /**
     * Top offset of the small header controls, measured from gy.
     */
    private static final int HEADER_CTRL_Y = 7;

    /**
     * ARGB colors with the alpha in the top byte, so COL_ACCENT_SOFT is the accent color at
     * partial opacity.
     */
    private static final int COL_FRAME = 0xFF05060A;
    private static final int COL_PANEL_TOP = 0xFF12131A;
    private static final int COL_PANEL_BOT = 0xFF0A0B10;
    private static final int COL_HEADER_TOP = 0xFF22263A;
    private static final int COL_HEADER_BOT = 0xFF14182A;

    private static final int COL_DIV = 0xFF2A2D3A;
    private static final int COL_INNER_DIV = 0xFF1A1C27;

    private static final int COL_ROW_A = 0xFF0F1017;
    private static final int COL_ROW_B = 0xFF0B0C12;
    private static final int COL_ROW_HOVER = 0xFF182136;

    private static final int COL_ACCENT = 0xFF7AA8FF;
    private static final int COL_ACCENT_SOFT = 0x447AA8FF;

    private static final int COL_GOLD = 0xFFE6C26A;
    private static final int COL_GREEN = 0xFFB8F3B2;
    private static final int COL_TEXT = 0xFFE9ECF5;
    private static final int COL_MUTED = 0xFFB0B6C5;
    private static final int COL_DIM = 0xFF606575;

    /**
     * One button per possible row, created once in setup. Rows past visibleRows are hidden rather
     * than removed, and each button's handler is bound to its fixed row index.
     */
    private final Button[] actionButtons = new Button[MAX_VISIBLE_ROWS];

    private ThemedButton tabMarket, tabOrders, tabBids, tabServer;
    private ThemedButton subLeftBtn, subRightBtn, scanInvBtn;

    private ThemedButton prevBtn, nextBtn;
    private IconThemedButton claimBtn;

    private ThemedButton priceSortBtn;
    private ThemedButton rowCountBtn;
    private ThemedButton winningFilterBtn;
    private ThemedButton inlineBidSendBtn;

    private MiniIconButton listingCreatorBtn;

    private EditBox searchBox;
    private EditBox inlineBidBox;

    /**
     * Each section has two views and each view keeps its own query, so switching views brings back
     * that view's text through syncSearchBoxValue. In the server shop, searchServerBuy goes with
     * isServerShopViewingSell() true and searchServerSell with false.
     */
    private String searchAuction = "";
    private String searchMy = "";
    private String searchOrders = "";
    private String searchMyOrders = "";
    private String searchBids = "";
    private String searchMyBids = "";
    private String searchServerBuy = "";
    private String searchServerSell = "";

    /**
     * Set by every edit of the search box. The per-tick method counts searchDebounceTicks down and
     * applies the query when it reaches zero, so each keystroke restarts the wait.
     */
    private boolean searchPending = false;
    private int searchDebounceTicks = 0;

    /**
     * Rows shown per page, kept in 4 to 7 by rowCountBtn. It drives row height, item scale,
     * compact mode and the page size sent with every request, and it starts at 5.
     */
    private int visibleRows = 5;

    /**
     * Client-side filter on the live bids page. It drops rows after the server has paged them, so
     * a filtered page can show fewer rows than the page size while the pages themselves stay the
     * same.
     */
    private boolean bidWinningOnly = false;
    /**
     * Index of the row whose inline bid editor is open, counted in the displayed and possibly
     * filtered bid list, or -1 when no editor is open.
     */
    private int activeBidRow = -1;

    /**
     * Auction order sent with every market request. priceSortBtn steps it from NONE to CHEAPEST to
     * EXPENSIVE and back to NONE.
     */
    private C2SRequestAuctionPage.SortMode auctionSortMode = C2SRequestAuctionPage.SortMode.NONE;

    /**
     * Stores the panel size in f_97726_ and f_97727_, the fields every centering step subtracts
     * from f_96543_ and f_96544_ to find gx and gy.
     */
    public ShopScreen(ShopMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
        // Pushes the default title label off-screen
        this.f_97731_ = 10000;
    }

    /**
     * Clamps visibleRows to 4..7 for the page size sent to the server. rowCountBtn already keeps
     * it in that range, so in practice this equals visibleRows.
     */
    private int currentPageSize() {
        return Math.max(MIN_VISIBLE_ROWS, Math.min(MAX_VISIBLE_ROWS, visibleRows));
    }

    /**
     * Heights keep the list close to the same total size: 4 x 26 = 104, 5 x 22 = 110, 6 x 18 = 108
     * and 7 x 15 = 105 pixels. A count outside 4..7 falls back to 22.
     */
    private int rowHeight() {
        return switch (visibleRows) {
            case 4 -> 26;
            case 5 -> 22;
            case 6 -> 18;
            case 7 -> 15;
            default -> 22;
        };
    }

    /**
     * True for 6 or 7 rows, whose heights are 18 and 15. Compact rows put title and details on one
     * line and can narrow the live-bid action column.
     */
    private boolean compactRows() {
        return rowHeight() <= 18;
    }

    /**
     * Action button height is the row height less 4, with a floor of 12: this gives 22, 18 and 14,
     * and for 7 rows the floor lifts 15 - 4 = 11 to 12.
     */
    private int actionHeight() {
        return Math.max(12, rowHeight() - 4);
    }

    /**
     * Items shrink as rows get shorter so that they still fit inside the row.
     */
    private float itemScale() {
        return switch (visibleRows) {
            case 4 -> 1.00f;
            case 5 -> 1.00f;
            case 6 -> 0.85f;
            case 7 -> 0.72f;
            default -> 1.00f;
        };
    }

    /**
     * Pixel size of a scaled 16-pixel item: 16, 16, round(13.6) = 14 and round(11.52) = 12 for 4
     * to 7 rows. The 10 floor is not reached by these scales. The row draw, the item backing tile
     * and the tooltip hit box all use this size.
     */
    private int itemDrawSize() {
        return Math.max(10, Math.round(16f * itemScale()));
    }

    /**
     * Sum of the header, tab offset, tab row, sub-tab row and a 14-pixel gap, which is gy + 84.
     */
    private int listTop(int gy) {
        return gy + HEADER_H + TAB_Y_OFF + TABS_H + SUBTABS_H + 14;
    }

    private int listLeft(int gx) {
        return gx + PAD;
    }

    private int listRight(int gx) {
        return gx + GUI_W - PAD;
    }

    /**
     * Depends on both visibleRows and rowHeight; for example, 5 rows end at gy + 84 + 110.
     */
    private int listBottom(int gy) {
        return listTop(gy) + visibleRows * rowHeight();
    }

    /**
     * Top of the 18-pixel footer row above the bottom padding, which is gy + 194.
     */
    private int footerY(int gy) {
        return gy + GUI_H - PAD - 18;
    }

    /**
     * Only live bids, not My Bids, in compact rows use the 56-pixel column. Every other view and
     * row count uses 64.
     */
    private int currentActionWidth() {
        if (ClientState.getMainSection() == ClientState.MainSection.BIDS
                && !ClientState.isViewingMyBids()
                && compactRows()) {
            return BID_COMPACT_ACTION_W;
        }
        return ACTION_W;
    }

    /**
     * Right-aligns the action column against the padding: with 64 it starts at gx + 258, with 56
     * at gx + 266.
     */
    private int actionX(int gx) {
        return gx + GUI_W - PAD - currentActionWidth();
    }

    /**
     * The price text ends 8 pixels left of the action column, so a narrower column moves the price
     * right with it.
     */
    private int priceRightX(int gx) {
        return actionX(gx) - 8;
    }

    /**
     * Leaves 40 pixels at the row's left for the item and its backing tile.
     */
    private int textStartX(int listLeft) {
        return listLeft + 40;
    }

    private String fmtMoney(long value) {
        return CurrencyHelper.format(value);
    }

    /**
     * Subtracts the measured text width from rightX so the text ends exactly at that edge.
     */
    private void drawRightAligned(GuiGraphics gfx, Font font, String text, int rightX, int y, int color, boolean shadow) {
        int w = font.m_92895_(text);
        gfx.m_280056_(font, text, rightX - w, y, color, shadow);
    }

    /**
     * Centers the panel, sets MARKET as the section when none is set, creates every widget, lays
     * them out, syncs tab state and asks for page 0 of the current view. Many widgets start at 0,0
     * because layoutDynamicWidgets gives them their real positions.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int gx = (this.f_96543_ - this.f_97726_) / 2;
        int gy = (this.f_96544_ - this.f_97727_) / 2;

        // Every switch on the section below would throw on a null enum value, so a section is set
        // before anything reads it.
        if (ClientState.getMainSection() == null) {
            ClientState.setMainSection(ClientState.MainSection.MARKET);
        }

        int tabY = gy + HEADER_H + TAB_Y_OFF;
        int x = gx + PAD;

        // Each main tab closes the bid editor, drops box focus, resets its section to the main
        // view and asks for page 0 with that view's stored query.
        tabMarket = m_142416_(new ThemedButton(x, tabY, 70, TABS_H, Component.m_237113_("Market"), b -> {
            clearTransientInputs();
            ClientState.setMainSection(ClientState.MainSection.MARKET);
            ClientState.setViewingMyListings(false);
            ModNetworking.CHANNEL.sendToServer(new C2SRequestAuctionPage(0, searchAuction, auctionSortMode, currentPageSize()));
        }));
        // Tabs step by their width plus 6: 76 after the 70-wide tabs and 70 after the 64-wide Bids
        // tab, which puts Server Shop at gx + 236 and its right edge at gx + 328.
        x += 76;
        tabOrders = m_142416_(new ThemedButton(x, tabY, 70, TABS_H, Component.m_237113_("Orders"), b -> {
            clearTransientInputs();
            ClientState.setMainSection(ClientState.MainSection.ORDERS);
            ClientState.setViewingMyOrders(false);
            ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(false, 0, searchOrders, currentPageSize()));
        }));
        x += 76;
        tabBids = m_142416_(new ThemedButton(x, tabY, 64, TABS_H, Component.m_237113_("Bids"), b -> {
            clearTransientInputs();
            ClientState.setMainSection(ClientState.MainSection.BIDS);
            ClientState.setViewingMyBids(false);
            ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(false, 0, searchBids, currentPageSize()));
        }));
        x += 70;
        // Server Shop opens on the Buy side, where the viewing-sell flag is true, so it sends
        // searchServerBuy.
        tabServer = m_142416_(new ThemedButton(x, tabY, 92, TABS_H, Component.m_237113_("Server Shop"), b -> {
            clearTransientInputs();
            ClientState.setMainSection(ClientState.MainSection.SERVER_SHOP);
            ClientState.setViewingServerShop(true);
            ClientState.setServerShopViewingSell(true);
            ModNetworking.CHANNEL.sendToServer(new C2SRequestServerShopPage(true, 0, searchServerBuy, currentPageSize()));
        }));

        // The sub-tab row sits 6 pixels below the tab row.
        int subY = tabY + TABS_H + 6;
        // refreshVisibleTabState replaces these labels every frame to match the section, so only
        // the positions and the left or right callback matter here.
        subLeftBtn = m_142416_(new ThemedButton(gx + PAD, subY, 84, SUBTABS_H, Component.m_237113_("Main"), b -> onSubTab(true)));
        subRightBtn = m_142416_(new ThemedButton(gx + PAD + 90, subY, 100, SUBTABS_H, Component.m_237113_("Mine"), b -> onSubTab(false)));
        // Flips the scan flag in ClientState, which onRowAction sends with each server shop trade,
        // updates the label at once and re-runs the layout.
        scanInvBtn = m_142416_(new ThemedButton(0, 0, 76, 16, Component.m_237113_("Scan OFF"), b -> {
            boolean newVal = !ClientState.getServerShopScanInventory();
            ClientState.setServerShopScanInventory(newVal);
            scanInvBtn.m_93666_(Component.m_237113_(newVal ? "Scan ON" : "Scan OFF"));
            layoutDynamicWidgets();
        }));

        searchBox = new EditBox(this.f_96547_, 0, 0, 128, 18, Component.m_237113_("Search"));
        searchBox.m_94199_(64);
        searchBox.m_94182_(true);
        // Search requests are debounced and sent from the container tick
        searchBox.m_94151_(text -> {
            // Every edit restarts the 8-tick countdown and closes the bid editor, because
            // applySearch will replace the page the editor's row index points into.
            searchPending = true;
            searchDebounceTicks = 8;
            clearBidEditor();
        });
        this.m_142416_(searchBox);

        // Visible only while a live-bid row is being edited; layoutDynamicWidgets moves it over
        // that row's action column.
        inlineBidBox = new EditBox(this.f_96547_, 0, 0, 46, 14, Component.m_237113_("Bid"));
        inlineBidBox.m_94199_(16);
        inlineBidBox.m_94182_(true);
        inlineBidBox.m_257771_(Component.m_237113_("$"));
        this.m_142416_(inlineBidBox);

        // Acts only in the main market view. Each press moves the sort mode on and asks for page
        // 0, because the new order changes the contents of every page.
        priceSortBtn = m_142416_(new ThemedButton(0, 0, 18, 16, Component.m_237113_("$"), b -> {
            if (ClientState.getMainSection() == ClientState.MainSection.MARKET && !ClientState.isViewingMyListings()) {
                clearBidEditor();
                auctionSortMode = switch (auctionSortMode) {
                    case NONE -> C2SRequestAuctionPage.SortMode.CHEAPEST;
                    case CHEAPEST -> C2SRequestAuctionPage.SortMode.EXPENSIVE;
                    case EXPENSIVE -> C2SRequestAuctionPage.SortMode.NONE;
                };
                ModNetworking.CHANNEL.sendToServer(new C2SRequestAuctionPage(0, searchAuction, auctionSortMode, currentPageSize()));
            }
        }));

        // Cycles 5, 6, 7, 4, 5 and so on. The page size changes with the row count, so the view is
        // asked for again from page 0 instead of reusing an index that counted pages of the old
        // size.
        rowCountBtn = m_142416_(new ThemedButton(0, 0, 30, 16, Component.m_237113_("5R"), b -> {
            visibleRows++;
            if (visibleRows > MAX_VISIBLE_ROWS) visibleRows = MIN_VISIBLE_ROWS;
            clearBidEditor();
            layoutDynamicWidgets();
            requestCurrentPageResetToFirst();
        }));

        // Icon-only header button; MiniIconButton draws no text, so renderHeaderButtonTooltip
        // shows its label on hover.
        listingCreatorBtn = m_142416_(new MiniIconButton(0, 0, 18, 18,
                Component.m_237113_("Create Listing"),
                new ItemStack(Items.f_42614_),
                b -> ModNetworking.CHANNEL.sendToServer(new C2SOpenListingCreator())
        ));

        // Toggles the winning-only filter in live bids. No request is sent because
        // getDisplayedBidPage filters the page already held in ClientState.
        winningFilterBtn = m_142416_(new ThemedButton(0, 0, 18, 16, Component.m_237113_("\u25f7"), b -> {
            if (ClientState.getMainSection() == ClientState.MainSection.BIDS && !ClientState.isViewingMyBids()) {
                bidWinningOnly = !bidWinningOnly;
                clearBidEditor();
            }
        }));

        // Sits beside the inline bid box and sends the bid through the same path as Enter.
        inlineBidSendBtn = m_142416_(new ThemedButton(0, 0, 16, 14, Component.m_237113_("\u2192"), b -> submitActiveBidRow()));

        // Paging closes the bid editor first, because its row index would otherwise point at a
        // different entry on the new page.
        prevBtn = m_142416_(new ThemedButton(gx + PAD, footerY(gy), 58, 18, Component.m_237113_("< Prev"), b -> {
            clearBidEditor();
            turnPage(-1);
        }));
        nextBtn = m_142416_(new ThemedButton(gx + PAD + 64, footerY(gy), 58, 18, Component.m_237113_("Next >"), b -> {
            clearBidEditor();
            turnPage(1);
        }));

        // The red marker on this button is set each frame from ClientState.hasMailboxItems().
        claimBtn = m_142416_(new IconThemedButton(
                gx + GUI_W - PAD - 112, footerY(gy), 112, 18,
                Component.m_237113_("Claim Mailbox"),
                new ItemStack(Items.f_42009_),
                b -> ModNetworking.CHANNEL.sendToServer(new C2SClaimMailbox())
        ));

        // Makes all seven row buttons up front with the full width and a placeholder label. Layout
        // and updateHeaderAndButtons later set their real position, size, label, visibility and
        // active state.
        for (int i = 0; i < MAX_VISIBLE_ROWS; i++) {
            // A final copy of the loop index gives each handler its own fixed row.
            final int row = i;
            actionButtons[i] = m_142416_(new ThemedButton(actionX(gx), 0, ACTION_W, actionHeight(), Component.m_237113_("Open"), b -> onRowAction(row)));
        }

        // Order matters here: layout first so widgets have positions, then tab state for
        // visibility and labels, then the request for the first page of the current view.
        layoutDynamicWidgets();
        refreshVisibleTabState();
        requestCurrentPageResetToFirst();
    }

    /**
     * Asks for page 0 of whichever view is showing, with that view's stored query and the current
     * page size.
     */
    private void requestCurrentPageResetToFirst() {
        switch (ClientState.getMainSection()) {
            case MARKET -> {
                if (ClientState.isViewingMyListings()) {
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestMyAuctionPage(0, searchMy, currentPageSize()));
                } else {
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestAuctionPage(0, searchAuction, auctionSortMode, currentPageSize()));
                }
            }
            case ORDERS -> {
                if (ClientState.isViewingMyOrders()) {
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(true, 0, searchMyOrders, currentPageSize()));
                } else {
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(false, 0, searchOrders, currentPageSize()));
                }
            }
            case BIDS -> {
                if (ClientState.isViewingMyBids()) {
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(true, 0, searchMyBids, currentPageSize()));
                } else {
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(false, 0, searchBids, currentPageSize()));
                }
            }
            // The Buy side sends searchServerBuy and the Sell side searchServerSell, the same
            // pairing used by onSubTab, applySearch and turnPage.
            case SERVER_SHOP -> ModNetworking.CHANNEL.sendToServer(
                    new C2SRequestServerShopPage(ClientState.isServerShopViewingSell(), 0,
                            ClientState.isServerShopViewingSell() ? searchServerBuy : searchServerSell, currentPageSize())
            );
        }
    }

    /**
     * Used when switching main tabs: besides closing the bid editor it takes focus from the search
     * box, so key presses stop being routed to it.
     */
    private void clearTransientInputs() {
        clearBidEditor();
        if (searchBox != null) searchBox.m_93692_(false);
        if (inlineBidBox != null) inlineBidBox.m_93692_(false);
    }

    /**
     * Only resets the row index and focus; the box keeps its text until openBidEditorForRow
     * overwrites it. With activeBidRow at -1, the next layout pass hides the box and its arrow
     * button.
     */
    private void clearBidEditor() {
        activeBidRow = -1;
        if (inlineBidBox != null) {
            inlineBidBox.m_93692_(false);
        }
    }

    /**
     * Fills the box with the starting bid as plain digits, focuses it and sets both text positions
     * to the text length so the caret sits after the number. Layout runs at once so the box
     * appears over the row straight away.
     */
    private void openBidEditorForRow(int row, long defaultBid) {
        activeBidRow = row;
        if (inlineBidBox != null) {
            inlineBidBox.m_94144_(String.valueOf(defaultBid));
            inlineBidBox.m_93692_(true);
            inlineBidBox.m_94196_(inlineBidBox.m_94155_().length());
            inlineBidBox.m_94208_(inlineBidBox.m_94155_().length());
        }
        layoutDynamicWidgets();
    }

    /**
     * Recomputes every position from the current window size and view. Because it runs each frame,
     * changes to visibleRows, the section or activeBidRow take effect without rebuilding widgets.
     */
    private void layoutDynamicWidgets() {
        int gx = (this.f_96543_ - this.f_97726_) / 2;
        int gy = (this.f_96544_ - this.f_97727_) / 2;

        int listTop = listTop(gy);
        int rowH = rowHeight();
        int actionH = actionHeight();
        int actionW = currentActionWidth();

        // Buttons for rows past visibleRows are hidden. Visible ones are centered in their row;
        // for example, with 5 rows an 18-pixel button in a 22-pixel row is offset by (22 - 18) / 2
        // = 2.
        for (int i = 0; i < MAX_VISIBLE_ROWS; i++) {
            Button btn = actionButtons[i];
            if (btn == null) continue;

            if (i < visibleRows) {
                btn.f_93624_ = true;
                btn.m_252865_(actionX(gx));
                btn.m_253211_(listTop + i * rowH + Math.max(1, (rowH - actionH) / 2));
                btn.m_93674_(actionW);
                btn.setHeight(actionH);
            } else {
                btn.f_93624_ = false;
            }
        }

        // The search box is 115 wide and takes the right end of the sub-tab row, ending at the
        // panel's right padding.
        int subY = gy + HEADER_H + TAB_Y_OFF + TABS_H + 6;
        int rightEdge = gx + GUI_W - PAD;
        searchBox.m_93674_(115);
        searchBox.m_253211_(subY);
        searchBox.m_252865_(rightEdge - searchBox.m_5711_());

        // Header controls are laid out right to left
        listingCreatorBtn.m_253211_(gy + HEADER_CTRL_Y - 1);
        // Worked positions from the right edge at gx + 322: listing creator at gx + 304, row count
        // (30 wide) at gx + 270, then price sort or winning filter (18 wide) at gx + 248.
        listingCreatorBtn.m_252865_(gx + GUI_W - PAD - listingCreatorBtn.m_5711_());

        rowCountBtn.m_93666_(Component.m_237113_(visibleRows + "R"));
        rowCountBtn.m_253211_(gy + HEADER_CTRL_Y);
        rowCountBtn.m_252865_(listingCreatorBtn.m_252754_() - 4 - rowCountBtn.m_5711_());

        priceSortBtn.m_253211_(gy + HEADER_CTRL_Y);
        priceSortBtn.m_252865_(rowCountBtn.m_252754_() - 4 - priceSortBtn.m_5711_());

        // The winning filter uses the same slot as price sort. refreshVisibleTabState shows price
        // sort only in the main market view and the filter only in live bids, so at most one of
        // them is visible.
        winningFilterBtn.m_253211_(gy + HEADER_CTRL_Y);
        winningFilterBtn.m_252865_(rowCountBtn.m_252754_() - 4 - winningFilterBtn.m_5711_());

        scanInvBtn.m_253211_(gy + HEADER_CTRL_Y);
        // Scan goes left of the leftmost visible control and, when hidden, is parked at the right
        // edge. After refreshVisibleTabState it shows only on the server shop Sell side, where
        // both other controls are hidden, so it anchors on row count and lands at gx + 190.
        if (scanInvBtn.f_93624_ && scanInvBtn.f_93623_) {
            int anchorX = rowCountBtn.m_252754_();
            if (priceSortBtn.f_93624_) {
                anchorX = priceSortBtn.m_252754_();
            } else if (winningFilterBtn.f_93624_) {
                anchorX = winningFilterBtn.m_252754_();
            }
            scanInvBtn.m_252865_(anchorX - 4 - scanInvBtn.m_5711_());
        } else {
            scanInvBtn.m_252865_(gx + GUI_W - PAD - scanInvBtn.m_5711_());
        }

        // Footer paging buttons are reset to fixed widths and positions each pass: Prev at gx + 14
        // and Next at gx + 78.
        prevBtn.m_93674_(58);
        nextBtn.m_93674_(58);
        prevBtn.m_252865_(gx + PAD);
        prevBtn.m_253211_(footerY(gy));
        nextBtn.m_252865_(gx + PAD + 64);
        nextBtn.m_253211_(footerY(gy));

        claimBtn.m_253211_(footerY(gy));
        claimBtn.m_252865_(gx + GUI_W - PAD - claimBtn.m_5711_());

        // The editor shows only in live bids while a row is chosen that is still within the
        // visible rows.
        boolean inlineVisible =
                ClientState.getMainSection() == ClientState.MainSection.BIDS
                        && !ClientState.isViewingMyBids()
                        && activeBidRow >= 0
                        && activeBidRow < visibleRows;

        inlineBidBox.f_93624_ = inlineVisible;
        inlineBidBox.m_94186_(inlineVisible);
        inlineBidSendBtn.f_93624_ = inlineVisible;
        inlineBidSendBtn.f_93623_ = inlineVisible;

        // The inline bid editor replaces the action button of the active row
        if (inlineVisible) {
            // Box and arrow are centered on their 14-pixel height inside the row. With the
            // 64-pixel column the box is 54 wide and the arrow sits 2 pixels after it at width 12;
            // with the 56-pixel column the box is 46 wide and the arrow is again 12 wide.
            int rowY = listTop + activeBidRow * rowH;
            int baseY = rowY + Math.max(1, (rowH - 14) / 2);
            int baseX = actionX(gx);

            inlineBidBox.m_252865_(baseX);
            inlineBidBox.m_253211_(baseY);
            inlineBidBox.m_93674_(Math.max(38, actionW - 10));

            inlineBidSendBtn.m_252865_(baseX + inlineBidBox.m_5711_() + 2);
            inlineBidSendBtn.m_253211_(baseY);
            inlineBidSendBtn.m_93674_(Math.max(12, actionW - inlineBidBox.m_5711_() - 2));
            inlineBidSendBtn.setHeight(14);

            // The bounds check keeps a row index from outside the seven buttons from being used to
            // index the array.
            if (activeBidRow < actionButtons.length && actionButtons[activeBidRow] != null) {
                actionButtons[activeBidRow].f_93624_ = false;
            }
        }
    }

    /**
     * The left sub-tab picks the main view and the right one the player's own view; each switch
     * asks for page 0 with that view's stored query.
     */
    private void onSubTab(boolean left) {
        clearBidEditor();

        switch (ClientState.getMainSection()) {
            case MARKET -> {
                ClientState.setViewingMyListings(!left);
                if (left) ModNetworking.CHANNEL.sendToServer(new C2SRequestAuctionPage(0, searchAuction, auctionSortMode, currentPageSize()));
                else ModNetworking.CHANNEL.sendToServer(new C2SRequestMyAuctionPage(0, searchMy, currentPageSize()));
            }
            case ORDERS -> {
                ClientState.setViewingMyOrders(!left);
                if (left) ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(false, 0, searchOrders, currentPageSize()));
                else ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(true, 0, searchMyOrders, currentPageSize()));
            }
            case BIDS -> {
                ClientState.setViewingMyBids(!left);
                if (left) ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(false, 0, searchBids, currentPageSize()));
                else ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(true, 0, searchMyBids, currentPageSize()));
            }
            case SERVER_SHOP -> {
                // Left sub-tab is the server selling to the player ("Buy"), right is the player selling ("Sell")
                ClientState.setServerShopViewingSell(left);
                ModNetworking.CHANNEL.sendToServer(
                        new C2SRequestServerShopPage(left, 0, left ? searchServerBuy : searchServerSell, currentPageSize())
                );
            }
        }
    }

    /**
     * Moves one page within the showing view. Forward is refused when the server reported no more
     * pages, and backward is clamped at 0, so Prev on page 0 asks for page 0 again. For example,
     * page index 2 with delta -1 requests page 1.
     */
    private void turnPage(int delta) {
        switch (ClientState.getMainSection()) {
            case MARKET -> {
                if (ClientState.isViewingMyListings()) {
                    if (delta > 0 && !ClientState.getMyHasMore()) return;
                    int page = Math.max(0, ClientState.getMyPageIndex() + delta);
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestMyAuctionPage(page, searchMy, currentPageSize()));
                } else {
                    if (delta > 0 && !ClientState.getAuctionHasMore()) return;
                    int page = Math.max(0, ClientState.getAuctionPageIndex() + delta);
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestAuctionPage(page, searchAuction, auctionSortMode, currentPageSize()));
                }
            }
            case ORDERS -> {
                if (ClientState.isViewingMyOrders()) {
                    if (delta > 0 && !ClientState.getMyOrdersHasMore()) return;
                    int page = Math.max(0, ClientState.getMyOrdersPageIndex() + delta);
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(true, page, searchMyOrders, currentPageSize()));
                } else {
                    if (delta > 0 && !ClientState.getOrdersHasMore()) return;
                    int page = Math.max(0, ClientState.getOrdersPageIndex() + delta);
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(false, page, searchOrders, currentPageSize()));
                }
            }
            case BIDS -> {
                if (ClientState.isViewingMyBids()) {
                    if (delta > 0 && !ClientState.getMyBidsHasMore()) return;
                    int page = Math.max(0, ClientState.getMyBidsPageIndex() + delta);
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(true, page, searchMyBids, currentPageSize()));
                } else {
                    if (delta > 0 && !ClientState.getBidsHasMore()) return;
                    int page = Math.max(0, ClientState.getBidsPageIndex() + delta);
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(false, page, searchBids, currentPageSize()));
                }
            }
            case SERVER_SHOP -> {
                if (delta > 0 && !ClientState.getServerShopHasMore()) return;
                int page = Math.max(0, ClientState.getServerShopPageIndex() + delta);
                ModNetworking.CHANNEL.sendToServer(
                        new C2SRequestServerShopPage(ClientState.isServerShopViewingSell(), page,
                                ClientState.isServerShopViewingSell() ? searchServerBuy : searchServerSell,
                                currentPageSize())
                );
            }
        }
    }

    /**
     * Trims the box text and drops commas before parsing, so " 1,500 " gives 1500. Empty text,
     * non-numeric text, or numbers outside the long range (parseLong throws) give the fallback,
     * and zero or negative numbers become 1.
     */
    private long getTypedBidAmountOrFallback(long fallback) {
        if (inlineBidBox == null) return fallback;

        String raw = inlineBidBox.m_94155_();
        if (raw == null) return fallback;

        raw = raw.trim().replace(",", "");
        if (raw.isEmpty()) return fallback;

        try {
            long parsed = Long.parseLong(raw);
            return Math.max(1L, parsed);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Returns the list that bid rows are drawn, hit-tested and acted on from, so row i on screen
     * and row i in the handlers mean the same entry. My Bids is returned as received. Live bids
     * with winning-only on keep just the entries whose topBidder equals the UUID of mc.f_91074_;
     * when that field is null the filter is skipped.
     */
    private List<MarketBidClientEntry> getDisplayedBidPage() {
        List<MarketBidClientEntry> source = ClientState.isViewingMyBids() ? ClientState.getMyBidsPage() : ClientState.getBidsPage();
        if (ClientState.isViewingMyBids()) return source;
        if (!bidWinningOnly) return source;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return source;

        UUID self = mc.f_91074_.m_20148_();
        List<MarketBidClientEntry> filtered = new ArrayList<>();
        for (MarketBidClientEntry entry : source) {
            if (entry.topBidder != null && entry.topBidder.equals(self)) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    /**
     * Handles a row's action button by indexing into the showing view's list, so a slot past the
     * list size does nothing. Requests carry the entry id together with the current page index,
     * query and page size.
     */
    private void onRowAction(int row) {
        // Rejects rows at or beyond the visible count.
        if (row >= visibleRows) return;

        switch (ClientState.getMainSection()) {
            case MARKET -> {
                if (ClientState.isViewingMyListings()) {
                    List<AuctionClientEntry> list = ClientState.getMyEntries();
                    if (row < list.size()) {
                        ModNetworking.CHANNEL.sendToServer(new C2SCancelAuction(list.get(row).id, ClientState.getMyPageIndex(), searchMy, currentPageSize()));
                    }
                } else {
                    List<AuctionClientEntry> list = ClientState.getAuctionPage();
                    if (row < list.size()) {
                        ModNetworking.CHANNEL.sendToServer(new C2SBuyAuction(list.get(row).id, ClientState.getAuctionPageIndex(), searchAuction, auctionSortMode, currentPageSize()));
                    }
                }
            }
            case ORDERS -> {
                if (ClientState.isViewingMyOrders()) {
                    List<MarketOrderClientEntry> list = ClientState.getMyOrdersPage();
                    if (row < list.size()) {
                        ModNetworking.CHANNEL.sendToServer(new C2SFulfillOrder(list.get(row).id, ClientState.getMyOrdersPageIndex(), true, searchMyOrders, currentPageSize()));
                    }
                } else {
                    List<MarketOrderClientEntry> list = ClientState.getOrdersPage();
                    if (row < list.size()) {
                        ModNetworking.CHANNEL.sendToServer(new C2SFulfillOrder(list.get(row).id, ClientState.getOrdersPageIndex(), false, searchOrders, currentPageSize()));
                    }
                }
            }
            case BIDS -> {
                if (ClientState.isViewingMyBids()) {
                    List<MarketBidClientEntry> list = ClientState.getMyBidsPage();
                    if (row < list.size()) {
                        // My Bids rows are labelled Cancel and send a bid of 0 with the view flag
                        // set to true, the same flag used to request the My Bids page.
                        ModNetworking.CHANNEL.sendToServer(new C2SPlaceBid(list.get(row).id, 0L, ClientState.getMyBidsPageIndex(), true, searchMyBids, currentPageSize()));
                    }
                } else {
                    List<MarketBidClientEntry> list = getDisplayedBidPage();
                    if (row < list.size()) {
                        // The first press on a live-bid row opens the editor with current bid + 1,
                        // at least 1, and a second press on the same row sends the bid. For
                        // example, a current bid of 250 opens the editor at 251.
                        long minBid = Math.max(1L, list.get(row).currentBid + 1L);
                        if (activeBidRow == row) {
                            submitActiveBidRow();
                        } else {
                            openBidEditorForRow(row, minBid);
                        }
                    }
                }
            }
            case SERVER_SHOP -> {
                List<ServerShopClientEntry> list = ClientState.getServerShopPage();
                if (row < list.size()) {
                    // Ctrl trades a stack, Shift trades 16
                    int qty = m_96637_() ? 64 : (m_96638_() ? 16 : 1);
                    // Sends the query belonging to the showing server shop side, paired with the
                    // view flag as in applySearch.
                    String activeQuery = ClientState.isServerShopViewingSell() ? searchServerBuy : searchServerSell;
                    ModNetworking.CHANNEL.sendToServer(
                            new C2SServerShopTrade(
                                    ClientState.isServerShopViewingSell(),
                                    list.get(row).keyNbt,
                                    qty,
                                    ClientState.getServerShopPageIndex(),
                                    ClientState.getServerShopScanInventory(),
                                    activeQuery,
                                    currentPageSize()
                            )
                    );
                }
            }
        }
    }

    /**
     * Sends the editor's bid for activeBidRow. If the view is no longer live bids, or the row is
     * no longer in the displayed list, it only closes the editor. The bid never goes below current
     * + 1: with a current bid of 100, typing 150 sends 150, while typing 50 or letters sends 101.
     */
    private void submitActiveBidRow() {
        if (ClientState.getMainSection() != ClientState.MainSection.BIDS || ClientState.isViewingMyBids()) {
            clearBidEditor();
            return;
        }

        List<MarketBidClientEntry> list = getDisplayedBidPage();
        if (activeBidRow < 0 || activeBidRow >= list.size()) {
            clearBidEditor();
            return;
        }

        MarketBidClientEntry entry = list.get(activeBidRow);
        long fallbackBid = Math.max(1L, entry.currentBid + 1L);
        long typedBid = getTypedBidAmountOrFallback(fallbackBid);
        long finalBid = Math.max(fallbackBid, typedBid);

        ModNetworking.CHANNEL.sendToServer(
                new C2SPlaceBid(entry.id, finalBid, ClientState.getBidsPageIndex(), false, searchBids, currentPageSize())
        );
        // Closing after sending lets the row's Bid button return on the next layout pass.
        clearBidEditor();
    }

    /**
     * Empty body: nothing is drawn in this hook; the title, balance line and page label come from
     * updateHeaderAndButtons.
     */
    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
    }

    /**
     * Each pass forwards m_94120_ to the search box, and to the bid box only while it is visible,
     * releases held movement keys while either box has focus, and counts down the search debounce.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();

        if (searchBox != null) searchBox.m_94120_();
        if (inlineBidBox != null && inlineBidBox.f_93624_) inlineBidBox.m_94120_();

        // Release held movement keys while typing
        if ((searchBox != null && searchBox.m_93696_()) || (inlineBidBox != null && inlineBidBox.m_93696_())) {
            KeyMapping.m_90847_();
        }

        // About 8 ticks after the last edit (0.4 s at 20 ticks per second) the query is applied
        // once; any edit before then sets the count back to 8.
        if (searchPending) {
            searchDebounceTicks--;
            if (searchDebounceTicks <= 0) {
                searchPending = false;
                applySearch();
            }
        }
    }

    /**
     * Stores the box text as the showing view's query and asks for page 0, because page indices
     * from the old query do not apply to the new result set.
     */
    private void applySearch() {
        clearBidEditor();
        String q = (searchBox == null) ? "" : searchBox.m_94155_();
        switch (ClientState.getMainSection()) {
            case MARKET -> {
                if (ClientState.isViewingMyListings()) {
                    searchMy = q;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestMyAuctionPage(0, q, currentPageSize()));
                } else {
                    searchAuction = q;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestAuctionPage(0, q, auctionSortMode, currentPageSize()));
                }
            }
            case ORDERS -> {
                if (ClientState.isViewingMyOrders()) {
                    searchMyOrders = q;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(true, 0, q, currentPageSize()));
                } else {
                    searchOrders = q;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestOrdersPage(false, 0, q, currentPageSize()));
                }
            }
            case BIDS -> {
                if (ClientState.isViewingMyBids()) {
                    searchMyBids = q;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(true, 0, q, currentPageSize()));
                } else {
                    searchBids = q;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestBidsPage(false, 0, q, currentPageSize()));
                }
            }
            case SERVER_SHOP -> {
                if (ClientState.isServerShopViewingSell()) {
                    searchServerBuy = q;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestServerShopPage(true, 0, q, currentPageSize()));
                } else {
                    searchServerSell = q;
                    ModNetworking.CHANNEL.sendToServer(new C2SRequestServerShopPage(false, 0, q, currentPageSize()));
                }
            }
        }
    }

    /**
     * Typed characters go to the focused search box first, then to the bid box if it is visible
     * and focused, and otherwise to the base class.
     */
    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (searchBox != null && searchBox.m_93696_()) {
            if (searchBox.m_5534_(c, modifiers)) return true;
        }
        if (inlineBidBox != null && inlineBidBox.f_93624_ && inlineBidBox.m_93696_()) {
            if (inlineBidBox.m_5534_(c, modifiers)) return true;
        }
        return super.m_5534_(c, modifiers);
    }

    /**
     * Escape drops focus from both boxes and closes the bid editor before passing the key to the
     * base class.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (searchBox != null) searchBox.m_93692_(false);
            if (inlineBidBox != null) inlineBidBox.m_93692_(false);
            clearBidEditor();
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        // Focused text boxes swallow all keys, including the inventory key
        if (searchBox != null && searchBox.m_93696_()) {
            if (this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) return true;
            if (searchBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            return true;
        }

        if (inlineBidBox != null && inlineBidBox.f_93624_ && inlineBidBox.m_93696_()) {
            // Enter or keypad Enter in the bid box sends the bid instead of reaching the box.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                submitActiveBidRow();
                return true;
            }
            if (this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) return true;
            if (inlineBidBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Draws the panel body: soft shadow, frame, gradient panel, header band with its divider, a
     * line under the tabs, the framed list area, the rows of the current section and the footer
     * divider.
     */
    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        int gx = (this.f_96543_ - this.f_97726_) / 2;
        int gy = (this.f_96544_ - this.f_97727_) / 2;

        fillSoftShadow(gfx, gx - 6, gy - 6, gx + GUI_W + 6, gy + GUI_H + 6);

        gfx.m_280509_(gx - 2, gy - 2, gx + GUI_W + 2, gy + GUI_H + 2, COL_FRAME);
        gfx.m_280024_(gx, gy, gx + GUI_W, gy + GUI_H, COL_PANEL_TOP, COL_PANEL_BOT);

        gfx.m_280024_(gx, gy, gx + GUI_W, gy + HEADER_H, COL_HEADER_TOP, COL_HEADER_BOT);
        gfx.m_280509_(gx, gy + HEADER_H - 1, gx + GUI_W, gy + HEADER_H, COL_DIV);

        gfx.m_280509_(gx, gy + HEADER_H + TAB_Y_OFF + TABS_H + 3, gx + GUI_W, gy + HEADER_H + TAB_Y_OFF + TABS_H + 4, COL_DIV);

        int listTop = listTop(gy);
        int listLeft = listLeft(gx);
        int listRight = listRight(gx);
        int listBottom = listBottom(gy);

        // The list frame reaches 3 pixels beyond the list sides and 7 above and below, with
        // 1-pixel lines on every edge.
        gfx.m_280024_(listLeft - 3, listTop - 7, listRight + 3, listBottom + 7, 0xFF0F1018, 0xFF090A0F);
        gfx.m_280509_(listLeft - 3, listTop - 7, listRight + 3, listTop - 6, COL_DIV);
        gfx.m_280509_(listLeft - 3, listBottom + 6, listRight + 3, listBottom + 7, COL_DIV);
        gfx.m_280509_(listLeft - 3, listTop - 6, listLeft - 2, listBottom + 6, COL_INNER_DIV);
        gfx.m_280509_(listRight + 2, listTop - 6, listRight + 3, listBottom + 6, COL_INNER_DIV);

        switch (ClientState.getMainSection()) {
            case MARKET -> drawAuctionRows(gfx, gx, mouseX, mouseY, listLeft, listRight, listTop);
            case ORDERS -> drawOrderRows(gfx, gx, mouseX, mouseY, listLeft, listRight, listTop);
            case BIDS -> drawBidRows(gfx, gx, mouseX, mouseY, listLeft, listRight, listTop);
            case SERVER_SHOP -> drawServerRows(gfx, gx, mouseX, mouseY, listLeft, listRight, listTop);
        }

        int footerY = footerY(gy);
        gfx.m_280509_(gx + PAD, footerY - 2, gx + GUI_W - PAD, footerY - 1, COL_DIV);
    }

    /**
     * Draws visibleRows rows from the market or My Listings page; slots past the page size get the
     * dash. Filled rows show the item, its name, quantity and time left, with the price in gold.
     */
    private void drawAuctionRows(GuiGraphics gfx, int gx, int mouseX, int mouseY, int listLeft, int listRight, int listTop) {
        List<AuctionClientEntry> page = ClientState.isViewingMyListings() ? ClientState.getMyEntries() : ClientState.getAuctionPage();
        for (int i = 0; i < visibleRows; i++) {
            int rowY = listTop + i * rowHeight();
            drawRowBase(gfx, listLeft, listRight, rowY, i, mouseX, mouseY);

            if (i >= page.size()) {
                drawEmptyRow(gfx, listLeft, rowY);
                continue;
            }

            AuctionClientEntry e = page.get(i);
            int itemX = listLeft + 9;
            // Centers the scaled item vertically in the row; for example, a 22-pixel row and a
            // 16-pixel item give an offset of 3, with at least 1.
            int itemY = rowY + Math.max(1, (rowHeight() - itemDrawSize()) / 2);
            renderScaledItem(gfx, e.stack, itemX, itemY, itemScale());

            String name = e.stack.m_41786_().getString();
            String meta = "x" + e.qty + "  \u2022  " + formatTimeLeft(e.expiresAtTick);
            drawRowTextAndPrice(gfx, gx, listLeft, rowY, name, meta, fmtMoney(e.price), COL_GOLD);
        }
    }

    /**
     * Same row layout as auctions, but the detail line shows the wanted quantity and the price is
     * the order total in green.
     */
    private void drawOrderRows(GuiGraphics gfx, int gx, int mouseX, int mouseY, int listLeft, int listRight, int listTop) {
        List<MarketOrderClientEntry> page = ClientState.isViewingMyOrders() ? ClientState.getMyOrdersPage() : ClientState.getOrdersPage();
        for (int i = 0; i < visibleRows; i++) {
            int rowY = listTop + i * rowHeight();
            drawRowBase(gfx, listLeft, listRight, rowY, i, mouseX, mouseY);

            if (i >= page.size()) {
                drawEmptyRow(gfx, listLeft, rowY);
                continue;
            }

            MarketOrderClientEntry e = page.get(i);
            int itemX = listLeft + 9;
            int itemY = rowY + Math.max(1, (rowHeight() - itemDrawSize()) / 2);
            renderScaledItem(gfx, e.stack, itemX, itemY, itemScale());

            String name = e.stack.m_41786_().getString();
            String meta = "Needs x" + e.qty + "  \u2022  " + formatTimeLeft(e.expiresAtTick);
            drawRowTextAndPrice(gfx, gx, listLeft, rowY, name, meta, fmtMoney(e.priceTotal), COL_GREEN);
        }
    }

    /**
     * Draws from getDisplayedBidPage so the winning-only filter applies. The state reads "No bids"
     * when topBidder is null.
     */
    private void drawBidRows(GuiGraphics gfx, int gx, int mouseX, int mouseY, int listLeft, int listRight, int listTop) {
        List<MarketBidClientEntry> page = getDisplayedBidPage();
        for (int i = 0; i < visibleRows; i++) {
            int rowY = listTop + i * rowHeight();
            drawRowBase(gfx, listLeft, listRight, rowY, i, mouseX, mouseY);

            if (i >= page.size()) {
                drawEmptyRow(gfx, listLeft, rowY);
                continue;
            }

            MarketBidClientEntry e = page.get(i);
            int itemX = listLeft + 9;
            int itemY = rowY + Math.max(1, (rowHeight() - itemDrawSize()) / 2);
            renderScaledItem(gfx, e.stack, itemX, itemY, itemScale());

            String title = e.stack.m_41786_().getString();
            String time = formatTimeLeft(e.expiresAtTick);
            String bidState = (e.topBidder == null) ? "No bids" : "Highest live";
            drawBidRowTextAndPrice(gfx, gx, listLeft, rowY, title, e.qty, bidState, time, fmtMoney(e.currentBid), COL_GOLD);
        }
    }

    /**
     * On the Buy side the detail shows stock as stock/maxStock, or the unlimited mark, with the
     * price in gold. On the Sell side it shows a fixed label and the price with a leading + in
     * green.
     */
    private void drawServerRows(GuiGraphics gfx, int gx, int mouseX, int mouseY, int listLeft, int listRight, int listTop) {
        List<ServerShopClientEntry> page = ClientState.getServerShopPage();
        boolean serverSelling = ClientState.isServerShopViewingSell();
        for (int i = 0; i < visibleRows; i++) {
            int rowY = listTop + i * rowHeight();
            drawRowBase(gfx, listLeft, listRight, rowY, i, mouseX, mouseY);

            if (i >= page.size()) {
                drawEmptyRow(gfx, listLeft, rowY);
                continue;
            }

            ServerShopClientEntry e = page.get(i);
            int itemX = listLeft + 9;
            int itemY = rowY + Math.max(1, (rowHeight() - itemDrawSize()) / 2);
            renderScaledItem(gfx, e.displayStack, itemX, itemY, itemScale());

            String name = e.displayStack.m_41786_().getString();
            String meta = serverSelling
                    ? (e.unlimited ? "Stock \u221e" : ("Stock " + e.stock + "/" + e.maxStock))
                    : ("Server buying");
            drawRowTextAndPrice(gfx, gx, listLeft, rowY, name, meta, (serverSelling ? "" : "+") + fmtMoney(e.price), serverSelling ? COL_GOLD : COL_GREEN);
        }
    }

    /**
     * Text width is the space between the text column and the price, minus an 8-pixel gap, with a
     * floor of 20. For example, with the 64-pixel column text starts at gx + 54 and the price ends
     * at gx + 250, so a 30-pixel price leaves 250 - 30 - 8 - 54 = 158.
     */
    private void drawRowTextAndPrice(GuiGraphics gfx, int gx, int listLeft, int rowY, String title, String meta, String price, int priceColor) {
        int textX = textStartX(listLeft);
        int rightX = priceRightX(gx);
        int priceW = this.f_96547_.m_92895_(price);
        int priceGap = 8;
        int textW = Math.max(20, rightX - priceW - priceGap - textX);

        if (compactRows()) {
            String compact = title + "  \u2022  " + meta;
            // Centers one text line in the row: (18 - 8) / 2 = 5 for 6 rows, and for 7 rows (15 -
            // 8) / 2 = 3 is raised to the floor of 4.
            int textY = rowY + Math.max(4, (rowHeight() - 8) / 2);
            gfx.m_280056_(this.f_96547_, trimToWidth(compact, textW), textX, textY, COL_TEXT, false);
            drawRightAligned(gfx, this.f_96547_, price, rightX, textY, priceColor, false);
        } else {
            int titleY = rowY + 3;
            // The detail line sits 10 pixels above the row bottom, but no higher than +12: +12 for
            // 22-pixel rows and +16 for 26-pixel rows.
            int metaY = rowY + Math.max(12, rowHeight() - 10);
            gfx.m_280056_(this.f_96547_, trimToWidth(title, textW), textX, titleY, COL_TEXT, false);
            gfx.m_280056_(this.f_96547_, trimToWidth(meta, textW), textX, metaY, COL_MUTED, false);
            drawRightAligned(gfx, this.f_96547_, price, rightX, rowY + Math.max(4, (rowHeight() - 8) / 2), priceColor, false);
        }
    }

    /**
     * Like drawRowTextAndPrice, but it builds its own lines. The compact line leaves out the bid
     * state to save width, while full rows show quantity, state and time on the detail line.
     */
    private void drawBidRowTextAndPrice(GuiGraphics gfx, int gx, int listLeft, int rowY, String title, int qty, String bidState, String time, String price, int priceColor) {
        int textX = textStartX(listLeft);
        int rightX = priceRightX(gx);
        int priceW = this.f_96547_.m_92895_(price);
        int priceGap = 8;
        int textW = Math.max(20, rightX - priceW - priceGap - textX);

        if (compactRows()) {
            String compact = title + " x" + qty + " \u2022 " + time;
            int textY = rowY + Math.max(4, (rowHeight() - 8) / 2);
            gfx.m_280056_(this.f_96547_, trimToWidth(compact, textW), textX, textY, COL_TEXT, false);
            drawRightAligned(gfx, this.f_96547_, price, rightX, textY, priceColor, false);
        } else {
            int titleY = rowY + 3;
            int metaY = rowY + Math.max(12, rowHeight() - 10);
            String meta = "x" + qty + "  \u2022  " + bidState + "  \u2022  " + time;
            gfx.m_280056_(this.f_96547_, trimToWidth(title, textW), textX, titleY, COL_TEXT, false);
            gfx.m_280056_(this.f_96547_, trimToWidth(meta, textW), textX, metaY, COL_MUTED, false);
            drawRightAligned(gfx, this.f_96547_, price, rightX, rowY + Math.max(4, (rowHeight() - 8) / 2), priceColor, false);
        }
    }

    /**
     * Places the dash in the text column, centered like a compact text line.
     */
    private void drawEmptyRow(GuiGraphics gfx, int listLeft, int rowY) {
        gfx.m_280056_(this.f_96547_, "\u2014", listLeft + 40, rowY + Math.max(4, (rowHeight() - 8) / 2), COL_DIM, false);
    }

    /**
     * Paints one row: a shade chosen by index parity, a hover overlay with a 2-pixel accent strip
     * on the left, a dark line along the bottom edge and a tile behind the item at least 16 plus 4
     * pixels wide. The fill stops 2 pixels short of the row height, leaving a gap before the next
     * row.
     */
    private void drawRowBase(GuiGraphics gfx, int listLeft, int listRight, int rowTop, int i, int mouseX, int mouseY) {
        int rowBot = rowTop + rowHeight() - 2;
        boolean rowHovered = mouseX >= listLeft && mouseX <= listRight && mouseY >= rowTop && mouseY <= rowBot;

        int base = (i % 2 == 0) ? COL_ROW_A : COL_ROW_B;
        gfx.m_280509_(listLeft, rowTop, listRight, rowBot, base);

        if (rowHovered) {
            gfx.m_280509_(listLeft, rowTop, listRight, rowBot, COL_ROW_HOVER);
            gfx.m_280509_(listLeft, rowTop, listLeft + 2, rowBot, COL_ACCENT_SOFT);
        }

        gfx.m_280509_(listLeft, rowBot, listRight, rowBot + 1, 0x33000000);
        gfx.m_280509_(listLeft + 6, rowTop + 2, listLeft + 6 + Math.max(16, itemDrawSize()) + 4, rowBot - 2, 0x22000000);
    }

    /**
     * Skips null or empty stacks. It pushes the pose, moves to x, y at depth 100, scales, draws at
     * the origin and pops, so the scale reaches only this item.
     */
    private void renderScaledItem(GuiGraphics gfx, ItemStack stack, int x, int y, float scale) {
        if (stack == null || stack.m_41619_()) return;
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(x, y, 100.0f);
        gfx.m_280168_().m_85841_(scale, scale, 1.0f);
        gfx.m_280480_(stack, 0, 0);
        gfx.m_280168_().m_85849_();
    }

    /**
     * Per frame, tab state, layout and search text are refreshed before the base draw so widgets
     * draw with this frame's state. After it, the header text and row-button state are updated,
     * the mailbox marker is set, and the tooltips are drawn last so they are painted over
     * everything else.
     */
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        refreshVisibleTabState();
        // updateHeaderAndButtons makes every visible row's button visible again after the base
        // draw, so this call must run before the next draw to hide the button under the inline bid
        // editor.
        layoutDynamicWidgets();
        syncSearchBoxValue();

        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        int gx = (this.f_96543_ - this.f_97726_) / 2;
        int gy = (this.f_96544_ - this.f_97727_) / 2;
        updateHeaderAndButtons(gfx, gx, gy);
        if (claimBtn != null) claimBtn.setShowAlert(ClientState.hasMailboxItems());

        renderItemTooltipIfHovered(gfx, mouseX, mouseY, gx, gy);
        renderHeaderButtonTooltip(gfx, mouseX, mouseY);
        this.m_280072_(gfx, mouseX, mouseY);
    }

    /**
     * The listing creator draws no label, so its message is shown as a tooltip while it is
     * hovered.
     */
    private void renderHeaderButtonTooltip(GuiGraphics gfx, int mouseX, int mouseY) {
        if (listingCreatorBtn != null && listingCreatorBtn.m_198029_()) {
            gfx.m_280557_(this.f_96547_, listingCreatorBtn.m_6035_(), mouseX, mouseY);
        }
    }

    /**
     * Tests the mouse against each row's item square, placed as in the row draw, and shows the
     * tooltip of the first match. Only rows that are both visible and filled are tested.
     */
    private void renderItemTooltipIfHovered(GuiGraphics gfx, int mouseX, int mouseY, int gx, int gy) {
        int listTop = listTop(gy);
        int listLeft = listLeft(gx);
        int size = itemDrawSize();

        switch (ClientState.getMainSection()) {
            case MARKET -> {
                var list = ClientState.isViewingMyListings() ? ClientState.getMyEntries() : ClientState.getAuctionPage();
                for (int i = 0; i < Math.min(visibleRows, list.size()); i++) {
                    int rowY = listTop + i * rowHeight();
                    int itemX = listLeft + 9;
                    int itemY = rowY + Math.max(1, (rowHeight() - size) / 2);
                    // Both bounds are inclusive, so the hit box spans size + 1 pixels on each
                    // axis.
                    if (mouseX >= itemX && mouseX <= itemX + size && mouseY >= itemY && mouseY <= itemY + size) {
                        gfx.m_280153_(this.f_96547_, list.get(i).stack, mouseX, mouseY);
                        return;
                    }
                }
            }
            case ORDERS -> {
                var list = ClientState.isViewingMyOrders() ? ClientState.getMyOrdersPage() : ClientState.getOrdersPage();
                for (int i = 0; i < Math.min(visibleRows, list.size()); i++) {
                    int rowY = listTop + i * rowHeight();
                    int itemX = listLeft + 9;
                    int itemY = rowY + Math.max(1, (rowHeight() - size) / 2);
                    if (mouseX >= itemX && mouseX <= itemX + size && mouseY >= itemY && mouseY <= itemY + size) {
                        gfx.m_280153_(this.f_96547_, list.get(i).stack, mouseX, mouseY);
                        return;
                    }
                }
            }
            case BIDS -> {
                var list = getDisplayedBidPage();
                for (int i = 0; i < Math.min(visibleRows, list.size()); i++) {
                    int rowY = listTop + i * rowHeight();
                    int itemX = listLeft + 9;
                    int itemY = rowY + Math.max(1, (rowHeight() - size) / 2);
                    if (mouseX >= itemX && mouseX <= itemX + size && mouseY >= itemY && mouseY <= itemY + size) {
                        gfx.m_280153_(this.f_96547_, list.get(i).stack, mouseX, mouseY);
                        return;
                    }
                }
            }
            case SERVER_SHOP -> {
                var list = ClientState.getServerShopPage();
                for (int i = 0; i < Math.min(visibleRows, list.size()); i++) {
                    int rowY = listTop + i * rowHeight();
                    int itemX = listLeft + 9;
                    int itemY = rowY + Math.max(1, (rowHeight() - size) / 2);
                    if (mouseX >= itemX && mouseX <= itemX + size && mouseY >= itemY && mouseY <= itemY + size) {
                        gfx.m_280153_(this.f_96547_, list.get(i).displayStack, mouseX, mouseY);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Marks the selected main tab and, for each section, sets the sub-tab labels and selection and
     * which header controls are shown and active. Row count is shown in every section; the winning
     * filter only in live bids, price sort only in the main market view and scan only on the
     * server shop Sell side.
     */
    private void refreshVisibleTabState() {
        tabMarket.setSelected(ClientState.getMainSection() == ClientState.MainSection.MARKET);
        tabOrders.setSelected(ClientState.getMainSection() == ClientState.MainSection.ORDERS);
        tabBids.setSelected(ClientState.getMainSection() == ClientState.MainSection.BIDS);
        tabServer.setSelected(ClientState.getMainSection() == ClientState.MainSection.SERVER_SHOP);

        boolean showWinningFilter =
                ClientState.getMainSection() == ClientState.MainSection.BIDS && !ClientState.isViewingMyBids();

        switch (ClientState.getMainSection()) {
            case MARKET -> {
                subLeftBtn.m_93666_(Component.m_237113_("Market"));
                subRightBtn.m_93666_(Component.m_237113_("My Listings"));
                subLeftBtn.setSelected(!ClientState.isViewingMyListings());
                subRightBtn.setSelected(ClientState.isViewingMyListings());
                scanInvBtn.f_93624_ = false;
                scanInvBtn.f_93623_ = false;
                priceSortBtn.f_93624_ = !ClientState.isViewingMyListings();
                priceSortBtn.f_93623_ = !ClientState.isViewingMyListings();
            }
            case ORDERS -> {
                subLeftBtn.m_93666_(Component.m_237113_("Orders"));
                subRightBtn.m_93666_(Component.m_237113_("My Orders"));
                subLeftBtn.setSelected(!ClientState.isViewingMyOrders());
                subRightBtn.setSelected(ClientState.isViewingMyOrders());
                scanInvBtn.f_93624_ = false;
                scanInvBtn.f_93623_ = false;
                priceSortBtn.f_93624_ = false;
                priceSortBtn.f_93623_ = false;
            }
            case BIDS -> {
                subLeftBtn.m_93666_(Component.m_237113_("Bids"));
                subRightBtn.m_93666_(Component.m_237113_("My Bids"));
                subLeftBtn.setSelected(!ClientState.isViewingMyBids());
                subRightBtn.setSelected(ClientState.isViewingMyBids());
                scanInvBtn.f_93624_ = false;
                scanInvBtn.f_93623_ = false;
                priceSortBtn.f_93624_ = false;
                priceSortBtn.f_93623_ = false;
            }
            case SERVER_SHOP -> {
                subLeftBtn.m_93666_(Component.m_237113_("Buy"));
                subRightBtn.m_93666_(Component.m_237113_("Sell"));
                // Buy is selected when the viewing-sell flag is true, matching onSubTab.
                subLeftBtn.setSelected(ClientState.isServerShopViewingSell());
                subRightBtn.setSelected(!ClientState.isServerShopViewingSell());
                scanInvBtn.f_93624_ = !ClientState.isServerShopViewingSell();
                scanInvBtn.f_93623_ = !ClientState.isServerShopViewingSell();
                // The label is rebuilt from ClientState every frame, not only when the toggle is
                // pressed.
                scanInvBtn.m_93666_(Component.m_237113_(ClientState.getServerShopScanInventory() ? "Scan ON" : "Scan OFF"));
                priceSortBtn.f_93624_ = false;
                priceSortBtn.f_93623_ = false;
            }
        }

        rowCountBtn.f_93624_ = true;
        rowCountBtn.f_93623_ = true;

        winningFilterBtn.f_93624_ = showWinningFilter;
        winningFilterBtn.f_93623_ = showWinningFilter;
        winningFilterBtn.setSelected(bidWinningOnly);
        winningFilterBtn.m_93666_(Component.m_237113_("\u25f7"));
    }

    /**
     * Writes the current view's stored query into the box, but never while the box is being typed
     * in or an edit waits for its search, so typing is not overwritten; this write is not taken as
     * an edit. The check against the box text avoids rewriting it every frame. Also updates the
     * sort button's glyph for auctionSortMode.
     */
    private void syncSearchBoxValue() {
        if (searchBox == null) return;
        String desired = switch (ClientState.getMainSection()) {
            case MARKET -> ClientState.isViewingMyListings() ? searchMy : searchAuction;
            case ORDERS -> ClientState.isViewingMyOrders() ? searchMyOrders : searchOrders;
            case BIDS -> ClientState.isViewingMyBids() ? searchMyBids : searchBids;
            case SERVER_SHOP -> ClientState.isServerShopViewingSell() ? searchServerBuy : searchServerSell;
        };

        if (!searchBox.m_93696_() && !searchPending && !searchBox.m_94155_().equals(desired)) {
            searchBox.m_94144_(desired);
            searchPending = false;
        }

        // The sort glyph is rebuilt every frame from auctionSortMode, so the press handler only
        // has to change the mode.
        if (priceSortBtn != null) {
            priceSortBtn.m_93666_(Component.m_237113_(switch (auctionSortMode) {
                case NONE -> "$";
                case CHEAPEST -> "\u2193";
                case EXPENSIVE -> "\u2191";
            }));
        }
    }

    /**
     * Draws the header title, the currency icon with the mode and balance line, and the footer
     * page label. It then sets each row button's visibility, active state and label for the
     * section, and enables Prev and Next from the page index and the server's has-more flag.
     */
    private void updateHeaderAndButtons(GuiGraphics gfx, int gx, int gy) {
        String base = switch (ClientState.getMainSection()) {
            case MARKET -> "Auction House";
            case ORDERS -> "Player Orders";
            case BIDS -> "Bid House";
            case SERVER_SHOP -> "Server Shop";
        };

        String modeText = switch (ClientState.getMainSection()) {
            case MARKET -> ClientState.isViewingMyListings() ? "My Listings" : "Market";
            case ORDERS -> ClientState.isViewingMyOrders() ? "My Orders" : "Open Orders";
            case BIDS -> ClientState.isViewingMyBids() ? "My Bids" : (bidWinningOnly ? "Winning Only" : "Live Bids");
            case SERVER_SHOP -> ClientState.isServerShopViewingSell() ? "Buy" : "Sell";
        };

        gfx.m_280056_(this.f_96547_, base, gx + PAD, gy + 8, COL_TEXT, true);

        ItemStack currencyIcon = CurrencyHelper.iconStack();
        int balanceTextX = gx + PAD;
        int balanceTextY = gy + HEADER_H - 10;
        // When there is a currency icon, the balance text moves 18 pixels right to make room for
        // it.
        if (!currencyIcon.m_41619_()) {
            gfx.m_280480_(currencyIcon, balanceTextX, balanceTextY - 4);
            balanceTextX += 18;
        }

        // Keep the balance line clear of the leftmost visible header control
        int balanceRightLimit = gx + GUI_W - PAD;
        // Only the first visible control in this order is used; when scan shows, it is the
        // leftmost header control.
        if (scanInvBtn != null && scanInvBtn.f_93624_) {
            balanceRightLimit = Math.min(balanceRightLimit, scanInvBtn.m_252754_() - 8);
        } else if (priceSortBtn != null && priceSortBtn.f_93624_) {
            balanceRightLimit = Math.min(balanceRightLimit, priceSortBtn.m_252754_() - 8);
        } else if (winningFilterBtn != null && winningFilterBtn.f_93624_) {
            balanceRightLimit = Math.min(balanceRightLimit, winningFilterBtn.m_252754_() - 8);
        } else if (rowCountBtn != null) {
            balanceRightLimit = Math.min(balanceRightLimit, rowCountBtn.m_252754_() - 8);
        }

        String balanceText = modeText + "  \u2022  Balance " + fmtMoney(ClientState.getBalance());
        // The width has a floor of 40 pixels even when the header controls leave less room.
        int balanceMaxW = Math.max(40, balanceRightLimit - balanceTextX);
        gfx.m_280056_(this.f_96547_, trimToWidth(balanceText, balanceMaxW), balanceTextX, balanceTextY, COL_GREEN, false);

        int pageIndex = switch (ClientState.getMainSection()) {
            case MARKET -> ClientState.isViewingMyListings() ? ClientState.getMyPageIndex() : ClientState.getAuctionPageIndex();
            case ORDERS -> ClientState.isViewingMyOrders() ? ClientState.getMyOrdersPageIndex() : ClientState.getOrdersPageIndex();
            case BIDS -> ClientState.isViewingMyBids() ? ClientState.getMyBidsPageIndex() : ClientState.getBidsPageIndex();
            case SERVER_SHOP -> ClientState.getServerShopPageIndex();
        };

        // Falls back to a short page label when the full one does not fit
        String pageInfo = "Page " + (pageIndex + 1) + "  \u2022  " + visibleRows + " rows";
        // The label area runs from 8 past Next's right edge to 8 before Claim: gx + 144 to gx +
        // 202, which is 58 pixels. The label is centered there, or starts at the left edge when it
        // is wider.
        int pageLeft = nextBtn.m_252754_() + nextBtn.m_5711_() + 8;
        int pageRight = claimBtn.m_252754_() - 8;
        int pageW = this.f_96547_.m_92895_(pageInfo);
        int pageX = pageLeft + Math.max(0, (pageRight - pageLeft - pageW) / 2);
        if (pageX + pageW > pageRight) {
            pageInfo = "P" + (pageIndex + 1) + " \u2022 " + visibleRows + "R";
            pageW = this.f_96547_.m_92895_(pageInfo);
            pageX = pageLeft + Math.max(0, (pageRight - pageLeft - pageW) / 2);
        }
        gfx.m_280056_(this.f_96547_, pageInfo, pageX, footerY(gy) + 5, COL_MUTED, false);

        switch (ClientState.getMainSection()) {
            case MARKET -> {
                var list = ClientState.isViewingMyListings() ? ClientState.getMyEntries() : ClientState.getAuctionPage();
                for (int slot = 0; slot < MAX_VISIBLE_ROWS; slot++) {
                    // Buttons show for every visible row but are active only where the page has an
                    // entry, so empty rows show a disabled button.
                    actionButtons[slot].f_93624_ = slot < visibleRows;
                    actionButtons[slot].f_93623_ = slot < list.size();
                    actionButtons[slot].m_93666_(Component.m_237113_(ClientState.isViewingMyListings() ? "Cancel" : "Buy"));
                }
            }
            case ORDERS -> {
                var list = ClientState.isViewingMyOrders() ? ClientState.getMyOrdersPage() : ClientState.getOrdersPage();
                for (int slot = 0; slot < MAX_VISIBLE_ROWS; slot++) {
                    actionButtons[slot].f_93624_ = slot < visibleRows;
                    actionButtons[slot].f_93623_ = slot < list.size();
                    actionButtons[slot].m_93666_(Component.m_237113_(ClientState.isViewingMyOrders() ? "Cancel" : "Fill"));
                }
            }
            case BIDS -> {
                // In live bids the active count comes from the filtered list, matching the rows
                // that were drawn.
                var list = ClientState.isViewingMyBids() ? ClientState.getMyBidsPage() : getDisplayedBidPage();
                for (int slot = 0; slot < MAX_VISIBLE_ROWS; slot++) {
                    actionButtons[slot].f_93624_ = slot < visibleRows;
                    actionButtons[slot].f_93623_ = slot < list.size();
                    actionButtons[slot].m_93666_(Component.m_237113_(ClientState.isViewingMyBids() ? "Cancel" : "Bid"));
                }
            }
            case SERVER_SHOP -> {
                var list = ClientState.getServerShopPage();
                for (int slot = 0; slot < MAX_VISIBLE_ROWS; slot++) {
                    actionButtons[slot].f_93624_ = slot < visibleRows;
                    actionButtons[slot].f_93623_ = slot < list.size();
                    actionButtons[slot].m_93666_(Component.m_237113_(ClientState.isServerShopViewingSell() ? "Buy" : "Sell"));
                }
            }
        }

        // Prev is enabled past page 0 and Next only when the server reported more pages; turnPage
        // applies the same limits to its requests.
        prevBtn.f_93623_ = pageIndex > 0;
        boolean hasMore = switch (ClientState.getMainSection()) {
            case MARKET -> ClientState.isViewingMyListings() ? ClientState.getMyHasMore() : ClientState.getAuctionHasMore();
            case ORDERS -> ClientState.isViewingMyOrders() ? ClientState.getMyOrdersHasMore() : ClientState.getOrdersHasMore();
            case BIDS -> ClientState.isViewingMyBids() ? ClientState.getMyBidsHasMore() : ClientState.getBidsHasMore();
            case SERVER_SHOP -> ClientState.getServerShopHasMore();
        };
        nextBtn.f_93623_ = hasMore;
    }

    /**
     * Turns the remaining ticks (20 per second) into text, clamped at 0, or "-" when f_91073_ is
     * null. Mode "short" gives the largest unit, "decimal" the largest unit with one decimal, and
     * any other value a two- or three-part form. For example, 90,000 ticks is 4,500 s: short gives
     * "1h", decimal turns 1.25 into "1.3h", and the default gives "1h 15m".
     */
    private String formatTimeLeft(long expiresAtTick) {
        if (Minecraft.m_91087_().f_91073_ == null) return "-";

        long now = Minecraft.m_91087_().f_91073_.m_46467_();
        long ticksLeft = Math.max(0, expiresAtTick - now);
        long totalSeconds = ticksLeft / 20L;
        long days = totalSeconds / 86400L;
        totalSeconds %= 86400L;
        long hours = totalSeconds / 3600L;
        totalSeconds %= 3600L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;

        String mode = ClientState.getAuctionTimeFormat();

        if (mode.equals("short")) {
            if (days > 0) return days + "d";
            if (hours > 0) return hours + "h";
            if (minutes > 0) return minutes + "m";
            return seconds + "s";
        }
        if (mode.equals("decimal")) {
            // Locale.ROOT keeps the decimal point a dot whatever the user's locale is.
            if (days > 0) return String.format(Locale.ROOT, "%.1fd", (ticksLeft / 20.0) / 86400.0);
            if (hours > 0) return String.format(Locale.ROOT, "%.1fh", (ticksLeft / 20.0) / 3600.0);
            if (minutes > 0) return String.format(Locale.ROOT, "%.1fm", (ticksLeft / 20.0) / 60.0);
            return String.format(Locale.ROOT, "%.1fs", (ticksLeft / 20.0));
        }
        if (days > 0) return days + "d " + hours + "h " + minutes + "m";
        if (hours > 0) return hours + "h " + minutes + "m";
        if (minutes > 0) return minutes + "m " + seconds + "s";
        return seconds + "s";
    }

    /**
     * Returns "" for null or empty text and the text itself when it fits. Otherwise the text is
     * cut to the width left after room for the three dots, with a floor of 8, and the dots are
     * appended.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (text == null || text.isEmpty()) return "";
        if (this.f_96547_.m_92895_(text) <= maxWidth) return text;
        return this.f_96547_.m_92834_(text, Math.max(8, maxWidth - this.f_96547_.m_92895_("..."))) + "...";
    }

    /**
     * Three translucent rectangles inset by 0, 2 and 4 pixels overlap, so the shadow is darkest
     * toward the middle and fades at the edges.
     */
    private static void fillSoftShadow(GuiGraphics gfx, int x1, int y1, int x2, int y2) {
        gfx.m_280509_(x1, y1, x2, y2, 0x22000000);
        gfx.m_280509_(x1 + 2, y1 + 2, x2 - 2, y2 - 2, 0x22000000);
        gfx.m_280509_(x1 + 4, y1 + 4, x2 - 4, y2 - 4, 0x11000000);
    }

    /**
     * Button drawn in the panel's own colors instead of the default look; a selected button gets
     * an accent border and underline.
     */
    private static class ThemedButton extends Button {
        private boolean selected = false;

        public ThemedButton(int x, int y, int w, int h, Component msg, OnPress onPress) {
            super(x, y, w, h, msg, onPress, Button.f_252438_);
        }

        public void setSelected(boolean value) {
            this.selected = value;
        }

        /**
         * Inactive colors take priority over hover, and selected and unselected buttons each have
         * their own hover shades. All four 1-pixel edges use the accent when selected.
         */
        protected void renderChrome(GuiGraphics gfx) {
            boolean hovered = m_198029_();
            int x1 = m_252754_();
            int y1 = m_252907_();
            int x2 = x1 + this.f_93618_;
            int y2 = y1 + this.f_93619_;

            int bgTop = selected ? 0xFF2A3350 : 0xFF1C1F2A;
            int bgBot = selected ? 0xFF1B2240 : 0xFF11131C;

            if (!this.f_93623_) {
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

            if (selected) {
                gfx.m_280509_(x1 + 2, y2 - 2, x2 - 2, y2 - 1, COL_ACCENT_SOFT);
            }
        }

        protected void renderCenteredText(GuiGraphics gfx) {
            Font font = Minecraft.m_91087_().f_91062_;
            // Text is dimmed when the button is inactive and pure white when it is selected.
            int textColor = this.f_93623_ ? (selected ? 0xFFFFFFFF : 0xFFE6E9F2) : 0xFF6E7486;
            String text = m_6035_().getString();

            // The clock glyph is drawn enlarged
            if ("\u25f7".equals(text)) {
                // Scales the glyph by 2 about the button center with small fixed nudges. The width
                // is measured unscaled and then multiplied, and the glyph is treated as 8 pixels
                // tall.
                float scale = 2.0f;
                int textW = Math.round(font.m_92895_(text) * scale);
                int textH = Math.round(8 * scale);

                gfx.m_280168_().m_85836_();
                gfx.m_280168_().m_252880_(
                        this.m_252754_() + (this.f_93618_ - textW) / 2f + 1.5f,
                        this.m_252907_() + (this.f_93619_ - textH) / 2f - 2.7f,
                        0.0f
                );
                gfx.m_280168_().m_85841_(scale, scale, 1.0f);
                gfx.m_280056_(font, text, 0, 0, textColor, false);
                gfx.m_280168_().m_85849_();
                return;
            }

            // Centers the label horizontally by its measured width and vertically by treating text
            // as 8 pixels tall.
            int w = font.m_92852_(m_6035_());
            gfx.m_280614_(font, m_6035_(), this.m_252754_() + (this.f_93618_ - w) / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor, false);
        }

        @Override
        protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            renderChrome(gfx);
            renderCenteredText(gfx);
        }
    }

    /**
     * Adds an item icon at the left and a red corner marker when showAlert is set. Text starts at
     * +28 and is cut to width - 42 so it stops before the marker, which gives 70 pixels on the
     * 112-wide claim button.
     */
    private static class IconThemedButton extends ThemedButton {
        private final ItemStack icon;
        private boolean showAlert = false;

        public IconThemedButton(int x, int y, int w, int h, Component msg, ItemStack icon, OnPress onPress) {
            super(x, y, w, h, msg, onPress);
            // A null icon is replaced with ItemStack.f_41583_, so the field is not null when the
            // draw checks it.
            this.icon = (icon == null) ? ItemStack.f_41583_ : icon;
        }

        public void setShowAlert(boolean show) {
            this.showAlert = show;
        }

        @Override
        protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            renderChrome(gfx);

            int iconX = this.m_252754_() + 6;
            int iconY = this.m_252907_() + (this.f_93619_ - 16) / 2;
            if (!icon.m_41619_()) {
                gfx.m_280480_(icon, iconX, iconY);
            }

            Font font = Minecraft.m_91087_().f_91062_;
            int textColor = this.f_93623_ ? 0xFFEFF3FF : 0xFF6E7486;
            int textX = this.m_252754_() + 28;
            int textY = this.m_252907_() + (this.f_93619_ - 8) / 2;
            int maxTextW = this.f_93618_ - 28 - 14;
            String text = font.m_92834_(m_6035_().getString(), Math.max(8, maxTextW));
            gfx.m_280056_(font, text, textX, textY, textColor, false);

            // Alert marker in the top-right corner
            if (showAlert) {
                gfx.m_280509_(
                        this.m_252754_() + this.f_93618_ - 14,
                        this.m_252907_() + 3,
                        this.m_252754_() + this.f_93618_ - 4,
                        this.m_252907_() + 13,
                        0xFFB0202A
                );
            }
        }
    }

    /**
     * Square icon-only button: no label is drawn, the border turns to the accent color on hover
     * and the icon is centered on a 16-pixel box.
     */
    private static class MiniIconButton extends Button {
        private final ItemStack icon;

        public MiniIconButton(int x, int y, int w, int h, Component msg, ItemStack icon, OnPress onPress) {
            super(x, y, w, h, msg, onPress, Button.f_252438_);
            this.icon = (icon == null) ? ItemStack.f_41583_ : icon;
        }

        @Override
        protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            boolean hovered = m_198029_();
            int x1 = m_252754_();
            int y1 = m_252907_();
            int x2 = x1 + this.f_93618_;
            int y2 = y1 + this.f_93619_;

            int bgTop = hovered ? 0xFF2A2F40 : 0xFF1C1F2A;
            int bgBot = hovered ? 0xFF161A26 : 0xFF11131C;
            gfx.m_280024_(x1, y1, x2, y2, bgTop, bgBot);
            gfx.m_280509_(x1, y1, x2, y1 + 1, hovered ? COL_ACCENT : 0xFF2B2E3B);
            gfx.m_280509_(x1, y2 - 1, x2, y2, hovered ? COL_ACCENT : 0xFF2B2E3B);
            gfx.m_280509_(x1, y1, x1 + 1, y2, hovered ? COL_ACCENT : 0xFF2B2E3B);
            gfx.m_280509_(x2 - 1, y1, x2, y2, hovered ? COL_ACCENT : 0xFF2B2E3B);

            if (!icon.m_41619_()) {
                gfx.m_280480_(icon, x1 + (this.f_93618_ - 16) / 2, y1 + (this.f_93619_ - 16) / 2);
            }
        }
    }
}
