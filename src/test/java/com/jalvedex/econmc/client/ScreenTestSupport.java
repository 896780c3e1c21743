package com.jalvedex.econmc.client;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.data.BalanceSavedData;
import com.jalvedex.econmc.data.MailboxSavedData;

import java.util.UUID;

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

    protected UUID id(String name) {
        return host.player(name).m_20148_();
    }

    protected long bal(String name) {
        return BalanceSavedData.get(host.server).get(id(name));
    }

    protected int mail(String name) {
        return MailboxSavedData.get(host.server).getCount(id(name));
    }

    /** Clicks the action button of shop row i (5 rows of 22 px from y 153), with an optional "shift"/"ctrl". */
    protected static String row(int i, String... mod) {
        return "click 442 " + (162 + 22 * i) + (mod.length > 0 ? " " + mod[0] : "");
    }
}
