/*
 * Runs one hostile actor per instance. Construction looks up the actor's type and shared animation
 * sheet in the static tables filled by MonsterType.load and loadAnimations, then derives stats
 * from its level. Each tick, update plays a shared intro animation and then exchanges hits with
 * the player through Player.onHit and attack. For types 0-8 it then steps a state machine over
 * action (0 stand, 1 walk, 2 attack, 3 hit stun), with gravity for types 3-8. Type 9 instead opens
 * when struck and spawns a fixed bundle, and dropItems spawns loot through Game.spawn. update,
 * attack and draw only act while paused is true, and clearing it retires the minion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Minion extends Actor {
    /**
     * Filled by MonsterType.load; initSprite scans it linearly for the entry whose typeId equals
     * selectedIndex.
     */
    public static MonsterType[] typeInfos;
    /**
     * Filled by loadAnimations; each entry caches its Animation, so every minion with the same
     * aniId shares one sheet until releaseAnimations.
     */
    private static MonsterAnimation[] aniInfos;
    /**
     * Created only for types 0-2, as three effects; update arms all three at the end of an attack
     * animation.
     */
    public AttackEffect[] shots;
    private Animation sprite;
    /**
     * Recomputed every active tick; draw skips the minion while this is false.
     */
    private boolean onScreen;
    /**
     * Set after a fall step in which collide returned 0; while set, the standing state keeps the
     * walk counters cleared and never starts a walk.
     */
    private boolean onGround;
    /**
     * True until the shared intro sequence has played once; until then update only advances
     * frameCounter.
     */
    private boolean idle;
    /**
     * Set once hp reaches 0 or below; it stops gravity and starts the rising death sequence at the
     * end of update.
     */
    private boolean dead;
    /**
     * Requests a facing flip that turnAround applies; set at map edges, at the end of a walk leg
     * and when a wall pushes the minion back.
     */
    private boolean turnPending;
    /**
     * Set only by the four-argument constructor; summoned minions grant no souls and spawn no
     * drops.
     */
    private boolean summoned;
    /**
     * Counts the five death rise steps; each step also shifts x by step × 4.
     */
    private byte knockbackStep = 0;
    /**
     * Type 9 only: counts 10 waiting ticks in action 1, then completed animation loops in action
     * 2.
     */
    private byte openCounter;
    /**
     * Completed standing loops; a walk starts once this reaches 2.
     */
    private byte idleCounter;
    /**
     * Cooldown before the next attack; it only counts down on walk ticks in which the player is
     * within reach.
     */
    private byte attackCounter;
    public short walkSpeed;
    /**
     * Extra horizontal distance on each side of the body within which the minion starts an attack.
     */
    private short reach;
    /**
     * Steps taken in the current leftward leg (kind 2).
     */
    private short forward;
    /**
     * Steps taken in the current rightward leg (kind 1).
     */
    private short backward;
    /**
     * True only for the first walk leg, whose length is scrollX or scrollY depending on kind; no
     * code here sets it back to true.
     */
    private boolean forwardMoving;
    /**
     * Frame index into the shared intro sequence while idle.
     */
    private short frameCounter;
    private short level;

    /**
     * Builds a minion that grants souls and drops; selectedIndex must be set before initSprite and
     * setLevel, because both switch on it.
     */
    public Minion(byte monsterKind, int typeId, short level, int variant, short[] params) {
        super((byte) 1);
        this.paused = true;
        this.idle = true;
        this.selectedIndex = typeId;
        this.forwardMoving = true;
        this.setAction((byte) 0);
        this.initSprite();
        this.setLevel(level);
        this.dead = false;
        this.knockbackStep = 0;
    }

    /**
     * Same setup as the other constructor, but marks the minion summoned so that defeating it
     * yields nothing.
     */
    public Minion(byte monsterKind, int typeId, short level, boolean special) {
        super((byte) 1);
        this.paused = true;
        this.idle = true;
        this.selectedIndex = typeId;
        this.forwardMoving = true;
        this.setAction((byte) 0);
        this.initSprite();
        this.setLevel(level);
        this.dead = false;
        this.summoned = true;
        this.knockbackStep = 0;
    }

    /**
     * Resolves typeId to a MonsterType, then aniId to a MonsterAnimation, loading that sheet on
     * first use. It then sizes reach and builds shots from the first standing frame.
     */
    private void initSprite() {
        this.walkSpeed = 3;
        this.setActiveFlag(false);
        this.setAction((byte) 0);
        int typeId = this.selectedIndex;
        MonsterType type = null;
        if (typeInfos != null) {
            for (int idx = 0; idx < typeInfos.length; ++idx) {
                if (typeInfos[idx].typeId == typeId) {
                    type = typeInfos[idx];
                    break;
                }
            }
        }
        int aniId = type.aniId;
        MonsterAnimation ani = null;
        if (aniInfos != null) {
            for (int i = 0; i < aniInfos.length; ++i) {
                if (aniInfos[i].id != aniId) continue;
                ani = aniInfos[i];
                break;
            }
        }
        // animation sheets are loaded lazily and shared between monsters
        this.sprite = ani == null ? null : (ani.sprite == null ? (ani.sprite = new Animation(ani.path)) : ani.sprite);
        byte shot = 0;
        // The standing frame width drives reach: width 40 gives 80 for types 0-2 and 9, and 40 +
        // 20 = 60 for types 3-8.
        this.currentRect = Animation.getFrameRect(this.sprite, this.action, this.actionFrame, this.active, false);
        switch (this.selectedIndex) {
            default: {
                break;
            }
            case 0: {
                this.reach = (short)(this.currentRect.width << 1);
                // Types 0, 1 and 2 differ here only in the AttackEffect kind (2, 3, 4) used for
                // their three shots.
                this.shots = new AttackEffect[3];
                final byte count = (byte)this.shots.length;
                shot = 0;
                while (shot < count) {
                    this.shots[shot] = new AttackEffect((byte)2);
                    shot = (byte)(shot + 1);
                }
                break;
            }
            case 1: {
                this.reach = (short)(this.currentRect.width << 1);
                this.shots = new AttackEffect[3];
                final byte count = (byte)this.shots.length;
                shot = 0;
                while (shot < count) {
                    this.shots[shot] = new AttackEffect((byte)3);
                    shot = (byte)(shot + 1);
                }
                break;
            }
            case 2: {
                this.reach = (short)(this.currentRect.width << 1);
                this.shots = new AttackEffect[3];
                final byte count = (byte)this.shots.length;
                shot = 0;
                while (shot < count) {
                    this.shots[shot] = new AttackEffect((byte)4);
                    shot = (byte)(shot + 1);
                }
                break;
            }
            case 4:
            case 5:
            case 6:
            case 3:
            case 7:
            case 8: {
                this.reach = (short)(this.currentRect.width + (this.currentRect.width >> 1));
                break;
            }
            case 9: {
                this.reach = (short)(this.currentRect.width << 1);
                break;
            }
        }
    }

    public final void setSpeed(short walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    /**
     * Hero defense is subtracted from this minion's attack and a random offset from
     * randomRange(21, -10) is added; any result of 0 or less becomes 1. For example, attack 118
     * against defense 100 with offset 0 deals 18.
     */
    public final int computeDamage(int heroDefense) {
        final int k = this.attack - heroDefense + MathUtil.randomRange(21, -10);
        return k <= 0 ? 1 : k;
    }

    /**
     * Every formula uses integer division. At level 10, types 0-2 get attack (260 + 35) / 3 + 20 =
     * 118, defense 310 / 16 + 11 = 30, hp 440 + 120 + 80 = 640, timer 44 and damage 28. timer is
     * paid out as souls on defeat, and damage is the value handed to Game.spawn for drops.
     */
    private void setLevel(short level) {
        this.level = level;
        switch (this.selectedIndex) {
            case 0:
            case 1:
            case 2: {
                this.attack = (level * 26 + level * level * 7 / 20) / 3 + 20;
                this.defense = (level + 21) * level / 16 + 11;
                this.hp = level * 44 + level * 12 * level / 10 + 80;
                this.timer = level * 3 + 14;
                this.damage = (level << 1) + 8;
                return;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                this.attack = (level * 23 + level * level * 7 / 20) / 3 + 15;
                this.defense = (level * 10 + level * level * 7 / 20) / 3 + 15;
                this.hp = level * 44 + level * 12 * level / 10 + 80;
                this.timer = (level << 1) + 10;
                this.damage = (level << 1) + 6;
                return;
            }
            case 7:
            case 8: {
                this.attack = (level * 26 + level * level * 7 / 20) / 3 + 20;
                this.defense = (level * 10 + level * level * 7 / 20) / 3 + 15;
                this.hp = level * 44 + level * 12 * level / 10 + 80;
                this.timer = (level << 2) + 18;
                this.damage = level * 3 + 10;
                return;
            }
            case 9: {
                // Type 9 gets zero stats; update never routes player hits for it through attack.
                this.hp = 0;
                this.attack = 0;
                this.defense = 0;
                this.timer = 0;
                break;
            }
        }
    }

    /**
     * Releases and clears every cached sheet, so the next initSprite for that aniId builds a new
     * Animation.
     */
    public static void releaseAnimations() {
        if (aniInfos == null) {
            return;
        }
        for (int i = 0; i < aniInfos.length; ++i) {
            final MonsterAnimation ani;
            if ((ani = aniInfos[i]) == null || ani.sprite == null) continue;
            Animation.release(ani.sprite);
            ani.sprite = null;
        }
    }

    /**
     * Order matters: the body rect is refreshed before hits are exchanged, so both sides test this
     * tick's boxes, and the death rise runs last, after the AI step.
     */
    public final void update(Player player, ItemConfig config) {
        if (!this.paused) {
            return;
        }
        if (this.idle) {
            // frameCounter steps once per tick through sequence 0 of the shared intro sheet before
            // the minion's own sprite takes over.
            if (this.frameCounter < Animation.getSequenceLength(Anims.minion, (byte)0) - 1) {
                ++this.frameCounter;
                return;
            }
            this.frameCounter = 0;
            this.idle = false;
        } else {
            this.updateSprite();
            // The minion counts as visible while offsetX lies within one frame width of either
            // side of the camera's screen span.
            if (this.offsetX >= GameMap.cameraX - this.currentRect.width && this.offsetX <= GameMap.cameraX + MainCanvas.screenWidth + this.currentRect.width) {
                this.onScreen = true;
            } else {
                this.onScreen = false;
            }
            // Frame box moved to world coordinates; Player.onHit decides whether it lands, using
            // computeDamage against the player's defense.
            this.lastRect = Animation.getFrameBox(this.sprite, this.action, this.actionFrame, this.active);
            this.lastRect.setPosition(this.offsetX + this.lastRect.x, this.offsetY + this.lastRect.y);
            player.onHit(this, this.lastRect, this.currentRect, this.computeDamage(player.defense), (byte)10);
            if (this.selectedIndex != 9) {
                // While the player is in action 15, 16, 18 or 19, its attack boxes are not tested
                // against this minion.
                if (player.action != 15 && player.action != 19 && player.action != 16 && player.action != 18) {
                    final Hitbox atkBounds = player.getCurrentFrame();
                    this.attack(player, atkBounds, player.currentRect, player.calcAttack((short)this.defense), (byte)3, config);
                    // A powered player gets a second hit test with its slash box in the same tick.
                    if (player.powered) {
                        final Hitbox slashBounds = player.getSlashFrame();
                        this.attack(player, slashBounds, player.currentRect, player.calcAttack((short)this.defense), (byte)3, config);
                    }
                }
            } else {
                final Hitbox atkBounds = player.getCurrentFrame();
                // Only action 0 reacts, so the first hit moves type 9 to action 1 and spawns its
                // bundle once.
                if (this.action == 0 && MathUtil.intersects(atkBounds, this.currentRect)) {
                    this.action = 1;
                    this.dropItems();
                }
            }
            switch (this.selectedIndex) {
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 0: 
                case 1: 
                case 2: {
                    // Player action 18 holds every minion of types 0-8 on frame 0 of standing.
                    if (player.action == 18) {
                        this.action = 0;
                        this.actionFrame = 0;
                    } else {
                        switch (this.action) {
                            case 0: {
                                // Animations advance only on even ticks, at half the tick rate.
                                if (MainCanvas.tick % 2 == 0) {
                                    if (this.actionFrame < Animation.getSequenceLength(this.sprite, this.action) - 1) {
                                        ++this.actionFrame;
                                    } else {
                                        this.actionFrame = 0;
                                        if (this.onGround) {
                                            this.forward = 0;
                                            this.backward = 0;
                                        } else {
                                            ++this.idleCounter;
                                            // Both type groups wait 2 full standing loops before
                                            // walking.
                                            int maxWait = 0;
                                            switch (this.selectedIndex) {
                                                case 3: 
                                                case 4: 
                                                case 5: 
                                                case 6: 
                                                case 7: 
                                                case 8: {
                                                    maxWait = 2;
                                                    break;
                                                }
                                                case 0: 
                                                case 1: 
                                                case 2: {
                                                    maxWait = 2;
                                                    break;
                                                }
                                            }
                                            if (this.idleCounter >= maxWait) {
                                                this.idleCounter = 0;
                                                // While Game.frozen is set, the counter still resets
                                                // but the minion keeps standing.
                                                if (!Game.frozen) {
                                                    if (this.turnPending) {
                                                        this.turnAround();
                                                    }
                                                    this.setAction((byte)1);
                                                    short moveSteps = 0;
                                                    this.forward = 0;
                                                    this.backward = moveSteps;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Kind 2 moves left by walkSpeed per tick and counts forward, and
                                // kind 1 moves right and counts backward. A leg ends after
                                // moveDist steps.
                                final int moveLen = this.walkSpeed;
                                short moveDist = 0;
                                if (this.forwardMoving) {
                                    if (this.kind == 1) {
                                        moveDist = this.scrollX;
                                    } else if (this.kind == 2) {
                                        moveDist = this.scrollY;
                                    }
                                } else {
                                    // From the second leg on, every leg is scrollX + scrollY steps
                                    // long.
                                    moveDist = (short)(this.scrollX + this.scrollY);
                                }
                                if (this.kind == 2) {
                                    if (this.forward < moveDist) {
                                        ++this.forward;
                                        this.offsetX -= (short)moveLen;
                                        // Hitting the 15 px margin at either map edge clamps x and
                                        // flips facing at once.
                                        if (this.offsetX < 15) {
                                            this.turnPending = true;
                                            this.turnAround();
                                            this.offsetX = 15;
                                        }
                                        if (this.offsetX > GameMap.mapWidth - 15) {
                                            this.turnPending = true;
                                            this.turnAround();
                                            this.offsetX = (short)(GameMap.mapWidth - 15);
                                        }
                                        // Leg finished: the count resets, a turn is requested for
                                        // the next walk start, and the minion stands.
                                        if (this.forward >= moveDist) {
                                            moveDist = 0;
                                            this.forward = moveDist;
                                            this.turnPending = true;
                                            this.forwardMoving = false;
                                            this.setAction((byte)0);
                                        }
                                    }
                                } else if (this.kind == 1 && this.backward < moveDist) {
                                    ++this.backward;
                                    this.offsetX += (short)moveLen;
                                    if (this.offsetX < 15) {
                                        this.turnPending = true;
                                        this.turnAround();
                                        this.offsetX = 15;
                                    }
                                    if (this.offsetX > GameMap.mapWidth - 15) {
                                        this.turnPending = true;
                                        this.turnAround();
                                        this.offsetX = (short)(GameMap.mapWidth - 15);
                                    }
                                    if (this.backward >= moveDist) {
                                        moveDist = 0;
                                        this.backward = moveDist;
                                        this.turnPending = true;
                                        this.forwardMoving = false;
                                        this.setAction((byte)0);
                                    }
                                }
                                // After the move, the minion is pushed out of walls; a nonzero
                                // push also ends the walk.
                                this.refreshSprite();
                                if (MainCanvas.tick % 2 == 0) {
                                    if (this.actionFrame < Animation.getSequenceLength(this.sprite, this.action) - 1) {
                                        ++this.actionFrame;
                                    } else {
                                        this.actionFrame = 0;
                                    }
                                }
                                // The attack band spans reach on each side of the body. With x
                                // 100, width 40 and reach 80 it covers 20..220, and it must
                                // overlap the player's rect.
                                final short reachLeft = (short)(this.currentRect.x - this.reach);
                                final short reachRight = (short)(this.currentRect.x + this.currentRect.width + this.reach);
                                final Hitbox target = player.currentRect;
                                // ranged monsters (0-2) ignore the vertical distance to the player
                                if (this.selectedIndex != 0 && this.selectedIndex != 1 && this.selectedIndex != 2
                                        && (player.offsetY - player.currentRect.height > this.offsetY + 10 || this.offsetY - this.currentRect.height > player.offsetY + 10)
                                        || reachLeft > target.x + target.width || reachRight < target.x) {
                                    break;
                                }
                                // Once in reach, each tick spends one cooldown tick before an
                                // attack is allowed.
                                if (this.attackCounter > 0) {
                                    --this.attackCounter;
                                    break;
                                }
                                // The minion turns toward the player before attacking.
                                if (this.offsetX > target.x) {
                                    this.deactivate();
                                } else if (this.offsetX < target.x + target.width) {
                                    this.activate();
                                }
                                this.setAction((byte)2);
                                switch (this.selectedIndex) {
                                    case 3: 
                                    case 4: 
                                    case 5: 
                                    case 6: 
                                    case 7: 
                                    case 8: {
                                        // Types 3-8 wait 20 plus randomBelow(10) ticks before the
                                        // next attack; types 0-2 always wait 15.
                                        this.attackCounter = (byte)(MathUtil.randomBelow(10) + 20);
                                        break;
                                    }
                                    default: {
                                        this.attackCounter = (byte)15;
                                        break;
                                    }
                                }
                                this.idleCounter = 0;
                                break;
                            }
                            case 2: {
                                switch (this.selectedIndex) {
                                    case 0: 
                                    case 1: 
                                    case 2: {
                                        // Ranged types launch their shots only after the last
                                        // frame of the attack animation.
                                        if (MainCanvas.tick % 2 == 0) {
                                            if (this.actionFrame < Animation.getSequenceLength(this.sprite, this.action) - 1) {
                                                ++this.actionFrame;
                                            } else {
                                                this.actionFrame = 0;
                                                final byte count;
                                                byte idx = 0;
                                                for (count = (byte)this.shots.length; idx < count; ++idx) {
                                                    // Each shot receives the body's bottom y and the
                                                    // player's offsetY through setOrigin and starts at
                                                    // the front edge of the body, 10 px above its
                                                    // middle. Delays 40, 55 and 70 stagger the three
                                                    // shots.
                                                    this.shots[idx].setOrigin((short)(this.currentRect.y + this.currentRect.height), player.offsetY);
                                                    this.shots[idx].active = true;
                                                    this.shots[idx].facingRight = this.isActive();
                                                    this.shots[idx].setPosition(this.active ? (short)(this.currentRect.x + this.currentRect.width) : (short)this.currentRect.x, (short)(this.currentRect.y + (this.currentRect.height >> 1) - 10));
                                                    this.shots[idx].delay = (short)(10 + 15 * (idx + 2));
                                                }
                                                this.setAction((byte)0);
                                            }
                                        }
                                        break;
                                    }
                                    default: {
                                        // Melee attacks play their animation once and then return
                                        // to standing.
                                        if (MainCanvas.tick % 2 == 0) {
                                            if (this.actionFrame < Animation.getSequenceLength(this.sprite, this.action) - 1) {
                                                ++this.actionFrame;
                                            } else {
                                                this.actionFrame = 0;
                                                this.setAction((byte)0);
                                            }
                                        }
                                    }
                                    case 9: {
                                        break;
                                    }
                                }
                                break;
                            }
                            case 3: {
                                // Hit stun with phase 3 runs state through 2, 1, 0, -1, -2 over
                                // five ticks. It moves 1 px on each of the three even values, in
                                // the direction active selects, and then returns to standing.
                                this.turnPending = false;
                                if (this.state > this.phase - 5) {
                                    --this.state;
                                    if (this.state % 2 == 0) {
                                        if (this.isActive()) {
                                            ++this.offsetX;
                                        } else {
                                            --this.offsetX;
                                        }
                                    }
                                    this.refreshSprite();
                                    break;
                                }
                                this.setAction((byte)0);
                                break;
                            }
                        }
                    }
                    // Types 0-2 float and a defeated minion stops falling; the others drop
                    // fallSpeed × 4 px per tick.
                    if (this.dead || this.selectedIndex == 0 || this.selectedIndex == 1 || this.selectedIndex == 2) {
                        break;
                    }
                    this.offsetY += (short)(Actor.fallSpeed << 2);
                    this.setCursorRect(this.currentRect.x, this.offsetY, this.currentRect.width, Actor.fallSpeed << 2);
                    final int manner;
                    // A result of 0 sets onGround and resets to standing, and below the map bottom
                    // it defeats the minion through onKilled. Any other result is added to
                    // offsetY.
                    if ((manner = this.collide(this.hitBox, (byte)1)) == 0) {
                        this.onGround = true;
                        this.setAction((byte)0);
                        if (this.offsetY - this.currentRect.height > GameMap.mapHeight) {
                            this.onGround = false;
                            this.onKilled(player);
                        }
                        break;
                    }
                    this.onGround = false;
                    this.offsetY += (short)manner;
                    break;
                }
                case 9: {
                    switch (this.action) {
                        // Type 9: action 0 loops its idle animation, and action 1 waits 10 ticks
                        // before switching to action 2. Action 2 plays its animation 4 times, then
                        // retires the minion.
                        case 0: {
                            if (MainCanvas.tick % 2 == 0) {
                                if (this.actionFrame < Animation.getSequenceLength(this.sprite, this.action) - 1) {
                                    ++this.actionFrame;
                                    break;
                                }
                                this.actionFrame = 0;
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (this.openCounter < 10) {
                                ++this.openCounter;
                                break;
                            }
                            this.openCounter = 0;
                            this.action = 2;
                            break;
                        }
                        case 2: {
                            if (MainCanvas.tick % 2 == 0) {
                                if (this.actionFrame < Animation.getSequenceLength(this.sprite, this.action) - 1) {
                                    ++this.actionFrame;
                                } else {
                                    this.actionFrame = 0;
                                    ++this.openCounter;
                                }
                            }
                            if (this.openCounter < 4) {
                                break;
                            }
                            this.paused = false;
                            break;
                        }
                    }
                    break;
                }
            }
            // Defeat sequence: five ticks each raise the body 20 px and shift it 0, 4, 8, 12 and
            // 16 px, to the left when player.kind is 1 and to the right when it is 2. Then a type
            // 7 effect plays at its feet and the minion is retired.
            if (this.dead && this.paused) {
                if (this.knockbackStep < 5) {
                    if (this.paused) {
                        this.offsetY -= (short)20;
                        if (player.kind == 1) {
                            this.offsetX -= (short)(this.knockbackStep << 2);
                        } else if (player.kind == 2) {
                            this.offsetX += (short)(this.knockbackStep << 2);
                        }
                        ++this.knockbackStep;
                        return;
                    }
                } else {
                    Effect.addEffect(new Effect((byte)7, this.offsetX, (short)(this.currentRect.y + this.currentRect.height), this.isActive()));
                    this.paused = false;
                    this.knockbackStep = 0;
                }
            }
        }
    }

    /**
     * Applies one player hit if playerAtkRect overlaps the body. The hit is ignored while retired,
     * during hit stun, or while the cooldown left in state by the previous hit is above 0. The
     * state argument becomes both that cooldown and the stun length.
     */
    public final void attack(Player player, Hitbox playerAtkRect, Hitbox playerRect, int heroAtk, byte state, ItemConfig config) {
        if (!this.paused) {
            return;
        }
        if (this.action == 3) {
            return;
        }
        if (this.state > 0) {
            --this.state;
            return;
        }
        if (MathUtil.intersects(playerAtkRect, this.currentRect)) {
            if (player.action != 15 && player.action != 16 && player.action != 18 && player.rollCrit()) {
                // critDamage / 100 is integer division, so 250 multiplies the hit by 2.
                heroAtk *= config.critDamage / 100;
            }
            // Each landed hit removes at least 1 hp.
            heroAtk = heroAtk <= 0 ? 1 : heroAtk;
            final byte dir;
            // A compareX result of 0 calls deactivate, 1 calls activate, and any other value
            // leaves facing unchanged.
            if ((dir = MathUtil.compareX(playerRect, this.currentRect)) == 0) {
                this.deactivate();
            } else if (dir == 1) {
                this.activate();
            }
            final int[] pt = MathUtil.getHitPoint(playerAtkRect, this.currentRect);
            Effect.addEffect(new Effect((byte)3, (short)pt[0], (short)(pt[1] + MathUtil.randomSignedBelow(10)), false));
            Effect.addEffect(new Effect((byte)4, (short)pt[0], (short)(pt[1] + MathUtil.randomSignedBelow(10)), false));
            if (player.critical) {
                Effect.addEffect(new Effect((byte)5, (short)pt[0], (short)(pt[1] + MathUtil.randomSignedBelow(10)), false));
            }
            // The damage number jitters vertically only on non-critical hits.
            Effect.addEffect(new Effect(player.critical ? (byte)2 : (byte)1, (short)pt[0], (short)(pt[1] + (player.critical ? 0 : MathUtil.randomSignedBelow(10))), heroAtk, false));
            this.hp -= heroAtk;
            if (this.hp <= 0) {
                this.dead = true;
                this.dropItems();
                // Souls equal timer: at level 10, types 0-2 grant 44.
                if (!this.summoned) {
                    player.gainSouls(this.timer);
                }
            }
            this.setAction((byte)3);
            this.state = state;
            this.phase = this.state;
        }
    }

    /**
     * Retires the minion at once, skipping the rising death sequence, and spawns its loot.
     */
    public final void onKilled(Player player) {
        this.paused = false;
        this.dropItems();
    }

    /**
     * Types 0-8 roll one drop, and type 9 spawns a fixed bundle plus chance items. The itemId of
     * each Drop selects the asset path from ItemTable, and Game.spawn places the item.
     */
    private void dropItems() {
        if (Game.frozen) {
            return;
        }
        // summoned monsters leave no drops
        if (this.summoned) {
            return;
        }
        Drop drop = null;
        if (this.selectedIndex != 9) {
            byte pot = 0;
            final short rolled;
            // A roll below 5 gives a level-tiered item pair (7/10 under level 30, 8/11 under 40,
            // else 13/14). A roll from 5 to 20 gives items 0-2 or 3-5, tiered at levels 15 and 30,
            // and anything higher gives item 16.
            if ((rolled = (short)MathUtil.randomBelow(100)) < 5) {
                pot = (byte)MathUtil.randomAbsBelow(2);
                if (this.level < 30) {
                    if (pot == 0) {
                        drop = new Drop(7);
                    } else if (pot == 1) {
                        drop = new Drop(10);
                    }
                } else if (this.level < 40) {
                    if (pot == 0) {
                        drop = new Drop(8);
                    } else if (pot == 1) {
                        drop = new Drop(11);
                    }
                } else if (pot == 0) {
                    drop = new Drop(13);
                } else if (pot == 1) {
                    drop = new Drop(14);
                } else {
                    drop = new Drop(15);
                }
                // The spawned value is the minion's damage stat.
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, this.offsetX, this.offsetY, this.damage);
            } else if (rolled <= 20) {
                if (MathUtil.randomAbsBelow(2) == 0) {
                    if (this.level < 15) {
                        drop = new Drop(0);
                    } else if (this.level < 30) {
                        drop = new Drop(1);
                    } else {
                        drop = new Drop(2);
                    }
                } else if (this.level < 15) {
                    drop = new Drop(3);
                } else if (this.level < 30) {
                    drop = new Drop(4);
                } else {
                    drop = new Drop(5);
                }
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, this.offsetX, this.offsetY, this.damage);
            } else {
                // Item 16 carries damage plus 5 or 10, so a damage of 28 gives 33 or 38.
                drop = new Drop(16);
                int dmg = this.damage;
                if (MathUtil.randomAbsBelow(2) == 0) {
                    dmg += 5;
                } else {
                    dmg += 10;
                }
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, this.offsetX, this.offsetY, dmg);
            }
        } else {
            byte i = 0;
            drop = new Drop(5);
            // Type 9 spawns item 5 with a value from randomRange(280, 100), then item 0 at x and x
            // + 10. Independent rolls add item 1 at 70 or more, item 2 at 80 or more, item 3 at 90
            // or more and item 4 above 98.
            final int amount = MathUtil.randomRange(280, 100);
            Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, (short)(this.offsetX - 10), this.offsetY, amount);
            for (drop = new Drop(0), i = 0; i < 2; ++i) {
                final short x = (short)(this.offsetX + i * 10);
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, x, this.offsetY, 0);
            }
            if (MathUtil.randomAbsBelow(100) >= 70) {
                drop = new Drop(1);
                final short x = (short)(this.offsetX + 10);
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, x, this.offsetY, 0);
            }
            if (MathUtil.randomAbsBelow(100) >= 80) {
                drop = new Drop(2);
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, this.offsetX, this.offsetY, 0);
            }
            if (MathUtil.randomAbsBelow(100) >= 90) {
                drop = new Drop(3);
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, this.offsetX, (short)(this.offsetY - 5), 0);
            }
            if (MathUtil.randomAbsBelow(100) > 98) {
                drop = new Drop(4);
                Game.spawn(ItemTable.getItem(drop.itemId).path, drop.itemId, this.offsetX, (short)(this.offsetY - 5), 0);
            }
        }
    }

    /**
     * Flips facing only when a turn was requested and then clears the request, so a second call in
     * a row does nothing.
     */
    private void turnAround() {
        if (!this.turnPending) {
            return;
        }
        if (this.isActive()) {
            this.deactivate();
        } else {
            this.activate();
        }
        this.turnPending = false;
    }

    /**
     * Recomputes the world rect and shifts offsetX by getMaxPenetration. A nonzero shift requests
     * a turn and drops a walk or attack back to standing, but leaves hit stun running.
     */
    private void refreshSprite() {
        this.updateSprite();
        int manner;
        if ((manner = this.getMaxPenetration()) != 0) {
            this.turnPending = true;
            if (this.action != 3) {
                this.setAction((byte)0);
            }
        }
        this.offsetX += (short)manner;
    }

    /**
     * Frame rects are relative to the actor origin; adding offsetX and offsetY places them in
     * world coordinates.
     */
    private void updateSprite() {
        this.currentRect = Animation.getFrameRect(this.sprite, this.action, this.actionFrame, this.active, false);
        this.currentRect.setPosition(this.offsetX + this.currentRect.x, this.offsetY + this.currentRect.y);
    }

    /**
     * Coordinates are camera-relative. During idle the shared intro sheet is drawn facing true,
     * and afterwards the own sprite is drawn only while onScreen.
     */
    public final void draw(Graphics g) {
        if (!this.paused) {
            return;
        }
        if (this.idle) {
            MathUtil.drawSpriteFrame(g, Anims.minion, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY, 0, this.frameCounter, true);
        } else if (this.onScreen) {
            MathUtil.drawSpriteFrame(g, this.sprite, this.offsetX - GameMap.cameraX, this.offsetY - GameMap.cameraY, this.action, this.actionFrame, this.active);
        }
    }

    public static void loadAnimations() {
        final String data = MathUtil.readResourceText("/provide/monsterAni.txt");
        String temp;
        if ((temp = MathUtil.extractValue(data, "@count", "\r\n")) != null && !temp.equals("")) {
            final int count = Integer.parseInt(temp);
            aniInfos = new MonsterAnimation[count];
            int start = 0;
            int k = 0;
            for (int i = 0; i < count; ++i) {
                start = data.indexOf("@monAni|", k);
                k = data.indexOf("\r\n", start);
                final String line = data.substring(start, k);
                temp = MathUtil.extractValue(line, "@id", "|");
                int id = -1;
                if (temp != null && !temp.equals("")) {
                    id = Integer.parseInt(temp);
                }
                temp = MathUtil.extractValue(line, "@path", "|");
                aniInfos[i] = new MonsterAnimation();
                aniInfos[i].id = id;
                aniInfos[i].path = temp;
            }
        }
    }
}
