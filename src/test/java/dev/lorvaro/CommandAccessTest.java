/*
 * Checks what players and the console see around the commands themselves: the help text, the
 * console refusal, permission messages with or without the node, tab completion filtered by
 * permission, and the resource-pack offer. NO_PACK and PACK are the before and after text of one
 * config.yml edit that turns the pack on with a URL, a SHA-1 and a prompt.
 */
package dev.lorvaro;

import static dev.lorvaro.StandInHarness.assertNotPrinted;
import static dev.lorvaro.StandInHarness.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandAccessTest {
    /**
     * The harness swaps this text by plain replacement, so it must match the shipped config.yml
     * exactly, indentation included. If it does not match, the edit silently does nothing.
     */
    private static final String NO_PACK = "enabled: false\n  url: \"\"\n  sha1: \"\"\n  prompt: \"Waypoints icons pack (optional)\"";
    private static final String PACK = "enabled: true\n  url: \"https://packs.test/w.zip\"\n"
            + "  sha1: \"00112233445566778899aabbccddeeff00112233\"\n  prompt: \"Icons?\"";

    @TempDir
    Path folder;

    @Test
    void helpForBareUnknownAndHelpWordsAndOnlyPlayersRunCommands() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice");
            // A bare /wp, the help word and an unknown subcommand (fly) all print the same help.
            for (String line : new String[]{"Alice /wp", "Alice /wp help", "Alice /wp fly"}) {
                assertPrinted(harness.run(line), "[Alice] [Waypoints] Waypoints commands:", "[Alice] /wp set <name>", "[Alice] /wp rp");
            }
            // assertEquals over the whole list shows that the console gets this one line and no
            // help after it.
            assertEquals(List.of("[Console] [Waypoints] Only players can use this command."), harness.run("/wp list"));
        }
    }

    @Test
    void missingPermissionCanNameTheNode() throws Exception {
        // With show-permission-node switched on, the refusal ends with the missing node in
        // brackets.
        try (StandInHarness harness = new StandInHarness(folder, "show-permission-node: false", "show-permission-node: true")) {
            harness.run("join Alice");
            assertPrinted(harness.run("Alice /wp tp home"), "You don't have permission to do that (waypoints.personal.tp).");
            assertPrinted(harness.run("Alice /wp gset Spawn"), "(waypoints.global.manage)");
        }
    }

    @Test
    void tabCompletionFollowsPermissions() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            harness.run("join Alice", "join Bob", "op Bob", "Alice /wp set home", "Alice /wp set hill", "Bob /wp gset Spawn");
            // Whole-list equality checks both which g-subcommands a plain player is offered and
            // their order. gtp, gset and gdel appear only for the operator.
            assertEquals(List.of("[Alice] tab: glist, ghide, gshow, ghideall, gshowall, globals"), harness.run("Alice tab /wp g"));
            assertPrinted(harness.run("Bob tab /wp g"), "gtp, gset, gdel");
            assertEquals(List.of("[Alice] tab: hill, home"), harness.run("Alice tab /wp del h"));
            // tp completes to nothing for the plain player, who lacks the tp permission, even
            // though hill and home both start with h.
            assertEquals(List.of("[Alice] tab: "), harness.run("Alice tab /wp tp h"));
            // ghide completes global names for a player who did not create them.
            assertEquals(List.of("[Alice] tab: Spawn"), harness.run("Alice tab /wp ghide "));
            assertEquals(List.of("[Alice] tab: style:portal_end, style:portal_nether"), harness.run("Alice tab /wp set home style:p"));
            // gset needs the manage permission, so its style options are not completed for the
            // plain player either.
            assertEquals(List.of("[Alice] tab: "), harness.run("Alice tab /wp gset home style:"));
            assertEquals(List.of("[Alice] tab: min, max, reset"), harness.run("Alice tab /wp radius home "));
        }
    }

    @Test
    void resourcePackIsOfferedOnlyWhenConfigured() throws Exception {
        try (StandInHarness harness = new StandInHarness(folder)) {
            // With no pack configured, joining prints only the join line and no offer.
            assertEquals(List.of("[Server] Alice joined the game"), harness.run("join Alice"));
            assertPrinted(harness.run("Alice /wp rp"), "No resource pack is configured.");
        }
        String offer = "[Alice] resource pack https://packs.test/w.zip sha1 00112233445566778899aabbccddeeff00112233 prompt \"Icons?\"";
        // A separate folder gives this server its own config.yml, apart from the files the first
        // server wrote.
        try (StandInHarness harness = new StandInHarness(folder.resolve("pack"), NO_PACK, PACK)) {
            assertPrinted(harness.run("join Alice"), offer);
            List<String> out = harness.run("Alice /wp rp");
            // rp sends the same offer line that joining sent, and then a confirmation.
            assertEquals(List.of(offer, "[Alice] [Waypoints] The resource pack has been offered to you."), out);
        }
    }
}
