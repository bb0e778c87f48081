// Stand-in for Minecraft's BlockPos: a block position.
package net.minecraft.core;

public final class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        // Unlike Minecraft's, prints bare coordinates.
        return x + " " + y + " " + z;
    }
}
