/*
 * Keeps game settings and progress, and stores them as a 14-byte record 1 in a record store. save
 * writes a magic byte, eleven setting bytes, the save version and a locale index. load reads the
 * same sequence back, but only when the first byte matches the magic value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
* Settings and progress stored in record 1 of a record store.
*/
public final class SaveData
{
  /**
   * -126 marks a valid record, and load rejects any other first byte.
   */
  public byte magic   = -126;
  public byte foulsAndShotClock    = 1;
  public byte sound   = 1;
  public byte quarterSetting = 1;
  public byte soundOn;
  public byte vibrationOn;
  public byte speed;
  public byte side;
  public byte homeTeam;
  public byte awayTeam;
  public byte lastSlot;
  public byte selected;
  public byte stage;
  public boolean loaded;
  public boolean modified;
  
  /**
   * Static; the constructor resets it to 0 and every save sets it to 1.
   */
  public static int saveVersion;

  /**
   * The single argument seeds both soundOn and vibrationOn.
   */
  public SaveData(final byte soundAndVibration)
  {
    soundOn    = soundAndVibration;
    vibrationOn    = soundAndVibration;
    speed    = 1;
    side     = 3;
    homeTeam   = 14;
    awayTeam    = 5;
    lastSlot = -1;
    stage    = 1;
    selected = -1;
    modified = false;
    saveVersion = 0;
  }

  public final void save(final RecordStore recordStore) throws RecordStoreException, IOException
  {
    final ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
    final DataOutputStream dataOutput = new DataOutputStream(byteOutput);

      // Write magic.
    dataOutput.writeByte(magic);

    dataOutput.writeByte(foulsAndShotClock);
    dataOutput.writeByte(sound);
    dataOutput.writeByte(quarterSetting);
    dataOutput.writeByte(soundOn);
    dataOutput.writeByte(vibrationOn);
    dataOutput.writeByte(speed);
    dataOutput.writeByte(side);
    dataOutput.writeByte(homeTeam);
    dataOutput.writeByte(awayTeam);
    dataOutput.writeByte(lastSlot);
    dataOutput.writeByte(selected);
    saveVersion = 1;
    dataOutput.writeByte(saveVersion);
    // Locale is stored as an index where 0 means null or an unsupported code.
    dataOutput.writeByte(Localizer.localeIndex(GameController.languageCode));
    
    final byte[] bytes = byteOutput.toByteArray();
    
    // Overwrites record 1, which must already exist; RMS throws InvalidRecordIDException
    // otherwise, and save passes that on.
    recordStore.setRecord(1, bytes, 0, bytes.length);
  }

  public final boolean load(final RecordStore recordStore) throws RecordStoreException, IOException
  {
    final byte data[];
    DataInputStream dataInput = null;
    boolean success = false;
    
    try
    {    
      // A record of 0 or 1 bytes counts as no save. A record that ends early raises EOFException
      // after some fields are already overwritten, and false is returned.
      if(null != (data = recordStore.getRecord(1)) && data.length > 1)
      {
          // Open input stream.
        dataInput = new DataInputStream(new ByteArrayInputStream(data));

          // Check header.
        final byte magicByte;
        if(-126 == (magicByte = dataInput.readByte()))
        {
          magic      = magicByte;
          foulsAndShotClock       = dataInput.readByte();
          sound      = dataInput.readByte();
          quarterSetting    = dataInput.readByte();
          soundOn      = dataInput.readByte();
          vibrationOn      = dataInput.readByte();
          speed      = dataInput.readByte();
          side       = dataInput.readByte();
          homeTeam     = dataInput.readByte();
          awayTeam      = dataInput.readByte();
          lastSlot   = dataInput.readByte();
          selected   = dataInput.readByte();
          saveVersion= dataInput.readByte();
          // The stored index goes back through localeCode, so 0 or an unknown index sets a null
          // language.
          GameController.languageCode = Localizer.localeCode(dataInput.readByte());

          success = true;
        }
      }
    }
    catch(InvalidRecordIDException e) {}
    catch(EOFException e) {}
    catch(IOException e) {}
    finally
    {
      if(null != dataInput)
        dataInput.close();
    }

    return success;
  }
}
