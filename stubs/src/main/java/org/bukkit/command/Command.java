// Stand-in for Bukkit's Command: what a command executor is handed.
package org.bukkit.command;

public class Command {
}
