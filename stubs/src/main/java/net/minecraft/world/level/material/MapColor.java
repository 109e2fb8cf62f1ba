// Stand-in for Minecraft 26.2's class of this name: a few of the game's map colours.
package net.minecraft.world.level.material;

/**
 * Holds only six of the game's map colours, so a packed id naming any other colour finds a null
 * slot and gives 0, where the game defines many more.
 */
public class MapColor {
    private static final MapColor[] COLORS = new MapColor[64];

    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        COLORS[id] = this;
    }

    public byte getPackedId(Brightness brightness) {
        return (byte) (id << 2 | brightness.id);
    }

    /** ARGB of a packed id (colour id << 2 | brightness id); 0 (transparent) for no colour. */
    public static int getColorFromPackedId(int packedId) {
        MapColor color = COLORS[packedId >> 2 & 63];
        if (color == null || color.id == 0) return 0;
        int m = Brightness.values()[packedId & 3].modifier;
        int r = (color.col >> 16 & 0xFF) * m / 255;
        int g = (color.col >> 8 & 0xFF) * m / 255;
        int b = (color.col & 0xFF) * m / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public enum Brightness {
        LOW(0, 180),
        NORMAL(1, 220),
        HIGH(2, 255),
        LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }
    }
}
