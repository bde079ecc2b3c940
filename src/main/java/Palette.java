// Colours of the finish-gantry side panels, one per track.
class Palette {

    /**
     * Nine entries in 0xRRGGBB form, indexed by track.
     */
    static final int[] stageColors = {
        0xFF0000, 0x0000FF, 0xFFCC00, 0x00A0FF, 0x00C000,
        0xFF00FF, 0xFF8000, 0x00FFFF, 0xFFFFFF
    };
}
