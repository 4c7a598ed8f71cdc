/*
 * Runs the boss enemies of the game, with behaviour chosen by selectedIndex in the range 6 to 13.
 * The constructor allocates the projectile arrays (parts, subParts) and minion slots for the kind,
 * and setLevel derives its stats from a level. Each tick update runs the kind's state machine on
 * action and actionFrame, then updates projectiles and minions, then trades hits with the player
 * through player.onHit and takeHit. When hp reaches zero, takeHit disables projectiles, clears
 * minions, awards souls and calls spawnDrops. The static spawnFlags is shared by all instances and
 * records per kind whether the one-time drop was already spawned; resetFlags clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {
    /**
     * Indexed by selectedIndex - 6, so the eight slots cover kinds 6 to 13. A 0 means the kind's
     * one-time drop is still due. spawnDrops sets it to 1, and takeHit reads it first to choose
     * between Game.getEffects(0) and Game.getEffects(1).
     */
    public static byte[] spawnFlags = new byte[8];
    /**
     * Cleared by takeHit when any boss's hp reaches zero, and by resetFlags.
     */
    public static boolean bossAlive;

    /**
     * Shared role animation fetched by selectedIndex and handed back in release. Every frame
     * lookup combines it with action, actionFrame and the active flag.
     */
    private Animation animation;
    /**
     * Counts finished loops of the current action's frame sequence. Each state machine compares it
     * to a threshold, such as more than 2 idle loops or exactly 5 before launching projectiles,
     * and resets it to 0 when it leaves the action.
     */
    private byte stepCount;
    /**
     * targetX and targetY hold a flight destination. A value of -1 in either means there is no
     * destination, and the movement code skips moving. clampPosition also overwrites targetX when
     * the boss hits a map edge.
     */
    private short targetX;
    private short targetY;
    /**
     * Primary projectiles. Every element is built in the constructor for the kinds that allocate
     * the array, so the state machines index parts[0] (and parts[2] for kind 9) without null
     * checks.
     */
    private AttackEffect[] parts;
    /**
     * Only kind 7 allocates this: three effects that action 3 fires in a row.
     */
    private AttackEffect[] subParts;
    private AttackEffect[] auxParts;
    private AttackEffect[] auxParts2;
    private Vector events2;

    /**
     * Gates update, takeHit and minion drawing. takeHit clears it on death; once it is false,
     * update only advances the current animation loop.
     */
    public boolean alive;
    /**
     * Stored by setLevel and passed to every Minion the boss summons, so minions scale with the
     * boss.
     */
    private short level;
    /**
     * Ticks left in the move state before the boss may choose its next attack. It starts at 15 and
     * is reset to 10, 15, 30 or 60 depending on the kind and the choice made.
     */
    private short cooldown;
    /**
     * Slots for summoned minions: six for kind 7 and three for kind 12. A null slot counts as
     * dead, and a summon refills the slots only when all of them are null.
     */
    public Minion[] minions;
    /**
     * Counts finished projectile attacks for kind 7, and also for kind 13. Only kind 7 reads it
     * back, to dismiss its minions.
     */
    private byte spawnCount;
    /**
     * Angle in degrees passed to MathUtil.tanLookup when computing flight height. It is re-rolled
     * into 45 to 89 before each use.
     */
    private short angle = 45;
    /**
     * Set by clampPosition and applyMove when the boss hits a wall or obstacle. The idle state of
     * kinds 6 and 8 then flips facing once, based on kind, before walking again.
     */
    private boolean needsTurn;
    /**
     * Frame index of the overlay animation drawn in render for kinds 7 and 10 to 13. It is
     * advanced by render itself, not by update.
     */
    private byte drawFrame;

    /**
     * The spawnX argument becomes selectedIndex, which selects the role animation, the projectile
     * layout here, the stats in setLevel and the state machine in update. The kind argument is not
     * read.
     */
    public Monster(byte kind, int spawnX) {
        super((byte) 3);

        // update and render both return immediately unless paused is true, so the boss takes part
        // in play only from this point.
        paused = true;
        this.selectedIndex = spawnX;
        this.cooldown = 15;
        this.targetX = (short) -1;
        this.targetY = (short) -1;
        this.stepCount = (byte) 0;
        // active is the flip flag passed to every frame lookup and draw call, and isActive()
        // decides on which side projectiles and minions are placed.
        setActiveFlag(false);
        this.animation = Actor.getRoleAnimation(spawnX);

        switch (selectedIndex) {
            case 6:
                // Kind 6 has a single projectile, which action 4 places 35 units ahead after three
                // loops.
                this.parts = new AttackEffect[1];
                for (byte idx = (byte) 0; idx < parts.length; idx = (byte) (idx + 1)) {
                    this.parts[idx] = new AttackEffect((byte) 23);
                }
                return;
            case 7:
                this.parts = new AttackEffect[1];
                for (byte idx = (byte) 0; idx < parts.length; idx = (byte) (idx + 1)) {
                    this.parts[idx] = new AttackEffect((byte) 24);
                }
                // Kind 7 gets one effect of type 24 for action 2 and three of type 25 for action
                // 3. Its six minion slots start null and are filled by action 4.
                this.subParts = new AttackEffect[3];
                for (byte idx = (byte) 0; idx < this.subParts.length; idx = (byte) (idx + 1)) {
                    this.subParts[idx] = new AttackEffect((byte) 25);
                }
                this.minions = new Minion[6];
                return;
            // Kind 8 fights only with its melee and charge actions, so it has no projectile or
            // minion arrays.
            case 8:
                return;
            case 9:
                // Kind 9: action 3 launches parts[0] and parts[1] one after the other, and waits
                // on parts[2] before ending.
                this.parts = new AttackEffect[3];
                for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                    this.parts[idx] = new AttackEffect((byte) 20);
                }
                return;
            case 10:
                // Kind 10 fires all five of these together, with staggered delays set on later
                // loops.
                this.parts = new AttackEffect[5];
                for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                    this.parts[idx] = new AttackEffect((byte) 26);
                }
                return;
            case 11:
                // Kind 11 drops these three around the player's x, 40 units apart.
                this.parts = new AttackEffect[3];
                for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                    this.parts[idx] = new AttackEffect((byte) 27);
                }
                return;
            case 12:
                // Kind 12 has no projectiles. Its attack summons three minions into these slots.
                this.minions = new Minion[3];
                return;
            case 13:
                // Kind 13 places these three around the player, 20 units above the player's y.
                this.parts = new AttackEffect[3];
                for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                    this.parts[idx] = new AttackEffect((byte) 28);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Picks a damage formula by kind and by the current action, since update calls this right
     * after the state machine has chosen the action. Some formulas subtract player.defense and
     * others ignore it. Each adds signed jitter from randomSignedBelow(15). Example: kind 6,
     * action 2, attack 50 and defense 20 give (30 * 7) / 5 = 42 before jitter.
     */
    private int computeDamage(Player player) {
        int damage = 0;

        switch (selectedIndex) {
            case 6:
                if (action == (byte) 2) {
                    damage = ((attack - player.defense) * 7) / 5 + MathUtil.randomSignedBelow(15);
                } else if (action == (byte) 3) {
                    damage = (attack * 3) / 5 + MathUtil.randomSignedBelow(15);
                } else if (action == (byte) 4) {
                    damage = (attack * 7) / 10 + MathUtil.randomSignedBelow(15);
                }
                break;
            // Kind 7 ignores the player's defense in both of its damaging actions.
            case 7:
                if (action == (byte) 2) {
                    damage = (attack * 11) / 10 + MathUtil.randomSignedBelow(15);
                } else if (action == (byte) 3) {
                    damage = attack / 5 + MathUtil.randomSignedBelow(15);
                }
                break;
            case 8:
                if (action == (byte) 2) {
                    damage = ((attack - player.defense) * 7) / 5 + MathUtil.randomSignedBelow(15);
                } else if (action == (byte) 3) {
                    damage = ((attack - player.defense) * 11) / 10 + MathUtil.randomSignedBelow(15);
                }
                break;
            case 9:
                // Kind 9 deals contact damage in action 1 (walking) as well as in its melee action
                // 2.
                if (action == (byte) 1 || action == (byte) 2) {
                    damage = ((attack - player.defense) * 7) / 5 + MathUtil.randomSignedBelow(15);
                } else if (action == (byte) 3) {
                    // The shift makes this four fifths of attack: attack 50 gives 200 / 5 = 40.
                    damage = ((attack << 2) / 5) + MathUtil.randomSignedBelow(15);
                }
                break;
            // Kinds 10, 11 and 13 use one formula whatever the action, since their hits come from
            // projectiles. Kind 12 has no case, so it always returns 1.
            case 10:
                damage = (attack * 3) / 5 + MathUtil.randomSignedBelow(15);
                break;
            case 11:
                // Two fifths of attack: attack 50 gives 100 / 5 = 20.
                damage = ((attack << 1) / 5) + MathUtil.randomSignedBelow(15);
                break;
            case 13:
                damage = attack / 5 + MathUtil.randomSignedBelow(15);
                break;
        }

        // A zero or negative result, for example when defense exceeds attack or the jitter cancels
        // the base, is floored to 1.
        return damage <= 0 ? 1 : damage;
    }

    /**
     * Once critical is set it stays set, so later calls return true without rolling. This method
     * does not clear it. A successful roll against critChance sets the flag and triggers
     * GameMap.shake(6, 5).
     */
    public final boolean rollCrit() {
        if (this.critical) {
            return true;
        }
        if (MathUtil.randomBelow(100) <= this.critChance) {
            this.critical = true;
            GameMap.shake(6, 5);
            return true;
        }
        return false;
    }

    /**
     * Every kind shares the maxHp curve 90L + 32L²/10, so level 5 gives 450 + 80 = 530. Attack and
     * defense have two variants, and timer and damage are the same for all kinds. timer becomes
     * the souls reward in takeHit. damage is passed to Game.spawn for each drop. A selectedIndex
     * outside 6 to 13 leaves the stats unchanged.
     */
    public final void setLevel(short level) {
        this.level = level;

        switch (selectedIndex) {
            case 6:
                this.maxHp = (level * 90) + ((((level * 32) * level) / 10));
                // Kinds 6 and 8 use (21L + 2L²/5) / 2. Level 5 gives (105 + 10) >> 1 = 57.
                this.attack = ((level * 21) + (((level * 2) * level) / 5)) >> 1;
                // Level 5 gives (70 + 225 / 20) >> 1 = (70 + 11) >> 1 = 40.
                this.defense = ((level * 14) + (((level * 9) * level) / 20)) >> 1;
                // Souls granted on death. Level 5 gives 240 / 5 + 48 = 96.
                this.timer = ((level * 48) / 5) + 48;
                // Level 5 gives 105 / 2 + 60 = 52 + 60 = 112. Drops receive it unchanged, except
                // the item 16 drops, which receive one tenth.
                this.damage = ((level * 21) / 2) + 60;
                this.critChance = 10;
                break;
            case 7:
                this.maxHp = (level * 90) + ((((level * 32) * level) / 10));
                // The other kinds use (133L/5 + 2L²/5) >> 1. Level 5 gives (133 + 10) >> 1 = 71.
                this.attack = (((level * 133) / 5) + (((level * 2) * level) / 5)) >> 1;
                // Level 5 gives (40 + 175 / 20) >> 1 = (40 + 8) >> 1 = 24.
                this.defense = ((level * 8) + (((level * 7) * level) / 20)) >> 1;
                this.timer = (level * 48) / 5 + 48;
                this.damage = (level * 21) / 2 + 60;
                this.critChance = 10;
                break;
            case 8:
                this.maxHp = (level * 90) + ((((level * 32) * level) / 10));
                this.attack = ((level * 21) + (((level * 2) * level) / 5)) / 2;
                // Without outer parentheses, + still binds before >>, so this halves the whole sum
                // like the other cases.
                this.defense = (level * 14) + (((level * 9) * level) / 20) >> 1;
                this.timer = (level * 48) / 5 + 48;
                this.damage = (level * 21) / 2 + 60;
                this.critChance = 5;
                break;
            case 9:
                this.maxHp = (level * 90) + ((((level * 32) * level) / 10));
                this.attack = ((level * 133) / 5 + (((level * 2) * level) / 5)) >> 1;
                this.defense = ((level * 8) + (((level * 7) * level) / 20)) >> 1;
                this.timer = ((level * 48) / 5) + 48;
                this.damage = (level * 21) / 2 + 60;
                this.critChance = 10;
                break;
            case 10:
                this.maxHp = (level * 90) + ((((level * 32) * level) / 10));
                this.attack = ((level * 133) / 5 + (((level * 2) * level) / 5)) >> 1;
                this.defense = ((level * 8) + (((level * 7) * level) / 20)) >> 1;
                this.timer = ((level * 48) / 5) + 48;
                this.damage = ((level * 21) / 2) + 60;
                this.critChance = 5;
                break;
            case 11:
                this.maxHp = (level * 90) + ((((level * 32) * level) / 10));
                this.attack = ((level * 133) / 5 + (((level * 2) * level) / 5)) >> 1;
                this.defense = ((level * 8) + (((level * 7) * level) / 20)) >> 1;
                this.timer = (level * 48) / 5 + 48;
                this.damage = (level * 21) / 2 + 60;
                this.critChance = 5;
                break;
            case 12:
                this.maxHp = (level * 90) + ((((level * 32) * level) / 10));
                this.attack = ((level * 133) / 5 + (((level * 2) * level) / 5)) >> 1;
                this.defense = ((level * 8) + (((level * 7) * level) / 20)) >> 1;
                this.timer = (level * 48) / 5 + 48;
                this.damage = ((level * 21) / 2) + 60;
                this.critChance = 5;
                break;
            case 13:
                this.maxHp = (level * 90) + ((((level * 32) * level) / 10));
                this.attack = ((level * 133) / 5 + (((level * 2) * level) / 5)) >> 1;
                this.defense = ((level * 8) + (((level * 7) * level) / 20)) >> 1;
                this.timer = (level * 48) / 5 + 48;
                this.damage = ((level * 21) / 2) + 60;
                this.critChance = 5;
                break;
        }
        // setLevel always restores full health, so calling it mid-fight heals the boss to the new
        // maxHp.
        this.hp = this.maxHp;
    }

    /**
     * Per-tick driver, and the order matters. The state machine first changes action and position.
     * computeDamage then reads the new action, projectiles and minions move, and the body's attack
     * box is tested against the player. Only after that can the player's attack frames hurt the
     * boss. While alive is false the boss just loops its current animation.
     */
    public final void update(Player player, ItemConfig ctx) {
        if (!paused) {
            return;
        }
        int i;
        if (alive) {
            switch (selectedIndex) {
                case 6:
                    updateBoss6(player);
                    break;
                case 7:
                    updateBoss7(player);
                    break;
                case 8:
                    updateBoss8(player);
                    break;
                case 9:
                    updateBoss9(player);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    updateBossGeneric(player);
                    break;
            }
            // This value is computed once and given to every projectile this tick. The body hit
            // below calls computeDamage again, so it gets its own jitter roll.
            int partDamage = computeDamage(player);
            if (this.parts != null && this.parts.length > 0) {
                for (i = 0; i < this.parts.length; i = (short) (i + 1)) {
                    this.parts[i].update(player, partDamage, (byte) 0, this, ctx);
                }
            }
            if (this.subParts != null && this.subParts.length > 0) {
                for (i = 0; i < this.subParts.length; i = (short) (i + 1)) {
                    // For kind 8 only sub-parts already marked active are updated. For every other
                    // kind all sub-parts are updated, active or not.
                    if (selectedIndex != 8 || this.subParts[i].active) {
                        this.subParts[i].update(player, partDamage, (byte) 0, this, ctx);
                    }
                }
            }
            // A minion whose paused flag has turned false is removed by nulling its slot. The
            // summon checks in the state machines count that null slot as dead.
            if (paused && alive && this.minions != null && this.minions.length > 0) {
                for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                    if (this.minions[idx] != null) {
                        this.minions[idx].update(player, ctx);
                        if (!this.minions[idx].paused) {
                            this.minions[idx] = null;
                        }
                    }
                }
            }
            // getFrameBox returns the attack box relative to the sprite origin. Adding offsetX and
            // offsetY moves it into world coordinates, matching the body box from getBounds.
            this.lastRect = Animation.getFrameBox(this.animation, this.action, this.actionFrame, this.active);
            this.lastRect.setPosition(this.offsetX + this.lastRect.x, this.offsetY + this.lastRect.y);
            // The player checks both the attack box and the body box, with a stun value of 10.
            player.onHit(this, this.lastRect, getBounds(), computeDamage(player), (byte) 10);
            // While the player is in action 15, 16, 18 or 19, the player's attacks are not checked
            // against the boss this tick.
            if (player.action == 15 || player.action == 19 || player.action == 16 || player.action == 18) {
                return;
            }
            // The first call uses the player's current frame box. If it lands, phase becomes 5 and
            // the powered second call only counts that down. So the slash frame adds damage only
            // when the current frame missed.
            takeHit(player, player.getCurrentFrame(), player.getCurrentBox(), player.calcAttack((short) this.defense), (byte) 5, ctx);
            if (player.powered) {
                takeHit(player, player.getSlashFrame(), player.getCurrentBox(), player.calcAttack((short) this.defense), (byte) 5, ctx);
                return;
            }
            return;
        }
        // Once dead, takeHit has set action 0, so the boss keeps looping that sequence every other
        // tick until it is released.
        advanceFrame(2);
    }

    /**
     * Stores the body rectangle, moved to world coordinates, in currentRect as well as returning
     * it. applyMove calls it purely to refresh currentRect, and kind 10's projectile origin reads
     * currentRect.height directly.
     */
    public final Hitbox getBounds() {
        this.currentRect = Animation.getFrameRect(this.animation, this.action, this.actionFrame, this.active, false);
        this.currentRect.setPosition(this.offsetX + this.currentRect.x, this.offsetY + this.currentRect.y);
        return this.currentRect;
    }

    /**
     * Picks a flight destination one to two thirds of a screen width beyond a reference x, raised
     * above the player by a height derived from a random angle. The speed argument is not read.
     * Example: with screenWidth 240, reference 300 and kind other than 1, targetX is 300 + 80 +
     * randomBelow(80). It ends by switching to action 1, where kinds 7 and 10 to 13 fly toward the
     * target.
     */
    private void setTarget(Player player, byte speed) {
        this.angle = (byte) (MathUtil.randomBelow(45) + 45);

        short refX = 0;
        if (player.action != 2) {
            // When the player is within 50 units of the map's left edge or of the right edge of
            // the camera view, the reference becomes the screen centre in world coordinates, so
            // the destination stays on screen.
            if (player.offsetX < 50 || player.offsetX + player.currentRect.width > (MainCanvas.screenWidth + GameMap.cameraX) - 50) {
                refX = (short) ((MainCanvas.screenWidth >> 1) + GameMap.cameraX);
            } else {
                refX = player.offsetX;
            }
            // Outside player action 2, the boss's own kind picks the side: 1 goes to the left of
            // the reference, anything else to the right. In action 2 the player's kind picks it,
            // reversed.
            if (this.kind == 1) {
                this.targetX = (short) ((refX - (MainCanvas.screenWidth / 3)) - MathUtil.randomBelow(MainCanvas.screenWidth / 3));
            } else {
                this.targetX = (short) (refX + (MainCanvas.screenWidth / 3) + MathUtil.randomBelow(MainCanvas.screenWidth / 3));
            }
        } else {
            refX = player.offsetX;
            if (player.kind == 1) {
                this.targetX = (short) (refX + (MainCanvas.screenWidth / 3) + MathUtil.randomBelow(MainCanvas.screenWidth / 3));
            } else {
                this.targetX = (short) ((refX - (MainCanvas.screenWidth / 3)) - MathUtil.randomBelow(MainCanvas.screenWidth / 3));
            }
        }
        // The horizontal gap is shifted up 8 bits, divided by tanLookup(angle), shifted back down
        // and then halved. The result is how far targetY sits above player.offsetY.
        short dist = (short) (((((short) Math.abs(this.targetX - refX)) << 8) / MathUtil.tanLookup(this.angle)) >> 8 >> 1);
        this.targetY = (short) (player.offsetY - dist);
        // targetY is held at no less than the body height, so the sprite's top cannot go above y =
        // 0 at the destination.
        if (this.targetY < getBounds().height) {
            this.targetY = (short) getBounds().height;
        }
        setAction((byte) 1);
    }

    /**
     * Turns by which side the player's box extends past the boss's box. If the player's right edge
     * is further right, the boss activates. If the player's left edge is further left, it
     * deactivates. If both hold, the right-edge test wins. If neither holds, for example when the
     * player is inside the boss's box, facing is unchanged.
     */
    private void faceAway(Player player) {
        Hitbox playerHB = player.currentRect;
        Hitbox selfHB = getBounds();
        if (playerHB.x + playerHB.width > selfHB.x + selfHB.width) {
            activate();
        } else if (playerHB.x < selfHB.x) {
            deactivate();
        }
    }

    /**
     * getBounds must run first so that getMaxPenetration measures against the position just moved
     * to. A non-zero correction pushes the boss back out, drops it to idle and sets needsTurn, so
     * kinds 6, 8 and 9 stop walking and later turn around.
     */
    private void applyMove() {
        getBounds();
        int pen = getMaxPenetration();
        if (pen != 0) {
            setAction((byte) 0);
            this.needsTurn = true;
        }
        this.offsetX += pen;
    }

    /**
     * Holds offsetX in the range 0 to GameMap.mapWidth. Setting targetX to the clamped x lets a
     * flight toward an off-map target finish its horizontal part instead of pushing forever.
     * Hitting either edge also forces idle and a turn.
     */
    private void clampPosition() {
        if (this.offsetX <= 0) {
            this.offsetX = 0;
            this.targetX = this.offsetX;
            setAction((byte) 0);
            this.needsTurn = true;
        }
        if (this.offsetX >= GameMap.mapWidth) {
            this.offsetX = GameMap.mapWidth;
            this.targetX = this.offsetX;
            setAction((byte) 0);
            this.needsTurn = true;
        }
    }

    /**
     * Returns without effect unless the boss is in play and alive. A non-zero phase is a hit-stun
     * window: each call in that window only counts phase down. If the boss is idle at the time, it
     * switches to the kind's reaction action, which returns to movement afterwards. Only a call
     * with phase at 0 and an intersecting box deals damage.
     */
    public final void takeHit(Player player, Hitbox enemyBox, Hitbox playerBox, int damage, byte stunTicks, ItemConfig ctx) {
        if (!paused || !alive) {
            return;
        }
        if (this.phase > 0 && this.hp > 0) {
            // Reaction actions: 5 for kinds 6 and 7, 4 for kinds 8 and 9, 3 for kinds 10 to 13.
            // Each of these ends in the kind's move action 1.
            if (this.action == 0) {
                switch (selectedIndex) {
                    case 6:
                        setAction((byte) 5);
                        break;
                    case 7:
                        setAction((byte) 5);
                        break;
                    case 8:
                        setAction((byte) 4);
                        break;
                    case 9:
                        setAction((byte) 4);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        setAction((byte) 3);
                        break;
                }
            }
            // phase counts calls, not ticks. A powered player calls twice per tick, so the window
            // closes twice as fast.
            this.phase--;
            return;
        }
        if (MathUtil.intersects(enemyBox, getBounds())) {
            // The player's crit is rolled only outside player actions 15, 16 and 18. rollCrit
            // latches player.critical, which also selects the larger hit and number effects below.
            if (player.action != 15 && player.action != 16 && player.action != 18 && player.rollCrit()) {
                damage *= ctx.critDamage / 100;
            }
            if (damage <= 0) {
                damage = 1;
            }
            // The boss turns toward its attacker only when the two are at least 40 units apart
            // horizontally. At closer range it keeps its facing, and a compareX result other than
            // 0 or 1 also leaves it unchanged.
            if (Math.abs(this.offsetX - player.offsetX) >= 40) {
                byte facing = MathUtil.compareX(playerBox, getBounds());
                if (facing == (byte) 0) {
                    deactivate();
                } else if (facing == (byte) 1) {
                    activate();
                }
            }
            // Effects 3 and 4 mark the hit point every time and effect 5 only on a crit, each with
            // its own vertical jitter. The damage number uses type 2 with no jitter on a crit, and
            // type 1 with jitter otherwise.
            int[] hitPoint = MathUtil.getHitPoint(enemyBox, getBounds());
            Effect.addEffect(new Effect((byte) 3, (short) hitPoint[0], (short) (hitPoint[1] + MathUtil.randomSignedBelow(10)), false));
            Effect.addEffect(new Effect((byte) 4, (short) hitPoint[0], (short) (hitPoint[1] + MathUtil.randomSignedBelow(10)), false));
            if (player.critical) {
                Effect.addEffect(new Effect((byte) 5, (short) hitPoint[0], (short) (hitPoint[1] + MathUtil.randomSignedBelow(10)), false));
            }
            Effect.addEffect(new Effect(player.critical ? (byte) 2 : (byte) 1, (short) hitPoint[0], (short) (hitPoint[1] + (player.critical ? 0 : MathUtil.randomSignedBelow(10))), damage, false));
            // Opens the stun window used at the top of this method. update passes 5, so the next
            // five calls do no damage.
            this.phase = stunTicks;
            this.state = this.phase;
            this.hp -= damage;
            // On death, projectiles are switched off and minion slots are dropped. renderParts and
            // the summon code then have nothing to draw or refill, since alive is false and
            // minions is null. Souls equal timer from setLevel.
            if (this.hp <= 0) {
                setAction((byte) 0);
                this.alive = false;
                bossAlive = false;
                int i;
                if (this.parts != null && this.parts.length > 0) {
                    for (i = 0; i < this.parts.length; i = (short) (i + 1)) {
                        this.parts[i].active = false;
                    }
                }
                if (this.subParts != null && this.subParts.length > 0) {
                    for (i = 0; i < this.subParts.length; i = (short) (i + 1)) {
                        this.subParts[i].active = false;
                    }
                }
                if (this.minions != null && this.minions.length > 0) {
                    for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                        this.minions[idx] = null;
                    }
                    this.minions = null;
                }
                player.gainSouls(this.timer);
                Effect.addEffect(new Effect((byte) 1, (short) hitPoint[0], (short) (hitPoint[1] + MathUtil.randomSignedBelow(10)), damage, false));
                Vector drops = new Vector();
                // spawnFlags is read here before spawnDrops sets it, so a boss's first kill of its
                // kind plays getEffects(0) and later kills play getEffects(1). A selectedIndex
                // outside 6 to 13 throws ArrayIndexOutOfBoundsException here.
                Vector eventDrops = spawnFlags[selectedIndex - 6] == (byte) 0 ? Game.getEffects(0) : Game.getEffects(1);
                if (eventDrops != null) {
                    // The events are copied into a new vector and the source is emptied, so the
                    // same events are not played again by a later kill.
                    for (i = 0; i < eventDrops.size(); i++) {
                        drops.addElement(eventDrops.elementAt(i));
                    }
                    eventDrops.removeAllElements();
                }
                spawnDrops();
                Game.canvas.playEvents(drops, (byte) 1, false, false);
            }
        }
    }

    /**
     * The one-time drop for the kind is spawned only while its flag is 0. After it come two each
     * of items 1 and 4, independent chance rolls for items 7, 10, 2 and 5, three more rolls when
     * width is at least 20, and five of item 16. Each spawn gets a fresh x from randomNearX at the
     * boss's y.
     */
    private void spawnDrops() {
        if (spawnFlags[selectedIndex - 6] == (byte) 0) {
            Drop spawn = null;
            switch (selectedIndex) {
                case 6:
                    spawn = new Drop(108);
                    break;
                case 7:
                    spawn = new Drop(107);
                    break;
                case 8:
                    spawn = new Drop(101);
                    break;
                case 9:
                    spawn = new Drop(102);
                    break;
                case 10:
                    spawn = new Drop(103);
                    break;
                case 11:
                    spawn = new Drop(104);
                    break;
                case 12:
                    spawn = new Drop(105);
                    break;
                case 13:
                    spawn = new Drop(106);
                    break;
            }
            // Every kind from 6 to 13 sets spawn. Any other index has already failed at the flag
            // lookup in takeHit.
            short dropX = randomNearX(60, 20);
            Game.spawn(ItemTable.getItem(spawn.itemId).path, spawn.itemId, dropX, this.offsetY, this.damage);
            // The flag is set after spawning, so the kind's one-time drop is skipped on later
            // kills until resetFlags.
            spawnFlags[selectedIndex - 6] = (byte) 1;
        }
        for (byte i = (byte) 0; i < 2; i = (byte) (i + 1)) {
            Drop drop = new Drop(1);
            short dropX = randomNearX(60, 20);
            Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
        }
        for (byte i = (byte) 0; i < 2; i = (byte) (i + 1)) {
            Drop drop = new Drop(4);
            short dropX = randomNearX(60, 20);
            Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
        }
        if (MathUtil.randomBelow(100) < 15) {
            Drop drop = new Drop(7);
            short dropX = randomNearX(60, 20);
            Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
        }
        if (MathUtil.randomBelow(100) < 15) {
            Drop drop = new Drop(10);
            short dropX = randomNearX(60, 20);
            Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
        }
        if (MathUtil.randomBelow(100) > 70) {
            Drop drop = new Drop(2);
            short dropX = randomNearX(60, 20);
            Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
        }
        if (MathUtil.randomBelow(100) > 70) {
            Drop drop = new Drop(5);
            short dropX = randomNearX(60, 20);
            Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
        }
        // The extra rolls for items 6, 8 and 11 depend on the inherited width field, which this
        // class never sets.
        if (this.width >= 20) {
            if (MathUtil.randomBelow(100) > 95) {
                Drop drop = new Drop(6);
                short dropX = randomNearX(60, 20);
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
            }
            if (MathUtil.randomBelow(100) < 10) {
                Drop drop = new Drop(8);
                short dropX = randomNearX(60, 20);
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
            }
            if (MathUtil.randomBelow(100) < 10) {
                Drop drop = new Drop(11);
                short dropX = randomNearX(60, 20);
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage);
            }
        }
        // These five spread over a wider range (100 instead of 60) and carry one tenth of damage.
        // Damage 112 gives 11.
        for (int i = 0; i < 5; i++) {
            Drop drop = new Drop(16);
            short dropX = randomNearX(100, 20);
            Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, dropX, this.offsetY, this.damage / 10);
        }
    }

    // The margin is always 20; minOffset is not read.
    private short randomNearX(int range, int minOffset) {
        // Jitters around offsetX, then pulls the result back inside the map with a 20-unit margin.
        // Example: offsetX 10 with a jitter of -30 gives -20, which becomes 20 + randomBelow(20).
        // Near the right edge the same rule gives mapWidth - 20 minus up to 19.
        short px = (short) (this.offsetX + MathUtil.randomSignedBelow(range));
        if (px < 20) {
            px = (short) (20 + MathUtil.randomBelow(20));
        }
        if (px > GameMap.mapWidth - 20) {
            px = (short) ((GameMap.mapWidth - 20) - MathUtil.randomBelow(20));
        }
        return px;
    }

    /**
     * Ground boss with five states. Action 0 idles for three loops, turning once if needsTurn is
     * set. Action 1 walks and, after the cooldown, picks an attack by distance. Action 2 is one
     * melee swing. Action 3 swings for three loops. Action 4 loops three times and then throws the
     * projectile. Action 5 is the hit reaction, which resumes walking.
     */
    private void updateBoss6(Player player) {
        Hitbox playerHB;
        Hitbox selfHB;
        switch (this.action) {
            case 0:
                if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                    this.actionFrame = (short) 0;
                    this.stepCount = (byte) (this.stepCount + 1);
                    if (this.stepCount > (byte) 2) {
                        this.stepCount = (byte) 0;
                        if (this.needsTurn) {
                            // Here kind 2 means moving toward smaller x and kind 1 toward larger
                            // x, matching the walk state below. Turning sets the flip flag to
                            // match the new direction.
                            if (this.kind == 2) {
                                activate();
                            } else if (this.kind == 1) {
                                deactivate();
                            }
                            this.needsTurn = false;
                        }
                        setAction((byte) 1);
                        return;
                    }
                    return;
                }
                this.actionFrame = (short) (this.actionFrame + 1);
                return;
            case 1:
                byte facing;
                // Walking moves moveSpeed / 3 per tick, in the direction set by kind.
                if (this.kind == 2) {
                    this.offsetX = (short) (this.offsetX - (moveSpeed / 3));
                } else if (this.kind == 1) {
                    this.offsetX = (short) (this.offsetX + (moveSpeed / 3));
                }
                if (this.cooldown > 0) {
                    this.cooldown = (short) (this.cooldown - 1);
                } else {
                    playerHB = player.getCurrentBox();
                    selfHB = getBounds();
                    short playerMidY = (short) (playerHB.y + (playerHB.height >> 1));
                    // The boss attacks only when the player's vertical middle is at or below the
                    // boss's top and the player's top is at or above the boss's bottom, meaning
                    // they roughly share a row. They must also be at least 5 units apart
                    // horizontally.
                    if (playerMidY >= selfHB.y && playerHB.y <= selfHB.y + selfHB.height
                            && Math.abs(this.offsetX - player.offsetX) >= 5) {
                        // Within 40 units: a roll under 80 gives melee action 2. Otherwise a
                        // second, independent roll of 95 or more gives the projectile action 4,
                        // and anything else gives action 3.
                        if (Math.abs(this.offsetX - player.offsetX) <= 40) {
                            this.cooldown = (short) 15;
                            if (MathUtil.randomAbsBelow(100) < 80) {
                                setAction((byte) 2);
                            } else if (MathUtil.randomAbsBelow(100) >= 95) {
                                setAction((byte) 4);
                            } else {
                                setAction((byte) 3);
                            }
                        } else if (Math.abs(this.offsetX - player.offsetX) <= 110) {
                            this.cooldown = (short) 15;
                            if (MathUtil.randomAbsBelow(100) >= 70) {
                                if (MathUtil.randomAbsBelow(100) < 90) {
                                    setAction((byte) 4);
                                } else {
                                    setAction((byte) 2);
                                }
                            } else {
                                setAction((byte) 3);
                            }
                        } else {
                            // Beyond 110 units the boss mostly throws its projectile (a roll under
                            // 80), and otherwise chooses action 3.
                            this.cooldown = (short) 15;
                            if (MathUtil.randomAbsBelow(100) < 80) {
                                setAction((byte) 4);
                            } else {
                                setAction((byte) 3);
                            }
                        }
                        // After choosing an attack, the boss faces the player: compareX result 0
                        // deactivates and 1 activates.
                        facing = MathUtil.compareX(playerHB, selfHB);
                        if (facing == (byte) 0) {
                            deactivate();
                        } else if (facing == (byte) 1) {
                            activate();
                        }
                    }
                }
                // Clamping comes before applyMove, so the map edges are enforced before the
                // obstacle penetration correction is applied.
                clampPosition();
                applyMove();
                advanceFrame(2);
                return;
            case 2:
                // Attack frames advance only on even ticks, so each frame lasts two ticks.
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 0);
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    // The screen shakes on the second-to-last frame, just before the sequence
                    // loops or ends.
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        this.stepCount = (byte) (this.stepCount + 1);
                        if (this.stepCount > (byte) 2) {
                            this.stepCount = (byte) 0;
                            setAction((byte) 0);
                            return;
                        }
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        this.stepCount = (byte) (this.stepCount + 1);
                        if (this.stepCount > (byte) 2) {
                            // The projectile is placed only when stepCount reaches exactly 3.
                            // Later loops just wait for parts[0] to go inactive before returning
                            // to idle.
                            if (this.stepCount == (byte) 3) {
                                for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                                    this.parts[idx].setActive(true);
                                    this.parts[idx].setFlipped(isActive());
                                    // The projectile is placed 35 units ahead on the side given by
                                    // isActive(), at the boss's y, and flipped to match.
                                    this.parts[idx].setPosition((short) (isActive() ? this.offsetX + 35 : this.offsetX - 35), this.offsetY);
                                }
                            }
                            if (!this.parts[0].active) {
                                this.stepCount = (byte) 0;
                                setAction((byte) 0);
                            }
                            return;
                        }
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                    }
                    return;
                }
                return;
            case 5:
                // The hit reaction plays once and then returns to walking, not to idle.
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 1);
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Flying boss. Action 0 idles two loops and then picks a destination with setTarget. Action 1
     * flies there and chooses attacks. Action 2 drops one projectile onto the player. Action 3
     * fires a row of three. Action 4 summons six minions. Action 5 is the hit reaction, which
     * resumes flying.
     */
    private void updateBoss7(Player player) {
        Hitbox playerHB;
        Hitbox selfHB;
        byte facing;
        switch (this.action) {
            case 0:
                if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                    this.actionFrame = (short) 0;
                    this.stepCount = (byte) (this.stepCount + 1);
                    if (this.stepCount >= 2) {
                        this.stepCount = (byte) 0;
                        setTarget(player, (byte) 1);
                        return;
                    }
                    return;
                }
                this.actionFrame = (short) (this.actionFrame + 1);
                return;
            case 1:
                // Horizontal speed is a fixed 5 per tick and vertical speed is moveSpeed / 3. Each
                // step is clamped so it never passes the target. Both coordinates must match
                // before the target is cleared and the boss turns.
                if (this.targetX != -1 && this.targetY != -1) {
                    if (this.offsetX != this.targetX) {
                        if (this.offsetX < this.targetX) {
                            this.offsetX = (short) (this.offsetX + 5);
                            this.offsetX = this.offsetX > this.targetX ? this.targetX : this.offsetX;
                        } else {
                            this.offsetX = (short) (this.offsetX - 5);
                            this.offsetX = this.offsetX < this.targetX ? this.targetX : this.offsetX;
                        }
                    }
                    if (this.offsetY != this.targetY) {
                        if (this.offsetY < this.targetY) {
                            this.offsetY = (short) (this.offsetY + (moveSpeed / 3));
                            this.offsetY = this.offsetY > this.targetY ? this.targetY : this.offsetY;
                        } else {
                            this.offsetY = (short) (this.offsetY - (moveSpeed / 3));
                            this.offsetY = this.offsetY < this.targetY ? this.targetY : this.offsetY;
                        }
                    }
                    clampPosition();
                    if (this.offsetX == this.targetX && this.offsetY == this.targetY) {
                        this.targetX = (short) -1;
                        this.targetY = (short) -1;
                        faceAway(player);
                    }
                }
                // The labelled block lets each early exit skip the attack choice while still
                // reaching advanceFrame below.
                decide:
                {
                    if (this.cooldown > 0) {
                        this.cooldown = (short) (this.cooldown - 1);
                        break decide;
                    }
                    byte deadCount = (byte) 0;
                    if (this.minions != null) {
                        // after 20 attacks the current minions are dismissed
                        if (this.spawnCount >= 20) {
                            // Each live minion receives onKilled before its slot is cleared.
                            for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                                if (this.minions[idx] != null) {
                                    this.minions[idx].onKilled(player);
                                }
                                this.minions[idx] = null;
                            }
                            // With every slot now null, the count below equals the array length,
                            // so the same decision immediately chooses the summon action.
                            this.spawnCount = 0;
                        }
                        for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                            if (this.minions[idx] == null) {
                                deadCount = (byte) (deadCount + 1);
                            }
                        }
                        // If no minion is alive, summoning takes priority over attacking, with a
                        // shorter cooldown of 10.
                        if (deadCount == this.minions.length) {
                            this.cooldown = (short) 10;
                            setAction((byte) 4);
                            break decide;
                        }
                    }
                    playerHB = player.getCurrentBox();
                    selfHB = getBounds();
                    // Within 40 units a roll of 80 or more gives action 2 and the rest action 3.
                    // Farther away the odds reverse, and a roll under 80 gives action 2.
                    if (Math.abs(this.offsetX - player.offsetX) >= 5) {
                        if (Math.abs(this.offsetX - player.offsetX) <= 40) {
                            this.cooldown = (short) 15;
                            if (MathUtil.randomAbsBelow(100) >= 80) {
                                setAction((byte) 2);
                            } else {
                                setAction((byte) 3);
                            }
                        } else {
                            this.cooldown = (short) 15;
                            if (MathUtil.randomAbsBelow(100) < 80) {
                                setAction((byte) 2);
                            } else {
                                setAction((byte) 3);
                            }
                        }
                        facing = MathUtil.compareX(playerHB, selfHB);
                        if (facing == (byte) 0) {
                            deactivate();
                        } else if (facing == (byte) 1) {
                            activate();
                        }
                    }
                }
                advanceFrame(2);
                return;
            case 2:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        this.stepCount = (byte) (this.stepCount + 1);
                        if (this.stepCount > (byte) 4) {
                            // Fires once, at stepCount exactly 5 and only if the projectile is not
                            // already in flight. Its origin is the boss's x and 40 below the
                            // player, and it is placed at the player's x, 120 above the boss.
                            if (!this.parts[0].isMoving() && this.stepCount == (byte) 5) {
                                for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                                    this.parts[idx].setOrigin(this.offsetX, (short) (player.offsetY + 40));
                                    this.parts[idx].setActive(true);
                                    this.parts[idx].setMode((byte) 0);
                                    this.parts[idx].setFlipped(isActive());
                                    this.parts[idx].setPosition(player.offsetX, (short) (this.offsetY - 120));
                                }
                            } else if (this.parts[0].isMoving() && this.parts[0].phase == 0) {
                                for (short idx = (short) 0; idx < this.parts.length; idx = (short) (idx + 1)) {
                                    this.parts[idx].setMode((byte) 1);
                                }
                            }
                            if (!this.parts[0].active) {
                                setAction((byte) 0);
                                this.stepCount = (byte) 0;
                                this.spawnCount++;
                            }
                            return;
                        }
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        this.stepCount = (byte) (this.stepCount + 1);
                        if (this.stepCount > (byte) 4) {
                            if (!this.subParts[0].isMoving() && this.stepCount == (byte) 5) {
                                for (byte idx = (byte) 0; idx < this.subParts.length; idx = (byte) (idx + 1)) {
                                    this.subParts[idx].setActive(true);
                                    this.subParts[idx].setMode((byte) 0);
                                    this.subParts[idx].setFlipped(isActive());
                                    // Sub-part idx is placed idx * 40 ahead of the boss, 20 above
                                    // its y: 0, 40 and 80 units out, on the side given by
                                    // isActive().
                                    this.subParts[idx].setPosition((short) (isActive() ? this.offsetX + (idx * 40) : this.offsetX - (idx * 40)), (short) (this.offsetY - 20));
                                }
                            } else if (this.subParts[0].isMoving() && this.subParts[0].phase == 0) {
                                for (short idx = (short) 0; idx < this.subParts.length; idx = (short) (idx + 1)) {
                                    this.subParts[idx].setMode((byte) 1);
                                }
                            }
                            if (!this.subParts[0].active) {
                                setAction((byte) 0);
                                this.stepCount = (byte) 0;
                                this.spawnCount++;
                            }
                            return;
                        }
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        this.stepCount = (byte) (this.stepCount + 1);
                        // After two loops the minion slots are refilled, but only if all are still
                        // empty. The boss then returns to idle whether or not it summoned.
                        if (this.stepCount >= 2) {
                            this.stepCount = (byte) 0;
                            byte deadCount = (byte) 0;
                            for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                                if (this.minions[idx] == null) {
                                    deadCount = (byte) (deadCount + 1);
                                }
                            }
                            if (deadCount == this.minions.length) {
                                for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                                    // idx % 3 cycles the minion variant 0, 1, 2, 0, 1, 2. Speed
                                    // idx + 2 gives speeds 2 to 7, so the minions spread out as
                                    // they move.
                                    this.minions[idx] = new Minion((byte) 1, idx % 3, this.level, true);
                                    if (idx < (byte) 3) {
                                        // Minions line up behind the boss, opposite the side used
                                        // for projectiles. The first three stand on the boss's row
                                        // at 0, 40 and 80 units. The last three form a second row
                                        // 40 units higher; for example idx 4 sits 40 behind at
                                        // offsetY - 40.
                                        this.minions[idx].setOffset((short) (isActive() ? this.offsetX - (idx * 40) : this.offsetX + (idx * 40)), this.offsetY);
                                    } else {
                                        this.minions[idx].setOffset((short) (isActive() ? this.offsetX - (40 * (idx - 3)) : this.offsetX + (40 * (idx - 3))), (short) (this.offsetY - 40));
                                    }
                                    this.minions[idx].setActiveFlag(this.active);
                                    this.minions[idx].setSpeed((short) (idx + 2));
                                    this.minions[idx].setScroll((short) 10, (short) 10);
                                }
                            }
                            setAction((byte) 0);
                            return;
                        }
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 1);
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Ground boss like kind 6 but with no projectile. Action 2 is a single swing, action 3 a
     * three-loop charge that moves forward, and action 4 is the hit reaction, which resumes
     * walking.
     */
    private void updateBoss8(Player player) {
        Hitbox playerHB;
        Hitbox selfHB;
        switch (this.action) {
            case 0:
                if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                    this.actionFrame = (short) 0;
                    this.stepCount = (byte) (this.stepCount + 1);
                    if (this.stepCount > (byte) 2) {
                        this.stepCount = (byte) 0;
                        if (this.needsTurn) {
                            if (this.kind == 2) {
                                activate();
                            } else if (this.kind == 1) {
                                deactivate();
                            }
                            this.needsTurn = false;
                        }
                        setAction((byte) 1);
                        return;
                    }
                    return;
                }
                this.actionFrame = (short) (this.actionFrame + 1);
                return;
            case 1:
                byte facing;
                if (this.kind == 2) {
                    this.offsetX = (short) (this.offsetX - (moveSpeed / 3));
                } else if (this.kind == 1) {
                    this.offsetX = (short) (this.offsetX + (moveSpeed / 3));
                }
                if (this.cooldown > 0) {
                    this.cooldown = (short) (this.cooldown - 1);
                } else {
                    playerHB = player.getCurrentBox();
                    selfHB = getBounds();
                    short playerMidY = (short) (playerHB.y + (playerHB.height >> 1));
                    if (playerMidY >= selfHB.y && playerHB.y <= selfHB.y + selfHB.height
                            && Math.abs(this.offsetX - player.offsetX) >= 5) {
                        // Within 40 units a roll of 80 or more gives the charge and the rest the
                        // swing. Between 40 and 90 a roll under 70 gives the charge.
                        if (Math.abs(this.offsetX - player.offsetX) <= 40) {
                            this.cooldown = (short) 15;
                            if (MathUtil.randomAbsBelow(100) >= 80) {
                                setAction((byte) 3);
                            } else {
                                setAction((byte) 2);
                            }
                        } else if (Math.abs(this.offsetX - player.offsetX) <= 90) {
                            this.cooldown = (short) 15;
                            if (MathUtil.randomAbsBelow(100) < 70) {
                                setAction((byte) 3);
                            } else {
                                setAction((byte) 2);
                            }
                        }
                        // Beyond 90 units nothing is chosen and the cooldown stays at 0. So the
                        // row and distance checks run again every tick, and the facing update
                        // still runs on each of them.
                        facing = MathUtil.compareX(playerHB, selfHB);
                        if (facing == (byte) 0) {
                            deactivate();
                        } else if (facing == (byte) 1) {
                            activate();
                        }
                    }
                }
                clampPosition();
                applyMove();
                advanceFrame(2);
                return;
            case 2:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 0);
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        this.stepCount = (byte) (this.stepCount + 1);
                        if (this.stepCount > (byte) 2) {
                            this.stepCount = (byte) 0;
                            setAction((byte) 0);
                            return;
                        }
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                    }
                    // The charge moves moveSpeed / 3 only on even ticks while frames remain.
                    // applyMove can end it early by forcing idle when it runs into an obstacle.
                    if (this.kind == 2) {
                        this.offsetX = (short) (this.offsetX - (moveSpeed / 3));
                    } else if (this.kind == 1) {
                        this.offsetX = (short) (this.offsetX + (moveSpeed / 3));
                    }
                    applyMove();
                    return;
                }
                return;
            case 4:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 1);
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Leaping boss. Action 0 picks a landing point, plays its sequence once and drifts toward the
     * point. Action 1 walks at full moveSpeed and picks attacks. Action 2 is a single swing.
     * Action 3 launches two projectiles one after the other. Action 4 is the hit reaction, which
     * resumes walking.
     */
    private void updateBoss9(Player player) {
        switch (this.action) {
            case 0:
                // The target is re-rolled on every tick that actionFrame is still 0. Frames
                // advance only on even ticks, so the roll can happen twice before the leap
                // commits.
                if (this.actionFrame == 0) {
                    short dist;
                    this.angle = (byte) (MathUtil.randomBelow(45) + 45);
                    if (player.action != 2) {
                        // Unlike setTarget, the reference is always the player's x, with no
                        // screen-edge correction. A kind other than 1 lands to the player's right.
                        if (this.kind != (byte) 1) {
                            this.targetX = (short) (player.offsetX + (MainCanvas.screenWidth / 3) + MathUtil.randomBelow(MainCanvas.screenWidth / 3));
                        } else {
                            this.targetX = (short) ((player.offsetX - (MainCanvas.screenWidth / 3)) - MathUtil.randomBelow(MainCanvas.screenWidth / 3));
                        }
                    } else if (player.kind == 1) {
                        this.targetX = (short) (player.offsetX + (MainCanvas.screenWidth / 3) + MathUtil.randomBelow(MainCanvas.screenWidth / 3));
                    } else {
                        this.targetX = (short) ((player.offsetX - (MainCanvas.screenWidth / 3)) - MathUtil.randomBelow(MainCanvas.screenWidth / 3));
                    }
                    dist = (short) (((((short) Math.abs(this.targetX - player.offsetX)) << 8) / MathUtil.tanLookup(this.angle)) >> 8 >> 1);
                    this.targetY = (short) (player.offsetY - dist);
                    if (this.targetY < getBounds().height) {
                        this.targetY = (short) getBounds().height;
                    }
                }
                // Action 0 ends after one pass of its sequence, so the drift toward the target may
                // stop short of it. Action 1 does not move toward the target.
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 1);
                    } else {
                        this.actionFrame = (short) (this.actionFrame + 1);
                    }
                }
                if (this.targetX != -1 && this.targetY != -1) {
                    if (this.offsetX != this.targetX) {
                        if (this.offsetX < this.targetX) {
                            this.offsetX = (short) (this.offsetX + (moveSpeed / 3));
                            this.offsetX = this.offsetX > this.targetX ? this.targetX : this.offsetX;
                        } else {
                            this.offsetX = (short) (this.offsetX - (moveSpeed / 3));
                            this.offsetX = this.offsetX < this.targetX ? this.targetX : this.offsetX;
                        }
                    }
                    if (this.offsetY != this.targetY) {
                        if (this.offsetY < this.targetY) {
                            this.offsetY = (short) (this.offsetY + (moveSpeed / 3));
                            this.offsetY = this.offsetY > this.targetY ? this.targetY : this.offsetY;
                        } else {
                            this.offsetY = (short) (this.offsetY - (moveSpeed / 3));
                            this.offsetY = this.offsetY < this.targetY ? this.targetY : this.offsetY;
                        }
                    }
                    clampPosition();
                    if (this.offsetX == this.targetX && this.offsetY == this.targetY) {
                        this.targetX = (short) -1;
                        this.targetY = (short) -1;
                        faceAway(player);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Hitbox playerHB;
                Hitbox selfHB;
                byte facing;
                // Kind 9 walks at full moveSpeed, three times the walking speed of kinds 6 and 8.
                // There is no vertical-row check before attacking.
                if (this.kind == 2) {
                    this.offsetX = (short) (this.offsetX - moveSpeed);
                } else if (this.kind == 1) {
                    this.offsetX = (short) (this.offsetX + moveSpeed);
                }
                if (this.cooldown > 0) {
                    this.cooldown = (short) (this.cooldown - 1);
                } else {
                    playerHB = player.getCurrentBox();
                    selfHB = getBounds();
                    if (Math.abs(this.offsetX - player.offsetX) >= 5) {
                        if (Math.abs(this.offsetX - player.offsetX) <= 40) {
                            this.cooldown = (short) 15;
                            // Within 40 units a roll of 70 or more gives projectile action 3.
                            // Farther away a roll under 70 does.
                            if (MathUtil.randomAbsBelow(100) >= 70) {
                                setAction((byte) 3);
                            } else {
                                setAction((byte) 2);
                            }
                        } else {
                            this.cooldown = (short) 15;
                            if (MathUtil.randomAbsBelow(100) < 70) {
                                setAction((byte) 3);
                            } else {
                                setAction((byte) 2);
                            }
                        }
                        facing = MathUtil.compareX(playerHB, selfHB);
                        if (facing == (byte) 0) {
                            deactivate();
                        } else if (facing == (byte) 1) {
                            activate();
                        }
                    }
                }
                clampPosition();
                applyMove();
                advanceFrame(2);
                return;
            case 2:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 0);
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                        GameMap.shake(1, 5);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame < Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) (this.actionFrame + 1);
                    } else {
                        // At the end of each of the first two loops one projectile is placed, 35
                        // units ahead and 30 up, and the frames restart. After that actionFrame
                        // stays on the last frame, so stepCount grows by one every even tick.
                        if (this.stepCount < 2) {
                            this.parts[this.stepCount].setActive(true);
                            this.parts[this.stepCount].setFlipped(isActive());
                            this.parts[this.stepCount].setPosition((short) (isActive() ? this.offsetX + 35 : this.offsetX - 35), (short) (this.offsetY - 30));
                            this.actionFrame = (short) 0;
                        }
                        this.stepCount = (byte) (this.stepCount + 1);
                        // The action ends once stepCount passes 3 and parts[2] is not active.
                        if (!this.parts[2].active && this.stepCount > (byte) 3) {
                            setAction((byte) 0);
                            this.stepCount = (byte) 0;
                        }
                    }
                }
                return;
            case 4:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 1);
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Shared state machine for kinds 10 to 13. Action 0 idles two loops and then calls setTarget.
     * Action 1 flies there and decides when to attack. Action 2 runs the kind's own attack. Action
     * 3 is the hit reaction, which resumes flying. Movement in action 1 follows the same rules as
     * kind 7.
     */
    private void updateBossGeneric(Player player) {
        Hitbox playerHB;
        Hitbox selfHB;
        byte facing;
        switch (this.action) {
            case 0:
                if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                    this.actionFrame = (short) 0;
                    this.stepCount = (byte) (this.stepCount + 1);
                    if (this.stepCount >= 2) {
                        this.stepCount = (byte) 0;
                        setTarget(player, (byte) 1);
                        return;
                    }
                    return;
                }
                this.actionFrame = (short) (this.actionFrame + 1);
                return;
            case 1:
                if (this.targetX != -1 && this.targetY != -1) {
                    if (this.offsetX != this.targetX) {
                        if (this.offsetX < this.targetX) {
                            this.offsetX = (short) (this.offsetX + 5);
                            this.offsetX = this.offsetX > this.targetX ? this.targetX : this.offsetX;
                        } else {
                            this.offsetX = (short) (this.offsetX - 5);
                            this.offsetX = this.offsetX < this.targetX ? this.targetX : this.offsetX;
                        }
                    }
                    if (this.offsetY != this.targetY) {
                        if (this.offsetY < this.targetY) {
                            this.offsetY = (short) (this.offsetY + (moveSpeed / 3));
                            this.offsetY = this.offsetY > this.targetY ? this.targetY : this.offsetY;
                        } else {
                            this.offsetY = (short) (this.offsetY - (moveSpeed / 3));
                            this.offsetY = this.offsetY < this.targetY ? this.targetY : this.offsetY;
                        }
                    }
                    clampPosition();
                    if (this.offsetX == this.targetX && this.offsetY == this.targetY) {
                        this.targetX = (short) -1;
                        this.targetY = (short) -1;
                        faceAway(player);
                    }
                }
                decide:
                {
                    if (this.cooldown > 0) {
                        this.cooldown = (short) (this.cooldown - 1);
                        break decide;
                    }
                    byte deadCount = (byte) 0;
                    // Only kind 12 has minions. With every slot empty it goes straight to action 2
                    // with a 60-tick cooldown.
                    if (this.minions != null) {
                        for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                            if (this.minions[idx] == null) {
                                deadCount = (byte) (deadCount + 1);
                            }
                        }
                        if (deadCount == this.minions.length) {
                            this.cooldown = (short) 60;
                            setAction((byte) 2);
                            break decide;
                        }
                    }
                    playerHB = player.getCurrentBox();
                    selfHB = getBounds();
                    // Kinds other than 12 attack only when at least 5 units from the player
                    // horizontally, then wait 30 ticks. Kind 12 enters action 2 every 60 ticks at
                    // any distance, even with minions alive; action 2 refills the slots only if
                    // all are empty.
                    if (this.selectedIndex != 12) {
                        if (Math.abs(this.offsetX - player.offsetX) < 5) {
                            break decide;
                        }
                        this.cooldown = (short) 30;
                        setAction((byte) 2);
                    } else {
                        this.cooldown = (short) 60;
                        setAction((byte) 2);
                    }
                    facing = MathUtil.compareX(playerHB, selfHB);
                    if (facing == (byte) 0) {
                        deactivate();
                    } else if (facing == (byte) 1) {
                        activate();
                    }
                }
                advanceFrame(2);
                return;
            case 2:
                // Every inner case returns, so control never falls through into case 3.
                switch (this.selectedIndex) {
                    case 10:
                        if (MainCanvas.tick % 2 == 0) {
                            if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                                this.actionFrame = (short) 0;
                                this.stepCount = (byte) (this.stepCount + 1);
                                if (this.stepCount > (byte) 4) {
                                    byte count = (byte) 0;
                                    for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                                        if (this.parts[idx].active) {
                                            count = (byte) (count + 1);
                                        }
                                    }
                                    // All five projectiles are launched together only at stepCount
                                    // 5, when parts[0] is not in flight and not all five are
                                    // already active. setOrigin receives offsetY minus the body
                                    // height, and the player's y.
                                    if (!this.parts[0].isMoving() && this.stepCount == (byte) 5 && count != (byte) 5) {
                                        for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                                            this.parts[idx].setOrigin((short) (this.offsetY - this.currentRect.height), player.offsetY);
                                            this.parts[idx].setActive(true);
                                            this.parts[idx].setMode((byte) 0);
                                            this.parts[idx].setFlipped(isActive());
                                            // The projectiles are placed 30 units ahead and 40
                                            // above the boss's y.
                                            this.parts[idx].setPosition((short) (isActive() ? this.offsetX + 30 : this.offsetX - 30), (short) (this.offsetY - 40));
                                        }
                                    } else {
                                        // On other loops the delays are staggered as 10 + (idx +
                                        // 2) * 15: 40 for idx 0, rising by 15 to 100 for idx 4.
                                        for (short idx = (short) 0; idx < this.parts.length; idx = (short) (idx + 1)) {
                                            this.parts[idx].delay = (short) (10 + ((idx + 2) * 15));
                                        }
                                    }
                                    // The attack ends as soon as any one of the five is inactive,
                                    // not only when all have finished.
                                    for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                                        if (!this.parts[idx].active) {
                                            setAction((byte) 0);
                                            this.stepCount = (byte) 0;
                                        }
                                    }
                                    return;
                                }
                                return;
                            }
                            this.actionFrame = (short) (this.actionFrame + 1);
                            if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                                GameMap.shake(1, 5);
                                return;
                            }
                            return;
                        }
                        return;
                    case 11:
                        if (MainCanvas.tick % 2 == 0) {
                            if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                                this.actionFrame = (short) 0;
                                this.stepCount = (byte) (this.stepCount + 1);
                                if (this.stepCount > (byte) 4) {
                                    // Three projectiles are placed at the player's x plus (idx -
                                    // 1) * 40, giving -40, 0 and +40 (mirrored when not active),
                                    // 120 above the player. Their origin is 80 below the player.
                                    if (!this.parts[0].isMoving() && this.stepCount == (byte) 5) {
                                        for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                                            this.parts[idx].setOrigin(player.offsetX, (short) (player.offsetY + 80));
                                            this.parts[idx].setActive(true);
                                            this.parts[idx].setMode((byte) 0);
                                            this.parts[idx].setFlipped(isActive());
                                            this.parts[idx].setPosition((short) (isActive() ? player.offsetX + (idx - 1) * 40 : player.offsetX - ((idx - 1) * 40)), (short) (player.offsetY - 120));
                                        }
                                    } else if (this.parts[0].isMoving()) {
                                        for (short idx = (short) 0; idx < this.parts.length; idx = (short) (idx + 1)) {
                                            this.parts[idx].setMode((byte) 1);
                                        }
                                    }
                                    if (!this.parts[0].active) {
                                        setAction((byte) 0);
                                        this.stepCount = (byte) 0;
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            this.actionFrame = (short) (this.actionFrame + 1);
                            if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                                GameMap.shake(1, 5);
                                return;
                            }
                            return;
                        }
                        return;
                    case 12:
                        if (MainCanvas.tick % 2 == 0) {
                            if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                                this.actionFrame = (short) 0;
                                this.stepCount = (byte) (this.stepCount + 1);
                                // After four loops the three slots are refilled if all are empty.
                                // The boss then idles, whether or not it summoned.
                                if (this.stepCount >= (byte) 4) {
                                    this.stepCount = (byte) 0;
                                    byte deadCount = (byte) 0;
                                    for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                                        if (this.minions[idx] == null) {
                                            deadCount = (byte) (deadCount + 1);
                                        }
                                    }
                                    if (deadCount == this.minions.length) {
                                        for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                                            this.minions[idx] = new Minion((byte) 1, idx % 3, this.level, true);
                                            this.minions[idx].setActiveFlag(this.active);
                                            // Minions are spaced idx * 40 behind the boss. Their y
                                            // is offsetY - 40 * (idx - 1): idx 0 is 40 lower, idx
                                            // 1 level with the boss and idx 2 40 higher.
                                            this.minions[idx].setOffset((short) (isActive() ? this.offsetX - (idx * 40) : this.offsetX + (idx * 40)), (short) (this.offsetY - 40 * (idx - 1)));
                                            this.minions[idx].setSpeed((short) (idx + 2));
                                            this.minions[idx].setScroll((short) 10, (short) 10);
                                        }
                                    }
                                    setAction((byte) 0);
                                    return;
                                }
                                return;
                            }
                            this.actionFrame = (short) (this.actionFrame + 1);
                            if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                                GameMap.shake(1, 5);
                                return;
                            }
                            return;
                        }
                        return;
                    case 13:
                        if (MainCanvas.tick % 2 == 0) {
                            if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                                this.actionFrame = (short) 0;
                                this.stepCount = (byte) (this.stepCount + 1);
                                if (this.stepCount > (byte) 4) {
                                    if (!this.parts[0].isMoving() && this.stepCount == (byte) 5) {
                                        for (byte idx = (byte) 0; idx < this.parts.length; idx = (byte) (idx + 1)) {
                                            this.parts[idx].setActive(true);
                                            this.parts[idx].setMode((byte) 0);
                                            this.parts[idx].setFlipped(isActive());
                                            // Same layout as kind 11 (-40, 0, +40 around the
                                            // player's x), but 20 above the player's y and with no
                                            // origin set.
                                            this.parts[idx].setPosition((short) (isActive() ? player.offsetX + (idx - 1) * 40 : player.offsetX - ((idx - 1) * 40)), (short) (player.offsetY - 20));
                                        }
                                    } else if (this.parts[0].isMoving() && this.parts[0].phase == 0) {
                                        for (short idx = (short) 0; idx < this.parts.length; idx = (short) (idx + 1)) {
                                            this.parts[idx].setMode((byte) 1);
                                        }
                                    }
                                    if (!this.parts[0].active) {
                                        setAction((byte) 0);
                                        this.stepCount = (byte) 0;
                                        this.spawnCount++;
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            this.actionFrame = (short) (this.actionFrame + 1);
                            if (this.actionFrame == Animation.getSequenceLength(this.animation, this.action) - 2) {
                                GameMap.shake(1, 5);
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 3:
                if (MainCanvas.tick % 2 == 0) {
                    if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                        this.actionFrame = (short) 0;
                        setAction((byte) 1);
                        return;
                    }
                    this.actionFrame = (short) (this.actionFrame + 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Loops the current sequence, advancing one frame on even ticks and wrapping to 0 after the
     * last frame. The count argument is not read.
     */
    private void advanceFrame(int count) {
        if (MainCanvas.tick % 2 == 0) {
            if (this.actionFrame >= Animation.getSequenceLength(this.animation, this.action) - 1) {
                this.actionFrame = (short) 0;
            } else {
                this.actionFrame = (short) (this.actionFrame + 1);
            }
        }
    }

    /**
     * Draws the body at camera-relative coordinates. Kinds 7 and 10 to 13 also get an overlay from
     * MapImages.sheet, drawn 10 lower and shifted 4 units against the facing. Its frame advances
     * here on even ticks, so the overlay animates only while render is called.
     */
    public final void render(Graphics g) {
        if (!paused) {
            return;
        }
        MathUtil.drawSpriteFrame(g, this.animation, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY, this.action, this.actionFrame, this.active);
        switch (this.selectedIndex) {
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
                MathUtil.drawSpriteFrame(g, MapImages.sheet, this.offsetX + (!this.active ? 4 : -4) - GameMap.cameraX, (this.offsetY + 10) - GameMap.cameraY, 0, this.drawFrame, this.active);
                if (MainCanvas.tick % 2 == 0) {
                    if (this.drawFrame >= Animation.getSequenceLength(MapImages.sheet, 0) - 1) {
                        this.drawFrame = (byte) 0;
                        return;
                    } else {
                        this.drawFrame = (byte) (this.drawFrame + 1);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws projectiles and minions, for use after the body pass. For kind 7 during action 2, a
     * part with style 0 and phase 0 is drawn only on ticks divisible by 3, which makes it flicker.
     * Sub-parts are drawn unconditionally. Minions are drawn only while the boss is in play and
     * alive.
     */
    public final void renderParts(Graphics g) {
        if (this.parts != null && this.parts.length > 0) {
            for (short i = (short) 0; i < this.parts.length; i = (short) (i + 1)) {
                if (this.selectedIndex != 7
                        || this.action != 2
                        || this.parts[i].style != (byte) 0
                        || this.parts[i].phase != 0
                        || MainCanvas.tick % 3 == 0) {
                    this.parts[i].draw(g);
                }
            }
        }
        if (this.subParts != null && this.subParts.length > 0) {
            for (short i = (short) 0; i < this.subParts.length; i = (short) (i + 1)) {
                this.subParts[i].draw(g);
            }
        }
        if (paused && this.alive && this.minions != null && this.minions.length > 0) {
            for (byte idx = (byte) 0; idx < this.minions.length; idx = (byte) (idx + 1)) {
                if (this.minions[idx] != null) {
                    this.minions[idx].draw(g);
                }
            }
        }
    }

    /**
     * Clears all eight one-time drop flags so each kind's unique drop is spawned again, and clears
     * bossAlive.
     */
    public static void resetFlags() {
        for (byte idx = (byte) 0; idx < spawnFlags.length; idx = (byte) (idx + 1)) {
            spawnFlags[idx] = (byte) 0;
        }
        bossAlive = false;
    }

    /**
     * Drops all references held by the boss and hands the role animation back by selectedIndex. It
     * is meant to be the last call on the instance, since update and render use animation.
     */
    public final void release() {
        this.parts = null;
        this.subParts = null;
        this.auxParts = null;
        this.auxParts2 = null;
        this.events2 = null;
        this.minions = null;
        Actor.releaseRoleAnimation(this.selectedIndex);
        this.animation = null;
    }
}
