/*
 * Keeps the game's saved state in five MIDP record stores, each holding one record that is rebuilt
 * in full on every save and read back field by field on load. saveGame writes the shared game
 * state first; only if that works does it go on to the player record (saveActor), the player
 * position record and the weapon record (saveWeapon). loadGame reads them back in the same order,
 * through loadActor and loadWeapon. The message store is written and read on its own through
 * saveMessages and loadMessages. Each reader must take fields in the same order and widths as its
 * writer, because records hold no field tags.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveStore {

   /**
    * Name of the store for the shared game state; setStoreName also uses it as the prefix for the
    * other four store names.
    */
   public static String storeName = "DNTG";
   /**
    * Defaults are the bare suffixes; they change only when setStoreName is called.
    */
   private static String actorStore = "actor";
   private static String actorSiteStore = "actorSite";
   private static String weaponStore = "weapon";
   private static String mysmsStore = "mysms";


   /**
    * Call this before any other method so that every store name carries the same prefix. For
    * example, the name "X" gives "Xactor", "XactorSite", "Xweapon" and "Xmysms".
    */
   public static void setStoreName(String name) {
	   storeName = name;
	   actorStore = new StringBuffer(String.valueOf(name)).append("actor").toString();
	   actorSiteStore = new StringBuffer(String.valueOf(name)).append("actorSite").toString();
	   weaponStore = new StringBuffer(String.valueOf(name)).append("weapon").toString();
	   mysmsStore = new StringBuffer(String.valueOf(name)).append("mysms").toString();   }

   /**
    * Calls hasRecords only to create any store that is missing; the returned flags are ignored.
    * Saving relies on this, because the save methods delete each store before writing it, and
    * deleting a store that doesn't exist throws.
    */
   public static void ensureStores() {
	   hasRecords(storeName);
	   hasRecords(actorStore);
	   hasRecords(weaponStore);
	   hasRecords(mysmsStore);
	   hasRecords(actorSiteStore);   }

   /**
    * Opening with create set to true means that asking about a missing store creates it empty, so
    * this check has that side effect.
    */
   public static boolean hasSaveData() {
       RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(storeName, true);
      } catch (Exception e) { e.printStackTrace(); }

      // a failed open leaves store null, so the check below fails and reports no data
      try {
         if(store.getNumRecords() > 0) {
            store.closeRecordStore();
            return true;
         }

         store.closeRecordStore();
      } catch (Exception e) { e.printStackTrace(); }
      return false;   }

   /**
    * Tries to open without creating first, so an existing store is used as it is. Only when that
    * open throws is the store created empty.
    */
   private static boolean hasRecords(String name) {
       RecordStore store = null;
      try {
         store = RecordStore.openRecordStore(name, false);
      } catch (Exception e) {
         // the store does not exist yet: create it
         try {
            store = RecordStore.openRecordStore(name, true);
         } catch (Exception e1) {
            e1.printStackTrace();
         }
      }

      // Any failure here, including a store that could not be opened or created, is reported as
      // "no records".
      try {
         if(store.getNumRecords() > 0) {
            store.closeRecordStore();
            return true;
         } else {
            store.closeRecordStore();
            return false;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Recreates four of the stores empty by deleting each one and opening it again with create set
    * to true. The message store is not touched, so its contents survive a reset. If any delete
    * throws, for example because that store is missing, the stores after it keep their old data.
    */
   public static void resetStores() {
      try {
         RecordStore.deleteRecordStore(storeName);
         (RecordStore.openRecordStore(storeName, true)).closeRecordStore();
         RecordStore.deleteRecordStore(actorStore);
         (RecordStore.openRecordStore(actorStore, true)).closeRecordStore();
         RecordStore.deleteRecordStore(weaponStore);
         (RecordStore.openRecordStore(weaponStore, true)).closeRecordStore();
         RecordStore.deleteRecordStore(actorSiteStore);
         (RecordStore.openRecordStore(actorSiteStore, true)).closeRecordStore();
      } catch (Exception e) { e.printStackTrace(); }   }

   // false when the main save could not be written: the last save then stays as it was
   public static boolean saveGame(Player player, ItemConfig weapon) {
       // These three are reused by the position-record step further down, which is why they are
       // declared outside the first try.
       RecordStore store = null;
       ByteArrayOutputStream byteOut = null;
       DataOutputStream dataOut = null;
       boolean saved = false;

      try {
         byteOut = new ByteArrayOutputStream();
         dataOut = new DataOutputStream(byteOut);
         // The main record is laid out as follows: the message count and the messages, the
         // spawn-flag count and its bytes, the stage count and each stage's map id, trigger count
         // and trigger flags, then the player name, map id, active stage index, three
         // sound/vibration flags and two scores. loadGame reads it in exactly this order.
         int messageCount = Game.messages.size();

         int triggerCount;
         int stageCount;
         dataOut.writeInt(messageCount);

         for(triggerCount = 0; triggerCount < messageCount; ++triggerCount) {
            dataOut.writeUTF((String)Game.messages.elementAt(triggerCount));
         }

         // triggerCount and stageCount are reused as plain counters across the loops. Here
         // triggerCount holds the number of spawn flags.
         triggerCount = Monster.spawnFlags.length;
         dataOut.writeInt(triggerCount);

         for(stageCount = 0; stageCount < triggerCount; ++stageCount) {
            dataOut.writeByte(Monster.spawnFlags[stageCount]);
         }

         stageCount = StageManager.stageTable.length;
         dataOut.writeInt(stageCount);

         // Each stage costs 2 + 4 + n bytes. For example, a stage with 3 triggers writes a short
         // map id, the int 3 and three booleans, which comes to 9 bytes.
         for(int zoneIdx = 0; zoneIdx < stageCount; ++zoneIdx) {
            dataOut.writeShort(StageManager.stageTable[zoneIdx].mapId);
            int entryCount = StageManager.stageTable[zoneIdx].stageTriggers.length;
            dataOut.writeInt(entryCount);

            for(int e = 0; e < entryCount; ++e) {
               dataOut.writeBoolean(StageManager.stageTable[zoneIdx].stageTriggers[e].enabled);
            }
         }

         dataOut.writeUTF(Game.playerName);
         dataOut.writeShort(GameMap.mapId);
         // The stage index and the scores are written as a byte and shorts, so only their low 8 or
         // 16 bits are kept.
         dataOut.writeByte(StageManager.activeIndex);
         dataOut.writeBoolean(Game.musicOn);
         dataOut.writeBoolean(Game.soundOn);
         dataOut.writeBoolean(Game.vibrationOn);
         dataOut.writeShort(Game.bestScore);
         dataOut.writeShort(Game.highScore);
         // The whole record is built in memory before the old store is deleted. An exception while
         // serialising therefore leaves the previous save in place.
         byte[] recordData = byteOut.toByteArray();
         // A freshly created store gives its first added record the ID 1, which is the ID that
         // loadGame reads. Deleting first also makes sure the store never holds more than that one
         // record.
         RecordStore.deleteRecordStore(storeName);
         store = RecordStore.openRecordStore(storeName, true);
         store.addRecord(recordData, 0, recordData.length);
         saved = true;
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(byteOut != null) byteOut.close();
            if(dataOut != null) dataOut.close();
            if(store != null) store.closeRecordStore();

         } catch (Exception ex) { ex.printStackTrace(); }
      }
      // A failed main write stops here, so the other stores keep their previous contents.
      if (!saved) {
         return false;
      }

      // The later stores are written without checking for success: once the main record is saved,
      // the method returns true even if one of these writes fails.
      saveActor(player);
      Player actor = player;
      store = null;
      byteOut = null;
      dataOut = null;

      // This writes the player position record: offsets as shorts, kind as a byte, the initialised
      // flag, then the two shared movement speeds as bytes. loadGame reads it back in the same
      // order.
      try {
         Game.reset();
         RecordStore.deleteRecordStore(actorSiteStore);
         store = RecordStore.openRecordStore(actorSiteStore, true);
         byteOut = new ByteArrayOutputStream();
         dataOut = new DataOutputStream(byteOut);
         dataOut.writeShort(actor.offsetX);
         dataOut.writeShort(actor.offsetY);
         dataOut.writeByte(actor.kind);
         dataOut.writeBoolean(actor.initialized);
         // These are static fields, so they are saved once with the player's position record
         // rather than as per-actor state.
         dataOut.writeByte(Actor.moveSpeed);
         dataOut.writeByte(Actor.fallSpeed);
         byte[] actorData = byteOut.toByteArray();
         store.addRecord(actorData, 0, actorData.length);
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(byteOut != null) byteOut.close();
            if(dataOut != null) dataOut.close();
            if(store != null) store.closeRecordStore();

         } catch (Exception ex) { ex.printStackTrace(); }
      }

      // The weapon record comes last; like the actor record, a failure here is only printed.
      saveWeapon(weapon);
      return true;
   }

   /**
    * The lengths of counts, prices and cooldownLeft are each written as a single byte ahead of
    * their data. The loops use byte counters, so each array holds at most 127 entries in this
    * format. The skillSlots grid has no length written; loadWeapon walks its own grid's dimensions
    * instead.
    */
   private static void saveWeapon(ItemConfig weapon) {
       RecordStore store = null;
       ByteArrayOutputStream byteOut = null;
       DataOutputStream dataOut = null;

      try {
         Game.reset();
         // As with the main store, the store must already exist (see ensureStores) for this delete
         // to succeed; otherwise nothing is written.
         RecordStore.deleteRecordStore(weaponStore);
         store = RecordStore.openRecordStore(weaponStore, true);
         byteOut = new ByteArrayOutputStream();
         dataOut = new DataOutputStream(byteOut);
         byte countLen = (byte)weapon.counts.length;
         dataOut.writeByte(countLen);

         byte pidx;
         for(pidx = 0; pidx < countLen; ++pidx) {
            dataOut.writeByte(weapon.counts[pidx]);
         }

         // pidx is reused, first to hold the prices length and then as the index for the cooldown
         // loop below.
         pidx = (byte)weapon.prices.length;
         dataOut.writeByte(pidx);

         for(byte i = 0; i < pidx; ++i) {
            dataOut.writeShort(weapon.prices[i]);
         }

         byte cdLen = (byte)weapon.cooldownLeft.length;
         dataOut.writeByte(cdLen);

         byte j;
         for(pidx = 0; pidx < cdLen; ++pidx) {
            dataOut.writeShort(weapon.cooldownLeft[pidx]);
         }

         dataOut.writeShort(weapon.baseHp);
         dataOut.writeShort(weapon.baseMp);
         dataOut.writeShort(weapon.baseAttack);
         dataOut.writeShort(weapon.baseDefense);
         dataOut.writeShort(weapon.baseCritChance);
         dataOut.writeShort(weapon.critDamage);

         // Writes the grid row by row as shorts. For example, a 2×3 grid adds 12 bytes in the
         // order [0][0], [0][1], [0][2], [1][0], and so on.
         for(pidx = 0; pidx < weapon.skillSlots.length; ++pidx) {
            for(j = 0; j < weapon.skillSlots[pidx].length; ++j) {
               dataOut.writeShort(weapon.skillSlots[pidx][j]);
            }
         }

         byte[] data = byteOut.toByteArray();
         store.addRecord(data, 0, data.length);
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(byteOut != null) byteOut.close();
            if(dataOut != null) dataOut.close();
            if(store != null) store.closeRecordStore();

         } catch (Exception ex) { ex.printStackTrace(); }
      }
   }

   /**
    * This is the layout of the player record: the width; each item list as a count followed by
    * (item id, count) int pairs; ten int stats; the transform flag, the weapon id and two
    * double-gain flags; then the skillReady and skillUses arrays, each with a byte length; and
    * finally skillLevels with no length. loadActor mirrors this order.
    */
   private static void saveActor(Player actor) {
       RecordStore store = null;
       ByteArrayOutputStream byteOut = null;
       DataOutputStream dataOut = null;
       try {
         Game.reset();
         RecordStore.deleteRecordStore(actorStore);
         store = RecordStore.openRecordStore(actorStore, true);
         byteOut = new ByteArrayOutputStream();
         dataOut = new DataOutputStream(byteOut);
         dataOut.writeShort(actor.width);
         // The number of item lists is written first so that loadActor can allocate the array
         // before it reads each list.
         int itemCount = actor.itemLists.length;
         dataOut.writeInt(itemCount);

         int idx;
         for(idx = 0; idx < itemCount; ++idx) {
            int entryCount = actor.itemLists[idx].size();
            dataOut.writeInt(entryCount);

            for(int j = 0; j < entryCount; ++j) {
               // Every element of an item list is expected to be a Drop; any other type throws
               // ClassCastException, which is not among the caught types here.
               Drop item = (Drop)actor.itemLists[idx].elementAt(j);
               dataOut.writeInt(item.itemId);
               dataOut.writeInt(item.count);
            }
         }

         dataOut.writeInt(actor.hp);
         dataOut.writeInt(actor.mp);
         dataOut.writeInt(actor.maxHp);
         dataOut.writeInt(actor.maxMp);
         dataOut.writeInt(actor.attack);
         dataOut.writeInt(actor.defense);
         dataOut.writeInt(actor.critChance);
         dataOut.writeInt(actor.critDamage);
         dataOut.writeInt(actor.souls);
         dataOut.writeInt(actor.gold);
         dataOut.writeBoolean(actor.transformed);
         dataOut.writeShort(actor.weaponId);
         dataOut.writeBoolean(actor.doubleGain);
         dataOut.writeBoolean(actor.doubleGold);
         // The counts are written as single bytes, so arrays longer than 127 entries would not
         // read back with the same length.
         int readyCount = actor.skillReady.length;
         dataOut.writeByte(readyCount);

         for(byte b = 0; b < readyCount; ++b) {
            dataOut.writeBoolean(actor.skillReady[b]);
         }

         int usesCount = actor.skillUses.length;
         dataOut.writeByte(usesCount);

         for(byte b = 0; b < usesCount; ++b) {
            dataOut.writeShort(actor.skillUses[b]);
         }

         // No length is stored for skillLevels. The loader reads as many bytes as its own array
         // holds, so both sides must agree on its size.
         for(byte b = 0; b < actor.skillLevels.length; ++b) {
            dataOut.writeByte(actor.skillLevels[b]);
         }

         byte[] buffer = byteOut.toByteArray();
         store.addRecord(buffer, 0, buffer.length);
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(byteOut != null) byteOut.close();
            if(dataOut != null) dataOut.close();
            if(store != null) store.closeRecordStore();

         } catch (Exception ex) { ex.printStackTrace(); }
      }
   }

   /**
    * Rebuilds the message store with these fields: the entry count, each entry as an int, the gold
    * and experience bonuses, the player's two double-gain flags and the hint flag.
    */
   public static void saveMessages(Player player) {
       RecordStore store = null;
       ByteArrayOutputStream byteOut = null;
       DataOutputStream dataOut = null;

      try {
         // If this delete throws, for example because the store is missing, nothing is written and
         // the old record stays.
         RecordStore.deleteRecordStore(mysmsStore);
         store = RecordStore.openRecordStore(mysmsStore, true);
         byteOut = new ByteArrayOutputStream();
         dataOut = new DataOutputStream(byteOut);
         int msgCount = Game.scoreStrings.size();
         dataOut.writeInt(msgCount);

         for(int i = 0; i < msgCount; ++i) {
            // Entries are kept as strings but stored as ints. A non-numeric entry makes parseInt
            // throw after the store has already been recreated, which leaves the store empty.
            dataOut.writeInt(Integer.parseInt((String)Game.scoreStrings.elementAt(i)));
         }

         dataOut.writeInt(Game.goldBonus);
         dataOut.writeInt(Game.xpBonus);
         dataOut.writeBoolean(player.doubleGain);
         dataOut.writeBoolean(player.doubleGold);
         dataOut.writeBoolean(Game.hintsShown);
         byte[] records = byteOut.toByteArray();
         store.addRecord(records, 0, records.length);
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(byteOut != null) byteOut.close();
            if(dataOut != null) dataOut.close();
            if(store != null) store.closeRecordStore();

         } catch (Exception ex) { ex.printStackTrace(); }
      }
   }

   /**
    * Reads the shared game state from record ID 1 of the main store, then the player record, the
    * weapon record and the player position record. An empty or failing store is skipped, and the
    * loading continues with the next store.
    */
   public static void loadGame(Player player, ItemConfig weapon) {
       RecordStore store = null;
       ByteArrayInputStream byteIn = null;
       DataInputStream dataIn = null;

      try {
         // Opening with create set to true means that a missing store is created empty instead of
         // throwing; it is then treated like an empty store.
         if((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
            byte[] diskBuffer = store.getRecord(1);
            byteIn = new ByteArrayInputStream(diskBuffer);
            dataIn = new DataInputStream(byteIn);

            int stageCount;
            int zoneIdx;
            int e;
            int triggerCount;
            int recordCount = dataIn.readInt();

            // Loaded messages are appended to whatever the list already holds. The list is created
            // only when it is null.
            if(Game.messages == null) {
               Game.messages = new Vector();
            }

            for(stageCount = 0; stageCount < recordCount; ++stageCount) {
               String message = dataIn.readUTF();
               Game.messages.addElement(message);
            }

            // Unlike the message list, the spawn flags and the stage table are replaced by new
            // arrays that are sized from the record.
            recordCount = dataIn.readInt();
            triggerCount = recordCount;
            Monster.spawnFlags = new byte[recordCount];

            for(zoneIdx = 0; zoneIdx < triggerCount; ++zoneIdx) {
               Monster.spawnFlags[zoneIdx] = dataIn.readByte();
            }

            recordCount = dataIn.readInt();
            triggerCount = recordCount;
            // Every stage and every trigger is built new here, so objects from before the load are
            // not kept.
            StageManager.stageTable = new StageManager[recordCount];

            for(zoneIdx = 0; zoneIdx < triggerCount; ++zoneIdx) {
               StageManager.stageTable[zoneIdx] = new StageManager();
               StageManager.stageTable[zoneIdx].mapId = dataIn.readShort();
               stageCount = dataIn.readInt();
               StageManager.stageTable[zoneIdx].stageTriggers = new TriggerEntry[stageCount];

               for(e = 0; e < stageCount; ++e) {
                  StageManager.stageTable[zoneIdx].stageTriggers[e] = new TriggerEntry();
                  StageManager.stageTable[zoneIdx].stageTriggers[e].enabled = dataIn.readBoolean();
               }
            }

            // These trailing fields are read with the same widths they were written with. For
            // example, mapId is a short and activeIndex is a byte.
            Game.playerName = dataIn.readUTF();
            GameMap.mapId = dataIn.readShort();
            StageManager.activeIndex = dataIn.readByte();
            Game.musicOn = dataIn.readBoolean();
            Game.soundOn = dataIn.readBoolean();
            Game.vibrationOn = dataIn.readBoolean();
            Game.bestScore = dataIn.readShort();
            Game.highScore = dataIn.readShort();
         } else {
            store.closeRecordStore();
            // already closed; keeps the cleanup below from closing it again
            store = null;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(store != null) store.closeRecordStore();

            if(byteIn != null) byteIn.close();
            if(dataIn != null) dataIn.close();
         } catch (Exception ex) { ex.printStackTrace(); }
      }
      // These loads run even when the main store was empty, so each one decides by its own store's
      // record count.
      loadActor(player);
      loadWeapon(weapon);
      Player actor = player;
      store = null;
      byteIn = null;
      dataIn = null;

      try {
         if((store = RecordStore.openRecordStore(actorSiteStore, true)).getNumRecords() > 0) {
            byte[] data = store.getRecord(1);
            byteIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteIn);
            actor.offsetX = dataIn.readShort();
            actor.offsetY = dataIn.readShort();
            actor.kind = dataIn.readByte();
            actor.initialized = dataIn.readBoolean();
            // The movement speeds come back as static values, so they apply to every Actor and not
            // only to this player.
            Actor.moveSpeed = dataIn.readByte();
            Actor.fallSpeed = dataIn.readByte();
         } else {
            store.closeRecordStore();
            store = null;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(store != null) store.closeRecordStore();

            if(byteIn != null) byteIn.close();
            if(dataIn != null) dataIn.close();
         } catch (Exception ex) { ex.printStackTrace(); }
      }

   }

   /**
    * Fills the existing arrays of weapon in place and does not reallocate them. Each stored length
    * must therefore not exceed the array's current size; if it does, the exception is caught and
    * the remaining fields keep their old values.
    */
   private static void loadWeapon(ItemConfig weapon) {
       RecordStore store = null;
       ByteArrayInputStream byteIn = null;
       DataInputStream dataIn = null;

      try {
         if((store = RecordStore.openRecordStore(weaponStore, true)).getNumRecords() > 0) {
            byte[] data = store.getRecord(1);
            byteIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteIn);
            // The loop variables i and j are reused, first to hold the lengths read for the next
            // arrays and then as indexes.
            byte countLen = dataIn.readByte();

            byte i;
            for(i = 0; i < countLen; ++i) {
               weapon.counts[i] = dataIn.readByte();
            }

            i = dataIn.readByte();

            byte j;
            for(j = 0; j < i; ++j) {
               weapon.prices[j] = dataIn.readShort();
            }

            j = dataIn.readByte();

            byte k;
            for(k = 0; k < j; ++k) {
               weapon.cooldownLeft[k] = dataIn.readShort();
            }

            weapon.baseHp = dataIn.readShort();
            weapon.baseMp = dataIn.readShort();
            weapon.baseAttack = dataIn.readShort();
            weapon.baseDefense = dataIn.readShort();
            weapon.baseCritChance = dataIn.readShort();
            weapon.critDamage = dataIn.readShort();

            // The grid has no stored size, so the reader walks weapon.skillSlots as it is now. Its
            // dimensions must match those used by saveWeapon.
            for(k = 0; k < weapon.skillSlots.length; ++k) {
               for(byte m = 0; m < weapon.skillSlots[k].length; ++m) {
                  weapon.skillSlots[k][m] = dataIn.readShort();
               }
            }
         } else {
            store.closeRecordStore();
            store = null;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(store != null) store.closeRecordStore();

            if(byteIn != null) byteIn.close();
            if(dataIn != null) dataIn.close();
         } catch (Exception ex) { ex.printStackTrace(); }
      }

   }

   /**
    * Replaces the item lists with new ones sized from the record, but fills skillReady, skillUses
    * and skillLevels in place. Those three arrays must already be long enough to take what was
    * saved.
    */
   private static void loadActor(Player actor) {
       RecordStore store = null;
       ByteArrayInputStream byteIn = null;
       DataInputStream dataIn = null;

      try {
         if((store = RecordStore.openRecordStore(actorStore, true)).getNumRecords() > 0) {
            byte[] recordData = store.getRecord(1);
            byteIn = new ByteArrayInputStream(recordData);
            dataIn = new DataInputStream(byteIn);
            actor.width = dataIn.readShort();
            int itemListCount = dataIn.readInt();
            // The old lists are dropped: the player ends up with exactly the saved lists, even
            // when the record holds fewer of them.
            actor.itemLists = new Vector[itemListCount];

            int itemIndex;
            for(int j = 0; j < itemListCount; ++j) {
               actor.itemLists[j] = new Vector();
               int itemCount = dataIn.readInt();

               for(itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                  int itemKind = dataIn.readInt();
                  int amount = dataIn.readInt();
                  // Each entry is rebuilt from its item id, and then the saved count replaces
                  // whatever count the constructor set.
                  Drop drop = new Drop(itemKind);
                  drop.count = amount;
                  actor.itemLists[j].addElement(drop);
               }
            }

            actor.hp = dataIn.readInt();
            actor.mp = dataIn.readInt();
            actor.maxHp = dataIn.readInt();
            actor.maxMp = dataIn.readInt();
            actor.attack = dataIn.readInt();
            actor.defense = dataIn.readInt();
            actor.critChance = dataIn.readInt();
            actor.critDamage = dataIn.readInt();
            actor.souls = dataIn.readInt();
            actor.gold = dataIn.readInt();

            actor.transformed = dataIn.readBoolean();
            actor.weaponId = dataIn.readShort();
            actor.doubleGain = dataIn.readBoolean();
            actor.doubleGold = dataIn.readBoolean();
            // The stored lengths come back as signed bytes, matching how saveActor wrote them.
            byte boolCount = dataIn.readByte();

            byte i;
            for(i = 0; i < boolCount; ++i) {
               actor.skillReady[i] = dataIn.readBoolean();
            }

            i = dataIn.readByte();

            for(byte j = 0; j < i; ++j) {
               actor.skillUses[j] = dataIn.readShort();
            }

            // Reads one byte per element of the current skillLevels array, because saveActor wrote
            // no count for it.
            for(byte k = 0; k < actor.skillLevels.length; ++k) {
               actor.skillLevels[k] = dataIn.readByte();
            }
         } else {
            store.closeRecordStore();
            store = null;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(store != null) store.closeRecordStore();

            if(byteIn != null) byteIn.close();
            if(dataIn != null) dataIn.close();
         } catch (Exception ex) { ex.printStackTrace(); }
      }

   }

   /**
    * Unlike the other loaders, this one also applies the loaded data to the player: each entry is
    * added to the player as a new Drop, and the bonuses are added to the player's gold and souls.
    */
   public static void loadMessages(Player player) {
       RecordStore store = null;
       ByteArrayInputStream byteIn = null;
       DataInputStream dataIn = null;

      try {
         if((store = RecordStore.openRecordStore(mysmsStore, true)).getNumRecords() > 0) {
            byte[] recordData = store.getRecord(1);
            byteIn = new ByteArrayInputStream(recordData);
            dataIn = new DataInputStream(byteIn);
            int entryCount = dataIn.readInt();
            // The list is replaced rather than appended to, so repeated loads do not duplicate its
            // entries.
            Game.scoreStrings = new Vector();

            for(int i = 0; i < entryCount; ++i) {
               int val = dataIn.readInt();
               Game.scoreStrings.addElement(new StringBuffer().append(val).toString());
               // Each call adds these items again, so the inventory grows with every load of the
               // same record.
               player.addItem(new Drop(val));
            }

            Game.goldBonus = dataIn.readInt();
            // This adds to the current gold instead of setting it. For example, 100 gold with a
            // stored bonus of 50 becomes 150, and loading again gives 200.
            player.gold += Game.goldBonus;
            Game.xpBonus = dataIn.readInt();
            player.souls += Game.xpBonus;
            player.doubleGain = dataIn.readBoolean();
            player.doubleGold = dataIn.readBoolean();
            Game.hintsShown = dataIn.readBoolean();
         } else {
            store.closeRecordStore();
            store = null;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if(store != null) store.closeRecordStore();

            if(byteIn != null) byteIn.close();
            if(dataIn != null) dataIn.close();
         } catch (Exception ex) { ex.printStackTrace(); }
      }

   }
}
