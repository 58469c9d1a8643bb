/*
 * Drives /rtp and menu clicks and checks what the server prints: the menu built from menu.yml with
 * its filler and fallbacks, the use permission, reload and tab completion for operators only, and
 * what each kind of click does. Each test edits the shipped files and then starts a fresh server
 * in its own temporary folder.
 */
package jn.willfrydev.xrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class MenuTest extends ServerHarness {

    /**
     * Start of the no-permission message, matched as a substring so the prefix and the rest of the
     * line don't matter.
     */
    private static final String NO_PERMISSION = "No tienes permiso";

    @Test
    void rtpOpensTheMenuOfMenuYml() throws Exception {
        start();
        List<String> out = type("/rtp");
        // The shipped menu has 3 rows, hence 27 slots.
        assertTrue(out.contains("[menu] open \"§8Teletransporte aleatorio\" size 27"), out.toString());
        assertTrue(out.contains("[menu] slot 11: GRASS_BLOCK \"§a§lMundo normal\" lore [§7Radio: §e100 §7- §e1000]"));
        // The §x run is a hex colour in the form ChatUtils.translateHexCodes writes it, and the
        // head carries a skin URL such as HeadUtils.getCustomHead sets from a texture value.
        assertTrue(has(out, "[menu] slot 15: PLAYER_HEAD \"§x§F§F§5§5§0§0§lNether\" lore [§7Radio: §e100 §7- §e1000] "
                + "skin http://textures.minecraft.net/texture/"));
        assertTrue(out.contains("[menu] slot 4: BOOK \"§eInformación\""));
        assertTrue(out.contains("[menu] slot 22: BARRIER \"§cCerrar\""));
        // Every slot no item uses gets the filler pane; the long slot list is matched at its start
        // and at its end.
        assertTrue(has(out, "[menu] slot [0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 12, 13, 14, 16,"));
        assertTrue(has(out, "26]: BLACK_STAINED_GLASS_PANE \" \""));
        // The menu message comes last, after all menu lines, with the coloured lang.yml prefix in
        // front.
        assertEquals("[chat] §x§0§0§C§8§F§F§lxRtp §8» §7Elige un destino.", out.get(out.size() - 1));
    }

    @Test
    void badRowsAndMaterialsFallBack() throws Exception {
        // Seven rows is more than a chest holds, so 6 rows and 54 slots are expected; unknown
        // materials fall back to BEDROCK for the destination and GLASS for the filler.
        edit("menu.yml", "rows: 3", "rows: 7", "material: GRASS_BLOCK", "material: NO_SUCH_BLOCK",
                "material: BLACK_STAINED_GLASS_PANE", "material: NO_SUCH_PANE");
        start();
        List<String> out = type("/rtp");
        assertTrue(out.contains("[menu] open \"§8Teletransporte aleatorio\" size 54"), out.toString());
        assertTrue(has(out, "[menu] slot 11: BEDROCK \"§a§lMundo normal\""));
        assertTrue(has(out, "53]: GLASS \" \""));
    }

    @Test
    void manualItemsStandInForTheFillerWhenItIsOff() throws Exception {
        // Each enabled: true in menu.yml turned off removes the black filler, leaving only the
        // gray panes in the four corners.
        edit("menu.yml", "enabled: true", "enabled: false");
        start();
        List<String> out = type("/rtp");
        assertTrue(out.contains("[menu] slot [0, 8, 18, 26]: GRAY_STAINED_GLASS_PANE \" \""), out.toString());
        assertFalse(has(out, "BLACK_STAINED_GLASS_PANE"));
    }

    @Test
    void useNeedsItsPermissionUnlessItIsFalseOrEmpty() throws Exception {
        // Steve is no operator and lacks xrtp.vip, so /rtp gives the no-permission message and
        // opens nothing.
        edit("config.yml", "use: \"xrtp.use\"", "use: \"xrtp.vip\"");
        start();
        List<String> out = type("/rtp");
        assertTrue(has(out, NO_PERMISSION));
        assertFalse(has(out, "[menu] open"));

        // A permission of "false" or an empty string lets anyone open the menu; each pass restarts
        // with the edited file, then puts xrtp.vip back so the next replacement finds its text.
        for (String open : List.of("\"false\"", "\"\"")) {
            edit("config.yml", "use: \"xrtp.vip\"", "use: " + open);
            start();
            assertTrue(has(type("/rtp"), "[menu] open"), open);
            edit("config.yml", "use: " + open, "use: \"xrtp.vip\"");
        }

        int before = StandInServer.shown.size();
        // From the console /rtp prints nothing but the server's own log line: no menu and no
        // message.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "rtp");
        assertEquals(List.of("[server] CONSOLE issued server command: /rtp"), shownSince(before));
    }

    @Test
    void reloadReadsTheFilesAgainForAnOperatorOnly() throws Exception {
        start();
        edit("menu.yml", "Teletransporte aleatorio", "Otro menú");
        edit("lang.yml", "Configuración recargada.", "Todo recargado.");
        // Before op the reload is refused and the old menu title stays, as the edited files have
        // not been read again.
        List<String> out = type("/rtp reload", "/rtp");
        assertTrue(has(out, NO_PERMISSION));
        assertTrue(has(out, "[menu] open \"§8Teletransporte aleatorio\""));

        // As operator the reload picks up the edits in both lang.yml and menu.yml.
        out = type("op", "/rtp reload", "/rtp");
        assertTrue(has(out, "Todo recargado."), out.toString());
        assertTrue(has(out, "[menu] open \"§8Otro menú\""));
    }

    @Test
    void tabOffersReloadToAnOperatorOnly() throws Exception {
        start();
        // After "/rtp " only an operator is offered reload, and after "reload " nothing more is
        // offered.
        assertEquals(List.of("[tab] []", "[server] Made Steve a server operator", "[tab] [reload]", "[tab] []"),
                type("tab /rtp ", "op", "tab /rtp ", "tab /rtp reload "));
    }

    @Test
    void clicksInTheMenuAreCancelledAndADestinationStartsTheTeleport() throws Exception {
        // Filler off, so slot 1 is empty; clicks there and on slot 40, past the 27 menu slots, are
        // still cancelled while the menu is open.
        edit("menu.yml", "enabled: true", "enabled: false");
        start();
        type("/rtp");
        assertEquals(List.of("[click] slot 1 cancelled"), type("click 1"));
        assertEquals(List.of("[click] slot 40 cancelled"), type("click 40"));
        List<String> out = type("click 11");
        // A destination click closes the menu first, then starts the search, and the click's
        // cancellation is printed last.
        assertEquals("[menu] closed", out.get(0));
        assertTrue(has(out, "Buscando un lugar seguro en §eworld§7..."), out.toString());
        assertEquals("[click] slot 11 cancelled", out.get(out.size() - 1));
    }

    @Test
    void destinationWithoutItsWorldLeavesTheMenuOpen() throws Exception {
        // This server has no world_end, so slot 15 only reports the missing world and the menu
        // stays open.
        edit("menu.yml", "world: world_nether", "world: world_end");
        start();
        type("/rtp");
        assertEquals(List.of("[chat] §cEl mundo 'world_end' no existe.", "[click] slot 15 cancelled"), type("click 15"));
    }

    @Test
    void specialItemsRunTheirActions() throws Exception {
        // Adds a lower-case close item at slot 3, a COMMAND run as the player and a CONSOLE
        // command, both with %player% filled in, and a MESSAGE item at slot 11 over the
        // destination there; the shipped action-type: CLOSE line is removed, yet slot 22's barrier
        // is still expected to close the menu.
        edit("menu.yml", "    action-type: CLOSE\n", "", "special-items:\n", "special-items:\n"
                + "  shut: {slot: 3, material: BARRIER, action-type: close}\n"
                + "  command: {slot: 1, material: BOOK, action-type: COMMAND, action-value: [\"hola %player%\"]}\n"
                + "  console: {slot: 2, material: BOOK, action-type: CONSOLE, action-value: [\"say %player% eligió\"]}\n"
                + "  over: {slot: 11, material: BOOK, action-type: MESSAGE, action-value: [\"&aEncima\"]}\n");
        start();
        type("/rtp");
        assertEquals(List.of("[menu] closed", "[click] slot 3 cancelled"), type("click 3"));
        type("/rtp");
        assertEquals(List.of("[menu] closed", "[click] slot 22 cancelled"), type("click 22"));
        type("/rtp");
        // The book at slot 4 sends its two lines and then closes the menu.
        assertEquals(List.of("[chat] §7Elige un mundo y no te muevas durante la cuenta atrás.",
                "[chat] §7Aterrizarás en un lugar seguro al azar.", "[menu] closed", "[click] slot 4 cancelled"),
                type("click 4"));
        type("/rtp");
        // The command runs as Steve with %player% replaced; the server has no hola command, hence
        // the unknown-command reply.
        assertEquals(List.of("[server] Steve issued server command: /hola Steve",
                "[chat] Unknown command. Type \"/help\" for help.", "[menu] closed", "[click] slot 1 cancelled"),
                type("click 1"));
        type("/rtp");
        assertEquals(List.of("[server] CONSOLE issued server command: /say Steve eligió",
                "[console] Unknown command. Type \"/help\" for help.", "[menu] closed", "[click] slot 2 cancelled"),
                type("click 2"));
        type("/rtp");
        // The special item has taken slot 11 from the destination, so its message shows and no
        // search starts.
        assertEquals(List.of("[chat] §aEncima", "[menu] closed", "[click] slot 11 cancelled"), type("click 11"));
    }

    @Test
    void clicksInAnotherInventoryAreLeftAlone() throws Exception {
        start();
        type("/rtp");
        // After reload the title no longer matches the inventory still open, so that inventory is
        // not treated as the menu and the click is not cancelled.
        edit("menu.yml", "Teletransporte aleatorio", "Otro menú");
        type("op", "/rtp reload");
        assertEquals(List.of("[click] slot 11 not cancelled"), type("click 11"));
    }
}
