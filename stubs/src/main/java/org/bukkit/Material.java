// Stand-in for Bukkit's Material: the item types the plug-in names.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, COMPASS, LIME_DYE, PAPER;

    public static Material matchMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
