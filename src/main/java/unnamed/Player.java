/*
 * Drives the player-controlled character: per-tick movement, a numbered action state machine for
 * walking, chained attacks, jumps and dives, four charged skills with MP costs and levelling,
 * damage taken and dealt, respawning, inventory, and drawing. update is the per-tick step: it
 * counts down timers, reads skill keys, runs the switch on the action byte, updates skill effects,
 * finishes a skill wind-up, uses potions automatically, recharges skills and checks for falling
 * off the map, in that order. render draws the body, slashes and skill poses, but it also changes
 * state (powered, and actionFrame during a wind-up), so the two steps depend on each other. State
 * is shared with Actor, GameMap and MainCanvas, and MainCanvas.tick paces most frame advances and
 * recharges. Items are kept as Drop entries in two Vectors chosen by ItemTable's stackable flag,
 * and applyEquipStats rebuilds combat stats from an ItemConfig plus the equipped weapon.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The inherited action byte selects the behaviour in update: 0 to 2 stand and walk, 3 to 7 are the
 * chained attack steps, 8 to 12 cover dives, rises and airborne motion, 13 is hit stun, and 15 to
 * 19 are the skill actions. Actions 16, 18 and 19 end through their own counters rather than a
 * single animation pass.
 */
public final class Player extends Actor {
    // State flags
    public boolean initialized;
    /**
     * Set by startJump and cleared on landing or by startHang; while it is true, action 11 lets
     * keys 1024, 2 or 8 start one further rise.
     */
    private boolean jumping;
    /**
     * True when a rise was started through handleSkillKeys or by keys 2 or 8 in the air; in action
     * 11 it makes the body drift forward by Actor.moveSpeed on ticks when checkAttackHit handled
     * no input.
     */
    public boolean attacking;
    /**
     * applyVelocity counts this down, and on each call made while it is zero it clears critical.
     */
    private byte cooldownTimer; // Used as delay counter
    
    // Animation sets
    private Animation idleAnim;
    /**
     * Either idleAnim or, during the looping part of action 16, transformAnim; the frame-length
     * checks in update and the drawing in render read sequences from whichever one is current.
     */
    public Animation currentAnim;
    /**
     * Sequence 0 is drawn beside the body during the late frames of actions 7 and 15, indexed by
     * slashFrame.
     */
    public Animation slashAnim;
    /**
     * The length of its sequence 0 sets how many ticks a skill wind-up lasts, because effectFrame
     * walks through it one frame per tick while skilling is true.
     */
    public Animation guardAnim;
    /**
     * Its sequences 0 and 1 are chosen by effectState while action 16 loops.
     */
    public Animation transformAnim;
    
    // Movement states
    private byte velocityY;
    /**
     * Queues the next attack step: when the current step's frames run out, actions 3 to 6 advance
     * by one and action 7 wraps back to 3.
     */
    private boolean comboPending;
    
    // Item lists, indexed by the item type's stackable flag [0 = not stackable, 1 = stackable]
    public Vector[] itemLists;
    
    // Stats and status
    public int gold = 2000;
    /**
     * Set only when deathTimer runs out; respawn clears it.
     */
    public boolean dead;
    /**
     * Immunity ticks after a respawn, 120 at a time; onHit ignores hits while it is positive, and
     * render skips the body on one frame in three.
     */
    private short invulnerableTimer;
    /**
     * Counts down from 3 after a death with no revive; when it reaches zero, dead is set and the
     * scene is restored.
     */
    private short deathTimer;
    
    // Respawn point
    private short spawnX;
    private short spawnY;
    private boolean respawnByItem;
    
    public boolean[] skillReady;
    public String[] skillNames;
    public String[] skillInfos;
    /**
     * Casts counted toward each skill's next level; the count resets to 0 on each level-up and
     * also when the level is already capped.
     */
    public short[] skillUses;
    public byte[] skillLevels;
    /**
     * Caps for skillLevels: skills 0 and 1 stop at 5, and skills 2 and 3 stop at 3.
     */
    private byte[] skillMaxLevels = new byte[] { 5, 5, 3, 3 };
    
    /**
     * ItemTable id of the equipped weapon, or -1 when there is none; its stats array feeds
     * applyEquipStats through indices 0 to 5 and gainSouls through index 6.
     */
    public short weaponId;
    /**
     * True when a skill can be cast; casting clears it, and the recharge counters at the end of
     * update set it again.
     */
    public boolean[] skillCharged;
    /**
     * Recharge progress of each uncharged skill, counted up to 22.
     */
    public byte[] skillCooldowns;
    public boolean doubleGain;
    public boolean doubleGold;
    public boolean transformed;
    
    // Status counters and indices
    private byte landingCooldown;
    /**
     * While true, snapToGround does not attach to bulletSprites. It is set on attaching and by
     * dropDown, and cleared by a landing in applyVelocity and on each tick of action 12.
     */
    private boolean knockedBack;
    /**
     * Number of full animation passes completed in action 18; the third pass ends the skill.
     */
    private byte yunFrames;
    /**
     * Holds 16 while transformAnim is looping. If action moves away from 16 while this is still
     * 16, update restores idleAnim and counts a skill 1 use.
     */
    private byte nextState;
    /**
     * Skill whose wind-up is running (0 to 3), or -1; when the wind-up ends, it selects the action
     * to start.
     */
    public byte activeSkill;
    private boolean attackDone;
    
    // VFX counters
    private byte effectFrame;
    /**
     * render sets this during the late frames of action 7, and update clears it once the action is
     * no longer 7; while it is true, calcAttack uses damage step 4.
     */
    public boolean powered;
    /**
     * True during a skill wind-up; it blocks most key handling and all incoming hits, and replaces
     * normal body drawing with the wind-up poses.
     */
    public boolean skilling;
    /**
     * Set on entering action 18; while it is true, cloudOffset grows by one on every second tick.
     */
    public boolean onCloud;
    public short cloudOffset;
    
    // Position to return to after a screen-wide skill
    private short returnX;
    private short returnY;
    
    // Active effects arrays
    private AttackEffect[] cloudEffect;
    private AttackEffect[] spellEffect;
    /**
     * Sequence index into transformAnim: 1 while a direction key is held, 0 when no key is held.
     */
    private byte effectState;
    /**
     * Completed transformAnim loops in one use of action 16; the twentieth loop ends it.
     */
    private short transformCount;
    private AttackEffect[] transformEffect;
    private AttackEffect[] summonEffect;
    
    // Movement indexes
    private byte slashFrame;
    /**
     * Fall distance for the slam of action 9, measured by the probe loop before the action starts;
     * each frame of the slam moves a quarter of it.
     */
    private short jumpVelocity;
    /**
     * offsetY at the moment the slam probe ran; frame 0 of action 9 subtracts any movement since
     * then from jumpVelocity.
     */
    private short jumpStartY;
    /**
     * Set when a dive starts; it blocks attack chaining until the slam lands.
     */
    private boolean missed;
    /**
     * Set to 1 once a dive has started in the air, so only one dive is allowed per airborne
     * stretch; it is reset on standing, on landing and by startHang.
     */
    private byte comboStep;
    /**
     * Ticks spent without input on the landed frame 3 of action 11; more than 3 returns the body
     * to action 1.
     */
    private int landingCount;
    
    // Target index
    public byte targetIndex;
    /**
     * While true, applyVelocity moves nothing; dropDown clears it.
     */
    private boolean attachedToTarget;
    // Cloud image
    private Image cloudImage;
    
    /**
     * spawnIndex is not read in the body. kind follows active, 1 when it is true and 2 otherwise;
     * faceLeft, faceRight and action 16 recompute it the same way.
     */
    public Player(byte spawnIndex, ItemConfig roleConfig) {
        super((byte) 0);
        this.targetIndex = -1;
        this.activeSkill = -1;
        this.paused = true;
        this.selectedIndex = 0;
        this.kind = this.active ? (byte) 1 : (byte) 2;
        this.itemLists = new Vector[2];
        for (byte i = 0; i < this.itemLists.length; ++i) {
            this.itemLists[i] = new Vector();
        }
        this.initialized = false;
        this.idleAnim = Anims.idle;
        this.currentAnim = this.idleAnim;
        this.slashAnim = new Animation("/main/shangdian.ani");
        this.guardAnim = new Animation("/main/shanguan.ani");
        this.transformAnim = new Animation("/main/longfeng.ani");
        // Default skill cooldown state
        this.skillReady = new boolean[]{true, true, true, true};
        this.loadSkillInfo();
        this.weaponId = 100;
        this.transformed = false;
        
        // Base stats
        this.souls = 0;
        this.maxHp = roleConfig.baseHp;
        this.maxMp = roleConfig.baseMp;
        this.attack = roleConfig.baseAttack;
        this.defense = roleConfig.baseDefense;
        this.critChance = roleConfig.baseCritChance;
        this.critDamage = roleConfig.critDamage;
        // weaponId is already 100 here, so the starting weapon's stats are counted, and hp and mp
        // are filled to the resulting maxima only after this call.
        this.applyEquipStats(roleConfig);
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.doubleGain = false;
        this.doubleGold = false;
        // Initialize skill logs
        this.skillUses = new short[4];
        this.skillLevels = new byte[]{1, 1, 1, 1};
        this.skillCharged = new boolean[]{true, true, true, true};
        this.skillCooldowns = new byte[4];
    }
    
    private void loadSkillInfo() {
        final String text = MathUtil.readResourceText("/provide/skillInfo.txt");
        final int count = Integer.parseInt(MathUtil.extractValue(text, "@count", "\r\n"));
        this.skillInfos = new String[count];
        this.skillNames = new String[count];
        int index = 0;
        for (int i = 0; i < count; ++i) {
            final int start = text.indexOf("@skillInfo", index);
            index = text.indexOf("\r\n", start);
            final String row = text.substring(start, index);
            final String data = MathUtil.extractValue(row, "@id", "|");
            if (data != null && !data.equals("")) {
                // The id is only parsed, not stored
                Integer.parseInt(data);
            }
            this.skillNames[i] = MathUtil.extractValue(row, "@name", "|");
            this.skillInfos[i] = MathUtil.extractValue(row, "@info", "|");
        }
    }
    
    /**
     * Only stores the point; respawn moves there when respawnByItem is true.
     */
    public final void setSpawnPoint(final short spawnX, final short spawnY) {
        this.spawnX = spawnX;
        this.spawnY = spawnY;
    }
    
    // Level of the given item, 0 if there is none
    public static int getItemLevel(final int itemId) {
        final Drop item = ItemTable.getItem(itemId);
        int level = 0;
        if (item != null) {
            level = item.level;
        }
        return level;
    }
    
    /**
     * Called by moveHorizontal when the body reaches the speed limit in ready mode. It clears
     * ready and speed, which ends the mode in which action 2 keeps walking without keys, then
     * re-applies the canvas event list and refreshes.
     */
    private void resetWorldState() {
        this.ready = false;
        this.speed = 0;
        Game.canvas.setEventList(Game.canvas.eventList);
        Game.canvas.refresh();
    }
    
    /**
     * Box of the current slashAnim frame, picked by action and actionFrame and mirrored by active,
     * moved to map coordinates by the offsets. lastRect is reassigned on each call and returned.
     */
    public final Hitbox getSlashFrame() {
        lastRect = Animation.getFrameBox(this.slashAnim, this.action, this.actionFrame, this.active);
        lastRect.setPosition(this.offsetX + lastRect.x, this.offsetY + lastRect.y);
        return lastRect;
    }
    
    public final Hitbox getCurrentFrame() {
        lastRect = Animation.getFrameBox(this.currentAnim, this.action, this.actionFrame, this.active);
        // During actions 18 and 19 the offsets hold the screen centre rather than a map position
        // (see the end of a wind-up in update), so the box is placed at the camera origin instead
        // of being shifted by the offsets.
        if (this.action != 18 && this.action != 19) {
            lastRect.setPosition(this.offsetX + lastRect.x, this.offsetY + lastRect.y);
        }
        else {
            lastRect.setPosition(GameMap.cameraX, GameMap.cameraY);
        }
        return lastRect;
    }
    
    /**
     * Returns the rect last built by updateHitBox or repositioned by snapToGround.
     */
    public final Hitbox getCurrentBox() {
        return currentRect;
    }
    
    /**
     * Caps the total at 9999999: with gold at 9999990, adding 20 gives 9999999. Any sum below the
     * cap is stored as it is, including one lowered by a negative amount.
     */
    public final void addGold(final int amount) {
        if (this.gold + amount < 9999999) {
            this.gold += amount;
            return;
        }
        this.gold = 9999999;
    }
    
    public final int getGold() {
        return this.gold;
    }
    
    /**
     * With a weapon equipped, the weapon's stats[6] is added once after any doubling: amount 10
     * with doubleGain on and stats[6] = 3 gives 23. Each branch shows the same amount it added.
     */
    public final void gainSouls(final int amount) {
        if (this.weaponId != -1) {
            if (this.doubleGain) {
                this.souls += (amount << 1) + ItemTable.getItem(this.weaponId).stats[6];
                Game.canvas.showMessage(new StringBuffer("Nhận được").append(((amount << 1) + ItemTable.getItem(this.weaponId).stats[6])).append("Ma hồn").toString());
                return;
            }
            this.souls += amount + ItemTable.getItem(this.weaponId).stats[6];
            Game.canvas.showMessage(new StringBuffer("Nhận được").append((amount + ItemTable.getItem(this.weaponId).stats[6])).append("Ma hồn").toString());
            return;
        }
        if (this.doubleGain) {
            this.souls += (amount << 1);
            Game.canvas.showMessage(new StringBuffer("Nhận được").append((amount << 1)).append("Ma hồn").toString());
            return;
        }
        this.souls += amount;
        Game.canvas.showMessage(new StringBuffer("Nhận được").append(amount).append("Ma hồn").toString());
    }
    
    /**
     * A non-stackable item lives in one entry whose count is compared to amount, and the first
     * matching entry decides the answer. A stackable item is one entry per unit, so entries are
     * counted until amount is reached.
     */
    public final boolean hasItem(final int itemId, final int amount) {
        final Vector itemList;
        if ((itemList = this.getItemList(itemId)) == null) {
            return false;
        }
        final int size = itemList.size();
        int count = 0;
        for (int i = 0; i < size; ++i) {
            final Drop drop = (Drop) itemList.elementAt(i);
            if (itemId == drop.itemId) {
                // Here the type index is taken as itemId / 100, so item 305 reads itemInfos[3],
                // whereas the other inventory methods use the item's typeIndex.
                if (!ItemTable.itemInfos[drop.itemId / 100].stackable) {
                    if (drop.count >= amount) {
                        return true;
                    }
                    return false;
                }
                if (++count >= amount) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Stackable: removes up to amount matching entries one at a time, stepping i back after each
     * removal so the next element is not skipped; with 2 matches and amount 3, both go.
     * Non-stackable: subtracts from the first matching entry and removes it when its count drops
     * to 0 or below. An amount of 0 or less does nothing.
     */
    public final void removeItem(final int itemId, final int amount) {
        if (amount <= 0) {
            return;
        }
        if (ItemTable.itemInfos[ItemTable.getItem(itemId).typeIndex].stackable) {
            final Vector list = this.itemLists[1];
            int count = 0;
            for (int i = 0; i < list.size(); ++i) {
                Drop drop;
                if ((drop = (Drop) list.elementAt(i)).itemId == itemId) {
                    if (count >= amount) {
                        return;
                    }
                    ++count;
                    list.removeElementAt(i);
                    --i;
                }
            }
            return;
        }
        final Vector countedItems = this.itemLists[0];
        for (int j = 0; j < countedItems.size(); ++j) {
            Drop entry;
            if ((entry = (Drop) countedItems.elementAt(j)).itemId == itemId) {
                entry.count -= amount;
                if (entry.count <= 0) {
                    countedItems.removeElementAt(j);
                    return;
                }
                break;
            }
        }
    }
    
    /**
     * Requires that ItemTable knows itemId. The item's typeIndex picks list 1 for stackable types
     * and list 0 for the rest.
     */
    public final Vector getItemList(final int itemId) {
        final int typeIndex = ItemTable.getItem(itemId).typeIndex;
        if (ItemTable.itemInfos[typeIndex].stackable) {
            return this.itemLists[1];
        }
        return this.itemLists[0];
    }
    
    /**
     * Returns the first entry for itemId, or null; for a stackable item that is one unit among
     * possibly several entries.
     */
    public final Drop findItem(final int itemId) {
        final Vector itemList;
        final int size = (itemList = this.getItemList(itemId)).size();
        for (int i = 0; i < size; ++i) {
            Drop drop;
            if ((drop = (Drop) itemList.elementAt(i)).itemId == itemId) {
                return drop;
            }
        }
        return null;
    }
    
    /**
     * Also prunes: entries with a count of 0 or less are removed from both lists during the scan,
     * with j stepped back after each removal. It returns the remaining entries whose ItemTable
     * record is usable, in list order, in a new Vector holding the same Drop objects.
     */
    public final Vector getUsableItems() {
        final int length = this.itemLists.length;
        final Vector vector = new Vector();
        for (int i = 0; i < length; ++i) {
            for (int j = 0; j < this.itemLists[i].size(); ++j) {
                Drop drop;
                if ((drop = (Drop) this.itemLists[i].elementAt(j)).count <= 0) {
                    this.itemLists[i].removeElementAt(j);
                    --j;
                }
                else if (ItemTable.getItem(drop.itemId).usable) {
                    vector.addElement(drop);
                }
            }
        }
        return vector;
    }
    
    /**
     * A non-stackable drop is merged into an existing entry by adding its count, and the passed
     * Drop is not kept. When there is no such entry, or the type is stackable, the Drop object
     * itself is appended. Null is ignored.
     */
    public final void addItem(final Drop drop) {
        if (drop == null) {
            return;
        }
        Vector list;
        if (!ItemTable.itemInfos[ItemTable.getItem(drop.itemId).typeIndex].stackable) {
            list = this.itemLists[0];
            for (int i = 0; i < list.size(); ++i) {
                Drop drop2;
                if ((drop2 = (Drop) list.elementAt(i)).itemId == drop.itemId) {
                    drop2.count += drop.count;
                    return;
                }
            }
        }
        else {
            list = this.itemLists[1];
        }
        list.addElement(drop);
    }
    
    /**
     * Power passed to a skill's AttackEffect. With attack 100 and level 1, before the random term:
     * skill 0 gives (100 + 8) * 1 = 108, skill 1 gives (16 + 8 + 30) * 1 = 54, skill 2 gives (30 +
     * 50 + 10) * 1 = 90 and skill 3 gives (40 + 60 + 20) * 1 = 120. Integer division makes the
     * multipliers step up with level: skill 3 at level 2 gives (40 + 120 + 20) * 2 = 360.
     */
    private int calcAttackPower(final byte skill) {
        int power = 0;
        switch (skill) {
            case 0: {
                power = (this.attack + (this.skillLevels[0] << 3)) * (this.skillLevels[0] / 10 + 1);
                break;
            }
            case 1: {
                power = (this.attack / 6 + (this.skillLevels[1] * this.skillLevels[1] << 3) + 30 * this.skillLevels[1]) * (this.skillLevels[1] / 5 + 1);
                break;
            }
            case 2: {
                power = (this.attack * 3 / 10 + this.skillLevels[2] * 50 + 10) * (this.skillLevels[2] * 3 / 10 + 1);
                break;
            }
            case 3: {
                power = ((this.attack << 1) / 5 + this.skillLevels[3] * 60 + 20) * (this.skillLevels[3] / 2 + 1);
                break;
            }
            default:
                break;
        }
        return power + MathUtil.randomSignedBelow(10);
    }
    
    /**
     * Once critical is set, it keeps reporting true until the attack chain, a landing,
     * applyVelocity or the monster-side handling clears it, so later calls in the same attack do
     * not roll again. A fresh roll succeeds when randomBelow(100) is at most critChance, and it
     * shakes the map.
     */
    public final boolean rollCrit() {
        if (this.critical) {
            return true;
        }
        if (MathUtil.randomBelow(100) <= this.critChance) {
            this.critical = true;
            GameMap.shake(1, 5);
            return true;
        }
        return false;
    }
    
    /**
     * Actions 3 to 10 map to steps 0 to 7 of calcSkillAttack, powered overrides this with step 4,
     * and any other action uses the raw attack. A second random adjustment is added on top of the
     * one inside calcSkillAttack.
     */
    public final int calcAttack(final short targetDefense) {
        int damage = this.attack;
        if (this.powered) {
            damage = this.calcSkillAttack((byte) 4, targetDefense);
        }
        else {
            switch (this.action) {
                case 3:
                    damage = this.calcSkillAttack((byte) 0, targetDefense);
                    break;
                case 4:
                    damage = this.calcSkillAttack((byte) 1, targetDefense);
                    break;
                case 5:
                    damage = this.calcSkillAttack((byte) 2, targetDefense);
                    break;
                case 6:
                    damage = this.calcSkillAttack((byte) 3, targetDefense);
                    break;
                case 7:
                    damage = this.calcSkillAttack((byte) 4, targetDefense);
                    break;
                case 8:
                    damage = this.calcSkillAttack((byte) 5, targetDefense);
                    break;
                case 9:
                    damage = this.calcSkillAttack((byte) 6, targetDefense);
                    break;
                case 10:
                    damage = this.calcSkillAttack((byte) 7, targetDefense);
                    break;
                default:
                    break;
            }
        }
        return damage + MathUtil.randomSignedBelow(10);
    }
    
    /**
     * Scales attack minus defense. With attack 100 and defense 40, the base of 60 becomes 60 for
     * steps 0 and 5, 48 for step 1, 72 for steps 2 and 6, 54 for step 3, and 66 for steps 4 and 7.
     * Nothing clamps the result, so a defense above attack gives a negative value.
     */
    private int calcSkillAttack(final byte step, final short targetDefense) {
        int damage = 0;
        switch (step) {
            case 0:
            case 5:
                damage = this.attack - targetDefense + MathUtil.randomSignedBelow(5);
                break;
            case 1:
                // Shift binds more loosely than minus, so this is ((attack - defense) << 2) / 5,
                // four fifths of the difference.
                damage = (this.attack - targetDefense << 2) / 5 + MathUtil.randomSignedBelow(5);
                break;
            case 2:
            case 6:
                damage = (this.attack - targetDefense) * 6 / 5 + MathUtil.randomSignedBelow(5);
                break;
            case 3:
                damage = (this.attack - targetDefense) * 9 / 10 + MathUtil.randomSignedBelow(5);
                break;
            case 4:
            case 7:
                damage = (this.attack - targetDefense) * 11 / 10 + MathUtil.randomSignedBelow(5);
                break;
            default:
                break;
        }
        return damage;
    }
    
    /**
     * Rebuilds stats from the role's base values, the weapon's stats[0] to stats[5] and bonuses
     * from skillSlots. In row 0, ids 7 to 9 add attack and id 15 adds crit chance. In row 1, ids
     * 10 to 12 add defense, 13 adds max HP and 14 adds max MP, each bonus being that item's power,
     * and -1 marks an empty slot. hp and mp are only lowered to the new maxima, never raised.
     */
    public final void applyEquipStats(final ItemConfig roleConfig) {
        short attackBonus = 0;
        short defenseBonus = 0;
        short maxHpBonus = 0;
        short maxMpBonus = 0;
        short critChanceBonus = 0;
        final byte slotCount = (byte) roleConfig.skillSlots[0].length;
        for (byte i = 0; i < slotCount; ++i) {
            if (roleConfig.skillSlots[0][i] != -1 && roleConfig.skillSlots[0][i] > 6 && roleConfig.skillSlots[0][i] < 10) {
                attackBonus += ItemTable.getItem(roleConfig.skillSlots[0][i]).power;
            }
            else if (roleConfig.skillSlots[0][i] != -1 && roleConfig.skillSlots[0][i] == 15) {
                critChanceBonus += ItemTable.getItem(roleConfig.skillSlots[0][i]).power;
            }
        }
        final byte slotCount2 = (byte) roleConfig.skillSlots[1].length;
        for (byte i = 0; i < slotCount2; ++i) {
            if (roleConfig.skillSlots[1][i] != -1 && roleConfig.skillSlots[1][i] > 9 && roleConfig.skillSlots[1][i] < 13) {
                defenseBonus += ItemTable.getItem(roleConfig.skillSlots[1][i]).power;
            }
            else if (roleConfig.skillSlots[1][i] != -1 && roleConfig.skillSlots[1][i] == 13) {
                maxHpBonus += ItemTable.getItem(roleConfig.skillSlots[1][i]).power;
            }
            else if (roleConfig.skillSlots[1][i] != -1 && roleConfig.skillSlots[1][i] == 14) {
                maxMpBonus += ItemTable.getItem(roleConfig.skillSlots[1][i]).power;
            }
        }
        if (this.weaponId != -1) {
            this.maxHp = roleConfig.baseHp + ItemTable.getItem(this.weaponId).stats[0] + maxHpBonus;
            this.maxMp = roleConfig.baseMp + ItemTable.getItem(this.weaponId).stats[1] + maxMpBonus;
            this.attack = roleConfig.baseAttack + ItemTable.getItem(this.weaponId).stats[2] + attackBonus;
            this.defense = roleConfig.baseDefense + ItemTable.getItem(this.weaponId).stats[3] + defenseBonus;
            this.critChance = roleConfig.baseCritChance + ItemTable.getItem(this.weaponId).stats[4] + critChanceBonus;
            this.critDamage = roleConfig.critDamage + ItemTable.getItem(this.weaponId).stats[5];
        } else {
            this.maxHp = roleConfig.baseHp + maxHpBonus;
            this.maxMp = roleConfig.baseMp + maxMpBonus;
            this.attack = roleConfig.baseAttack + attackBonus;
            this.defense = roleConfig.baseDefense + defenseBonus;
            this.critChance = roleConfig.baseCritChance + critChanceBonus;
            this.critDamage = roleConfig.critDamage;
        }
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (this.mp > this.maxMp) {
            this.mp = this.maxMp;
        }
    }
    
    /**
     * One game tick, which does nothing while paused is false. The steps run in a fixed order:
     * timers, skill keys (game state 47 only), the per-action switch, skill effects, the end of a
     * wind-up, automatic potions, the MP top-up, the powered reset, recharge and the fall-off
     * check. Finally the stun counter state drops by one.
     */
    public final void update(final ItemConfig itemConfig) {
        if (!this.paused) {
            return;
        }
        // Starting from 3, dead is set on the third tick and the scene saved in lastScene comes
        // back.
        if (this.deathTimer > 0) {
            --this.deathTimer;
            if (this.deathTimer <= 0) {
                this.dead = true;
                MainCanvas.scene = MainCanvas.lastScene;
            }
        }
        if (this.invulnerableTimer > 0) {
            --this.invulnerableTimer;
        }
        if (this.landingCooldown > 0) {
            --this.landingCooldown;
        }
        if (this.onCloud && MainCanvas.tick % 2 == 0) {
            ++this.cloudOffset;
        }
        // Refreshes the collision probe from last tick's box before any handler calls collide.
        if (this.currentRect != null) {
            this.setCursorRect(this.currentRect.x, this.offsetY, this.currentRect.width, Actor.fallSpeed);
        }
        // Skill keys count only in game state 47 and only while standing or walking, and the first
        // matching key mask wins. consumeSkillCost numbers costs differently from the skills:
        // skill 0 pays type 1, skill 1 type 2, skill 2 type 3 and skill 3 type 0.
        if (Game.state == 47) {
            if (MainCanvas.keyHeld(128, false) && !this.skilling && (this.action == 0 || this.action == 1 || this.action == 2)) {
                if (this.skillCharged[0]) {
                    if (!this.consumeSkillCost((byte) 1)) {
                        Game.canvas.showWarning("魔法不足");
                    }
                    else {
                        this.skilling = true;
                        this.skillCharged[0] = false;
                        ++this.skillUses[0];
                        // Skill 0 levels up after 2*L*L + 5 uses: 7 casts at level 1, 13 at level
                        // 2. At the cap the level stays at skillMaxLevels[0], and the count still
                        // resets.
                        if (this.skillUses[0] >= (this.skillLevels[0] * this.skillLevels[0] << 1) + 5) {
                            if (this.skillLevels[0] < this.skillMaxLevels[0]) {
                                ++this.skillLevels[0];
                            }
                            else {
                                this.skillLevels[0] = this.skillMaxLevels[0];
                            }
                            this.skillUses[0] = 0;
                        }
                        this.activeSkill = 0;
                    }
                }
                else {
                    Game.canvas.showWarning("Kỹ năng làm mát");
                }
            }
            else if (MainCanvas.keyHeld(512, false) && !this.skilling && (this.action == 0 || this.action == 1 || this.action == 2)) {
                // Skill 1 counts its use only when the transform of action 16 ends, not here.
                if (this.skillCharged[1]) {
                    if (!this.consumeSkillCost((byte) 2)) {
                        Game.canvas.showWarning("Chưa đủ pháp lực");
                    }
                    else {
                        this.skilling = true;
                        this.skillCharged[1] = false;
                        this.activeSkill = 1;
                    }
                }
                else {
                    Game.canvas.showWarning("Kỹ năng làm mát");
                }
            }
            else if (MainCanvas.keyHeld(131072, false) && !this.skilling && (this.action == 0 || this.action == 1 || this.action == 2)) {
                if (this.skillCharged[2]) {
                    if (!this.consumeSkillCost((byte) 3)) {
                        Game.canvas.showWarning("Chưa đủ pháp lực");
                    }
                    else {
                        this.skilling = true;
                        this.skillCharged[2] = false;
                        ++this.skillUses[2];
                        // Skill 2 levels up after 2*L*L + 3*L uses: 5 at level 1, 14 at level 2.
                        if (this.skillUses[2] >= (this.skillLevels[2] * this.skillLevels[2] << 1) + this.skillLevels[2] * 3) {
                            if (this.skillLevels[2] < this.skillMaxLevels[2]) {
                                ++this.skillLevels[2];
                            }
                            else {
                                this.skillLevels[2] = this.skillMaxLevels[2];
                            }
                            this.skillUses[2] = 0;
                        }
                        this.activeSkill = 2;
                    }
                }
                else {
                    Game.canvas.showWarning("Kỹ năng làm mát");
                }
            }
            else if (MainCanvas.keyHeld(262144, false) && !this.skilling) {
                // Skill 3 additionally needs action 0 or 1 (not 2) and no cloud effect still
                // active from a previous cast.
                if ((this.action == 0 || this.action == 1) && this.isEffectIdle()) {
                    if (this.skillCharged[3]) {
                        if (!this.consumeSkillCost((byte) 0)) {
                            Game.canvas.showWarning("Chưa đủ pháp lực");
                        }
                        else {
                            this.skillCharged[3] = false;
                            ++this.skillUses[3];
                            // Skill 3 levels up after 2*L*L + 4*L uses: 6 at level 1, 16 at level
                            // 2.
                            if (this.skillUses[3] >= (this.skillLevels[3] * this.skillLevels[3] << 1) + (this.skillLevels[3] << 2)) {
                                if (this.skillLevels[3] < this.skillMaxLevels[3]) {
                                    ++this.skillLevels[3];
                                }
                                else {
                                    this.skillLevels[3] = this.skillMaxLevels[3];
                                }
                                this.skillUses[3] = 0;
                            }
                            this.skilling = true;
                            this.activeSkill = 3;
                        }
                    }
                    else {
                        Game.canvas.showWarning("Kỹ năng làm mát");
                    }
                }
            }
            else if (MainCanvas.keyHeld(2048, false) && this.landingCooldown <= 0 && !this.skilling && (this.action == 0 || this.action == 1)) {
                this.applyGravity();
                if (GameMap.wallSprites != null && Actor.hoverSlot != -1 && GameMap.wallSprites[Actor.hoverSlot].type == 5) {
                    this.offsetY += 20;
                }
            }
        }
        // Catches a transform that ended without going through the finish in case 16: action has
        // moved off 16 while nextState still holds 16, so idleAnim is restored and the skill 1 use
        // is counted here instead.
        if (this.action != this.nextState && this.nextState == 16) {
            this.currentAnim = this.idleAnim;
            this.setAction((byte) 1);
            this.nextState = 0;
            ++this.skillUses[1];
            // Skill 1 uses the same thresholds as skill 2: 5 uses at level 1, 14 at level 2.
            if (this.skillUses[1] >= (this.skillLevels[1] * this.skillLevels[1] << 1) + this.skillLevels[1] * 3) {
                if (this.skillLevels[1] < this.skillMaxLevels[1]) {
                    ++this.skillLevels[1];
                }
                else {
                    this.skillLevels[1] = this.skillMaxLevels[1];
                }
                this.skillUses[1] = 0;
            }
        }
        // Rebuilds currentRect for this tick before the switch reads it.
        this.updateHitBox();
        stateSwitch: switch (this.action) {
            // The handler chain short-circuits, so at most one of the attack, jump, left, right or
            // skill handlers acts per tick, in that order. Only when none acts does the frame
            // advance on every second tick and gravity apply.
            case 0: {
                this.handleWalkInput();
                // A comboStep of 1 left over from an air dive is cleared once the body stands, so
                // diving is allowed again.
                if (this.comboStep == 1) {
                    this.comboStep = 0;
                }
                if (!MainCanvas.noKeyHeld(false) && (this.handleAttackKey(false, itemConfig) || this.handleJumpKey() || this.handleLeftKey() || this.handleRightKey() || this.handleSkillKeys())) {
                    break;
                }
                this.advanceFrame(2);
                this.applyGravity();
                break;
            }
            // Same input chain as action 0; otherwise it plays its sequence once at one frame per
            // tick with gravity, then settles into action 0.
            case 1: {
                this.handleWalkInput();
                if (this.comboStep == 1) {
                    this.comboStep = 0;
                }
                if (!MainCanvas.noKeyHeld(false) && (this.handleAttackKey(false, itemConfig) || this.handleJumpKey() || this.handleLeftKey() || this.handleRightKey() || this.handleSkillKeys())) {
                    break;
                }
                if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    ++this.actionFrame;
                    this.applyGravity();
                    break;
                }
                this.setAction((byte) 0);
                break;
            }
            case 2: {
                // Walking continues only while the key for the facing direction is held in state
                // 47 (4096 when active, 8192 otherwise). A held jump mask starts a jump, the
                // opposite key turns around, and otherwise the body moves by Actor.moveSpeed.
                // Without the key, ready mode keeps moving, and any other case drops to action 1.
                if (Game.state == 47 && (this.active && (MainCanvas.keyHeld(4096, false) || MainCanvas.keyDown(4096, false))
                        || !this.active && (MainCanvas.keyHeld(8192, false) || MainCanvas.keyDown(8192, false)))) {
                    if (!this.skilling || this.action != 15 && this.action != 19 && this.action != 16 && this.action != 18) {
                        boolean jumped;
                        if (MainCanvas.keyHeld(1034, false) && !this.skilling) {
                            this.startJump((byte) -25);
                            jumped = true;
                        }
                        else {
                            jumped = false;
                        }
                        if (jumped || this.active && this.handleRightKey() || !this.active && this.handleLeftKey() || this.handleSkillKeys()) {
                            break;
                        }
                        this.moveHorizontal(Actor.moveSpeed);
                    }
                }
                else if (this.ready) {
                    this.moveHorizontal(Actor.moveSpeed);
                }
                else {
                    this.setAction((byte) 1);
                }
                this.advanceFrame(2);
                this.applyGravity();
                break;
            }
            // Attack chain. While frames remain, a press queues the next step through
            // handleAttackKey(true). When the step ends, a queued step starts at frame 0, so a
            // press during step 7 restarts at step 3; otherwise the chain falls back to action 1.
            // critical is cleared either way, so each step rolls its own crit.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                if (!this.handleWalkInput()) {
                    this.handleClimbInput();
                }
                else if (!this.handleClimbInput()) {
                    this.handleWalkInput();
                }
                // A direction key pressed against the facing (4096 with kind 2, 8192 with kind 1)
                // cancels into the back-step of action 17, and key 1024 cancels into the rise of
                // action 10.
                if (MainCanvas.keyHeld(4096, false) && this.kind == 2 && !this.skilling) {
                    this.setAction((byte) 17);
                }
                else if (MainCanvas.keyHeld(8192, false) && this.kind == 1 && !this.skilling) {
                    this.setAction((byte) 17);
                }
                else if (MainCanvas.keyHeld(1024, false) && !this.skilling) {
                    this.setAction((byte) 10);
                }
                if (this.action == 7) {
                    if (this.slashFrame < Animation.getSequenceLength(this.slashAnim, 0) - 1) {
                        ++this.slashFrame;
                    }
                    else {
                        this.slashFrame = 0;
                    }
                }
                // Step 5 shakes the map when it reaches its last frame.
                if (this.action == 5 && this.actionFrame >= Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    GameMap.shake(1, 5);
                }
                if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    ++this.actionFrame;
                    // Step 7 lunges 3 pixels per frame during its final six frames, steps 3 and 4
                    // move 2 pixels per frame, and steps 5 and 6 stay in place.
                    if (this.action == 7 && this.actionFrame > Animation.getSequenceLength(this.currentAnim, this.action) - 7) {
                        this.moveHorizontal(3);
                    }
                    else if (this.action < 5) {
                        this.moveHorizontal(2);
                    }
                    if (!this.comboPending && !this.missed && this.action != 7) {
                        this.handleAttackKey(true, itemConfig);
                    }
                    else if (!this.comboPending && !this.missed && this.action != 7 && this.actionFrame == Animation.getSequenceLength(this.currentAnim, this.action) - 1
                            && MainCanvas.keyHeld(16384, false) && !this.missed && !this.skilling) {
                        this.setAction((byte) 3);
                        this.comboPending = true;
                    }
                }
                else if (this.comboPending && !this.missed) {
                    byte nextAction;
                    if (this.action >= 7) {
                        nextAction = 3;
                    }
                    else {
                        nextAction = (byte) (this.action + 1);
                    }
                    this.action = nextAction;
                    this.actionFrame = 0;
                    this.comboPending = false;
                    this.missed = false;
                    this.critical = false;
                }
                else {
                    this.setAction((byte) 1);
                    this.critical = false;
                }
                this.applyGravity();
                break;
            }
            // Wind-up before a dive: plays once, then hands over to action 11 at frame 1 with zero
            // speed, where the fall begins.
            case 8: {
                if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    ++this.actionFrame;
                    break;
                }
                this.actionFrame = 0;
                this.action = 11;
                this.actionFrame = 1;
                this.velocityY = 0;
                break;
            }
            // Slam. On frame 0, jumpVelocity is reduced by however far the body moved since the
            // probe. Each following frame moves a quarter of it with wall push-back, so
            // jumpVelocity 80 gives 20 pixels per frame. The closing frames shake in place, and
            // the end sets a 10-tick landingCooldown.
            case 9: {
                if (this.actionFrame == 0) {
                    this.jumpVelocity -= this.offsetY - this.jumpStartY;
                }
                if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 3) {
                    this.offsetY += this.jumpVelocity / 4;
                    this.setCursorRect(this.currentRect.x, this.offsetY, this.currentRect.width, Actor.fallSpeed);
                    final int push = this.collide(this.hitBox, (byte) 0);
                    this.offsetY += push;
                    ++this.actionFrame;
                    break;
                }
                if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    ++this.actionFrame;
                    GameMap.shake(1, 5);
                }
                if (this.actionFrame >= Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    this.setAction((byte) 1);
                    this.missed = false;
                    this.actionFrame = 0;
                    this.comboStep = 0;
                    this.landingCooldown = 10;
                }
                break;
            }
            // Rises 16 pixels per frame until the sequence ends, then dropDown starts a fall;
            // snapToGround runs every tick, so a ceiling sprite or a grab point can stop the rise
            // early.
            case 10: {
                if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    ++this.actionFrame;
                    this.offsetY -= 16;
                }
                else {
                    this.dropDown();
                }
                this.snapToGround();
                break;
            }
            // Airborne handling, in this order: input (checkAttackHit, or forward drift when
            // attacking), the wait on the landed frame 3, an optional further rise, then
            // applyVelocity. The frame and gravity are updated only when there was no landing.
            case 11: {
                if (!this.attacking) {
                    this.checkAttackHit(itemConfig);
                }
                else if (!this.checkAttackHit(itemConfig) && this.actionFrame != 3) {
                    this.moveHorizontal(Actor.moveSpeed);
                }
                this.snapToGround();
                // Frame 3 is the landed pose: after more than 3 ticks in which no direction, jump
                // or skill handler acts, the body returns to action 1 and clears both jump flags.
                if (this.actionFrame == 3) {
                    if (!this.handleLeftKey() && !this.handleRightKey() && !this.handleJumpKey() && !this.handleSkillKeys()) {
                        ++this.landingCount;
                        if (this.landingCount > 3) {
                            this.landingCount = 0;
                            if (!this.handleLeftKey() && !this.handleRightKey() && !this.handleJumpKey() && !this.handleSkillKeys()) {
                                this.setAction((byte) 1);
                                this.attacking = false;
                                this.jumping = false;
                            }
                        }
                    }
                    break;
                }
                // A further rise is offered only while jumping is still set and nothing was
                // grabbed; startHang clears jumping, so this can happen once per jump.
                if (this.jumping && !this.snapToGround()) {
                    boolean handled;
                    if (MainCanvas.keyHeld(1024, false)) {
                        this.attacking = false;
                        this.startHang((byte) -15);
                        handled = true;
                    }
                    else if (MainCanvas.keyHeld(2, false)) {
                        this.attacking = true;
                        this.activate();
                        this.startHang((byte) -15);
                        handled = true;
                    }
                    else if (MainCanvas.keyHeld(8, false)) {
                        this.attacking = true;
                        this.deactivate();
                        this.startHang((byte) -15);
                        handled = true;
                    }
                    else {
                        handled = false;
                    }
                    if (handled) {
                        break;
                    }
                }
                // applyVelocity returns true on landing: all air flags are reset, and the frame
                // steps by one per tick toward the landed frame 3.
                if (this.applyVelocity()) {
                    this.critical = false;
                    this.missed = false;
                    this.comboStep = 0;
                    this.attacking = false;
                    this.jumping = false;
                    this.landingCount = 0;
                    short frame;
                    if (this.actionFrame < 3) {
                        frame = (short) (this.actionFrame + 1);
                    }
                    else {
                        frame = 3;
                    }
                    this.actionFrame = frame;
                    break;
                }
                // Frame 0 shows rising and frame 1 falling. Gravity adds 5 per tick up to 14, so
                // from -25 the speed runs -20, -15, -10, -5, 0, 5, 10, 14 and then stays at 14.
                if (this.action == 11) {
                    if (this.velocityY < 0) {
                        this.actionFrame = 0;
                    }
                    else if (this.velocityY > 0) {
                        this.actionFrame = 1;
                    }
                    else if (this.actionFrame < 3) {
                        ++this.actionFrame;
                    }
                    this.velocityY += 5;
                    if (this.velocityY > 14) {
                        this.velocityY = 14;
                    }
                }
                break;
            }
            // Rise started by startHang. Keys are checked in priority order, and the dive is
            // allowed only while comboStep is 0. Touching one of GameMap.itemSprites on frame 1
            // ends the rise at once. Otherwise the speed climbs by 2 per tick: from -15 it reaches
            // 1 after eight ticks, and the next tick switches to action 11 at frame 1.
            case 12: {
                if (MainCanvas.keyHeld(2, false)) {
                    this.activate();
                }
                else if (MainCanvas.keyHeld(2048, false)) {
                    // Measures the slam distance before action 9 starts. Key state is cleared
                    // first. The probe then steps one pixel lower per iteration, starting from
                    // velocityY, until collide reports contact, for at most
                    // MainCanvas.screenHeight steps, so jumpVelocity ends as velocityY plus the
                    // number of clear steps.
                    MainCanvas.clearKeys();
                    if (this.actionFrame != 0) {
                        this.actionFrame = 0;
                    }
                    this.jumpVelocity = this.velocityY;
                    boolean blocked = false;
                    this.jumpStartY = this.offsetY;
                    for (int i = 0; i < MainCanvas.screenHeight; ++i) {
                        this.setCursorRect(this.currentRect.x, this.offsetY + this.jumpVelocity, this.currentRect.width, Actor.fallSpeed);
                        for (int j = 0; j < GameMap.wallSprites.length; ++j) {
                            if (this.collide(this.hitBox, (byte) 0) != 0) {
                                blocked = true;
                            }
                        }
                        if (!blocked) {
                            ++this.jumpVelocity;
                        }
                    }
                    this.setAction((byte) 9);
                }
                else if (MainCanvas.keyHeld(8, false)) {
                    this.deactivate();
                }
                else if (MainCanvas.keyHeld(16384, false) && this.comboStep == 0) {
                    this.comboStep = 1;
                    this.startDiveAttack();
                }
                else if (!MainCanvas.keyDown(4096, false) && !MainCanvas.keyHeld(4096, false)) {
                    if (!MainCanvas.keyDown(8192, false) && !MainCanvas.keyHeld(8192, false)) {
                        if (this.attacking && !this.snapToGround()) {
                            this.moveHorizontal(Actor.moveSpeed);
                        }
                    }
                    else {
                        this.deactivate();
                        this.attacking = false;
                        if (!this.snapToGround()) {
                            this.moveHorizontal(Actor.moveSpeed);
                        }
                    }
                }
                else {
                    this.activate();
                    this.attacking = false;
                    if (!this.snapToGround()) {
                        this.moveHorizontal(Actor.moveSpeed);
                    }
                }
                final short length = (short) GameMap.itemSprites.length;
                for (short i = 0; i < length; ++i) {
                    if (MathUtil.intersects(this.currentRect, GameMap.itemSprites[i]) && this.actionFrame == 1) {
                        this.startFalling();
                        break stateSwitch;
                    }
                }
                // The key handling above may already have switched to another action, in which
                // case none of this runs.
                if (this.action == 12) {
                    this.advanceFrame(1);
                    this.applyVelocity();
                    this.knockedBack = false;
                    if (this.velocityY < 0) {
                        this.snapToGround();
                    }
                    else if (this.velocityY >= 0) {
                        this.action = 11;
                        this.actionFrame = 1;
                        break;
                    }
                    this.velocityY += 2;
                    if (this.velocityY > 16) {
                        this.velocityY = 16;
                    }
                }
                break;
            }
            // Hit stun. onHit sets state and phase to the stun length. This case takes one off
            // while state is at least phase, and the end of update takes one off every tick. With
            // stunTicks 5: 5 becomes 4 here and 3 at the end of the tick; on the next tick 3 is
            // below 4, so the body returns to action 0 while state keeps counting down.
            case 13: {
                if (this.state > this.phase - 1) {
                    --this.state;
                    break;
                }
                this.setAction((byte) 0);
                break;
            }
            // Skill 0 strike. Its AttackEffect (type 11) is created once and kept. The body
            // animation plays once while slashFrame loops for the slashes drawn in render, and the
            // effect receives calcAttackPower(0) on each tick.
            case 15: {
                if (this.spellEffect == null) {
                    this.spellEffect = new AttackEffect[1];
                }
                if (this.spellEffect[0] == null) {
                    this.spellEffect[0] = new AttackEffect((byte) 11);
                }
                if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    ++this.actionFrame;
                }
                else {
                    this.actionFrame = 0;
                    this.setAction((byte) 1);
                }
                if (this.slashFrame < Animation.getSequenceLength(this.slashAnim, 0) - 1) {
                    ++this.slashFrame;
                }
                else {
                    this.slashFrame = 0;
                }
                if (this.spellEffect[0] != null) {
                    this.spellEffect[0].update(this, this.calcAttackPower((byte) 0), (byte) 1, this, itemConfig);
                }
                break;
            }
            // Skill 1 transform. Sequence 16 of idleAnim plays once, then transformAnim loops the
            // sequence chosen by effectState, moving 8 pixels per frame while the facing key is
            // held. Each finished loop pays MP again through consumeSkillCost(2). The transform
            // ends when payment fails or after the 20th loop, which restores idleAnim and counts
            // one skill 1 use.
            case 16: {
                if (this.transformEffect == null) {
                    this.transformEffect = new AttackEffect[1];
                }
                if (this.transformEffect[0] == null) {
                    this.transformEffect[0] = new AttackEffect((byte) 12);
                }
                if (this.currentAnim == this.idleAnim) {
                    if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                        ++this.actionFrame;
                        break;
                    }
                    this.actionFrame = 0;
                    this.currentAnim = this.transformAnim;
                    this.effectState = 0;
                    break;
                }
                if (this.currentAnim == this.transformAnim) {
                    if (this.active && (MainCanvas.keyHeld(4096, false) || MainCanvas.keyDown(4096, false))
                            || !this.active && (MainCanvas.keyHeld(8192, false) || MainCanvas.keyDown(8192, false))) {
                        this.moveHorizontal(8);
                    }
                    if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.effectState) - 1) {
                        ++this.actionFrame;
                        // Marks the transform as still running, so the check near the top of
                        // update can recover if the action changes elsewhere.
                        this.nextState = 16;
                        break;
                    }
                    ++this.transformCount;
                    this.actionFrame = 0;
                    if (this.consumeSkillCost((byte) 2) && this.transformCount < 20) {
                        break;
                    }
                    this.currentAnim = this.idleAnim;
                    this.setAction((byte) 1);
                    this.nextState = 0;
                    this.transformCount = 0;
                    ++this.skillUses[1];
                    if (this.skillUses[1] >= (this.skillLevels[1] * this.skillLevels[1] << 1) + this.skillLevels[1] * 3) {
                        if (this.skillLevels[1] < this.skillMaxLevels[1]) {
                            ++this.skillLevels[1];
                        }
                        else {
                            this.skillLevels[1] = this.skillMaxLevels[1];
                        }
                        this.skillUses[1] = 0;
                    }
                }
                break;
            }
            // Back-step: a distance of -16 reverses moveHorizontal's direction, so the body slides
            // 16 pixels per frame away from its facing until the sequence ends.
            case 17: {
                if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                    ++this.actionFrame;
                    this.moveHorizontal(-16);
                    break;
                }
                this.setAction((byte) 1);
                break;
            }
            // Skill 3 with the body at the screen centre. The map shakes every tick. The cloud
            // image and effect (type 14) are built on first use, and the effect is started once at
            // (76, 256). The animation advances on every second tick. After the third full pass
            // the body returns to returnX/returnY, and releaseEffects drops the effect and image,
            // which is why the second switch checks cloudEffect for null.
            case 18: {
                GameMap.shake(3, 6);
                this.onCloud = true;
                this.cloudOffset = 0;
                this.activeSkill = -1;
                if (this.cloudImage == null) {
                    this.cloudImage = MathUtil.loadImage("/main/yun.png");
                }
                if (this.cloudEffect == null) {
                    this.cloudEffect = new AttackEffect[1];
                }
                if (this.cloudEffect[0] == null) {
                    this.cloudEffect[0] = new AttackEffect((byte) 14);
                }
                if (!this.cloudEffect[0].active) {
                    this.cloudEffect[0].active = true;
                    this.cloudEffect[0].setMode((byte) 0);
                    this.cloudEffect[0].setPosition((short) 76, (short) 256);
                }
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                        ++this.actionFrame;
                        break;
                    }
                    this.actionFrame = 0;
                    ++this.yunFrames;
                    if (this.yunFrames > 2) {
                        this.yunFrames = 0;
                        this.setOffset(this.returnX, this.returnY);
                        this.releaseEffects();
                        this.setAction((byte) 1);
                    }
                }
                break;
            }
            // Skill 2: the effect (type 13) is kept between casts. The animation advances on every
            // second tick, and a single pass returns the body to its saved position.
            case 19: {
                if (this.summonEffect == null) {
                    this.summonEffect = new AttackEffect[1];
                }
                if (this.summonEffect[0] == null) {
                    this.summonEffect[0] = new AttackEffect((byte) 13);
                }
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                        ++this.actionFrame;
                        break;
                    }
                    this.actionFrame = 0;
                    this.setOffset(this.returnX, this.returnY);
                    this.setAction((byte) 1);
                }
                break;
            }
            default:
                break;
        }
        // Runs after the state switch, so effects act on this tick's final action and frame.
        switch (this.action) {
            case 16: {
                if (MainCanvas.keyHeld(4096, false)) {
                    this.effectState = 1;
                    // This expression always yields true, turning the body like faceLeft but
                    // without changing the action; the matching one below always yields false.
                    this.active = this.active ? this.active : !this.active;
                    this.kind = this.active ? (byte) 1 : (byte) 2;
                }
                else if (MainCanvas.keyHeld(8192, false)) {
                    this.effectState = 1;
                    this.active = this.active ? !this.active : this.active;
                    this.kind = this.active ? (byte) 1 : (byte) 2;
                }
                else if (MainCanvas.noKeyHeld(false)) {
                    this.effectState = 0;
                }
                // The first switch's case 16 has already created transformEffect on this tick.
                if (this.transformEffect[0] != null) {
                    this.transformEffect[0].update(this, this.calcAttackPower((byte) 1), (byte) 1, this, itemConfig);
                }
                break;
            }
            case 18: {
                if (this.cloudEffect != null && this.cloudEffect.length > 0) {
                    this.cloudEffect[0].update(this, this.calcAttackPower((byte) 3), (byte) 1, this, itemConfig);
                    // Once the cloud effect is inactive, a pending canvas effect is started.
                    if (this.isEffectIdle() && Game.canvas.pendingEffect) {
                        Game.canvas.playEffect();
                    }
                }
                break;
            }
            case 19: {
                if (this.summonEffect[0] != null) {
                    this.summonEffect[0].update(this, this.calcAttackPower((byte) 2), (byte) 1, this, itemConfig);
                }
                break;
            }
            default:
                break;
        }
        // Skill wind-up: effectFrame walks sequence 0 of guardAnim at one frame per tick. On its
        // last frame, skilling ends and activeSkill picks the action. Skills 2 and 3 first save
        // the map position in returnX/returnY and place the body at the screen centre, where
        // getCurrentFrame and render treat the offsets as screen coordinates.
        if (this.skilling) {
            if (this.effectFrame < Animation.getSequenceLength(this.guardAnim, 0) - 1) {
                ++this.effectFrame;
                this.attackDone = false;
            }
            else {
                this.effectFrame = 0;
                this.attackDone = true;
                this.skilling = false;
                if (this.attackDone) {
                    switch (this.activeSkill) {
                        case 0:
                            this.setAction((byte) 15);
                            GameMap.shake(1, 5);
                            break;
                        case 1:
                            this.setAction((byte) 16);
                            break;
                        case 2:
                            this.returnX = this.offsetX;
                            this.returnY = this.offsetY;
                            this.setOffset((short) (MainCanvas.screenWidth >> 1), (short) (MainCanvas.screenHeight >> 1));
                            this.setAction((byte) 19);
                            break;
                        case 3:
                            this.returnX = this.offsetX;
                            this.returnY = this.offsetY;
                            this.setOffset((short) (MainCanvas.screenWidth >> 1), (short) (MainCanvas.screenHeight >> 1));
                            this.setAction((byte) 18);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Automatic healing below 30% HP: with maxHp 500, any hp under 150 uses the first of items
        // 0, 1 or 2 that is in stock, at most one per tick. An hp of 0 does not qualify.
        if (this.hp < this.maxHp * 30 / 100 && this.hp > 0) {
            Drop item;
            if ((item = this.findItem(0)) != null && item.count > 0) {
                Drop.applyTo(item, this);
                Drop.removeFrom(this, item);
                Game.canvas.showWarning("Sử dụng" + ItemTable.getItem(0).name);
                Game.canvas.useItem(0, (byte) 0);
            }
            else if ((item = this.findItem(1)) != null && item.count > 0) {
                Drop.applyTo(item, this);
                Drop.removeFrom(this, item);
                Game.canvas.showWarning("Sử dụng" + ItemTable.getItem(1).name);
                Game.canvas.useItem(1, (byte) 0);
            }
            else if ((item = this.findItem(2)) != null && item.count > 0) {
                Drop.applyTo(item, this);
                Drop.removeFrom(this, item);
                Game.canvas.showWarning("Sử dụng" + ItemTable.getItem(2).name);
                Game.canvas.useItem(2, (byte) 0);
            }
        }
        // MP below 30% of maxMp gets the same treatment, using items 3, 4 and 5 through usePotion.
        this.autoHeal();
        if (this.action != 7) {
            this.powered = false;
        }
        // Each uncharged skill gains one step on ticks divisible by its divisor and becomes
        // charged on the qualifying tick after reaching 22, which takes 23 qualifying ticks: about
        // 69 ticks for skill 0, 345 for skill 1, 230 for skill 2 and 460 for skill 3.
        // startDiveAttack resetting MainCanvas.tick shifts these schedules.
        if (!this.skillCharged[0] && MainCanvas.tick % 3 == 0) {
            if (this.skillCooldowns[0] < 22) {
                ++this.skillCooldowns[0];
            }
            else {
                this.skillCharged[0] = true;
                this.skillCooldowns[0] = 0;
            }
        }
        if (!this.skillCharged[1] && MainCanvas.tick % 15 == 0) {
            if (this.skillCooldowns[1] < 22) {
                ++this.skillCooldowns[1];
            }
            else {
                this.skillCharged[1] = true;
                this.skillCooldowns[1] = 0;
            }
        }
        if (!this.skillCharged[2] && MainCanvas.tick % 10 == 0) {
            if (this.skillCooldowns[2] < 22) {
                ++this.skillCooldowns[2];
            }
            else {
                this.skillCharged[2] = true;
                this.skillCooldowns[2] = 0;
            }
        }
        if (!this.skillCharged[3] && MainCanvas.tick % 20 == 0) {
            if (this.skillCooldowns[3] < 22) {
                ++this.skillCooldowns[3];
            }
            else {
                this.skillCharged[3] = true;
                this.skillCooldowns[3] = 0;
            }
        }
        // Falling below the map kills. Without Game.autoRevive, the && short-circuits and the body
        // respawns at once. With it, tryRevive gets a chance, and only if that fails does the
        // death countdown start and scene 240 show.
        if (this.offsetY > GameMap.mapHeight + this.currentRect.height) {
            this.offsetY = 0;
            this.hp = 0;
            if (Game.autoRevive && !this.tryRevive()) {
                this.respawnByItem = false;
                this.deathTimer = 3;
                MainCanvas.scene = 240;
            }
            else {
                this.respawn();
            }
        }
        // Counts down the stun set by onHit by one per tick, stopping at 0.
        this.state = this.state > 0 ? (byte) (this.state - 1) : this.state;
    }
    
    /**
     * Applies a hit whose box is hitbox, coming from attackerBox. It is ignored during stun,
     * during a wind-up, while state is above 0, during respawn immunity, during the death
     * countdown, during actions 18 and 19, and when hitbox does not meet currentRect.
     */
    public final void onHit(final Actor actor, final Hitbox hitbox, final Hitbox attackerBox, int damage, final byte stunTicks) {
        if (this.action == 13 || this.skilling) {
            return;
        }
        if (this.state > 0) {
            return;
        }
        if (this.invulnerableTimer > 0 || this.deathTimer > 0 || this.action == 18 || this.action == 19) {
            return;
        }
        if (!MathUtil.intersects(hitbox, this.currentRect)) {
            return;
        }
        boolean crit = false;
        // A monster (type 3) that rolls a crit doubles the damage, and damage of 0 or less still
        // removes 1 HP.
        if (actor != null && actor.type == 3 && ((Monster) actor).rollCrit()) {
            crit = true;
            damage <<= 1;
        }
        int dealt = damage;
        if (damage <= 0) {
            dealt = 1;
        }
        final byte compareX = MathUtil.compareX(attackerBox, this.currentRect);
        // Turns toward the attacker except during skill actions; faceLeft and faceRight set action
        // 2, which the stun below then replaces.
        if (this.action != 16 && this.action != 15 && this.action != 18 && this.action != 19) {
            if (compareX == 0) {
                this.faceLeft();
            }
            else if (compareX == 1) {
                this.faceRight();
            }
        }
        this.hp -= dealt;
        if (this.hp <= 0) {
            this.hp = 0;
            if (Game.autoRevive && !this.tryRevive()) {
                this.respawnByItem = false;
                this.deathTimer = 3;
                MainCanvas.scene = 240;
            }
            else {
                this.respawn();
            }
        }
        // Adds a spark (type 6) and a number showing dealt at the contact point; a crit uses
        // number type 2 raised by a random amount, otherwise type 1. A crit also adds effect 13
        // unless action 18 is running.
        final int[] hitPoint = MathUtil.getHitPoint(hitbox, this.currentRect);
        Effect.addEffect(new Effect((byte) 6, (short) hitPoint[0], (short) hitPoint[1], false));
        Effect.addEffect(new Effect(crit ? ((byte) 2) : ((byte) 1), (short) hitPoint[0], (short) (hitPoint[1] + (crit ? (0 - MathUtil.randomBelow(8)) : 0)), dealt, false));
        if (crit && this.action != 18) {
            Effect.addEffect(new Effect((byte) 13, (short) 0, (short) 0, false));
        }
        // Clears the attacker's crit flag so that its next hit rolls again.
        if (actor != null) {
            actor.critical = false;
        }
        // The stun length also becomes a window with no hits, since onHit returns while state is
        // above 0; the skill actions keep running and only gain that window.
        this.state = stunTicks;
        this.phase = this.state;
        if (this.action != 16 && this.action != 19 && this.action != 15 && this.action != 18) {
            this.setAction((byte) 13);
        }
    }
    
    /**
     * On maps with an id above 3, a revive costs one item 6; on maps 3 and below it is free.
     * respawn runs before respawnByItem is set to true, so respawn's move to the spawn point
     * depends on the flag's earlier value.
     */
    public final boolean tryRevive() {
        Drop drop;
        if ((drop = this.findItem(6)) != null && drop.count > 0 && GameMap.mapId > 3) {
            Drop.applyTo(drop, this);
            Drop.removeFrom(this, drop);
            Game.canvas.showWarning("Sử dụng" + ItemTable.getItem(6).name);
            Game.canvas.useItem(6, (byte) 2);
            this.respawn();
            this.respawnByItem = true;
            return true;
        }
        if (GameMap.mapId <= 3) {
            this.respawn();
            this.respawnByItem = true;
            return true;
        }
        return false;
    }
    
    public final boolean isDead() {
        return this.dead;
    }
    
    /**
     * Refills HP (not MP), clears dead and grants 120 ticks of immunity. Only when respawnByItem
     * is true does it move to the spawn point, set kind 2 and update the camera; otherwise the
     * body stays where it is.
     */
    public final void respawn() {
        this.hp = this.maxHp;
        this.dead = false;
        this.invulnerableTimer = 120;
        if (this.respawnByItem) {
            this.setOffset(this.spawnX, this.spawnY);
            this.setKind((byte) 2);
            GameMap.updateCamera();
        }
        MainCanvas.clearKeys();
        MainCanvas.clearKeys();
        this.setAction((byte) 1);
    }
    
    /**
     * currentRect is the animation's rect for this action and frame, mirrored by active, moved
     * from frame-relative to map coordinates by the offsets.
     */
    private void updateHitBox() {
        currentRect = Animation.getFrameRect(this.currentAnim, this.action, this.actionFrame, this.active, false);
        currentRect.setPosition(this.offsetX + currentRect.x, this.offsetY + currentRect.y);
    }
    
    /**
     * Moves down by Actor.fallSpeed and probes. No contact means the body starts falling, except
     * during the dive wind-up of action 8; on contact, the push returned by collide is added to
     * offsetY.
     */
    private void applyGravity() {
        this.offsetY += Actor.fallSpeed;
        this.setCursorRect(this.currentRect.x, this.offsetY, this.currentRect.width, Actor.fallSpeed);
        final int collide;
        if ((collide = this.collide(hitBox, (byte) 0)) == 0 && this.action != 8) {
            this.startFalling();
            return;
        }
        this.offsetY += collide;
    }
    
    /**
     * Sets the fields directly rather than through setAction, entering action 11 at frame 1, the
     * falling frame, with zero speed.
     */
    private void startFalling() {
        this.action = 11;
        this.actionFrame = 1;
        this.velocityY = 0;
    }
    
    /**
     * Lets go of a grabbed point and falls; knockedBack stays true, so snapToGround does not grab
     * again until applyVelocity lands or action 12 clears it.
     */
    public final void dropDown() {
        this.knockedBack = true;
        this.attachedToTarget = false;
        this.setAction((byte) 11);
    }
    
    /**
     * Checks and deducts MP, trying one MP potion when short before giving up. Costs with level 1
     * skills: type 3 is 65*L + (L+12)/10 = 66; type 2 is 21*L * ((L+12)/10) = 21; type 1 is 18 *
     * skillLevels[0] = 18; type 0 is 100*L3 * ((L3+5)/5) = 100 plus the type 1 cost, 118 in total.
     */
    private boolean consumeSkillCost(final byte skill) {
        costCheck: {
            switch (skill) {
                case 0:
                    // type 0 pays the basic skill cost below too: both must be there before either is taken
                    if (this.mp < this.skillLevels[3] * 100 * ((this.skillLevels[3] + 5) / 5) + this.skillLevels[0] * 18) {
                        this.usePotion();
                        if (this.mp < this.skillLevels[3] * 100 * ((this.skillLevels[3] + 5) / 5) + this.skillLevels[0] * 18) {
                            return false;
                        }
                        this.mp -= this.skillLevels[3] * 100 * ((this.skillLevels[3] + 5) / 5);
                        break;
                    }
                    this.mp -= this.skillLevels[3] * 100 * ((this.skillLevels[3] + 5) / 5);
                    break;
                case 1:
                    break;
                case 2:
                    if (this.mp < (this.skillLevels[1] * 20 + this.skillLevels[1]) * ((this.skillLevels[1] + 12) / 10)) {
                        this.usePotion();
                        if (this.mp < (this.skillLevels[1] * 20 + this.skillLevels[1]) * ((this.skillLevels[1] + 12) / 10)) {
                            return false;
                        }
                        this.mp -= (this.skillLevels[1] * 20 + this.skillLevels[1]) * ((this.skillLevels[1] + 12) / 10);
                        break costCheck;
                    }
                    this.mp -= (this.skillLevels[1] * 20 + this.skillLevels[1]) * ((this.skillLevels[1] + 12) / 10);
                    break costCheck;
                case 3:
                    if (this.mp < this.skillLevels[2] * 65 + (this.skillLevels[2] + 12) / 10) {
                        this.usePotion();
                        if (this.mp < this.skillLevels[2] * 65 + (this.skillLevels[2] + 12) / 10) {
                            return false;
                        }
                        this.mp -= this.skillLevels[2] * 65 + (this.skillLevels[2] + 12) / 10;
                        break costCheck;
                    }
                    this.mp -= this.skillLevels[2] * 65 + (this.skillLevels[2] + 12) / 10;
                    break costCheck;
                default:
                    break costCheck;
            }
            // Types 0 and 1 also pay the basic skill cost
            if (this.mp < this.skillLevels[0] * 18) {
                this.usePotion();
                if (this.mp < this.skillLevels[0] * 18) {
                    return false;
                }
                this.mp -= this.skillLevels[0] * 18;
            }
            else {
                this.mp -= this.skillLevels[0] * 18;
            }
        }
        // After paying, autoHeal may use an MP potion if MP fell below 30%. A negative MP is
        // clamped to 0 and reported as failure.
        this.autoHeal();
        if (this.mp < 0) {
            this.mp = 0;
            return false;
        }
        return true;
    }
    
    /**
     * Returns whether a potion was used.
     */
    private boolean autoHeal() {
        if (this.mp < this.maxMp * 30 / 100) {
            return this.usePotion();
        }
        return false;
    }
    
    /**
     * Uses the first of items 3, 4 or 5 that is in stock: Drop.applyTo applies it, Drop.removeFrom
     * takes it out of the inventory, and the canvas shows a notice.
     */
    private boolean usePotion() {
        Drop drop;
        if ((drop = this.findItem(3)) != null && drop.count > 0) {
            Drop.applyTo(drop, this);
            Drop.removeFrom(this, drop);
            Game.canvas.showWarning("Sử dụng" + ItemTable.getItem(3).name);
            Game.canvas.useItem(3, (byte) 0);
            return true;
        }
        if ((drop = this.findItem(4)) != null && drop.count > 0) {
            Drop.applyTo(drop, this);
            Drop.removeFrom(this, drop);
            Game.canvas.showWarning("Sử dụng" + ItemTable.getItem(4).name);
            Game.canvas.useItem(4, (byte) 0);
            return true;
        }
        if ((drop = this.findItem(5)) != null && drop.count > 0) {
            Drop.applyTo(drop, this);
            Drop.removeFrom(this, drop);
            Game.canvas.showWarning("Sử dụng" + ItemTable.getItem(5).name);
            Game.canvas.useItem(5, (byte) 0);
            return true;
        }
        return false;
    }
    
    /**
     * True when no cloud effect exists or the existing one is inactive.
     */
    private boolean isEffectIdle() {
        if (this.cloudEffect != null && this.cloudEffect.length > 0) {
            boolean b = true;
            if (this.cloudEffect[0].active) {
                b = false;
            }
            return b;
        }
        return true;
    }
    
    /**
     * Moves the body one pixel sideways per call while Actor.hoverTarget points at anim code 2 or
     * 6. The direction comes from ObjectManager.swayForward combined with kind, and code 6 moves
     * opposite to code 2. Otherwise it sets hoverTarget to -1, so a handleClimbInput later in the
     * same tick sees -1.
     */
    private boolean handleWalkInput() {
        if (GameMap.animCodes != null && Actor.hoverTarget != -1 && GameMap.animCodes[Actor.hoverTarget] == 2) {
            if (ObjectManager.swayForward) {
                if (this.kind == 1) {
                    this.moveHorizontal(-1);
                }
                else {
                    this.moveHorizontal(1);
                }
            }
            else if (this.kind == 2) {
                this.moveHorizontal(-1);
            }
            else {
                this.moveHorizontal(1);
            }
            return true;
        }
        if (GameMap.animCodes != null && Actor.hoverTarget != -1 && GameMap.animCodes[Actor.hoverTarget] == 6) {
            if (ObjectManager.swayForward) {
                if (this.kind == 1) {
                    this.moveHorizontal(1);
                }
                else {
                    this.moveHorizontal(-1);
                }
            }
            else if (this.kind == 2) {
                this.moveHorizontal(1);
            }
            else {
                this.moveHorizontal(-1);
            }
            return true;
        }
        Actor.hoverTarget = -1;
        return false;
    }
    
    /**
     * Vertical counterpart for codes 3 and 7, one pixel per call with the sign set by swayForward;
     * it too sets hoverTarget to -1 when neither code matches. moveHorizontal calls it after every
     * move.
     */
    private boolean handleClimbInput() {
        if (GameMap.animCodes != null && Actor.hoverTarget != -1 && GameMap.animCodes[Actor.hoverTarget] == 3) {
            if (ObjectManager.swayForward) {
                this.offsetY = (short) (this.offsetY + 1);
            }
            else {
                this.offsetY = (short) (this.offsetY - 1);
            }
            return true;
        }
        if (GameMap.animCodes != null && Actor.hoverTarget != -1 && GameMap.animCodes[Actor.hoverTarget] == 7) {
            if (ObjectManager.swayForward) {
                this.offsetY = (short) (this.offsetY - 1);
            }
            else {
                this.offsetY = (short) (this.offsetY + 1);
            }
            return true;
        }
        Actor.hoverTarget = -1;
        return false;
    }
    
    /**
     * Airborne input in priority order: a dive on the attack key while comboStep is 0, the slam on
     * 2048, then keys 4096 and 8192, which set the facing and drift forward except on the landed
     * frame 3. Returns true when one of them acted, which suppresses action 11's forward drift for
     * that tick.
     */
    private boolean checkAttackHit(final ItemConfig itemConfig) {
        if (MainCanvas.keyHeld(16384, false) && this.comboStep == 0) {
            this.comboStep = 1;
            this.startDiveAttack();
            return true;
        }
        if (MainCanvas.keyHeld(2048, false)) {
            MainCanvas.clearKeys();
            if (this.actionFrame != 0) {
                this.actionFrame = 0;
            }
            this.jumpVelocity = this.velocityY;
            boolean blocked = false;
            this.jumpStartY = this.offsetY;
            for (int i = 0; i < MainCanvas.screenHeight; ++i) {
                this.setCursorRect(this.currentRect.x, this.offsetY + this.jumpVelocity, this.currentRect.width, Actor.fallSpeed);
                for (int j = 0; j < GameMap.wallSprites.length; ++j) {
                    if (this.collide(this.hitBox, (byte) 0) != 0) {
                        blocked = true;
                    }
                }
                if (!blocked) {
                    ++this.jumpVelocity;
                }
            }
            this.setAction((byte) 9);
            return true;
        }
        if (!MainCanvas.keyDown(4096, false) && !MainCanvas.keyHeld(4096, false)) {
            if (!MainCanvas.keyDown(8192, false) && !MainCanvas.keyHeld(8192, false)) {
                return false;
            }
            this.deactivate();
            if (this.actionFrame != 3) {
                this.moveHorizontal(Actor.moveSpeed);
            }
            this.attacking = false;
            return true;
        }
        this.activate();
        if (this.actionFrame != 3) {
            this.moveHorizontal(Actor.moveSpeed);
        }
        this.attacking = false;
        return true;
    }
    
    /**
     * Refuses when the probe box overlaps any wall or effect sprite, or on the landed frame 3.
     * Otherwise it enters action 8 with missed set and resets MainCanvas.tick to 0, which restarts
     * every tick-modulo schedule in this class.
     */
    private void startDiveAttack() {
        boolean blocked = false;
        for (short i = 0; i < GameMap.wallSprites.length; ++i) {
            if (blocked = MathUtil.intersects(this.hitBox, GameMap.wallSprites[i])) {
                return;
            }
        }
        if (GameMap.effectSprites != null) {
            for (short i = 0; i < GameMap.effectSprites.length; ++i) {
                if (blocked = MathUtil.intersects(this.hitBox, GameMap.effectSprites[i])) {
                    return;
                }
            }
        }
        if (this.actionFrame != 3 && !blocked) {
            this.missed = true;
            this.attacking = false;
            this.action = 8;
            this.actionFrame = 0;
            MainCanvas.tick = 0;
        }
    }
    
    /**
     * The key counts when held, or when newly down outside a wind-up. With comboNext it only
     * queues the next step; otherwise it starts the chain at action 3 with nothing queued.
     */
    private boolean handleAttackKey(final boolean comboNext, final ItemConfig itemConfig) {
        if (!MainCanvas.keyHeld(16384, false) && (!MainCanvas.keyDown(16384, false) || this.skilling)) {
            return false;
        }
        if (comboNext) {
            this.comboPending = true;
            return true;
        }
        this.setAction((byte) 3);
        this.comboPending = false;
        return true;
    }
    
    /**
     * Outside game state 47 it returns true without doing anything, which ends update's handler
     * chains in actions 0 and 1 as if input had been handled. During a wind-up a fresh press still
     * returns true but does not turn the body.
     */
    private boolean handleLeftKey() {
        if (Game.state == 47) {
            if ((!MainCanvas.keyHeld(4096, false) || this.skilling) && !MainCanvas.keyDown(4096, false)) {
                return false;
            }
            if (!this.skilling) {
                this.faceLeft();
            }
        }
        return true;
    }
    
    /**
     * Same contract as handleLeftKey for key 8192, except that a held key counts even during a
     * wind-up; turning still waits until skilling is false.
     */
    private boolean handleRightKey() {
        if (Game.state == 47) {
            if (!MainCanvas.keyHeld(8192, false) && !MainCanvas.keyDown(8192, false)) {
                return false;
            }
            if (!this.skilling) {
                this.faceRight();
            }
        }
        return true;
    }
    
    /**
     * Keys 2 and 8 jump with the facing set by activate or deactivate, and set attacking so that
     * action 11 drifts forward.
     */
    private boolean handleSkillKeys() {
        if (Game.state == 47) {
            if (MainCanvas.keyHeld(2, false) && !this.skilling) {
                this.activate();
                this.startJump((byte) -25);
                this.attacking = true;
                return true;
            }
            if (MainCanvas.keyHeld(8, false) && !this.skilling) {
                this.deactivate();
                this.startJump((byte) -25);
                this.attacking = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Straight jump; startJump leaves attacking false, so there is no forward drift.
     */
    private boolean handleJumpKey() {
        if (Game.state == 47 && MainCanvas.keyHeld(1024, false) && !this.skilling) {
            this.startJump((byte) -25);
            return true;
        }
        return false;
    }
    
    /**
     * Each caller shown passes -25, which puts the peak five ticks later under action 11's
     * gravity.
     */
    private void startJump(final byte velocity) {
        this.actionFrame = 0;
        this.setAction((byte) 11);
        this.velocityY = velocity;
        this.jumping = true;
        this.attacking = false;
        this.landingCount = 0;
    }
    
    /**
     * Enters action 12 with the given upward speed. Clearing comboStep allows a dive again, and
     * clearing jumping prevents another rise from following.
     */
    private void startHang(final byte velocity) {
        this.setAction((byte) 12);
        this.comboStep = 0;
        this.velocityY = velocity;
        this.landingCount = 0;
        this.jumping = false;
    }
    
    /**
     * The first match wins. Overlap with an itemSprite sets offsetY to the sprite's bottom plus
     * currentRect's height and returns true. Otherwise, unless knockedBack, an overlapping
     * bulletSprite whose middle is at most 60 above offsetY grabs the body 45 below its bottom,
     * centred on it, and returns true. A sprite failing the height test resets targetIndex to -1.
     * Last, at the map top the rect is pinned to y 0 and false is returned.
     */
    private boolean snapToGround() {
        final short length = (short) GameMap.itemSprites.length;
        for (short n = 0; n < length; ++n) {
            if (MathUtil.intersects(currentRect, GameMap.itemSprites[n])) {
                this.offsetY = (short) (GameMap.itemSprites[n].y + GameMap.itemSprites[n].height + currentRect.height);
                this.updateHitBox();
                return true;
            }
        }
        if (!this.knockedBack && GameMap.bulletSprites != null) {
            final short length2 = (short) GameMap.bulletSprites.length;
            for (short n2 = 0; n2 < length2; ++n2) {
                if (GameMap.bulletSprites[n2] != null && this.offsetY - 60 <= GameMap.bulletSprites[n2].y + (GameMap.bulletSprites[n2].height >> 1)) {
                    if (MathUtil.intersects(currentRect, GameMap.bulletSprites[n2])) {
                        this.targetIndex = (byte) n2;
                        this.offsetX = (short) (GameMap.bulletSprites[n2].x + (GameMap.bulletSprites[n2].width >> 1));
                        this.offsetY = (short) (GameMap.bulletSprites[n2].y + GameMap.bulletSprites[n2].height + 45);
                        this.updateHitBox();
                        this.attachedToTarget = true;
                        this.knockedBack = true;
                        return true;
                    }
                }
                else {
                    this.targetIndex = -1;
                }
            }
        }
        if (GameMap.cameraY <= 0 && currentRect.y <= 0) {
            currentRect.y = 0;
            this.offsetY = (short) (currentRect.y + currentRect.height);
            this.updateHitBox();
        }
        return false;
    }
    
    /**
     * Moves by velocityY twice per tick when falling and once when rising or in action 8, testing
     * for contact only on downward steps. A positive push stops the vertical speed, while a
     * negative push counts as landing: it clears knockedBack and returns true. Nothing moves while
     * attachedToTarget is set.
     */
    private boolean applyVelocity() {
        if (this.cooldownTimer > 0) {
            --this.cooldownTimer;
        }
        else {
            this.critical = false;
        }
        int n;
        if (this.velocityY >= 0 && this.action != 8) {
            n = 2;
        }
        else {
            n = 1;
        }
        if (!this.attachedToTarget) {
            for (byte b = 0; b < n; ++b) {
                this.offsetY += this.velocityY;
                if (this.velocityY >= 0) {
                    this.setCursorRect(this.currentRect.x, this.offsetY, this.currentRect.width, Actor.fallSpeed);
                    final int collide = this.collide(hitBox, (byte) 0);
                    this.offsetY += collide;
                    if (collide > 0) {
                        this.velocityY = 0;
                    }
                    else if (collide < 0) {
                        this.velocityY = 0;
                        this.knockedBack = false;
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * The conditional always yields false, so this sets action 2, active false and kind 2;
     * faceLeft mirrors it with active true and kind 1.
     */
    public final void faceRight() {
        this.setAction((byte) 2);
        this.active = this.active ? !this.active : this.active;
        this.kind = this.active ? (byte) 1 : (byte) 2;
    }
    
    public final void faceLeft() {
        this.setAction((byte) 2);
        this.active = this.active ? this.active : !this.active;
        this.kind = this.active ? (byte) 1 : (byte) 2;
    }
    
    /**
     * Moves by distance, toward lower x when active and higher x otherwise, with terrain push-back
     * before and after. While dateCheckPending is set, the distance is added to sentTo[0] or
     * sentTo[1] by direction, and once both reach 50 claimBonus runs. In ready mode speed is the
     * stopping x and reaching it calls resetWorldState; otherwise x is kept within 15 to mapWidth
     * - 15, e.g. 15 to 785 on an 800-wide map.
     */
    private void moveHorizontal(final int distance) {
        this.snapToTerrainOffset();
        if (this.active) {
            this.offsetX -= distance;
            if (Game.canvas.dateCheckPending) {
                Game.canvas.sentTo[0] += distance;
            }
            if (this.ready) {
                if (this.offsetX < speed) {
                    this.offsetX = speed;
                    if (this.offsetX == speed) {
                        this.resetWorldState();
                    }
                }
            }
            else {
                if (this.offsetX < 15) {
                    this.offsetX = 15;
                }
                if (this.offsetX > GameMap.mapWidth - 15) {
                    this.offsetX = (short) (GameMap.mapWidth - 15);
                }
            }
        }
        else {
            this.offsetX += distance;
            if (Game.canvas.dateCheckPending) {
                Game.canvas.sentTo[1] += distance;
            }
            if (this.ready) {
                if (this.offsetX > speed) {
                    this.offsetX = speed;
                    if (this.offsetX == speed) {
                        this.resetWorldState();
                    }
                }
            }
            else {
                if (this.offsetX < 15) {
                    this.offsetX = 15;
                }
                if (this.offsetX > GameMap.mapWidth - 15) {
                    this.offsetX = (short) (GameMap.mapWidth - 15);
                }
            }
        }
        this.handleClimbInput();
        if (Game.canvas.dateCheckPending && Game.canvas.sentTo[0] >= 50 && Game.canvas.sentTo[1] >= 50) {
            Game.canvas.claimBonus();
        }
        this.snapToTerrainOffset();
    }
    
    /**
     * Refreshes currentRect, then shifts offsetX by the value getMaxPenetration returns.
     */
    private void snapToTerrainOffset() {
        this.updateHitBox();
        final int n1 = getMaxPenetration();
        this.offsetX += n1;
    }
    
    /**
     * On ticks divisible by interval, steps actionFrame and wraps to 0 after the last frame of
     * currentAnim's sequence for the action; an interval of 2 halves the rate.
     */
    private void advanceFrame(final int interval) {
        if (MainCanvas.tick % interval == 0) {
            if (this.actionFrame < Animation.getSequenceLength(this.currentAnim, this.action) - 1) {
                ++this.actionFrame;
                return;
            }
            this.actionFrame = 0;
        }
    }
    
    /**
     * Draws nothing while paused is false. It also changes state: during a wind-up it advances
     * actionFrame on every third tick, and during the late frames of action 7 it sets powered,
     * which calcAttack reads.
     */
    public final void render(final Graphics graphics) {
        if (!this.paused) {
            return;
        }
        // Blinks during immunity: when invulnerableTimer % 3 is 2 the body is skipped, one frame
        // in three. During a wind-up the body is replaced by the poses drawn below.
        if (this.invulnerableTimer % 3 <= 1 && !this.skilling) {
            // Action 16 is drawn only for skill 1, using effectState as the sequence.
            if (this.action == 16) {
                switch (this.activeSkill) {
                    case 1: {
                        MathUtil.drawSpriteFrame(graphics, this.currentAnim, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY, this.effectState, this.actionFrame, this.active);
                        break;
                    }
                    default:
                        break;
                }
            }
            else if (this.action == 18) {
                // Actions 18 and 19 are drawn without camera subtraction because their offsets
                // hold screen coordinates.
                MathUtil.drawSpriteFrame(graphics, this.currentAnim, this.offsetX, this.offsetY, this.action, this.actionFrame, this.active);
            }
            else if (this.action == 19) {
                MathUtil.drawSpriteFrame(graphics, this.currentAnim, this.offsetX, this.offsetY, this.action, this.actionFrame, this.active);
                if (this.action == 19) {
                    // Two particles (effects 3 and 4) at random screen spots are added on every
                    // render of action 19.
                    Effect.addEffect(new Effect((byte) 3, (short) (MathUtil.randomAbsBelow(MainCanvas.screenWidth) + GameMap.cameraX), (short) (MathUtil.randomAbsBelow(MainCanvas.screenHeight) + GameMap.cameraY), false));
                    Effect.addEffect(new Effect((byte) 4, (short) (MathUtil.randomAbsBelow(MainCanvas.screenWidth) + GameMap.cameraX), (short) (MathUtil.randomAbsBelow(MainCanvas.screenHeight) + GameMap.cameraY), false));
                }
            }
            else if (this.transformed) {
                MathUtil.drawSpriteFrame(graphics, this.currentAnim, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY, this.action, this.actionFrame, this.active);
            }
            else {
                // Outside the transformed state, fixed sequences are used: 21 for actions 0 and 1
                // and 20 for every other action.
                switch (this.action) {
                    case 0:
                    case 1: {
                        MathUtil.drawSpriteFrame(graphics, this.currentAnim, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY, 21, this.actionFrame, this.active);
                        break;
                    }
                    default: {
                        MathUtil.drawSpriteFrame(graphics, this.currentAnim, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY, 20, this.actionFrame, this.active);
                        break;
                    }
                }
            }
        }
        // Wind-up pose: sequence 16 of idleAnim plus guardAnim 20 pixels higher, both at
        // effectFrame.
        if (this.skilling) {
            this.advanceFrame(3);
            MathUtil.drawSpriteFrame(graphics, this.idleAnim, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY, 16, this.effectFrame, this.active);
            MathUtil.drawSpriteFrame(graphics, this.guardAnim, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY - 20, 0, this.effectFrame, this.active);
        }
        if (this.action == 18) {
            if (this.cloudEffect != null && this.cloudEffect.length > 0) {
                if (this.action == 18) {
                    this.cloudEffect[0].draw(graphics);
                }
                else {
                    this.yunFrames = 0;
                    this.setOffset(this.returnX, this.returnY);
                    this.releaseEffects();
                    this.setAction((byte) 1);
                }
            }
        }
        switch (this.action) {
            // During the last seven frames of action 7, the slash is drawn 40 pixels to the side
            // chosen by kind.
            case 7: {
                if (this.actionFrame > Animation.getSequenceLength(this.currentAnim, this.action) - 8) {
                    this.powered = true;
                    if (this.kind == 2) {
                        MathUtil.drawSpriteFrame(graphics, this.slashAnim, this.offsetX - GameMap.cameraX + 40, this.offsetY - GameMap.cameraY, 0, this.slashFrame, this.active);
                        break;
                    }
                    if (this.kind == 1) {
                        MathUtil.drawSpriteFrame(graphics, this.slashAnim, this.offsetX - GameMap.cameraX - 40, this.offsetY - GameMap.cameraY, 0, this.slashFrame, this.active);
                    }
                }
                break;
            }
            case 15: {
                // Action 15 draws four slashes, 45 and 100 pixels to each side, during its last
                // seven frames.
                if (this.actionFrame > Animation.getSequenceLength(this.currentAnim, this.action) - 8) {
                    MathUtil.drawSpriteFrame(graphics, this.slashAnim, this.offsetX - GameMap.cameraX + 45, this.offsetY - GameMap.cameraY, 0, this.slashFrame, this.active);
                    MathUtil.drawSpriteFrame(graphics, this.slashAnim, this.offsetX - GameMap.cameraX - 45, this.offsetY - GameMap.cameraY, 0, this.slashFrame, this.active);
                    MathUtil.drawSpriteFrame(graphics, this.slashAnim, this.offsetX - GameMap.cameraX + 100, this.offsetY - GameMap.cameraY, 0, this.slashFrame, this.active);
                    MathUtil.drawSpriteFrame(graphics, this.slashAnim, this.offsetX - GameMap.cameraX - 100, this.offsetY - GameMap.cameraY, 0, this.slashFrame, this.active);
                }
                break;
            }
            default:
                break;
        }
        // Outlines the collision probe box when debug drawing is on.
        if (MainCanvas.debug) {
            graphics.setColor(16776960);
            graphics.drawRect(hitBox.x - GameMap.cameraX, hitBox.y - GameMap.cameraY, hitBox.width, hitBox.height);
        }
    }
    
    /**
     * Dropping both references makes the next action 18 load the image again and build a fresh
     * effect.
     */
    public final void releaseEffects() {
        this.cloudEffect = null;
        this.cloudImage = null;
    }
}
