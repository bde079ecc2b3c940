// Rider data: the string table (shared with GameData), the name-entry keyboard labels and
// the rider stats.
class CarsData {

    // Same array as GameData.texts
    static final String[] texts = GameData.texts;

    // Name-entry keyboard: 4 rows of 10; 36..39 are blank and never selectable
    static final String[] keyLabels = {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
        "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3",
        "4", "5", "6", "7", "8", "9", "", "", "", ""
    };

    // Rider stats 0..100: handling, braking, top speed, acceleration
    static final int[][] statValues = {
        {70, 60, 70, 60},  // 0
        {80, 50, 60, 70},  // 1
        {60, 70, 80, 50},  // 2
        {50, 60, 90, 60},  // 3
        {90, 70, 50, 50},  // 4
        {60, 80, 60, 70},  // 5
        {70, 50, 80, 60},  // 6
        {80, 60, 50, 80}   // 7
    };
}
