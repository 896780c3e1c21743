/*
 * Client-side container screen for running a player group, with a create or invite-reply view when
 * the player has no group and a funds, members and ranks view when they do. Every shown value is
 * read from the static GroupGuiState and ClientState, so this screen keeps only its widgets, a
 * scroll offset and a selection index. Buttons send a C2SGroupGuiAction and then a
 * C2SRequestGroupGuiData to the server. m_181908_ clamps scroll and selection and then recomputes
 * which widgets show. Mouse and key handlers share the same row geometry as the row painter.
 */
package com.jalvedex.econmc.client.screen;

import com.jalvedex.econmc.client.ClientState;
import com.jalvedex.econmc.client.GroupGuiMemberEntry;
import com.jalvedex.econmc.client.GroupGuiState;
import com.jalvedex.econmc.menu.GroupMenu;
import com.jalvedex.econmc.net.C2SGroupGuiAction;
import com.jalvedex.econmc.net.C2SRequestGroupGuiData;
import com.jalvedex.econmc.net.ModNetworking;
import com.jalvedex.econmc.util.CurrencyHelper;
import com.jalvedex.econmc.util.MoneyFormat;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

public class GroupScreen extends AbstractContainerScreen<GroupMenu> {
    /**
     * Panel size in pixels; every widget and fill below is placed by an offset from the panel
     * origin, so changing these alone moves nothing else.
     */
    private static final int GUI_W = 476;
    private static final int GUI_H = 306;

    private static final int PAD = 14;
    private static final int HEADER_H = 36;
    private static final int CARD_TOP = 48;
    private static final int CARD_H = 244;

    /**
     * Three columns, each drawn as a card 6 px wider on both sides than its content width, so the
     * left card spans 8..184, the middle one 182..320 and the right one 318..468 within the 476 px
     * panel.
     */
    private static final int LEFT_X = PAD;
    private static final int LEFT_W = 164;

    private static final int MID_X = 188;
    private static final int MID_W = 126;

    private static final int RIGHT_X = 324;
    private static final int RIGHT_W = 138;

    /**
     * 8 rows of 19 px give exactly MEMBER_LIST_H (152), which the down arrow and the scroll hit
     * area rely on to line up with the last row.
     */
    private static final int MEMBER_ROWS = 8;
    private static final int MEMBER_ROW_H = 19;
    private static final int MEMBER_LIST_Y = 72;
    private static final int MEMBER_LIST_H = 152;

    private static final int MID_KICK_Y = 236;
    private static final int MID_PROMOTE_Y = 260;

    /**
     * Colours are ARGB, so the high byte is alpha: 0xFF.. values are opaque and the row colours
     * further down are translucent overlays.
     */
    private static final int COL_FRAME = 0xFF05060A;
    private static final int COL_PANEL_TOP = 0xFF12131A;
    private static final int COL_PANEL_BOT = 0xFF0A0B10;

    private static final int COL_HEADER_TOP = 0xFF252C48;
    private static final int COL_HEADER_BOT = 0xFF181D31;
    private static final int COL_DIV = 0xFF2C3040;

    private static final int COL_CARD_TOP = 0xFF171A24;
    private static final int COL_CARD_BOT = 0xFF10131B;
    private static final int COL_INNER = 0x22000000;

    private static final int COL_TEXT = 0xFFE9ECF5;
    private static final int COL_MUTED = 0xFFB0B6C5;
    private static final int COL_DIM = 0xFF7A8192;

    private static final int COL_ACCENT = 0xFF7AA8FF;
    private static final int COL_ACCENT_SOFT = 0x447AA8FF;
    private static final int COL_GOLD = 0xFFE6C26A;
    private static final int COL_GREEN = 0xFFB8F3B2;
    private static final int COL_RED = 0xFFFF9393;

    private static final int COL_ROW_A = 0x16000000;
    private static final int COL_ROW_B = 0x22000000;
    private static final int COL_ROW_HOVER = 0x33253A66;
    private static final int COL_ROW_SELECTED = 0x553A7FFF;

    private EditBox createNameBox;
    private EditBox inviteNameBox;
    private EditBox amountBox;

    private ThemedButton createBtn;

    private ThemedButton acceptBtn;
    private ThemedButton denyBtn;

    private ThemedButton inviteBtn;
    private ThemedButton depositBtn;
    private ThemedButton withdrawBtn;

    private ThemedButton promoteBtn;
    private ThemedButton demoteBtn;
    private ThemedButton kickBtn;
    private ThemedButton leaveBtn;
    private ThemedButton dismantleBtn;

    private BigIconButton refreshBtn;
    private BigIconButton upBtn;
    private BigIconButton downBtn;

    /**
     * Index into the visible slice of up to 8 members, not into the full list, with -1 meaning
     * none; scrolling therefore moves the selection to a different member.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first member shown; kept within 0..maxScrollOffset() by the scroll handlers and
     * by m_181908_.
     */
    private int scrollOffset = 0;

    /**
     * Stores the 476x306 panel size in the inherited fields that the positioning code below reads
     * back as f_97735_/f_97736_ offsets.
     */
    public GroupScreen(GroupMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
        this.f_97731_ = 10000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Every widget below is placed at an absolute screen position computed from this origin.
        int gx = this.f_97735_;
        int gy = this.f_97736_;

        createNameBox = buildEditBox(gx + LEFT_X, gy + 92, 136, "Group name");
        inviteNameBox = buildEditBox(gx + LEFT_X, gy + 184, 136, "Player name");
        amountBox = buildEditBox(gx + MID_X, gy + 92, 110, "Amount");

        this.m_142416_(createNameBox);
        this.m_142416_(inviteNameBox);
        this.m_142416_(amountBox);

        // The name is trimmed before sending; the box itself accepts up to 32 characters, and no
        // other check runs on the client.
        createBtn = this.m_142416_(new ThemedButton(
                gx + LEFT_X, gy + 116, 136, 20,
                Component.m_237113_("✦ Create Group"),
                b -> sendAction(C2SGroupGuiAction.Action.CREATE, createNameBox.m_94155_().trim(), 0L)
        ));

        // Accept and deny share their positions with the create box and button; updateVisibility
        // never shows both sets at once, because one needs a pending invite and the other needs
        // none.
        acceptBtn = this.m_142416_(new ThemedButton(
                gx + LEFT_X, gy + 92, 136, 20,
                Component.m_237113_("✔ Accept Invite"),
                b -> sendAction(C2SGroupGuiAction.Action.ACCEPT, "", 0L)
        ));

        denyBtn = this.m_142416_(new ThemedButton(
                gx + LEFT_X, gy + 118, 136, 20,
                Component.m_237113_("✕ Deny Invite"),
                b -> sendAction(C2SGroupGuiAction.Action.DENY, "", 0L)
        ));

        inviteBtn = this.m_142416_(new ThemedButton(
                gx + LEFT_X, gy + 210, 136, 20,
                Component.m_237113_("➜ Invite Player"),
                b -> sendAction(C2SGroupGuiAction.Action.INVITE, inviteNameBox.m_94155_().trim(), 0L)
        ));

        // Both fund buttons send parseAmount(), so an empty or unreadable amount goes out as 0.
        depositBtn = this.m_142416_(new ThemedButton(
                gx + MID_X, gy + 118, 52, 22,
                Component.m_237113_("+"),
                b -> sendAction(C2SGroupGuiAction.Action.DEPOSIT, "", parseAmount())
        ));

        withdrawBtn = this.m_142416_(new ThemedButton(
                gx + MID_X + 58, gy + 118, 52, 22,
                Component.m_237113_("−"),
                b -> sendAction(C2SGroupGuiAction.Action.WITHDRAW, "", parseAmount())
        ));

        // The lambda re-reads the selection at click time and sends nothing when no row is
        // selected, even though the button is only shown while another member is selected.
        kickBtn = this.m_142416_(new ThemedButton(
                gx + MID_X, gy + MID_KICK_Y, 110, 20,
                Component.m_237113_("✕ Kick"),
                b -> {
                    GroupGuiMemberEntry e = getSelectedMember();
                    if (e != null) {
                        sendAction(C2SGroupGuiAction.Action.KICK, e.name, 0L);
                    }
                }
        ));

        promoteBtn = this.m_142416_(new ThemedButton(
                gx + MID_X, gy + MID_PROMOTE_Y, 52, 20,
                Component.m_237113_("↑"),
                b -> {
                    GroupGuiMemberEntry e = getSelectedMember();
                    if (e != null) {
                        sendAction(C2SGroupGuiAction.Action.PROMOTE, e.name, 0L);
                    }
                }
        ));

        demoteBtn = this.m_142416_(new ThemedButton(
                gx + MID_X + 58, gy + MID_PROMOTE_Y, 52, 20,
                Component.m_237113_("↓"),
                b -> {
                    GroupGuiMemberEntry e = getSelectedMember();
                    if (e != null) {
                        sendAction(C2SGroupGuiAction.Action.DEMOTE, e.name, 0L);
                    }
                }
        ));

        // Leave and dismantle occupy the same rectangle; updateVisibility shows leave only to
        // non-leaders and dismantle only to the leader.
        leaveBtn = this.m_142416_(new ThemedButton(
                gx + LEFT_X, gy + 250, 136, 20,
                Component.m_237113_("↩ Leave Group"),
                b -> sendAction(C2SGroupGuiAction.Action.LEAVE, "", 0L)
        ));

        dismantleBtn = this.m_142416_(new ThemedButton(
                gx + LEFT_X, gy + 250, 136, 20,
                Component.m_237113_("⚠ Dismantle"),
                b -> sendAction(C2SGroupGuiAction.Action.DISMANTLE, "", 0L)
        ));

        // The x value PAD + 84 back from the right edge with width 70 leaves a 28 px margin on the
        // right.
        refreshBtn = this.m_142416_(new BigIconButton(
                gx + GUI_W - PAD - 84, gy + 8, 70, 20, "↻", "Refresh",
                b -> ModNetworking.CHANNEL.sendToServer(new C2SRequestGroupGuiData())
        ));

        // Both arrows sit 26 px in from the right card edge, outside the row area that ends 30 px
        // in, so clicks on them never select a row.
        upBtn = this.m_142416_(new BigIconButton(
                gx + RIGHT_X + RIGHT_W - 26, gy + MEMBER_LIST_Y, 20, 18,
                "˄", "",
                b -> {
                    // Selection is re-clamped after each scroll so it never points past the end of
                    // the new slice.
                    if (scrollOffset > 0) {
                        scrollOffset--;
                        clampSelection();
                    }
                }
        ));

        downBtn = this.m_142416_(new BigIconButton(
                gx + RIGHT_X + RIGHT_W - 26, gy + MEMBER_LIST_Y + MEMBER_LIST_H - 18, 20, 18,
                "˅", "",
                b -> {
                    if (scrollOffset < maxScrollOffset()) {
                        scrollOffset++;
                        clampSelection();
                    }
                }
        ));

        // Asks for fresh data once the widgets exist; the reply arrives later, so the first frames
        // show whatever GroupGuiState already holds.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestGroupGuiData());
    }

    /**
     * Builds a 20 px tall text box at the given spot, capped at 32 characters by m_94199_, with
     * the hint used both as its label and as placeholder text.
     */
    private EditBox buildEditBox(int x, int y, int w, String hint) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, 20, Component.m_237113_(hint));
        box.m_94199_(32);
        box.m_257771_(Component.m_237113_(hint));
        box.m_94182_(true);
        return box;
    }

    /**
     * The data request is sent right after the action so the reply can include that action's
     * effect, which keeps the screen up to date without a manual refresh.
     */
    private void sendAction(C2SGroupGuiAction.Action action, String text, long amount) {
        ModNetworking.CHANNEL.sendToServer(new C2SGroupGuiAction(action, text, amount));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestGroupGuiData());
    }

    /**
     * Turns the amount box into a non-negative long, removing commas first: "1,250" gives 1250,
     * "-5" gives max(0, -5) = 0, and "1.5", "abc" or a value too large for a long all hit
     * NumberFormatException and give 0.
     */
    private long parseAmount() {
        String raw = amountBox.m_94155_();
        if (raw == null) {
            return 0L;
        }

        raw = raw.trim().replace(",", "");
        if (raw.isEmpty()) {
            return 0L;
        }

        try {
            return Math.max(0L, Long.parseLong(raw));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Largest first-row index that still fills all 8 rows, for example 11 members give 3 and 5
     * members give 0.
     */
    private int maxScrollOffset() {
        int total = GroupGuiState.getMembers().size();
        return Math.max(0, total - MEMBER_ROWS);
    }

    /**
     * If the slice shrank under the selection, moves it to the last shown row, or to -1 when
     * nothing is shown; with 5 visible members and row 6 selected it becomes 4.
     */
    private void clampSelection() {
        List<GroupGuiMemberEntry> visible = getVisibleMembers();
        if (selectedIndex >= visible.size()) {
            selectedIndex = visible.isEmpty() ? -1 : visible.size() - 1;
        }
    }

    /**
     * Clamps the offset again here, so a stale scrollOffset after the list shrank still yields a
     * valid window; with 11 members and offset 3 the window is entries 3..10.
     */
    private List<GroupGuiMemberEntry> getVisibleMembers() {
        List<GroupGuiMemberEntry> all = GroupGuiState.getMembers();
        int start = Math.max(0, Math.min(scrollOffset, maxScrollOffset()));
        int end = Math.min(all.size(), start + MEMBER_ROWS);

        if (start >= end) {
            return List.of();
        }

        return all.subList(start, end);
    }

    /**
     * Returns null for no selection or an index beyond the current slice, so callers must check
     * for null.
     */
    private GroupGuiMemberEntry getSelectedMember() {
        List<GroupGuiMemberEntry> visible = getVisibleMembers();
        if (selectedIndex >= 0 && selectedIndex < visible.size()) {
            return visible.get(selectedIndex);
        }
        return null;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();

        createNameBox.m_94120_();
        inviteNameBox.m_94120_();
        amountBox.m_94120_();

        // Pulls the offset back when the member list shrank, for example from 3 to 1 when 11
        // members drop to 9; this must precede clampSelection, which reads the slice that this
        // offset defines.
        if (scrollOffset > maxScrollOffset()) {
            scrollOffset = maxScrollOffset();
        }

        clampSelection();
        updateVisibility();
    }

    /**
     * Recomputes every widget's f_93624_ flag from GroupGuiState; rank ordinal 0 is treated as
     * leader, and withdraw depends on canUseGroupFunds rather than on the rank.
     */
    private void updateVisibility() {
        boolean inGroup = GroupGuiState.isInGroup();
        boolean hasInvite = !GroupGuiState.getPendingInviteGroupName().isBlank();

        int rank = GroupGuiState.getMyRankOrdinal();
        boolean leader = rank == 0;
        boolean canUse = GroupGuiState.canUseGroupFunds();
        GroupGuiMemberEntry selected = getSelectedMember();
        // Rank actions need a selected member who is not the player, so the leader cannot kick,
        // promote or demote themselves from here.
        boolean selectedOther = selected != null && !selected.self;

        createNameBox.f_93624_ = !inGroup && !hasInvite;
        createBtn.f_93624_ = !inGroup && !hasInvite;

        acceptBtn.f_93624_ = !inGroup && hasInvite;
        denyBtn.f_93624_ = !inGroup && hasInvite;

        inviteNameBox.f_93624_ = inGroup && leader;
        inviteBtn.f_93624_ = inGroup && leader;

        amountBox.f_93624_ = inGroup;
        depositBtn.f_93624_ = inGroup;
        withdrawBtn.f_93624_ = inGroup && canUse;

        kickBtn.f_93624_ = inGroup && leader && selectedOther;
        promoteBtn.f_93624_ = inGroup && leader && selectedOther;
        demoteBtn.f_93624_ = inGroup && leader && selectedOther;

        leaveBtn.f_93624_ = inGroup && !leader;
        dismantleBtn.f_93624_ = inGroup && leader;

        upBtn.f_93624_ = inGroup;
        downBtn.f_93624_ = inGroup;
        // The arrows stay shown in a group but get f_93623_ false at either end of the list, which
        // the button draws in its dim style.
        upBtn.f_93623_ = scrollOffset > 0;
        downBtn.f_93623_ = scrollOffset < maxScrollOffset();
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        // Background layers are painted in order, so each fill covers the one before it: shadow,
        // frame, panel gradient, header band, header divider, cards, then row stripes.
        int gx = this.f_97735_;
        int gy = this.f_97736_;

        fillSoftShadow(gfx, gx - 6, gy - 6, gx + GUI_W + 6, gy + GUI_H + 6);
        gfx.m_280509_(gx - 2, gy - 2, gx + GUI_W + 2, gy + GUI_H + 2, COL_FRAME);

        gfx.m_280024_(gx, gy, gx + GUI_W, gy + GUI_H, COL_PANEL_TOP, COL_PANEL_BOT);
        gfx.m_280024_(gx, gy, gx + GUI_W, gy + HEADER_H, COL_HEADER_TOP, COL_HEADER_BOT);
        gfx.m_280509_(gx, gy + HEADER_H - 1, gx + GUI_W, gy + HEADER_H, COL_DIV);

        drawCard(gfx, gx + LEFT_X - 6, gy + CARD_TOP, LEFT_W + 12, CARD_H);
        drawCard(gfx, gx + MID_X - 6, gy + CARD_TOP, MID_W + 12, CARD_H);
        drawCard(gfx, gx + RIGHT_X - 6, gy + CARD_TOP, RIGHT_W + 12, CARD_H);

        drawMemberRows(gfx, gx, gy, mouseX, mouseY);
    }

    /**
     * Gradient fill followed by four 1 px border strips drawn inside the given rectangle.
     */
    private void drawCard(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280024_(x, y, x + w, y + h, COL_CARD_TOP, COL_CARD_BOT);
        gfx.m_280509_(x, y, x + w, y + 1, COL_DIV);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, COL_DIV);
        gfx.m_280509_(x, y, x + 1, y + h, COL_DIV);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, COL_DIV);
    }

    /**
     * Paints 8 row backgrounds even when fewer members exist, so the list keeps its striped look;
     * hover tinting applies only to rows that hold a member.
     */
    private void drawMemberRows(GuiGraphics gfx, int gx, int gy, int mouseX, int mouseY) {
        if (!GroupGuiState.isInGroup()) {
            return;
        }

        List<GroupGuiMemberEntry> visible = getVisibleMembers();

        int rowX1 = gx + RIGHT_X;
        int rowX2 = gx + RIGHT_X + RIGHT_W - 30;

        for (int i = 0; i < MEMBER_ROWS; i++) {
            // Each row box runs from rowY-2 to rowY+14, 16 px inside the 19 px stride, which
            // leaves a 3 px gap; m_6375_ uses the same bounds.
            int rowY = gy + MEMBER_LIST_Y + i * MEMBER_ROW_H;

            // The selected row keeps its colour under the mouse, so hovering never hides the
            // selection.
            int bg = i == selectedIndex ? COL_ROW_SELECTED : ((i % 2 == 0) ? COL_ROW_A : COL_ROW_B);
            if (mouseX >= rowX1 - 2 && mouseX <= rowX2 && mouseY >= rowY - 2 && mouseY <= rowY + 14 && i < visible.size()) {
                bg = i == selectedIndex ? COL_ROW_SELECTED : COL_ROW_HOVER;
            }

            gfx.m_280509_(rowX1 - 2, rowY - 2, rowX2, rowY + 14, bg);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        Font f = this.f_96547_;

        gfx.m_280056_(f, "Group Control", PAD, 10, COL_TEXT, true);
        gfx.m_280056_(f, "Personal " + CurrencyHelper.format(ClientState.getBalance()), PAD, 22, COL_GREEN, false);

        if (!GroupGuiState.isInGroup()) {
            renderNoGroupState(gfx, f);
        } else {
            renderInGroupState(gfx, f);
        }
    }

    /**
     * Label positions are chosen to fall between the widgets that updateVisibility shows for this
     * state, such as the invite group line at y 82 just above the accept button at y 92.
     */
    private void renderNoGroupState(GuiGraphics gfx, Font f) {
        gfx.m_280056_(f, "Overview", LEFT_X, 54, COL_TEXT, false);

        if (!GroupGuiState.getPendingInviteGroupName().isBlank()) {
            gfx.m_280056_(f, "Pending Invite", LEFT_X, 68, COL_GOLD, false);
            gfx.m_280056_(f, trimToWidth("Group: " + GroupGuiState.getPendingInviteGroupName(), 140), LEFT_X, 82, COL_TEXT, false);
            gfx.m_280056_(f, "You have been invited to join.", LEFT_X, 146, COL_MUTED, false);
            gfx.m_280056_(f, "Accept or deny on the left.", LEFT_X, 160, COL_DIM, false);
        } else {
            gfx.m_280056_(f, "Create a Group", LEFT_X, 78, COL_GOLD, false);
            gfx.m_280056_(f, "Name rules: 3-16 chars,", LEFT_X, 148, COL_DIM, false);
            gfx.m_280056_(f, "letters, numbers, _ or -", LEFT_X, 162, COL_DIM, false);
        }

        gfx.m_280056_(f, "Info", MID_X, 54, COL_TEXT, false);
        gfx.m_280056_(f, "• Shared balance", MID_X, 82, COL_MUTED, false);
        gfx.m_280056_(f, "• Manual deposits", MID_X, 96, COL_MUTED, false);
        gfx.m_280056_(f, "• Officers use funds", MID_X, 124, COL_MUTED, false);
        gfx.m_280056_(f, "• Leader manages ranks", MID_X, 138, COL_MUTED, false);

        gfx.m_280056_(f, "Ranks", RIGHT_X, 54, COL_TEXT, false);
        gfx.m_280056_(f, "Leader", RIGHT_X, 82, COL_GOLD, false);
        gfx.m_280056_(f, "Full control", RIGHT_X + 54, 82, COL_MUTED, false);

        gfx.m_280056_(f, "Officer", RIGHT_X, 98, COL_ACCENT, false);
        gfx.m_280056_(f, "Use funds", RIGHT_X + 54, 98, COL_MUTED, false);

        gfx.m_280056_(f, "Member", RIGHT_X, 114, COL_TEXT, false);
        gfx.m_280056_(f, "Deposit only", RIGHT_X + 54, 114, COL_MUTED, false);
    }

    /**
     * Rank ordinal 0 is the leader and 1 the officer; the status text follows the rank, while the
     * withdraw button follows canUseGroupFunds.
     */
    private void renderInGroupState(GuiGraphics gfx, Font f) {
        int rank = GroupGuiState.getMyRankOrdinal();
        boolean leader = rank == 0;
        boolean officer = rank == 1;

        gfx.m_280056_(f, "Overview", LEFT_X, 54, COL_TEXT, false);
        gfx.m_280056_(f, trimToWidth(GroupGuiState.getGroupName(), 140), LEFT_X, 74, COL_ACCENT, false);

        gfx.m_280056_(f, "Rank: " + GroupGuiState.getMyRankName(), LEFT_X, 90, COL_GOLD, false);

        gfx.m_280056_(f, "Group Balance", LEFT_X, 114, COL_MUTED, false);
        gfx.m_280056_(f, CurrencyHelper.format(GroupGuiState.getGroupBalance()), LEFT_X, 128, COL_GREEN, false);

        gfx.m_280056_(f, "Status", LEFT_X, 154, COL_TEXT, false);
        if (leader || officer) {
            gfx.m_280056_(f, "Can use group funds", LEFT_X, 162, COL_GREEN, false);
        } else {
            gfx.m_280056_(f, "Deposit only", LEFT_X, 174, COL_MUTED, false);
            gfx.m_280056_(f, "No direct spending", LEFT_X, 188, COL_DIM, false);
        }

        if (leader) {
            gfx.m_280056_(f, "Invite Player", LEFT_X, 172, COL_TEXT, false);
        }

        gfx.m_280056_(f, "Actions", MID_X, 54, COL_TEXT, false);
        gfx.m_280056_(f, "Funds", MID_X, 78, COL_MUTED, false);
        gfx.m_280056_(f, "Use + to deposit", MID_X, 146, COL_DIM, false);
        gfx.m_280056_(f, "Use − to take funds", MID_X, 158, COL_DIM, false);

        GroupGuiMemberEntry selected = getSelectedMember();
        gfx.m_280056_(f, "Selected", MID_X, 172, COL_TEXT, false);

        if (selected == null) {
            gfx.m_280056_(f, "Click a member", MID_X, 192, COL_DIM, false);
            gfx.m_280056_(f, "to inspect them.", MID_X, 204, COL_DIM, false);
        } else {
            // The player's own entry is drawn in gold, and every line is trimmed to 122 px to stay
            // inside the middle card.
            gfx.m_280056_(f, trimToWidth(selected.name, 122), MID_X, 186, selected.self ? COL_GOLD : COL_TEXT, false);
            gfx.m_280056_(f, trimToWidth(selected.rankName(), 122), MID_X, 198, COL_MUTED, false);
            String balLine = trimToWidth("Bal  " + CurrencyHelper.format(selected.personalBalance), 122);
            String depLine = trimToWidth("Dep  +" + MoneyFormat.format(selected.totalDeposited), 122);
            String spentLine = trimToWidth("Spent -" + MoneyFormat.format(selected.totalSpent), 122);

            gfx.m_280056_(f, balLine, MID_X, 212, COL_GREEN, false);
            gfx.m_280056_(f, depLine, MID_X, 224, COL_GREEN, false);
            gfx.m_280056_(f, spentLine, MID_X, 236, COL_RED, false);
        }

        gfx.m_280056_(f, "Members", RIGHT_X, 54, COL_TEXT, false);
        gfx.m_280056_(f, "Scroll to browse", RIGHT_X + 56, 54, COL_DIM, false);

        List<GroupGuiMemberEntry> visible = getVisibleMembers();

        int rowX = RIGHT_X;
        // Text rows use the same MEMBER_LIST_Y and 19 px stride as the background rows, so row i
        // of the slice lines up with highlight i.
        for (int i = 0; i < visible.size(); i++) {
            int rowY = MEMBER_LIST_Y + i * MEMBER_ROW_H;
            GroupGuiMemberEntry e = visible.get(i);

            // The player's own name is gold, other online members get normal text and offline
            // members are dimmed.
            int nameColor = e.self ? COL_GOLD : (e.online ? COL_TEXT : COL_DIM);
            String status = e.online ? "●" : "○";

            gfx.m_280056_(f, trimToWidth(e.name, 64), rowX, rowY, nameColor, false);
            gfx.m_280056_(f, trimToWidth(e.rankName(), 42), rowX + 65, rowY, COL_MUTED, false);
            gfx.m_280056_(f, status, rowX + 104, rowY, e.online ? COL_GREEN : COL_DIM, false);
        }

        // Range counter in 1-based form: 11 members at offset 3 show "4-11 / 11", and an empty
        // list shows "0-0 / 0".
        int shownStart = GroupGuiState.getMembers().isEmpty() ? 0 : scrollOffset + 1;
        int shownEnd = Math.min(GroupGuiState.getMembers().size(), scrollOffset + MEMBER_ROWS);
        gfx.m_280056_(f, shownStart + "-" + shownEnd + " / " + GroupGuiState.getMembers().size(), RIGHT_X + 56, 228, COL_MUTED, false);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        this.m_280072_(gfx, mouseX, mouseY);

        if (refreshBtn.m_198029_()) {
            gfx.m_280557_(this.f_96547_, Component.m_237113_("Refresh group data"), mouseX, mouseY);
        } else if (depositBtn.m_198029_()) {
            gfx.m_280557_(this.f_96547_, Component.m_237113_("Deposit personal money into the group"), mouseX, mouseY);
        } else if (withdrawBtn.m_198029_()) {
            gfx.m_280557_(this.f_96547_, Component.m_237113_("Take group money for use in your personal balance"), mouseX, mouseY);
        } else if (upBtn.m_198029_()) {
            gfx.m_280557_(this.f_96547_, Component.m_237113_("Scroll up the member list"), mouseX, mouseY);
        } else if (downBtn.m_198029_()) {
            gfx.m_280557_(this.f_96547_, Component.m_237113_("Scroll down the member list"), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (GroupGuiState.isInGroup()) {
            int listX1 = this.f_97735_ + RIGHT_X - 2;
            int listX2 = this.f_97735_ + RIGHT_X + RIGHT_W - 30;

            List<GroupGuiMemberEntry> visible = getVisibleMembers();

            for (int i = 0; i < MEMBER_ROWS; i++) {
                int rowY = this.f_97736_ + MEMBER_LIST_Y + i * MEMBER_ROW_H;
                // Same x and y bounds as the painted row boxes, so the clickable area matches the
                // highlight.
                if (mouseX >= listX1 && mouseX <= listX2 && mouseY >= rowY - 2 && mouseY <= rowY + 14) {
                    if (i < visible.size()) {
                        selectedIndex = i;
                        return true;
                    }
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (GroupGuiState.isInGroup()) {
            int listX1 = this.f_97735_ + RIGHT_X - 4;
            int listX2 = this.f_97735_ + RIGHT_X + RIGHT_W;
            int listY1 = this.f_97736_ + MEMBER_LIST_Y - 4;
            int listY2 = this.f_97736_ + MEMBER_LIST_Y + MEMBER_LIST_H + 2;

            if (mouseX >= listX1 && mouseX <= listX2 && mouseY >= listY1 && mouseY <= listY2) {
                // A positive delta moves toward the top of the list and a negative one toward the
                // bottom, one row per event.
                if (delta > 0 && scrollOffset > 0) {
                    scrollOffset--;
                    clampSelection();
                    return true;
                }

                if (delta < 0 && scrollOffset < maxScrollOffset()) {
                    scrollOffset++;
                    clampSelection();
                    return true;
                }
            }
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (createNameBox.m_93696_() && createNameBox.m_5534_(c, modifiers)) {
            return true;
        }
        if (inviteNameBox.m_93696_() && inviteNameBox.m_5534_(c, modifiers)) {
            return true;
        }
        if (amountBox.m_93696_() && amountBox.m_5534_(c, modifiers)) {
            return true;
        }
        return super.m_5534_(c, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A box counts only when it is both focused and shown, so a box that is focused but hidden
        // does not swallow keys.
        boolean anyFocused = (createNameBox.m_93696_() && createNameBox.f_93624_) || (inviteNameBox.m_93696_() && inviteNameBox.f_93624_)
                || (amountBox.m_93696_() && amountBox.f_93624_);

        // While a shown text field has focus, every key is consumed so typing never closes or controls the screen
        if (anyFocused) {
            // A key matching the f_92092_ mapping is swallowed outright while typing.
            if (this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
                return true;
            }

            // Enter clicks the button paired with the focused box, and only when that button is
            // shown and active; in the amount box it always deposits, never withdraws.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                if (createNameBox.m_93696_() && createBtn.f_93624_ && createBtn.f_93623_) {
                    createBtn.m_5691_();
                    return true;
                }
                if (inviteNameBox.m_93696_() && inviteBtn.f_93624_ && inviteBtn.f_93623_) {
                    inviteBtn.m_5691_();
                    return true;
                }
                if (amountBox.m_93696_() && depositBtn.f_93624_ && depositBtn.f_93623_) {
                    depositBtn.m_5691_();
                    return true;
                }
            }

            if (createNameBox.m_93696_() && createNameBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }

            if (inviteNameBox.m_93696_() && inviteNameBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }

            if (amountBox.m_93696_() && amountBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }

            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Returns "" for null or empty text and unchanged text when it fits; otherwise cuts to
     * maxWidth minus the width of "..." (never below 8 px) and appends "...", so the result stays
     * within maxWidth.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        return this.f_96547_.m_92834_(text, Math.max(8, maxWidth - this.f_96547_.m_92895_("..."))) + "...";
    }

    /**
     * Three stacked translucent fills, each 2 px further inset, so the outer band gets one layer
     * and the inner area three, which darkens toward the panel.
     */
    private static void fillSoftShadow(GuiGraphics gfx, int x1, int y1, int x2, int y2) {
        gfx.m_280509_(x1, y1, x2, y2, 0x22000000);
        gfx.m_280509_(x1 + 2, y1 + 2, x2 - 2, y2 - 2, 0x22000000);
        gfx.m_280509_(x1 + 4, y1 + 4, x2 - 4, y2 - 4, 0x11000000);
    }

    /**
     * Button with its own flat gradient look; the disabled style takes priority over the hover
     * style.
     */
    private static class ThemedButton extends Button {
        public ThemedButton(int x, int y, int w, int h, Component msg, Button.OnPress onPress) {
            super(x, y, w, h, msg, onPress, Button.f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.m_198029_();

            int x1 = this.m_252754_();
            int y1 = this.m_252907_();
            int x2 = x1 + this.f_93618_;
            int y2 = y1 + this.f_93619_;

            int bgTop = 0xFF1E2333;
            int bgBot = 0xFF121622;
            int border = COL_DIV;

            if (!this.f_93623_) {
                bgTop = 0xFF141820;
                bgBot = 0xFF0D1017;
                border = 0xFF232734;
            } else if (hovered) {
                bgTop = 0xFF31446F;
                bgBot = 0xFF1A2742;
                border = COL_ACCENT;
            }

            gfx.m_280024_(x1, y1, x2, y2, bgTop, bgBot);
            gfx.m_280509_(x1, y1, x2, y1 + 1, border);
            gfx.m_280509_(x1, y2 - 1, x2, y2, border);
            gfx.m_280509_(x1, y1, x1 + 1, y2, border);
            gfx.m_280509_(x2 - 1, y1, x2, y2, border);

            Font font = Minecraft.m_91087_().f_91062_;
            int textColor = this.f_93623_ ? COL_TEXT : COL_DIM;
            int textW = font.m_92852_(this.m_6035_());
            // Text is centred horizontally from its measured width, with a fixed 6 px top offset
            // that suits the 20 and 22 px button heights used above.
            gfx.m_280614_(font, this.m_6035_(), x1 + (this.f_93618_ - textW) / 2, y1 + 6, textColor, false);
        }
    }

    /**
     * Button that draws a scaled icon, followed by a label when one is given; with an empty label
     * only the icon is drawn, roughly centred.
     */
    private static class BigIconButton extends Button {
        private final String icon;
        private final String label;

        public BigIconButton(int x, int y, int w, int h, String icon, String label, Button.OnPress onPress) {
            super(x, y, w, h, Component.m_237113_(label), onPress, Button.f_252438_);
            // Nulls become empty strings, so the label.isEmpty() check when drawing never sees
            // null.
            this.icon = icon == null ? "" : icon;
            this.label = label == null ? "" : label;
        }

        @Override
        protected void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.m_198029_();

            int x1 = this.m_252754_();
            int y1 = this.m_252907_();
            int x2 = x1 + this.f_93618_;
            int y2 = y1 + this.f_93619_;

            int bgTop = 0xFF212735;
            int bgBot = 0xFF141925;
            int border = COL_DIV;

            if (!this.f_93623_) {
                bgTop = 0xFF161A22;
                bgBot = 0xFF10131A;
                border = 0xFF232734;
            } else if (hovered) {
                bgTop = 0xFF34476F;
                bgBot = 0xFF202D49;
                border = COL_ACCENT;
            }

            gfx.m_280024_(x1, y1, x2, y2, bgTop, bgBot);
            gfx.m_280509_(x1, y1, x2, y1 + 1, border);
            gfx.m_280509_(x1, y2 - 1, x2, y2, border);
            gfx.m_280509_(x1, y1, x1 + 1, y2, border);
            gfx.m_280509_(x2 - 1, y1, x2, y2, border);

            Font font = Minecraft.m_91087_().f_91062_;
            int textColor = this.f_93623_ ? COL_TEXT : COL_DIM;

            // The translate and scale sit between m_85836_ and m_85849_ on m_280168_, so only the
            // icon is enlarged and the label after it is drawn at plain coordinates.
            if (!label.isEmpty()) {
                gfx.m_280168_().m_85836_();
                gfx.m_280168_().m_252880_(x1 + 7, y1 + 4, 0);
                gfx.m_280168_().m_85841_(1.25f, 1.25f, 1f);
                gfx.m_280056_(font, icon, 0, 0, textColor, false);
                gfx.m_280168_().m_85849_();

                gfx.m_280056_(font, label, x1 + 22, y1 + 6, textColor, false);
            } else {
                gfx.m_280168_().m_85836_();
                // Icon-only buttons put the icon 3 px left of the centre and scale it slightly
                // more (1.35) than icons that sit beside a label.
                gfx.m_280168_().m_252880_(x1 + this.f_93618_ / 2f - 3, y1 + 4, 0);
                gfx.m_280168_().m_85841_(1.35f, 1.35f, 1f);
                gfx.m_280056_(font, icon, 0, 0, textColor, false);
                gfx.m_280168_().m_85849_();
            }
        }
    }
}
