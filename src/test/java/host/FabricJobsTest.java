/*
 * Runs the Fabric mod through the Fabric example host, in a fresh JVM per run, feeding it a script
 * of commands and checking the printed log, alerts, suggestions and saved JSON. Runs that share
 * the temp directory see each other's data, which the second and third runs in the first test rely
 * on.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric mod's jobs, run through the Fabric example host. */
class FabricJobsTest {
    @TempDir
    Path dir;

    private String run(String... lines) throws Exception {
        return Hosts.fabric(dir, lines);
    }

    @Test
    void recordsFindsAlertsByFilterAndKeepsTheData() throws Exception {
        // Alex in creative mode and the ore above the block Steve used are expected to leave no
        // record; only the diamond at 10 10 10 is logged and alerted, and Mod has muted alerts.
        String out = run("join Admin op", "join Mod op", "join Steve", "join Alex", "gamemode Alex creative",
                "cmd Mod nax alerts mute", "fill 0 0 0 15 20 15 stone", "set 10 10 10 diamond_ore", "set 3 10 3 diamond_ore",
                "break Alex 3 10 3", "use Steve 3 20 3 up", "set 3 21 3 diamond_ore", "tick", "break Steve 3 21 3",
                "break Steve 9 10 10", "break Steve 10 10 10", "tick 600");
        assertTrue(out.contains("[log] Steve · Diamond ore ×1 · minecraft:overworld  ·  10 10 10 · First site in this window"), out);
        assertTrue(out.contains("[Admin] NeoAntiXray  ›  Steve  ·  Diamond ore ×1"), out);
        assertFalse(out.contains("[Mod] NeoAntiXray  ›  Steve"), out);
        assertFalse(out.contains("·  3 10 3"), out);
        assertFalse(out.contains("·  3 21 3"), out);
        Path data = dir.resolve("neoantixray/mining.json");
        assertTrue(Files.readString(data).contains("DIAMOND_ORE"));
        assertTrue(run("cmd console nax history Steve").contains("10 10 10 · First site in this window"));
        Files.writeString(data, "{\"players\": [broken");
        assertTrue(run("stop").contains("! start failed: Cannot load"));
        // A start that fails on a broken file must leave that file as it was.
        assertEquals("{\"players\": [broken", Files.readString(data));
    }

    @Test
    void commandsAndSuggestionsFollowPermissions() throws Exception {
        String out = run("join Admin op", "join Steve", "cmd Admin nax status", "suggest Admin nax re", "cmd Steve nax help",
                "fill 0 0 0 15 20 15 stone", "break Steve 1 1 1", "cmd Admin nax reset Steve", "cmd Admin nax reset Steve confirm");
        assertTrue(out.contains("[Admin] NeoAntiXray  ›  NeoAntiXray 4.5.0  ·  Fabric"), out);
        // Only the literals starting with re that Admin may use are suggested.
        assertTrue(out.contains("[Admin] suggestions: report, reload, reset"), out);
        // For Steve the staff nodes are unusable, so the line is expected not to parse.
        assertTrue(out.contains("[Steve] error: Unknown or incomplete command"), out);
        assertTrue(out.contains("[Admin] Stats reset. History kept."), out);
    }
}
