/*
 * Drives the Paper plugin through the Paper example host: each run joins an op Admin and Steve,
 * fills a stone box, plays the test's lines and then stops the server, and the test reads the
 * printed output and the plugin's files. site builds the usual dig of five stone blocks and then
 * an ore, so tests can count blocks and sites from its x.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Paper plugin's jobs, run through the Paper example host. */
class PaperJobsTest {
    @TempDir
    Path dir;

    /** Steve digs to a lone diamond at x + 5 and mines it: one site. */
    private static List<String> site(int x) {
        List<String> lines = new ArrayList<>(List.of("set " + (x + 5) + " 10 0 DIAMOND_ORE"));
        // i runs from 0 to 5, so the last break is the ore itself at x + 5.
        for (int i = 0; i <= 5; i++) lines.add("break Steve " + (x + i) + " 10 0");
        return lines;
    }

    private String run(List<String> lines) throws Exception {
        List<String> all = new ArrayList<>(List.of("join Admin op", "join Steve", "fill -2 5 -2 60 15 2 STONE"));
        all.addAll(lines);
        // Stopping disables the plugin, which is when the YAML stores checked below are expected
        // to be written.
        all.add("stop");
        return Hosts.paper(dir, all.toArray(String[]::new));
    }

    @Test
    void enablesAndSavesItsStoresOnDisable() throws Exception {
        String out = run(site(0));
        assertTrue(out.contains("[log] NeoAntiXray 4.5.0 enabled for Paper"));
        Path data = dir.resolve("plugins/NeoAntiXray");
        assertTrue(Files.exists(data.resolve("config.yml")));
        assertTrue(Files.readString(data.resolve("history.yml")).contains("DIAMOND_ORE"));
        assertTrue(Files.readString(data.resolve("stats.yml")).contains("Steve"));
    }

    @Test
    void countsMiningButNotPlacedOres() throws Exception {
        // The ore Steve placed is mined without counting; only the stone at 0 10 0 is counted.
        String out = run(List.of("place Steve 1 14 1 DIAMOND_ORE", "break Steve 1 14 1", "break Steve 0 10 0",
                "cmd Admin nax inspect Steve"));
        assertFalse(out.contains("Diamond ×"), out);
        assertTrue(out.contains("[Admin] Stone  1  ·  Ores  0"), out);
    }

    @Test
    void reviewsHowTheVeinWasReached() throws Exception {
        List<String> lines = new ArrayList<>(site(0));
        lines.addAll(site(12));
        lines.addAll(List.of("set 30 13 1 AIR", "set 30 12 1 DIAMOND_ORE", "break Steve 30 12 1", "cmd console nax report Steve"));
        String out = run(lines);
        assertTrue(out.contains("5 10 0 · First site in this window"), out);
        // Between the two sites Steve breaks x 12 to 16, five stone blocks, before the ore at 17.
        assertTrue(out.contains("17 10 0 · New site uncovered by this player · 5 blocks since last site"), out);
        // Clearing the block above makes this ore visible before Steve mines it.
        assertTrue(out.contains("30 12 1 · Already visible or exposed by others"), out);
    }

    @Test
    void alertsStaffByTheirFilter() throws Exception {
        List<String> lines = new ArrayList<>(List.of("join Mod", "perm Mod neoantixray.alerts", "cmd Mod nax alerts mute"));
        lines.addAll(site(0));
        String out = run(lines);
        assertTrue(out.contains("[Admin] NeoAntiXray  ›  Steve  ·  Diamond ×1"), out);
        assertFalse(out.contains("[Mod] NeoAntiXray  ›  Steve"), out);
    }

    @Test
    void autoModBansAndRefusesTheJoinUntilPardon() throws Exception {
        List<String> lines = new ArrayList<>(List.of("cmd Admin nax automod on", "cmd Admin nax autoban on"));
        // Four sites at x 0, 12, 24 and 36, all inside the stone box, are expected to trigger
        // AutoMod.
        for (int x = 0; x <= 36; x += 12) lines.addAll(site(x));
        lines.addAll(List.of("join Steve", "cmd Admin nax pardon Steve", "join Steve"));
        String out = run(lines);
        assertTrue(out.contains("AutoMod acted"), out);
        assertTrue(out.contains("[Steve] kicked: NeoAntiXray"), out);
        assertTrue(out.contains("[Steve] refused: NeoAntiXray"), out);
        // The host echoes each command after a >, so this checks that the join right after the
        // pardon succeeds.
        assertTrue(out.contains("Ban lifted for Steve.\n> join Steve\n[Steve] joined"), out);
    }

    @Test
    void commandsFollowThePermissionSplit() throws Exception {
        String out = run(List.of("join Mod", "perm Mod neoantixray.alerts", "cmd Admin nax status", "cmd Admin nax autokick on",
                "cmd Steve nax", "cmd Mod nax alerts risk", "cmd Mod nax history", "tab Admin nax p", "tab Admin nax profile ",
                "cmd Admin topluck"));
        assertTrue(out.contains("[Admin] NeoAntiXray 4.5.0  ·  Paper"), out);
        assertTrue(out.contains("[Admin] AutoKick  On"), out);
        assertTrue(out.contains("[Steve] Staff access required."), out);
        // Mod holds only the alerts permission: its own alert filter can change, but history is
        // refused.
        assertTrue(out.contains("[Mod] My alerts  Warnings & actions"), out);
        assertTrue(out.contains("[Mod] Staff access required."), out);
        assertTrue(out.contains("[Admin] tab: players, profile, pardon"), out);
        assertTrue(out.contains("[Admin] tab: Admin, Mod, Steve"), out);
        assertTrue(out.contains("[Admin] menu: Players  /  online 1"), out);
    }

    @Test
    void resetAsksThenResets() throws Exception {
        List<String> lines = new ArrayList<>(site(0));
        lines.addAll(List.of("cmd Admin nax reset Steve", "cmd Admin nax inspect Steve", "cmd Admin nax reset Steve confirm",
                "cmd Admin nax inspect Steve"));
        String out = run(lines);
        assertTrue(out.contains("Reset stats for Steve?"), out);
        // Before confirming, the five stone blocks and one ore from site are still counted; after
        // it both are zero.
        assertTrue(out.contains("[Admin] Stone  5  ·  Ores  1"), out);
        assertTrue(out.contains("[Admin] Stone  0  ·  Ores  0"), out);
    }

    @Test
    void menusOpenFromTheRankingAndTravelReturns() throws Exception {
        String out = run(List.of("tp Steve 40 70 40", "cmd Admin nax players all", "click Admin 11", "click Admin 14",
                "cmd Admin nax back"));
        assertTrue(out.contains("[Admin] menu: NeoAntiXray  /  profile"), out);
        assertTrue(out.contains("[Admin] teleported to world 40 70 40"), out);
        assertTrue(out.contains("[Admin] teleported to world 0 64 0"), out);
    }

    @Test
    void selfXRayHidesBlocksFollowsMovesAndRestores() throws Exception {
        String out = run(List.of("fill -3 58 -3 3 62 3 STONE", "set 1 60 1 DIAMOND_ORE", "cmd Admin nax xray on",
                "move Admin 30 64 0", "tick", "cmd Admin nax xray off"));
        // The box holds 7 by 5 by 7, 245 blocks, less the diamond: 244 stone blocks sent to Admin
        // as barriers.
        assertTrue(out.contains("[Admin] sees 244 block changes: BARRIER x244"), out);
        // After Admin moves away and a tick passes, the same 244 blocks are sent back as stone.
        assertTrue(out.contains("> tick\n[Admin] sees 244 block changes: STONE x244"), out);
    }

    @Test
    void updateCheckAsksTheConfiguredAddress() throws Exception {
        // Port 0 lets the system choose a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "[{\"version_number\":\"4.6.0\"}]".getBytes(StandardCharsets.UTF_8);
        server.createContext("/versions", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Path config = dir.resolve("plugins/NeoAntiXray/config.yml");
            Files.createDirectories(config.getParent());
            // The config is written before the run so the plugin reads this url when it starts.
            Files.writeString(config, "update-check:\n  url: http://127.0.0.1:" + server.getAddress().getPort() + "/versions\n");
            // The sleep leaves time for the check to answer before the stop.
            assertTrue(run(List.of("cmd console nax update", "sleep 1500")).contains("[console] [NeoAntiXray] Outdated. Latest: 4.6.0"));
        } finally {
            server.stop(0);
        }
        Files.writeString(dir.resolve("plugins/NeoAntiXray/config.yml"), "update-check:\n  url: http://127.0.0.1:9/versions\n");
        // Port 9 on loopback is expected to give no answer, so the same command reports a failure.
        assertTrue(run(List.of("cmd console nax update", "sleep 1500")).contains("Update check failed"));
    }
}
