/*
 * Checks the personal waypoint commands set, tp, del and list. The cases are the per-player limit,
 * name and option validation, normalising of spaces in names, the tp permission, and that each
 * player lists only their own waypoints.
 */
package dev.lorvaro;

import static dev.lorvaro.StandInHarness.assertNotPrinted;
import static dev.lorvaro.StandInHarness.assertPrinted;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersonalWaypointsTest {
    @TempDir
    Path folder;

    @Test
    void setSavesUpToTheLimitAndRefusesBadNamesAndOptions() throws Exception {
        // The personal limit is lowered to 2 so that a third name reaches it.
        try (StandInHarness harness = new StandInHarness(folder, "personal: 10", "personal: 2")) {
            harness.run("join Alice");
            assertPrinted(harness.run("Alice /wp set home"), "[Alice] [Waypoints] Saved waypoint home.");
            // Three spaces inside the name become one in the saved name.
            assertPrinted(harness.run("Alice /wp set Mine   Shaft color:red"), "Saved waypoint Mine Shaft.");
            // Saving home again at the limit succeeds, so it counts as an update and not a new
            // waypoint.
            assertPrinted(harness.run("Alice /wp set home color:blue"), "Saved waypoint home.");
            assertPrinted(harness.run("Alice /wp set third"), "limit of 2 waypoints");
            assertPrinted(harness.run("Alice /wp set bad!name"), "Invalid name");
            assertPrinted(harness.run("Alice /wp set home color:nope"), "Unknown colour");
            assertPrinted(harness.run("Alice /wp set"), "Usage: /wp set <name>");
            // Mine Shaft is listed before home, as a case-sensitive sort would order them.
            assertPrinted(harness.run("Alice /wp list"), "Your waypoints (2): Mine Shaft, home");
        }
    }

    @Test
    void tpNeedsItsPermissionAndFindsTheNormalisedName() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "Alice move 10 70 -20", "Alice /wp set Mine Shaft", "Alice move 50 70 50");
            // The plain player lacks the tp permission until made an operator on the next line.
            assertPrinted(harness.run("Alice /wp tp Mine Shaft"), "You don't have permission");
            harness.run("op Alice");
            // Extra spaces around and between words are normalised before the lookup, so this
            // finds Mine Shaft.
            List<String> out = harness.run("Alice /wp tp  Mine  Shaft ");
            assertPrinted(out, "teleported to world 10.0 70.0 -20.0", "Teleported to Mine Shaft.");
            // The lookup is case-sensitive, and the reply echoes the name as it was typed.
            assertPrinted(harness.run("Alice /wp tp mine shaft"), "No waypoint named 'mine shaft'.");
        }
    }

    @Test
    void delRemovesOnlyTheNamedWaypoint() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "Alice /wp set home", "Alice /wp set cave");
            assertPrinted(harness.run("Alice /wp del home"), "Deleted waypoint home.");
            assertPrinted(harness.run("Alice /wp del home"), "No waypoint named 'home'.");
            assertPrinted(harness.run("Alice /wp list"), "Your waypoints (1): cave");
        }
    }

    @Test
    void listShowsOnlyTheSendersOwnWaypoints() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "join Bob");
            assertPrinted(harness.run("Alice /wp list"), "You have no waypoints.");
            harness.run("Bob /wp set mine", "Alice /wp set home");
            List<String> out = harness.run("Alice /wp list");
            assertPrinted(out, "Your waypoints (1): home");
            // The other player's waypoint "mine" does not appear in this player's list.
            assertNotPrinted(out, "mine");
        }
    }
}
