/*
 * Short-lived visual effects such as rising damage numbers, animated pickups and floating text,
 * kept in one static list shared by all callers. Callers build an Effect, add it with addEffect,
 * call updateEffects once per tick and call renderEffects to draw. The update advances each live
 * effect's frame by the rule for its type, then removes dead effects. Rendering draws live effects
 * at their world position minus the GameMap camera. The type byte selects both the timing rule and
 * the drawing, and clearEffects empties the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Effect
{
	/**
	 * Set false by updateEffects when an effect finishes. Dead effects are skipped by render and
	 * removed at the end of that same update.
	 */
	private boolean alive = true;

	private boolean mirrored;

	private byte type;

	private byte subType;

	/**
	 * Its meaning depends on type: a rise offset in pixels for numbers and text, or an animation
	 * frame for sprites.
	 */
	private byte frame;

	private byte maxFrame;

	/**
	 * Ticks to wait before numbers and text start rising. Type 13 plays its images only while this
	 * equals 100.
	 */
	private byte timer;

	private int   value;

	private short count;

	private short posX;
	private short posY;

	/**
	 * Pixels added to frame on each rising step.
	 */
	private short speed;

	private static Vector effects = new Vector();

	private String text;

	public Effect(byte type, short x, short y, boolean flip)
	{
		this.mirrored = flip;
		this.type = type;
		this.posX = x;
		this.posY = y;
		this.frame = 0;
		this.subType = 0;
		// Coins and type 5 pick a random sub-type. For coins it selects which coinAnim sequence is
		// timed and drawn.
		if (type == 4) this.subType = (byte) MathUtil.randomAbsBelow(4);
		if (type == 5) this.subType = (byte) MathUtil.randomAbsBelow(3);
	}

	public Effect(byte type, short x, short y, int value, boolean flip)
	{
		this(type, x, y, false);
		this.value = value;

		// Numbers rise 25 px after a 6-tick pause. count holds the digit count and is used to
		// centre the number when it is drawn.
		this.maxFrame = 25;
		this.timer = 6;
		this.speed = 0;

		Vector numV = new Vector();
		MathUtil.splitDigits(this.value, numV);
		this.count = (short) numV.size();
	}

	public Effect(byte type, short x, short y, String text)
	{
		// Type is forced to 10 whatever is passed. The text waits 5 ticks, then rises until frame
		// reaches 80.
		this.type = 10;
		this.posX = x;
		this.posY = y;
		this.text = text;
		this.maxFrame = 80;
		this.timer = 5;
		this.speed = 0;
		this.frame = 0;
	}

	public static void addEffect(Effect effect)
	{
		// With a null list, a new empty list is created and this effect is not added.
		if (effects == null) {
			effects = new Vector();
			return;
		}
		effects.addElement(effect);
	}

	public static void clearEffects()
	{
		if (effects == null || effects.size() <= 0) return;
		effects.removeAllElements();
	}

	public static void updateEffects(Player owner)
	{
		if (effects == null || effects.size() <= 0) return;
		// The size is read once, so effects added while this loop runs are first updated on the
		// next tick.
		int count = effects.size();
		if (count <= 0) return;
		for (int index = 0; index < count; ++index) {
			Effect effect = (Effect) effects.elementAt(index);
			if (effect.alive) {
				switch (effect.type) {
					// Accelerating rise: speed 1, 2, 3 and so on gives frame 1, 3, 6, 10, 15, 21,
					// 28. After the 6-tick wait the number dies on the seventh step.
					case 1: {
						if (effect.timer > 0) {
							effect.timer--;
						}
						if (effect.timer <= 0 && effect.frame < effect.maxFrame) {
							effect.speed++;
							effect.frame += effect.speed;
							if (effect.frame >= effect.maxFrame) {
								effect.alive = false;
							}
						}
						break;
					}
					// Stays in place for its timer's ticks, then dies.
					case 2: {
						if (effect.timer > 0) {
							effect.timer--;
						} else {
							effect.alive = false;
						}
						break;
					}
					case 3: {
						// While the owner's action is 19 the animation advances every tick, since
						// tick % 1 is always 0; otherwise it advances every second tick. It dies
						// after its last frame.
						if (owner.action == 19) {
							boolean attractToMain = MainCanvas.tick % 1 == 0;
							if (attractToMain) {
								if (effect.frame < Animation.getSequenceLength(Anims.soulAnim, 0) - 1) {
									effect.frame++;
								} else {
									effect.alive = false;
								}
							}
						} else if (MainCanvas.tick % 2 == 0) {
							if (effect.frame < Animation.getSequenceLength(Anims.soulAnim, 0) - 1) {
								effect.frame++;
							} else {
								effect.alive = false;
							}
						}
						break;
					}
					case 4: {
						if (owner.action == 19) {
							boolean attractToMain = MainCanvas.tick % 1 == 0;
							if (attractToMain) {
								if (effect.frame < Animation.getSequenceLength(Anims.coinAnim, effect.subType) - 1) {
									effect.frame++;
								} else {
									effect.alive = false;
								}
							}
						} else if (MainCanvas.tick % 2 == 0) {
							if (effect.frame < Animation.getSequenceLength(Anims.coinAnim, effect.subType) - 1) {
								effect.frame++;
							} else {
								effect.alive = false;
							}
						}
						break;
					}
					case 6: {
						if (MainCanvas.tick % 2 == 0) {
							if (effect.frame < Animation.getSequenceLength(Anims.gemAnim, 0) - 1) {
								effect.frame++;
							} else {
								effect.alive = false;
							}
						}
						break;
					}
					case 7: {
						if (MainCanvas.tick % 2 == 0) {
							if (effect.frame < Animation.getSequenceLength(Anims.dropAnim, 0) - 1) {
								effect.frame++;
							} else {
								effect.alive = false;
							}
						}
						break;
					}
					// Types 8 and 9 have no update step, so they stay at frame 0 until
					// clearEffects removes them.
					case 8: {
						break;
					}
					case 9: {
						break;
					}
					// With timer 100, frameImages play one per tick and the effect dies on the
					// last image. Otherwise frame only counts up every fourth tick and nothing is
					// drawn.
					case 13: {
						if (effect.timer == 100) {
							if (effect.frame < Anims.frameImages.length - 1) {
								if (MainCanvas.tick % 1 == 0) {
									effect.frame++;
								}
							} else {
								effect.alive = false;
							}
						} else if (MainCanvas.tick % 4 == 0) {
							effect.frame++;
						}
						break;
					}
					// Rise speed is capped at 3, so frame goes 1, 3, 6, 9 and onward, passing 80
					// at 81 after 28 steps.
					case 10: {
						if (effect.timer > 0) {
							effect.timer--;
						}
						if (effect.timer <= 0 && effect.frame < effect.maxFrame) {
							effect.speed++;
							effect.speed = effect.speed > 3 ? 3 : effect.speed;
							effect.frame += effect.speed;
							if (effect.frame >= effect.maxFrame) {
								effect.alive = false;
							}
						}
						break;
					}
				}
			}
		}
		if (effects == null || effects.size() <= 0) return;
		int index = 0;
		while (index < effects.size()) {
			Effect effect = (Effect) effects.elementAt(index);
			if (!effect.alive) {
				effects.removeElementAt(index);
				// Stepping back after a removal re-checks the element that shifted into this
				// index.
				--index;
			}
			++index;
		}
	}

	public static void renderEffects(Graphics g)
	{
		int count;
		if (effects != null && effects.size() > 0) {
			if ((count = effects.size()) <= 0) return;
			for (int index = 0; index < count; ++index) {
				Effect effect = (Effect) effects.elementAt(index);
				if (!effect.alive) continue;
				switch (effect.type) {
					case 1: {
						// Centres a rising red number with 14 px per digit: three digits shift
						// left by 1*14 + 7 = 21, and four by 28.
						MathUtil.drawNumberSpaced(g, Anims.redDigits, effect.value, effect.posX
								- (effect.count % 2 == 0 ? (effect.count >> 1) * 14 : (effect.count >> 1) * 14 + 7)
								- GameMap.cameraX, effect.posY - effect.frame - GameMap.cameraY,
								Anims.redDigits.getWidth() / 10, Anims.redDigits.getHeight());
						break;
					}
					case 2: {
						// Same centring as type 1, using 18 px blue digits.
						MathUtil.drawNumberSpaced(g, Anims.blueDigits, effect.value, effect.posX
								- (effect.count % 2 == 0 ? (effect.count >> 1) * 18 : (effect.count >> 1) * 18 + 9)
								- GameMap.cameraX, effect.posY - effect.frame - GameMap.cameraY,
								Anims.blueDigits.getWidth() / 10, Anims.blueDigits.getHeight());
						break;
					}
					case 3: {
						MathUtil.drawSpriteFrame(g, Anims.soulAnim, effect.posX - GameMap.cameraX, effect.posY
								- GameMap.cameraY, 0, effect.frame, effect.mirrored);
						break;
					}
					case 4: {
						MathUtil.drawSpriteFrame(g, Anims.coinAnim, effect.posX - GameMap.cameraX, effect.posY
								- GameMap.cameraY, effect.subType, effect.frame, false);
						break;
					}
					case 6: {
						MathUtil.drawSpriteFrame(g, Anims.gemAnim, effect.posX - GameMap.cameraX, effect.posY
								- GameMap.cameraY, 0, effect.frame, effect.mirrored);
						break;
					}
					case 7: {
						MathUtil.drawSpriteFrame(g, Anims.dropAnim, effect.posX - GameMap.cameraX, effect.posY
								- GameMap.cameraY, 0, effect.frame, false);
						break;
					}
					case 8: {
						// Text is centred on posX by half its platform-font width and rises by
						// frame.
						MathUtil.drawOutlinedTextWithFont(g, effect.text, effect.posX
								- (MainCanvas.font.stringWidth(effect.text) >> 1) - GameMap.cameraX, effect.posY
								- effect.frame - GameMap.cameraY, 0xFFFFFF, 997083, 0, MainCanvas.font);
						break;
					}
					case 9: {
						MathUtil.drawOutlinedTextWithFont(g, effect.text, effect.posX
								- (MainCanvas.font.stringWidth(effect.text) >> 1) - GameMap.cameraX, effect.posY
								- effect.frame - GameMap.cameraY, 0xFFFFFF, 9831827, 0, MainCanvas.font);
						break;
					}
					case 10: {
						MathUtil.drawOutlinedTextWithFont(g, effect.text, effect.posX
								- (MainCanvas.font.stringWidth(effect.text) >> 1) - GameMap.cameraX, effect.posY
								- effect.frame - GameMap.cameraY, 0xFFFFFF, 9831827, 0, MainCanvas.font);
						break;
					}
					case 13: {
						// Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
						if (effect.timer != 100) break;
						g.drawImage(Anims.frameImages[effect.frame], MainCanvas.screenWidth >> 1,
								MainCanvas.screenHeight >> 1, 3);
					}
				}
			}
			return;
		}
	}
}
