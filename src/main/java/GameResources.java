/*
 * Plays looping background MIDI, saves and loads two RMS record stores, draws block-letter text
 * with filled rectangles, and loads images into RaceState by numeric id. One Player is kept
 * between calls: playMidi creates it the first time and resumes it later, and stopMidi drops it so
 * the next playMidi loads a new song. The "result" store is a byte image of the four RecordTables
 * arrays, and the "custom" store is a snapshot of RaceState fields; both pack ints through
 * writeInts, and readInts unpacks the result ints. Both store methods open, use and close the
 * shared rs field within one call. The static volume is read each time playback starts or resumes.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameResources {
    /**
     * Reused by every saveCustom call and never cleared, so bytes a call does not write keep their
     * earlier contents; bytes 83 to 499 are never written and stay zero, yet all 500 are stored.
     */
    private byte[] customData;
    /**
     * The result layout fills 2304 of these 2500 bytes. A load replaces this array with the one
     * read from the store, so a later save writes into that returned array.
     */
    private byte[] resultData;
    /**
     * Opened at the start of syncResults or saveCustom and closed before either returns, so no
     * store stays open between calls.
     */
    private RecordStore rs;
    /**
     * A non-null player means a song is loaded. playMidi then resumes it instead of opening a new
     * resource, and midi is set and cleared together with it.
     */
    private Player player;
    private InputStream midi;
    /**
     * Level handed to the VolumeControl on every start or resume, so a change takes effect at the
     * next playMidi call. It starts at 0.
     */
    public static int volume;

    static {
        GameResources.volume = 0;
    }

    public GameResources() {
        this.customData = new byte[500];
        this.resultData = new byte[2500];
    }

    /**
     * Only the first call after construction or after stopMidi uses songName; while a player
     * exists, the name is ignored and the loaded song is resumed. Call stopMidi first to switch
     * songs.
     */
    public final void playMidi(final String songName) {
        if (this.player == null) {
            try {
                // Loads "/name.mid" from the application resources, so "title" opens "/title.mid".
                this.midi = this.getClass().getResourceAsStream("/" + songName + ".mid");
                this.player = Manager.createPlayer(this.midi, "audio/midi");
                this.player.prefetch();
                // A loop count of -1 repeats the song until the player is stopped or closed.
                this.player.setLoopCount(-1);
                // The volume is applied after prefetch and before start, so playback begins at the
                // stored level.
                final VolumeControl volumeControl = (VolumeControl)((Controllable)this.player).getControl("VolumeControl");
                volumeControl.setLevel(GameResources.volume);
                this.player.start();
                return;
            }
            catch (Exception e) {
                // Any failure from loading, creating, prefetching or starting lands here. A partly
                // built player is closed and both fields are reset, so the next call tries to load
                // from scratch, and the caller gets no error.
                if (this.player != null) {
                    this.player.close();
                }
                this.player = null;
                this.midi = null;
                return;
            }
        }
        // Resume path: the current static volume is reapplied before starting again, and a start
        // failure is only printed.
        final VolumeControl volumeControl = (VolumeControl)((Controllable)this.player).getControl("VolumeControl");
        volumeControl.setLevel(GameResources.volume);
        try {
            this.player.start();
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closing releases the player, and nulling both fields makes the next playMidi open a new
     * resource. Calling it with nothing loaded does nothing.
     */
    public final void stopMidi() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
            this.midi = null;
        }
    }

    // Saves the result tables when the store is empty or mode is 1, otherwise loads them
    public final void syncResults(final int mode) {
        // A single running index advances through the whole buffer: the two name tables first,
        // then the two int arrays.
        int offset = 0;
        // Reused for every row on load; all 12 slots are overwritten before each String is built.
        final char[] chars = new char[12];
        try {
            // Passing true creates the store if it is absent, which is what makes the empty-store
            // branch reachable on first run.
            this.rs = RecordStore.openRecordStore("result", true);
            if (this.rs.getNumRecords() == 0 || mode == 1) {
                // On a fresh store the tables are seeded before they are written, so the first
                // save stores defaults, not whatever the tables held.
                if (this.rs.getNumRecords() == 0) {
                    for (int i = 0; i < 72; ++i) {
                        // Rows cycle through defaultTable entries 13 to 20: row 0 takes 13, row 7
                        // takes 20, row 8 takes 13 again. The int arrays are not seeded here and
                        // are written as they stand.
                        RecordTables.firstTable[i] = RecordTables.defaultTable[13 + (i & 0x7)];
                        RecordTables.secondTable[i] = RecordTables.defaultTable[13 + (i & 0x7)];
                    }
                }
                // Each row takes exactly 12 bytes, so firstTable fills bytes 0 to 863 and
                // secondTable fills 864 to 1727.
                for (int row = 0; row < 72; ++row) {
                    // Each string needs at least 12 characters or the copy throws and nothing is
                    // saved. Only the low 8 bits of each char are kept.
                    final char[] nameChars = RecordTables.firstTable[row].toCharArray();
                    for (int k = 0; k < 12; ++k) {
                        this.resultData[offset] = (byte)nameChars[k];
                        ++offset;
                    }
                }
                for (int row = 0; row < 72; ++row) {
                    final char[] nameChars = RecordTables.secondTable[row].toCharArray();
                    for (int k = 0; k < 12; ++k) {
                        this.resultData[offset] = (byte)nameChars[k];
                        ++offset;
                    }
                }
                // firstInts occupies 1728 to 2015 (72 ints of 4 bytes), and the returned 2016 is
                // where secondInts begins.
                final int next = writeInts(this.resultData, offset, 0, RecordTables.firstInts, 72);
                // secondInts ends at byte 2303; the rest of the 2500-byte record is left as it was
                // in the buffer.
                writeInts(this.resultData, next, 0, RecordTables.secondInts, 72);
                // The first add to an empty store gets record id 1, which is the id every later
                // setRecord and getRecord uses.
                if (this.rs.getNumRecords() == 0) {
                    this.rs.addRecord(this.resultData, 0, 2500);
                }
                else {
                    this.rs.setRecord(1, this.resultData, 0, 2500);
                }
                this.rs.closeRecordStore();
            }
            else {
                // Reading uses the same offsets as writing: 864 bytes per name table, then 288
                // bytes per int array.
                this.resultData = this.rs.getRecord(1);
                for (int row = 0; row < 72; ++row) {
                    for (int k = 0; k < 12; ++k) {
                        chars[k] = (char)this.resultData[offset];
                        ++offset;
                    }
                    // Builds a 12-character string, so names read back keep any padding that was
                    // saved.
                    RecordTables.firstTable[row] = String.valueOf(chars);
                }
                for (int row = 0; row < 72; ++row) {
                    for (int k = 0; k < 12; ++k) {
                        chars[k] = (char)this.resultData[offset];
                        ++offset;
                    }
                    RecordTables.secondTable[row] = String.valueOf(chars);
                }
                // Unpacks the same little-endian layout writeInts produced, from 1728 and then
                // 2016.
                final int next = readInts(this.resultData, offset, 0, RecordTables.firstInts, 72);
                readInts(this.resultData, next, 0, RecordTables.secondInts, 72);
                this.rs.closeRecordStore();
            }
        }
        catch (Exception ex) {
            // On failure the tables may be partly updated. The close is retried, and any error
            // from that close is ignored.
            ex.printStackTrace();
            try {
                this.rs.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Writes record 1 of "custom" as a fixed 500-byte layout. nameChars is at 0 to 11,
     * teamNameChars at 12 to 23, bikeIndex at 36, championshipPoints at 38 to 69, raceMode at 70,
     * trackIndex at 71, lapCount, totalSkillPoints and freeSkillPoints at 73 to 75, skillLevels at
     * 76 to 79, championshipRound at 80, championshipRank at 81, and trackIndex again at 82. Byte
     * 72 is not written here.
     */
    public final void saveCustom(final RaceState raceState, final int index) {
        int offset = 0;
        try {
            this.rs = RecordStore.openRecordStore("custom", true);
            this.rs.getNumRecords();
            // Name and team name are interleaved in one loop: byte i holds name char i and byte i
            // + 12 holds team char i. offset ends at 12.
            for (int i = 0; i < 12; ++i) {
                this.customData[offset] = (byte)raceState.nameChars[i];
                this.customData[offset + 12] = (byte)raceState.teamNameChars[i];
                ++offset;
            }
            // offset is 12 here, so this writes byte 36.
            this.customData[offset + 24] = (byte)raceState.bikeIndex;
            // Eight ints of 4 bytes each start at 12 + 26 = 38. The returned end is 44, so
            // raceMode lands at 44 + 26 = 70.
            final int end = writeInts(this.customData, offset, 26, raceState.championshipPoints, 8);
            // The following bytes are addressed relative to end, which is 44, so end + 26 is 70
            // and end + 31 is 75.
            this.customData[end + 26] = (byte)raceState.raceMode;
            this.customData[end + 27] = (byte)raceState.trackIndex;
            this.customData[end + 29] = (byte)raceState.lapCount;
            this.customData[end + 30] = (byte)raceState.totalSkillPoints;
            this.customData[end + 31] = (byte)raceState.freeSkillPoints;
            // pos starts at 44 and advances once per skill, so the four skills land at 76 to 79
            // and pos leaves the loop at 48.
            int pos = end;
            for (int j = 0; j < 4; ++j) {
                this.customData[pos + 32] = (byte)raceState.skillLevels[j];
                ++pos;
            }
            this.customData[pos + 32] = (byte)raceState.championshipRound;
            this.customData[pos + 33] = (byte)raceState.championshipRank;
            this.customData[pos + 34] = (byte)raceState.trackIndex;
            // The first save adds record 1 and later saves overwrite it, so the store only ever
            // holds one custom record.
            if (this.rs.getNumRecords() == 0) {
                this.rs.addRecord(this.customData, 0, 500);
            }
            else {
                this.rs.setRecord(1, this.customData, 0, 500);
            }
            this.rs.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                this.rs.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
    }

    // Stores each int little-endian at bytes[offset + base] and returns the advanced offset
    private static int writeInts(final byte[] bytes, int offset, final int base, final int[] values, final int count) {
        // Example: 300 is stored as 0x2C, 0x01, 0x00, 0x00, and -1 as four 0xFF bytes.
        for (int i = 0; i < count; ++i) {
            bytes[offset + base] = (byte)values[i];
            bytes[offset + base + 1] = (byte)(values[i] >> 8);
            bytes[offset + base + 2] = (byte)(values[i] >> 16);
            // Each shift is cut to its low 8 bits by the cast, so the top byte is the same with >>
            // or >>>.
            bytes[offset + base + 3] = (byte)(values[i] >>> 24);
            offset += 4;
        }
        // The returned offset is offset + 4 * count and leaves out base, so a caller reusing it
        // must add base again, as saveCustom does.
        return offset;
    }

    private static int readInts(final byte[] bytes, int offset, final int base, final int[] values, final int count) {
        for (int i = 0; i < count; ++i) {
            // Java bytes are signed, so each byte is lifted into 0 to 255 by adding 256 when
            // negative. Otherwise 0xFF would give -1 and corrupt the sum.
            values[i] = bytes[offset + base];
            if (values[i] < 0) {
                values[i] += 256;
            }
            int b1 = bytes[offset + base + 1];
            if (b1 < 0) {
                b1 += 256;
            }
            values[i] += b1 << 8;
            int b2 = bytes[offset + base + 2];
            if (b2 < 0) {
                b2 += 256;
            }
            values[i] += b2 << 16;
            int b3 = bytes[offset + base + 3];
            if (b3 < 0) {
                b3 += 256;
            }
            // A top byte of 128 or more shifts into the sign bit and restores negative values:
            // four 0xFF bytes give 255 + 65280 + 16711680 - 16777216 = -1.
            values[i] += b3 << 24;
            offset += 4;
        }
        return offset;
    }

    // Draws centered block letters; positions are 8.8 fixed point and each glyph is a bitmask of bars
    public static void drawBlockText(final Graphics graphics, final String text, final int scale, final int x, final int offsetX, final int y, final int color) {
        // All sizes are 8.8 fixed point, 256 per pixel, scaled by scale + 4. At scale 4, unit is
        // 400 (1 px after shifting), a full bar is 1840 (7 px) tall, and glyphs advance 2240 (8.75
        // px). unit reaches 1 px only from scale 2 upward.
        final int unit = (scale + 4) * 50;
        final int barHeight = (scale + 4) * 230;
        final int advance = (scale + 4) * 280;
        graphics.setColor(color);
        // The comparison is by reference, so only that exact literal instance is swapped for plain
        // Rio. Uppercasing maps letters onto the A-based glyph table.
        final String label = ((text == "R\u00edo") ? "Rio" : text).toUpperCase();
        final int length = label.length();
        // Starts half the total advance left of (offsetX + x) and then two units right. For "GO"
        // at x 100, offsetX 20, scale 4: 30720 - 2240 + 800 = 29280, about 114 px, and the second
        // glyph starts at 31520, about 123 px.
        int penX = (offsetX + x << 8) - (length * advance >> 1) + unit + unit;
        int penY = y << 8;
        final int startX = penX;
        final int startY = penY;
        final int[] glyphs = { 177, 689, 545, 561, 673, 161, 1697, 145, 12, 528, 32769, 513, 53, 65553, 561, 2209, 817, 8329, 5792, 36, 529, 529, 533, 145, 144, 393888, 128 };
        // An empty string draws nothing; only the colour is set.
        for (int i = 0; i < length; ++i) {
            final int glyph;
            if (label.charAt(i) == '.') {
                glyph = 524288;
            }
            else {
                // Characters before 'A', such as spaces and digits, draw nothing, but they still
                // use their slot because the x position comes from i.
                if (label.charAt(i) - 'A' < 0) {
                    continue;
                }
                glyph = glyphs[label.charAt(i) - 'A'];
            }
            // Each glyph position is computed from startX, not accumulated, so fixed-point
            // fractions do not drift across a string.
            penX = startX + i * advance;
            // A glyph sits on a grid five units wide and five units tall. This first group of bits
            // picks vertical strokes in column 0: a full bar, a lower bar from row 2, or an upper
            // bar three-quarters of a unit short of three rows.
            if ((glyph & 0x1) == 0x1) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, barHeight >> 8);
            }
            if ((glyph & 0x20000) == 0x20000) {
                penY = startY + unit + unit;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, unit + unit + unit >> 8);
            }
            if ((glyph & 0x1000) == 0x1000) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, unit + unit + unit - (unit >> 2) >> 8);
            }
            // Column 1 has a full bar, or with 0x80000 a 2-by-2-unit block from row 3. A period
            // sets only 0x80000 (524288), so it draws just that block.
            penX += unit;
            if ((glyph & 0x2) == 0x2) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, barHeight >> 8);
            }
            if ((glyph & 0x80000) == 0x80000) {
                penY = startY + unit + unit + unit;
                graphics.fillRect(penX >> 8, penY >> 8, unit + unit >> 8, unit + unit >> 8);
            }
            // Column 2 only has a full-height bar.
            penX += unit;
            if ((glyph & 0x4) == 0x4) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, barHeight >> 8);
            }
            // Column 3 holds a full bar or, with 0x2000, a two-unit-wide lower block; the same bit
            // also adds a four-unit top stroke below.
            penX += unit;
            if ((glyph & 0x8) == 0x8) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, barHeight >> 8);
            }
            if ((glyph & 0x2000) == 0x2000) {
                penY = startY + unit + unit;
                graphics.fillRect(penX >> 8, penY >> 8, unit + unit >> 8, unit + unit + unit - (unit >> 2) >> 8);
            }
            // Column 4 has a full bar, a lower bar, an upper bar (0x40000 and 0x800 draw the same
            // rectangle), or with 0x8000 two short segments at the top and from row 3.
            penX += unit;
            if ((glyph & 0x10) == 0x10) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, barHeight >> 8);
            }
            if ((glyph & 0x400) == 0x400) {
                penY = startY + unit + unit;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, unit + unit + unit >> 8);
            }
            if ((glyph & 0x40000) == 0x40000) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, unit + unit + unit - (unit >> 2) >> 8);
            }
            if ((glyph & 0x800) == 0x800) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, unit + unit + unit - (unit >> 2) >> 8);
            }
            if ((glyph & 0x8000) == 0x8000) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit >> 8, unit + unit - (unit >> 2) >> 8);
                graphics.fillRect(penX >> 8, (startY + unit + unit + unit) >> 8, unit >> 8, unit + unit - (unit >> 2) >> 8);
            }
            // The horizontal strokes start back at the glyph's left edge. Each of rows 0 to 4 has
            // its own full-width bit.
            penX = startX + i * advance;
            if ((glyph & 0x20) == 0x20) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit * 5 >> 8, unit >> 8);
            }
            if ((glyph & 0x2000) == 0x2000) {
                penY = startY;
                graphics.fillRect(penX >> 8, penY >> 8, unit << 2 >> 8, unit >> 8);
            }
            penY = startY + unit;
            if ((glyph & 0x40) == 0x40) {
                graphics.fillRect(penX >> 8, penY >> 8, unit * 5 >> 8, unit >> 8);
            }
            // 0x10000 adds one-unit cells at column 1 row 1, column 2 row 2 and column 3 row 3,
            // forming a diagonal.
            if ((glyph & 0x10000) == 0x10000) {
                graphics.fillRect(penX + unit >> 8, penY >> 8, unit >> 8, unit >> 8);
            }
            penY = startY + unit + unit;
            if ((glyph & 0x80) == 0x80) {
                graphics.fillRect(penX >> 8, penY >> 8, unit * 5 >> 8, unit >> 8);
            }
            if ((glyph & 0x10000) == 0x10000) {
                graphics.fillRect(penX + unit + unit >> 8, penY >> 8, unit >> 8, unit >> 8);
            }
            // This stroke is four units wide, so it stops one column short of the full row bars.
            if ((glyph & 0x8000) == 0x8000) {
                graphics.fillRect(penX >> 8, penY >> 8, unit << 2 >> 8, unit >> 8);
            }
            penY = startY + unit + unit + unit;
            if ((glyph & 0x100) == 0x100) {
                graphics.fillRect(penX >> 8, penY >> 8, unit * 5 >> 8, unit >> 8);
            }
            if ((glyph & 0x10000) == 0x10000) {
                graphics.fillRect(penX + unit + unit + unit >> 8, penY >> 8, unit >> 8, unit >> 8);
            }
            penY = startY + unit + unit + unit + unit;
            if ((glyph & 0x200) == 0x200) {
                graphics.fillRect(penX >> 8, penY >> 8, unit * 5 >> 8, unit >> 8);
            }
        }
    }

    /**
     * Each id fills one slot or a fixed group of slots in raceState; other fields are left
     * untouched. Callers pick which assets to load, and the method can be called again to reload a
     * slot.
     */
    public static void loadImage(final RaceState raceState, final int imageId) {
        try {
            // There is no default case, so ids without a case, such as 49 or 55, change nothing.
            switch (imageId) {
                case 3: {
                    raceState.horizonImages[0] = Image.createImage("/assenh.png");
                    break;
                }
                case 4: {
                    raceState.horizonImages[1] = Image.createImage("/jerezh.png");
                    break;
                }
                case 5: {
                    raceState.horizonImages[2] = Image.createImage("/rioh.png");
                    break;
                }
                case 6: {
                    raceState.horizonImages[3] = Image.createImage("/lemansh.png");
                    break;
                }
                case 7: {
                    raceState.horizonImages[4] = Image.createImage("/sepangh.png");
                    break;
                }
                case 8: {
                    raceState.horizonImages[5] = Image.createImage("/donh.png");
                    break;
                }
                case 9: {
                    raceState.horizonImages[6] = Image.createImage("/back11.png");
                    break;
                }
                case 10: {
                    // Ids 6 and 10 load the same resource into different horizon slots.
                    raceState.horizonImages[7] = Image.createImage("/lemansh.png");
                    break;
                }
                case 11: {
                    raceState.horizonImages[8] = Image.createImage("/mugelloh.png");
                    break;
                }
                case 12: {
                    raceState.sunImage = Image.createImage("/sun.png");
                    break;
                }
                case 13: {
                    raceState.bikeImages[17] = Image.createImage("/stop.png");
                    break;
                }
                case 14: {
                    raceState.bikeImages[18] = Image.createImage("/bikedown.png");
                    break;
                }
                case 15: {
                    raceState.bikeImages[19] = Image.createImage("/mandown.png");
                    break;
                }
                case 16: {
                    raceState.bikeImages[20] = Image.createImage("/wheely1.png");
                    break;
                }
                case 17: {
                    raceState.bikeImages[21] = Image.createImage("/wheely2.png");
                    break;
                }
                case 18: {
                    raceState.bikeImages[22] = Image.createImage("/wheely3.png");
                    break;
                }
                case 19: {
                    raceState.bikeImages[23] = Image.createImage("/endo1.png");
                    break;
                }
                case 20: {
                    raceState.bikeImages[24] = Image.createImage("/endo2.png");
                    break;
                }
                case 21: {
                    raceState.bikeImages[25] = Image.createImage("/looka.png");
                    break;
                }
                case 22: {
                    raceState.bikeImages[26] = Image.createImage("/lookb.png");
                    break;
                }
                case 23: {
                    raceState.bikeImages[27] = Image.createImage("/wina.png");
                    break;
                }
                case 24: {
                    raceState.bikeImages[28] = Image.createImage("/winb.png");
                    break;
                }
                case 25: {
                    raceState.bikeImages[29] = Image.createImage("/wbot.png");
                    break;
                }
                case 26: {
                    raceState.bikeImages[30] = Image.createImage("/shakea.png");
                    break;
                }
                case 27: {
                    raceState.bikeImages[31] = Image.createImage("/shakeb.png");
                    break;
                }
                case 28: {
                    // Fills bike slots 0 to 16 from "/nbike0.png" to "/nbike16.png". Slots 17 to
                    // 31 come from ids 13 to 27.
                    for (int i = 0; i < 17; ++i) {
                        raceState.bikeImages[i] = Image.createImage("/nbike" + i + ".png");
                    }
                    break;
                }
                case 29: {
                    raceState.rivalImages[0] = Image.createImage("/onb0.png");
                    break;
                }
                case 30: {
                    raceState.rivalImages[1] = Image.createImage("/onb1.png");
                    break;
                }
                case 31: {
                    raceState.rivalImages[2] = Image.createImage("/onb2.png");
                    break;
                }
                case 32: {
                    raceState.rivalImages[3] = Image.createImage("/onb3.png");
                    break;
                }
                case 33: {
                    raceState.rivalImages[4] = Image.createImage("/tnb0.png");
                    break;
                }
                case 34: {
                    raceState.rivalImages[5] = Image.createImage("/tnb1.png");
                    break;
                }
                case 35: {
                    // Unlike its neighbours, this id loads two rival slots at once.
                    raceState.rivalImages[6] = Image.createImage("/tnb2.png");
                    raceState.rivalImages[7] = Image.createImage("/tnb3.png");
                    break;
                }
                case 36: {
                    raceState.rivalImages[8] = Image.createImage("/snb0.png");
                    break;
                }
                case 37: {
                    raceState.rivalImages[9] = Image.createImage("/snb1.png");
                    break;
                }
                case 38: {
                    raceState.rivalImages[10] = Image.createImage("/snb2.png");
                    break;
                }
                case 39: {
                    raceState.rivalImages[11] = Image.createImage("/snb3.png");
                    break;
                }
                case 40: {
                    raceState.trackMapImages[0] = Image.createImage("/suzuka.png");
                    break;
                }
                case 41: {
                    raceState.trackMapImages[1] = Image.createImage("/sachsen.png");
                    break;
                }
                case 42: {
                    raceState.trackMapImages[2] = Image.createImage("/jerez.png");
                    break;
                }
                case 43: {
                    raceState.trackMapImages[3] = Image.createImage("/lemans.png");
                    break;
                }
                case 44: {
                    raceState.trackMapImages[4] = Image.createImage("/mugello.png");
                    break;
                }
                case 45: {
                    raceState.trackMapImages[5] = Image.createImage("/doning.png");
                    break;
                }
                case 46: {
                    raceState.trackMapImages[6] = Image.createImage("/assen.png");
                    break;
                }
                case 47: {
                    raceState.trackMapImages[7] = Image.createImage("/rio.png");
                    break;
                }
                case 48: {
                    raceState.trackMapImages[8] = Image.createImage("/sepang.png");
                    break;
                }
                case 50: {
                    // The count follows the length of the array already present in raceState, and
                    // file names are 1-based: slot 0 loads "/speedup1.png". Ids 51 and 52 work the
                    // same way.
                    for (int i = 0; i < raceState.speedUpImages.length; ++i) {
                        raceState.speedUpImages[i] = Image.createImage("/speedup" + (i + 1) + ".png");
                    }
                    break;
                }
                case 51: {
                    for (int i = 0; i < raceState.slowDownImages.length; ++i) {
                        raceState.slowDownImages[i] = Image.createImage("/slowdown" + (i + 1) + ".png");
                    }
                    break;
                }
                case 52: {
                    for (int i = 0; i < raceState.attackImages.length; ++i) {
                        raceState.attackImages[i] = Image.createImage("/attack" + (i + 1) + ".png");
                    }
                    break;
                }
                case 53: {
                    raceState.avatarSheet = Image.createImage("/photo.png");
                    break;
                }
                case 54: {
                    raceState.motorbikeImage = Image.createImage("/moto.png");
                    break;
                }
                case 56: {
                    raceState.weatherIcons = Image.createImage("/weather.png");
                    break;
                }
                case 57: {
                    raceState.rainImage = Image.createImage("/rain.png");
                    break;
                }
                case 58: {
                    raceState.curveEdgeImages[0] = Image.createImage("/des0.png");
                    break;
                }
                case 59: {
                    raceState.curveEdgeImages[1] = Image.createImage("/des1.png");
                    break;
                }
                case 60: {
                    raceState.curveEdgeImages[2] = Image.createImage("/des2.png");
                    break;
                }
                case 61: {
                    raceState.curveEdgeImages[3] = Image.createImage("/des3.png");
                    break;
                }
                case 62: {
                    raceState.curveEdgeImages[4] = Image.createImage("/des4.png");
                    break;
                }
                case 63: {
                    raceState.curveEdgeImages[5] = Image.createImage("/des5.png");
                    break;
                }
                case 64: {
                    raceState.roadEdgeImages[0] = Image.createImage("/lbend1.png");
                    break;
                }
                case 65: {
                    raceState.roadEdgeImages[1] = Image.createImage("/lbend2.png");
                    break;
                }
                case 66: {
                    raceState.roadEdgeImages[2] = Image.createImage("/lbend3.png");
                    break;
                }
                case 67: {
                    raceState.roadEdgeImages[3] = Image.createImage("/lbend4.png");
                    break;
                }
                case 68: {
                    raceState.roadEdgeImages[4] = Image.createImage("/lbend5.png");
                    break;
                }
                case 69: {
                    raceState.roadEdgeImages[5] = Image.createImage("/lbend6.png");
                    break;
                }
                case 70: {
                    raceState.roadEdgeImages[6] = Image.createImage("/lbend7.png");
                    break;
                }
                case 71: {
                    raceState.roadEdgeImages[7] = Image.createImage("/lbend8.png");
                    break;
                }
                case 72: {
                    raceState.roadEdgeImages[8] = Image.createImage("/lbend9.png");
                    break;
                }
                case 73: {
                    raceState.roadEdgeImages[9] = Image.createImage("/lbend10.png");
                    break;
                }
                case 74: {
                    raceState.roofImages[0] = Image.createImage("/lroof0.png");
                    break;
                }
                case 75: {
                    raceState.roofImages[1] = Image.createImage("/lroof1.png");
                    break;
                }
                case 76: {
                    raceState.roofImages[2] = Image.createImage("/lroof2.png");
                    break;
                }
                case 77: {
                    raceState.roofImages[3] = Image.createImage("/lroof3.png");
                    break;
                }
                case 78: {
                    // Ids 78 and 79 each load two images; if the second fails, the first stays
                    // loaded.
                    raceState.itemIconStrip = Image.createImage("/prop.png");
                    raceState.speedometerImage = Image.createImage("/dial.png");
                    break;
                }
                case 79: {
                    raceState.directionIconStrip = Image.createImage("/direct.png");
                    raceState.treeImage = Image.createImage("/tree.png");
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Any load failure only prints this message. In a multi-image case, images loaded
            // before the failure stay set and later ones are not attempted.
            System.out.println("unable to load Image");
        }
    }
}
