// Record tables saved by GameResources (the arrays live in GameData), the default-name table
// and the per-track roadside image bases.
class RecordTables {

    // Lap-time records: same arrays as GameData.recordNames / recordTimes
    static final String[] firstTable = GameData.recordNames;
    /**
     * These name the GameData arrays themselves, so a write through either name changes the same
     * records.
     */
    static final int[] firstInts = GameData.recordTimes;

    // Score records: same arrays as GameData.highScoreNames / highScores
    static final String[] secondTable = GameData.highScoreNames;
    static final int[] secondInts = GameData.highScores;

    // Default record names are entries 13..20: same array as GameData.texts
    static final String[] defaultTable = GameData.texts;

    // Per track: first right road-edge image (roadEdgeImages) and roof image (roofImages)
    static final int[] roadEdgeBases = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Nine entries, one per track as in Palette; all start at image 0.
     */
    static final int[] roofBases = {0, 0, 0, 0, 0, 0, 0, 0, 0};
}
