package com.jalvedex.econmc.client;

import com.jalvedex.econmc.HostTestSupport;

import org.junit.jupiter.api.BeforeEach;

/** The local client's views live in static ClientState: each test starts on the Market tab, as a new client does. */
abstract class ScreenTestSupport extends HostTestSupport {
    @BeforeEach
    void freshClientViews() {
        ClientState.setMainSection(ClientState.MainSection.MARKET);
        ClientState.setViewingMyListings(false);
        ClientState.setViewingMyOrders(false);
        ClientState.setViewingMyBids(false);
        ClientState.setServerShopScanInventory(false);
    }

    /** Clicks the action button of shop row i (5 rows of 22 px from y 153), with an optional "shift"/"ctrl". */
    protected static String row(int i, String... mod) {
        return "click 442 " + (162 + 22 * i) + (mod.length > 0 ? " " + mod[0] : "");
    }
}
