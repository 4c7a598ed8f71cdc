/*
 * Keeps one game object's position, stats, action and activation state, and measures how far its
 * boxes sink into the current map's wall, effect and NPC-edge sprites and into blocking props.
 * collide gives vertical penetration and getMaxPenetration gives horizontal penetration against
 * side edges. Both read static GameMap arrays and Game.props, and they share the static inPhase,
 * inTrapPhase, hover and flash fields across every Actor. Role tables are static too: loadRoles
 * and loadRoleAnis must run before findRole or getRoleAnimation can find anything. Role animations
 * are loaded on first request and dropped by the release methods.
 */
package unnamed;

import java.util.Vector;

public class Actor {

	// 坐标
	public short offsetX;
	public short offsetY;
	// 类型
	public byte type;
	public short speed;
	public int critDamage;
	// 状态
	public byte state;
	public byte phase;
	public boolean visible;
	public boolean active;
	public boolean paused;

	public short scrollX;
	public short scrollY;
	public short width;

	public byte action;
	public short actionFrame;
	public byte dir;

	public int damage;
	public int maxMp;
	public int attack;
	public int maxHp;
	public int critChance;
	public int defense;

	public Vector items;
	public Vector events;
	public boolean ready;
	public int selectedIndex = -1;
	public Hitbox lastRect;
	/**
	 * Box that getMaxPenetration tests against NPC edge sprites and props; it must be assigned
	 * before that call.
	 */
	public Hitbox currentRect;
	/**
	 * Click box written by setCursorRect; it is created up front so that method can fill it in
	 * place.
	 */
	public Hitbox hitBox = new Hitbox();
	/**
	 * Role and role-animation tables, null until loadRoles and loadRoleAnis run.
	 */
	private static ShopItem[] roles;
	private static SpriteEntry[] roleAnis;
	// 可锁定当前对象
	public boolean critical;
	public int timer;
	// 激活状态: 1 激活, 2 未激活
	public byte kind;

	public static byte moveSpeed = 10;

	public static byte fallSpeed = 8;
	public int souls, mp;

	public int hp;

	public Actor(byte type) {
		this.type = type;
	}

	public final void setPaused(boolean flag) {
		paused = flag;
	}

	// 以(x, y)为左下角设置点击矩形
	public final void setCursorRect(int x, int y, int width, int height) {
		hitBox.x = x;
		hitBox.y = y - height;
		hitBox.width = width;
		hitBox.height = height;
	}

	// 与当前场景中的所有对象碰撞, 返回纵向穿透距离
	public final int collide(Hitbox npc, byte type) {
		int distance = 0;
		int boxLength = 0;
		int spritelen = 0;
		byte count = 0;
		switch (type) {
		case 0:
			spritelen = GameMap.wallSprites.length;
			for (short i = 0; i < spritelen; i++) {
				distance = checkCollision(npc, GameMap.wallSprites[i]);
				if (distance != 0) {
					if (inTrapPhase && type == 0)
						hoverSlot = (byte) i;
					boxLength = boxLength > distance ? distance : boxLength;
				} else {
					// count tallies misses, and hoverSlot is reset to -1 only when every wall
					// missed; otherwise it keeps the last index set.
					count++;
					hoverSlot = count >= spritelen ? -1 : hoverSlot;
				}
			}
			if (GameMap.effectSprites != null && type == 0) { // dynamic sprite(like flag)
				count = 0;
				spritelen = (short) GameMap.effectSprites.length;
				for (short i = 0; i < spritelen; i++) {
					distance = checkCollision(npc, GameMap.effectSprites[i]);
					if (distance != 0) {
						// hoverTarget records the touched effect sprite, but only while the first
						// contact recorded by checkCollision was a type-0 sprite.
						if (inPhase && GameMap.animCodes != null) {
							hoverTarget = (byte) i;
							// Code-4 sprites count contacts in the static flashCount: the first
							// five contacts increment it, and the sixth and later ones set
							// ObjectManager.triggered. flashCount is not reset here.
							if (GameMap.animCodes[hoverTarget] == 4) {
								// 未激活时该对象不参与碰撞
								if (!ObjectManager.active)
									continue;
								if (flashCount < 5)
									flashCount++;
								else {
									ObjectManager.triggered = true;
								}
							}
						}
						boxLength = boxLength > distance ? distance : boxLength;
					} else {
						count++;
						hoverTarget = count >= spritelen ? -1 : hoverTarget;
					}
				}
			}
			break;
		default:
			spritelen = GameMap.wallSprites.length;
			for (short i = 0; i < spritelen; i++) {
				distance = checkCollision(npc, GameMap.wallSprites[i]);
				if (distance != 0) {
					if (inTrapPhase && type == 0)
						hoverSlot = (byte) i;
					boxLength = boxLength > distance ? distance : boxLength;
				} else {
					count++;
					hoverSlot = count >= spritelen ? -1 : hoverSlot;
				}
			}
		}
		// Only props with type 1 and state 0 block, and their bounds depend on this actor through
		// getBounds(this).
		if (Game.props != null && Game.props.size() > 0) {
			PropSprite prop;
			int sLength = Game.props.size();
			for (int i = 0; i < sLength; i++) {
				prop = (PropSprite) Game.props.elementAt(i);
				if (prop.type == 1 && prop.state == 0) {
					distance = checkCollision(npc, prop.getBounds(this));
					if (distance != 0) {
						boxLength = boxLength > distance ? distance : boxLength;
					}
				}
			}
		}
		return boxLength;
	}

	/**
	 * Shared by every Actor and set by the first sprite checkCollision touches while inPhase is
	 * false: type 0 turns inPhase on, type 5 turns inTrapPhase on and type 1 clears both.
	 */
	private static boolean inPhase, inTrapPhase;

	/**
	 * For intersecting sprites of type 0, 1 or 5, returns the other top minus this box's bottom;
	 * for anything else it returns 0. Callers therefore treat another type, or a top lying exactly
	 * at the bottom, as no hit.
	 */
	private int checkCollision(Hitbox collideSprite, Hitbox anotherSprite) {
		int length = 0;
		if (!MathUtil.intersects(collideSprite, anotherSprite)) {
			return 0;
		}
		// 记录首次碰到的对象类型
		if (!inPhase) {
			switch (anotherSprite.type) {
			case 0:
				inPhase = true;
				break;
			case 1:
				inPhase = false;
				inTrapPhase = false;
				break;
			case 5:
				inPhase = false;
				inTrapPhase = true;
				break;
			}
		}
		if (anotherSprite.type == 0 || anotherSprite.type == 1
				|| anotherSprite.type == 5) {
			switch (anotherSprite.type) {
			case 0:
				length = anotherSprite.y - (collideSprite.y + collideSprite.height);
				break;
			case 1:
			case 5:
				length = anotherSprite.y - (collideSprite.y + collideSprite.height);
				// Touching a type 1 or 5 sprite always ends inPhase, even when an earlier type-0
				// hit had set it.
				inPhase = false;
				break;
			}
		}
		return length;
	}

	// 返回与左右边界的最大穿透距离
	public final int getMaxPenetration() {

		// Negative results drag the total down to the smallest seen, and positive ones push it up
		// to the largest. A result of the opposite sign always replaces the current value, so when
		// both sides are hit the later one in scan order decides. 0 means no side contact.
		int collidedLen = 0, maxCollidedLen = 0;
		int size = GameMap.npcSprites.length;
		for (short i = 0; i < size; i++) {
			collidedLen = edgeDistance(currentRect, GameMap.npcSprites[i]);
			if (collidedLen != 0) {
				if (collidedLen < 0) {
					maxCollidedLen = maxCollidedLen > collidedLen ? collidedLen : maxCollidedLen;
				}
				else {
					maxCollidedLen = maxCollidedLen < collidedLen ? collidedLen : maxCollidedLen;
				}
			}
		}
		if (Game.props != null && Game.props.size() > 0) {
			PropSprite prop;
			int sLength = Game.props.size();
			for (int i = 0; i < sLength; i++) {
				prop = (PropSprite) Game.props.elementAt(i);
				if (prop.type == 1 && prop.state == 0) {
					collidedLen = edgeDistance(currentRect, prop.getBounds(this));
					if (collidedLen != 0) {
						if (collidedLen < 0) {
							maxCollidedLen = maxCollidedLen > collidedLen ? collidedLen : maxCollidedLen;
						}
						else {
							maxCollidedLen = maxCollidedLen < collidedLen ? collidedLen : maxCollidedLen;
						}
					}
				}
			}
		}

		return maxCollidedLen;

	}

	/**
	 * Type 3 sprites give the other left edge minus this box's right edge, which is negative on
	 * overlap: an edge at 200 and a box from 190 with width 20 give -10. Type 4 sprites give the
	 * other right edge minus this box's x, which is positive on overlap. Other types give 0. A
	 * type-0 actor not in action 13 or 17 passes type 3 edges when kind is 1 and type 4 edges when
	 * kind is 2.
	 */
	private int edgeDistance(Hitbox collideSprite, Hitbox anotherSprite) {
		int length = 0;
		if (!MathUtil.intersects(collideSprite, anotherSprite)) {
			return 0;
		}
		if (anotherSprite.type == 3) {
			if (type == 0 && action != 13 && action != 17 && kind == 1) {
				length = 0;

			} else {
				length = anotherSprite.x - (collideSprite.x + collideSprite.width);
			}
		}
		else if (anotherSprite.type == 4) {
			if (type == 0 && action != 13 && action != 17 && kind == 2) {
				length = 0;

			} else {
				length = anotherSprite.x + anotherSprite.width - collideSprite.x;
			}
		}
		return length;
	}

	public final void setOffset(short x, short y) {
		offsetX = x;
		offsetY = y;
		if (type == 0) {
			MathUtil.randomBelow(2);
		}
	}

	// 设置Kind 主要是用于设置NPC是否激活
	public final void setKind(byte kind) {
		// Kind 1 makes the object active; any other value makes it inactive.
		this.kind = kind;
		active = this.kind == 1;
	}

	public final void setScroll(short scrollx, short scrolly) {
		scrollX = scrollx;
		scrollY = scrolly;
	}

	// 切换动作并从第一帧开始
	public final void setAction(byte action)
	{
		// Reapplying the current action is ignored so its frame counter does not restart on every
		// call; negative actions are ignored too.
		if (this.action == action || action < 0)
			return;
		this.action = action;
		actionFrame = 0;
	}

	// 按flag设置当前对象的激活状态
	public final void setActiveFlag(boolean flag) {
		// Keeps kind in step with active: 1 when active, 2 when not.
		this.active = flag;
		this.kind = active ? (byte) 1 : (byte) 2;
	}

	public final boolean isActive() {
		return this.active;
	}

	// 激活某一个对象处于激活状态
	public final void activate() {
		// Always ends active with kind 1, whatever the previous state.
		this.active = this.active ? this.active : !this.active;
		this.kind = this.active ? (byte) 1 : (byte) 2;
	}

	// 让某一个对象处于未激活状态
	public final void deactivate() {
		// Always ends inactive with kind 2.
		this.active = this.active ? !this.active : this.active;
		this.kind = this.active ? (byte) 1 : (byte) 2;
	}

	public final void setItems(Vector items) {
		this.items = items;
	}

	public final void addEvent(Vector event) {
		// The list is created on the first addEvent, so events stays null until then and
		// clearEvents allows for that.
		if (events == null) {
			events = new Vector<Object>();
		}
		events.addElement(event);
	}

	public final void clearEvents() {

		if (events != null)
			events.removeAllElements();

	}

	public static void loadRoles() {

		// The resource holds an @count line followed by one record per role. Each record runs from
		// an @role tag to the next CRLF and holds @id, @roleAniId, @name and @headPath fields
		// ended by '|'. Exactly count records are read, and a non-numeric count or id makes
		// Integer.parseInt throw.
		String libData = MathUtil.readResourceText("/provide/role.txt");
		String strSize = MathUtil.extractValue(libData, "@count", "\r\n");
		int size = Integer.parseInt(strSize);

		roles = new ShopItem[size];
		int idx = 0, from = 0;
		ShopItem role;

		for (int i = 0; i < size; i++) {
			idx = libData.indexOf("@role", from);
			from = libData.indexOf("\r\n", idx);
			// idx + 1 skips the leading '@' of the record tag.
			String value = libData.substring(idx + 1, from);
			int id = Integer.parseInt(MathUtil.extractValue(value, "@id", "|"));
			int headId = Integer.parseInt(MathUtil.extractValue(value, "@roleAniId", "|"));
			String name = MathUtil.extractValue(value, "@name", "|");
			String path = MathUtil.extractValue(value, "@headPath", "|");
			role = new ShopItem();
			role.id = id;
			role.aniId = headId;
			role.name = name;
			role.headPath = path;
			roles[i] = role;

		}
	}

	public static void loadRoleAnis() {

		// Same layout as the role file, with @ra records holding @id and @path; a role's
		// @roleAniId refers to these ids.
		String libData = MathUtil.readResourceText("/provide/roleAni.txt");
		String strSize = MathUtil.extractValue(libData, "@count", "\r\n");
		int size = Integer.parseInt(strSize);
		roleAnis = new SpriteEntry[size];
		int idx = 0, from = 0;
		SpriteEntry ani;

		for (int i = 0; i < size; i++) {
			idx = libData.indexOf("@ra", from);
			from = libData.indexOf("\r\n", idx);
			String value = libData.substring(idx + 1, from);
			int id = Integer.parseInt(MathUtil.extractValue(value, "@id", "|"));
			String path = MathUtil.extractValue(value, "@path", "|");
			ani = new SpriteEntry();
			ani.id = id;
			ani.path = path;
			roleAnis[i] = ani;

		}
	}

	/**
	 * Linear scan that returns the first match, or null when the table is unloaded or no id
	 * matches.
	 */
	public static ShopItem findRole(int id) {

		if (roles == null || roles.length <= 0)
			return null;
		for (int i = 0; i < roles.length; i++) {

			if (roles[i].id == id) {
				return roles[i];
			}
		}
		return null;
	}

	private static SpriteEntry findRoleAni(int id) {
		if (roleAnis == null || roleAnis.length <= 0)
			return null;
		for (int i = 0; i < roleAnis.length; i++) {

			if (id == roleAnis[i].id) {
				return roleAnis[i];
			}
		}
		return null;
	}

	public static Animation getRoleAnimation(int roleId) {
		ShopItem role;
		SpriteEntry ani;
		if ((role = Actor.findRole(roleId)) != null) {
			if ((ani = Actor.findRoleAni(role.aniId)) != null) {
				// 按需加载动画
				if (ani.sprite == null && (ani.path != null && !ani.path.equals("")))
					ani.sprite = new Animation(ani.path);
				// Null when either lookup fails or the entry has no path; otherwise the same
				// Animation is shared until releaseRoleAnimation clears it.
				return ani.sprite;
			}
		}
		return null;
	}

	public static void releaseRoleAnimation(int roleId) {
		ShopItem role;
		SpriteEntry ani;
		if ((role = Actor.findRole(roleId)) != null) {
			if ((ani = Actor.findRoleAni(role.aniId)) != null) {
				Animation.release(ani.sprite);
				// Clearing the reference makes the next getRoleAnimation load the file again.
				ani.sprite = null;
			}
		}
	}

	public static void releaseAllRoleAnimations() {
		if (roles == null || roles.length <= 0)
			return;
		SpriteEntry ani;
		for (int i = 0; i < roles.length; i++) {
			// Roles sharing an animation id reach the same entry, and a second release of it
			// passes null, which Animation.release ignores.
			if ((ani = Actor.findRoleAni(roles[i].aniId)) != null) {
				Animation.release(ani.sprite);
				ani.sprite = null;
			}
		}

	}

	/**
	 * -1 means no effect sprite or wall is currently hovered; collide sets both.
	 */
	public static byte hoverTarget = -1, hoverSlot = -1;
	public static byte flashCount;
}
