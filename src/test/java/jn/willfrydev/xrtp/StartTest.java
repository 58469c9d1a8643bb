package jn.willfrydev.xrtp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ServerHarness {

    @Test
    void serverEnablesThePluginWhichWritesItsFilesAndAnswersRtp() throws Exception {
        start();
        for (String file : List.of("config.yml", "lang.yml", "menu.yml")) {
            assertTrue(Files.exists(root.resolve("plugins/xRtp/" + file)), file);
        }
        List<String> out = type("/rtp");
        // Passing the printed lines as the failure message shows everything the server printed
        // whenever a check fails.
        assertTrue(has(out, "[menu] open \"§8Teletransporte aleatorio\" size 27"), out.toString());
        assertTrue(has(out, "Elige un destino."), out.toString());
    }
}
