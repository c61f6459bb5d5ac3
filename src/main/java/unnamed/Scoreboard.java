/*
 * Holds the live game state that the HUD and the save share: scores, quarter, clocks, timeouts and
 * five lineup slots per side. The constructor derives the quarter length from a setting and starts
 * the clock full. write and read serialize the fields in one fixed order, which must stay
 * identical in both.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class Scoreboard {

    public short awayScore;
    public short homeScore;
    /**
     * The constructor copies this starting value of 1 into active.
     */
    public byte mode = 1;
    public byte active;
    public byte down;
    public byte side;
    public boolean overtime;
    public byte quarter;
    public short backupClock;
    /**
     * savedClock is the running game clock in seconds; backupClock is the copy taken at each
     * shot-clock reset.
     */
    public short savedClock;
    public short quarterLength;
    public byte possession;
    public byte timeoutsHome;
    public byte timeoutsAway;
    public byte[] homeSlots;
    public byte[] awaySlots;
    public boolean lineupDirty;

    /**
     * Quarter minutes come from quarterSetting: 0 to 2 give 1 to 3 minutes, and 3 and up give double (3
     * gives 6 minutes, 360 s). Zero or negative results clamp to 1 minute. Lineup slots start as 0
     * to 4.
     */
    public Scoreboard(byte side, byte quarterSetting) {
        this.active = this.mode;
        this.side = side;
        this.overtime = false;
        this.quarter = 1;
        int minutes;
        if(3 > quarterSetting) {
            minutes = quarterSetting + 1;
        } else {
            minutes = quarterSetting * 2;
        }

        if(0 >= minutes) {
            minutes = 1;
        }

        this.quarterLength = (short)(minutes * 60);
        this.savedClock = this.quarterLength;
        this.possession = 40;
        this.timeoutsHome = 3;
        this.timeoutsAway = 3;
        this.homeSlots = new byte[5];
        this.awaySlots = new byte[5];

        for(byte i = 0; 5 > i; ++i) {
            this.homeSlots[i] = i;
            this.awaySlots[i] = i;
        }

        this.lineupDirty = false;
    }

    /**
     * Writes backupClock where read expects the clock, and read loads it into savedClock. A
     * restored game therefore resumes from the clock as it stood at the last shot-clock reset.
     */
    public final void write(DataOutputStream stream) throws IOException, RecordStoreException {
        stream.writeShort(this.awayScore);
        stream.writeShort(this.homeScore);
        stream.writeByte(this.mode);
        stream.writeByte(this.active);
        stream.writeByte(this.down);
        stream.writeByte(this.side);
        stream.writeBoolean(this.overtime);
        stream.writeByte(this.quarter);
        stream.writeShort(this.backupClock);
        stream.writeShort(this.quarterLength);
        stream.writeByte(this.possession);
        stream.writeByte(this.timeoutsHome);
        stream.writeByte(this.timeoutsAway);

        // Home and away slots are interleaved by index, ten bytes in all, and read uses the same
        // interleaving.
        for(int i = 0; 5 > i; ++i) {
            stream.writeByte(this.homeSlots[i]);
            stream.writeByte(this.awaySlots[i]);
        }

        stream.writeBoolean(this.lineupDirty);
    }

    /**
     * Fills the slot arrays in place, so it needs homeSlots and awaySlots to already hold five
     * entries, as the constructor makes them.
     */
    public final void read(DataInputStream stream) throws IOException, RecordStoreException {
        this.awayScore = stream.readShort();
        this.homeScore = stream.readShort();
        this.mode = stream.readByte();
        this.active = stream.readByte();
        this.down = stream.readByte();
        this.side = stream.readByte();
        this.overtime = stream.readBoolean();
        this.quarter = stream.readByte();
        this.savedClock = stream.readShort();
        this.quarterLength = stream.readShort();
        this.possession = stream.readByte();
        this.timeoutsHome = stream.readByte();
        this.timeoutsAway = stream.readByte();

        for(int i = 0; 5 > i; ++i) {
            this.homeSlots[i] = stream.readByte();
            this.awaySlots[i] = stream.readByte();
        }

        this.lineupDirty = stream.readBoolean();
    }
}
