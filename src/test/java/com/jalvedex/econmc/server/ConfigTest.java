/*
 * Writes currency, command-access and market values into the config before any commands run. It
 * then checks the new symbol in balances, baltop and toasts, the disabled player baltop command
 * and the auction page size.
 */
package com.jalvedex.econmc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.econmc.HostTestSupport;
import com.jalvedex.econmc.api.EconMCMenuApi;
import com.jalvedex.econmc.client.ClientState;

import org.junit.jupiter.api.Test;

/** Job 35: config/econmc-common.toml is read. */
class ConfigTest extends HostTestSupport {

    @Test
    void currencySymbolCommandSwitchesAndPageSizeComeFromTheFile() throws Exception {
        setConfig("currency", "symbol", "\"F\"");
        setConfig("commandAccess", "allowPlayerBaltopCommand", "false");
        setConfig("market", "pageSize", "3");
        run("join alice", "op alice", "/eco give alice 1500", "give alice minecraft:diamond 4");
        assertShown(run("alice /bal"), "[alice] Balance: F1,500");

        // allowPlayerBaltopCommand is false, so alice gets no ranking, while the console run on
        // the next line still does.
        assertNotShown(run("alice /baltop"), "Richest");
        assertShown(run("/baltop"), "[server] #1 alice  —  F1,500");
        assertShown(run("alice /pay alice 1"), "You cannot pay yourself."); // other switches stay on

        // Four single-diamond auctions against a page size of 3 leave a full first page with more
        // behind it.
        run("alice /ah 1 10", "alice /ah 1 10", "alice /ah 1 10", "alice /ah 1 10");
        // The pages openShop pushes, before the screen's own request is answered.
        EconMCMenuApi.openShop(host.player("alice"));
        assertEquals(3, ClientState.getAuctionPage().size());
        assertTrue(ClientState.getAuctionHasMore());

        run("join bob", "/eco give bob 10");
        // Bob buys auction 1 for 10, and the sale toast uses F as well.
        assertShown(run("bob /shop au_buy 1"), "[alice] (toast) Auction sold: Diamond +F10");
    }
}
