/*
 * Checks the locator-bar packets the plug-in sends, which the harness prints as "[player] packet
 * add <id> at x y z color c style s", "update …" or "remove <id>". The tests cover drawing on
 * join, what each kind of change sends, world change and quit, pack styles reaching only players
 * who loaded the pack, a required held item, distance rules checked as ticks pass, and turning the
 * bar off.
 */
package dev.lorvaro;

import static dev.lorvaro.StandInHarness.assertNotPrinted;
import static dev.lorvaro.StandInHarness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocatorBarTest {
    @TempDir
    Path folder;

    /** The packet lines that reached a player, as "add <id> at x y z color c style s" or "remove <id>". */
    private static List<String> packets(List<String> out, String player) {
        // Keeps only one player's packets, so packets that other players get in the same output
        // are not counted.
        String prefix = "[" + player + "] packet ";
        return out.stream().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }

    private static String idAt(List<String> out, String position) {
        // Splitting "[player] packet add <id> at …" on spaces puts the id at index 3. The space
        // after the position stops "0 64 0" from matching a longer number. orElseThrow fails the
        // test if no line has that position.
        return out.stream().filter(line -> line.contains(" at " + position + " ")).findFirst().orElseThrow().split(" ")[3];
    }

    @Test
    void joinDrawsOwnWaypointsAndVisibleGlobalsOfThePlayersWorld() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            // Home is saved in the overworld at 10 64 10, Spawn and Market are overworld globals,
            // and Fortress is in the nether. Market is hidden for the plain player, who then quits
            // so that the next join draws everything from scratch.
            harness.run("join Alice", "join Bob", "op Bob", "Alice move 10 64 10", "Alice /wp set home color:red",
                    "Bob move 20 70 20", "Bob /wp gset Spawn", "Bob move 30 70 30", "Bob /wp gset Market",
                    "Bob world world_nether", "Bob /wp gset Fortress", "Alice /wp ghide Market", "quit Alice");
            List<String> packets = packets(harness.run("join Alice"), "Alice");
            // Exactly two packets arrive: home and Spawn. Market is hidden and Fortress is in
            // another world.
            assertEquals(2, packets.size(), packets::toString);
            // A global saved with no colour is sent with "none", while red is sent as #E53935.
            assertPrinted(packets, "at 10 64 10 color #E53935 style minecraft:default", "at 20 70 20 color none");
        }
    }

    @Test
    void changesReAddMovesUpdateAndDeletesOrHidesRemove() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "join Bob", "op Bob");
            // The player has not moved, so home is at the start position 0 64 0.
            String home = idAt(harness.run("Alice /wp set home"), "0 64 0");
            // A colour change is sent as a remove followed by an add with the same id, not as an
            // update.
            assertEquals(List.of("remove " + home, "add " + home + " at 0 64 0 color #1E88E5 style minecraft:default"),
                    packets(harness.run("Alice /wp color home blue"), "Alice"));
            // Saving an existing name at a new spot sends one update. The position is floored: 5.5
            // becomes 5 and -6.5 becomes -7.
            assertEquals(List.of("update " + home + " at 5 60 -7 color #1E88E5 style minecraft:default"),
                    packets(harness.run("Alice move 5.5 60 -6.5", "Alice /wp set home"), "Alice"));
            // Distance rules are off in the default config (a later test turns them on), so a
            // radius change sends nothing.
            assertEquals(List.of(), packets(harness.run("Alice /wp radius home max 50"), "Alice"));
            assertEquals(List.of("remove " + home), packets(harness.run("Alice /wp del home"), "Alice"));

            List<String> global = harness.run("Bob /wp gset Spawn");
            String spawn = idAt(global, "0 64 0");
            // A new global is also drawn for the other player, as one packet.
            assertEquals(1, packets(global, "Alice").size());
            assertEquals(List.of("remove " + spawn), packets(harness.run("Alice /wp ghide Spawn"), "Alice"));
            // Changes to a hidden waypoint send nothing to the player who hid it.
            assertEquals(List.of(), packets(harness.run("Bob /wp gcolor Spawn red"), "Alice"));
            // show-all re-adds only the one waypoint that was hidden.
            assertEquals(1, packets(harness.run("Alice /wp gshowall"), "Alice").size());
        }
    }

    @Test
    void worldChangeRedrawsAndQuitClears() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "Alice /wp set home", "Alice world world_nether", "Alice move 8 40 8", "Alice /wp set portal");
            // Back in the overworld: one remove for the nether waypoint, then one add for home.
            List<String> back = packets(harness.run("Alice world world"), "Alice");
            assertEquals(2, back.size(), back::toString);
            assertEquals("remove", back.get(0).split(" ")[0]);
            assertPrinted(back.subList(1, 2), "add", "at 0 64 0");
            // Quitting removes the single waypoint drawn in that world.
            assertEquals(List.of("remove"), packets(harness.run("quit Alice"), "Alice").stream().map(p -> p.split(" ")[0]).toList());
        }
    }

    @Test
    void stylesReachOnlyPlayersWhoLoadedThePack() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "join Bob", "op Bob", "Bob /wp gset Spawn style:flag");
            // Declining the pack sends nothing.
            assertEquals(List.of(), packets(harness.run("Alice pack declined"), "Alice"));
            List<String> loaded = packets(harness.run("Alice pack loaded"), "Alice");
            // Loading the pack gives two packets for the one global, and one of them carries the
            // pack style waypoints:flag.
            assertEquals(2, loaded.size());
            assertPrinted(loaded, "style waypoints:flag");
            List<String> restyled = harness.run("Bob /wp gstyle Spawn mine");
            assertPrinted(packets(restyled, "Alice"), "style waypoints:mine");
            // The operator never loaded the pack, so the restyle reaches them without a waypoints:
            // style.
            assertNotPrinted(packets(restyled, "Bob"), "style waypoints:");
        }
    }

    @Test
    void requiredItemMustBeInAHand() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder, "require-item: false", "require-item: true")) {
            harness.run("join Alice", "Alice /wp set home");
            // With require-item on, nothing is drawn until the item is in a hand. The given
            // compass is in the slot selected by "hold 0", so holding slot 1 draws nothing.
            assertEquals(List.of(), packets(harness.run("Alice give COMPASS", "Alice hold 1"), "Alice"));
            assertPrinted(packets(harness.run("Alice hold 0"), "Alice"), "add");
            // swap moves the compass to the other hand, so changing the held slot to 2 keeps the
            // waypoints shown and sends nothing.
            assertEquals(List.of(), packets(harness.run("Alice swap", "Alice hold 2"), "Alice"));
            // swap moves the compass back into the main hand, and selecting slot 3 then leaves no
            // compass in either hand, so home is removed.
            assertPrinted(packets(harness.run("Alice swap", "Alice hold 3"), "Alice"), "remove");
            // While the item is not held, a newly saved waypoint is not drawn.
            assertEquals(List.of(), packets(harness.run("Alice /wp set hill"), "Alice"));
        }
    }

    @Test
    void distanceRulesAreCheckedAsTicksPassWithHysteresis() throws Exception {
        // Distance rules are turned on with a default max of 100 blocks; home stays at 0 64 0.
        try (StandInHarness harness = new StandInHarness(folder, "  distance:\n    enabled: false", "  distance:\n    enabled: true",
                "default-max: -1", "default-max: 100")) {
            harness.run("join Alice", "Alice /wp set home");
            assertEquals(List.of(), packets(harness.run("Alice move 110 64 0", "tick 10"), "Alice"));
            assertEquals(List.of(), packets(harness.run("Alice move 118 64 0", "tick 9"), "Alice"));
            // Only after 20 ticks in total beyond the max does the remove arrive. The move from
            // 110 to 118 in between does not restart the count.
            assertPrinted(packets(harness.run("tick 1"), "Alice"), "remove");
            // Coming back to 110 does not re-add the waypoint. Only moving inside the max, at 100,
            // brings it back, so hiding and showing use different thresholds.
            assertEquals(List.of(), packets(harness.run("Alice move 110 64 0", "tick 10"), "Alice"));
            assertPrinted(packets(harness.run("Alice move 100 64 0", "tick 10"), "Alice"), "add");
            // With min 40, at 30 blocks the waypoint is removed, at 50 it is still not re-added,
            // and at 60 it is re-added.
            assertEquals(List.of(), packets(harness.run("Alice /wp radius home min 40"), "Alice"));
            assertPrinted(packets(harness.run("Alice move 30 64 0", "tick 10"), "Alice"), "remove");
            assertEquals(List.of(), packets(harness.run("Alice move 50 64 0", "tick 10"), "Alice"));
            assertPrinted(packets(harness.run("Alice move 60 64 0", "tick 10"), "Alice"), "add");
        }
    }

    @Test
    void locatorBarCanBeTurnedOff() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder, "locator-bar:\n  enabled: true", "locator-bar:\n  enabled: false")) {
            // With the bar off the plug-in still starts and commands still work, but no packet
            // line is printed, even on a world change.
            assertPrinted(harness.startup, "[Waypoints] Enabled");
            List<String> out = harness.run("join Alice", "Alice /wp set home", "Alice world world_nether");
            assertPrinted(out, "Saved waypoint home.");
            assertNotPrinted(out, "packet");
        }
    }
}
