/*
 * Holds the whole play state in static fields and runs it. start loads the tables and either
 * restores a save or builds the stage table for a new game. enterMap tears down the previous map's
 * actors and loads the next, and update and paint run once per frame, with state choosing what a
 * frame does. Scripts act through carryOut, which sets fields, opens dialogs, queues a map change
 * in pendingMap that finish performs once the fade ends, and tells the canvas what to wait for
 * through canvas.waitFor. Purchases go through PurchaseManager and are kept with SaveStore.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The play state: the hero, the map's actors and script lists, the dialog, and the settings that SaveStore keeps
public final class Game
{
	// 47 play, 18/19 camera pan out/back, 12 dialog overlay, 11 payment screen, other values a cut-scene
	public static byte state;
	public static MainCanvas canvas;
	public static Player player;
	public static ItemConfig config;
	public static Monster boss;
	/**
	 * Shown, updated and hit-tested every frame; a monster leaves the list in update when its
	 * paused flag is false.
	 */
	public static Vector monsters = new Vector();
	/**
	 * Parallel to dropValues: spawn adds to both lists at the same index and updateDrops removes
	 * from both together.
	 */
	public static Vector drops = new Vector();
	public static Vector dropValues = new Vector();
	public static ActorSprite actorSprite;
	/**
	 * When set, the camera follows this actor instead of the hero.
	 */
	public static Actor focus;

	// the map script (ActorSprite.loadMap)
	public static Vector props;
	public static Vector npcs = new Vector();
	public static Vector spawns = new Vector();
	public static Vector mustEvents;
	public static Vector dramaEvents = new Vector();
	/**
	 * Ids added and removed by script types 30 and 31, after which the map script is reloaded.
	 */
	public static Vector phaseIds = new Vector();
	/**
	 * Event ids disabled by script types 14 and 15, checked by isEventDisabled.
	 */
	public static Vector messages = new Vector();
	public static boolean bossActive;
	public static boolean ignoreEvent;
	public static boolean frozen;
	public static boolean autoRevive = true;
	public static boolean loadingMap;
	public static String[] tips;
	/**
	 * Target and speeds of the camera pans in states 18 and 19, set by script types 4 and 47.
	 */
	public static short scrollTargetX = -1;
	public static short scrollTargetY = -1;
	public static short scrollSpeedX = 8;
	public static short scrollSpeedY = 8;
	/**
	 * Pixels per frame of a scripted NPC walk.
	 */
	public static short roleSpeed = 4;

	// settings kept by SaveStore
	public static String playerName = "";
	public static boolean musicOn;
	public static boolean soundOn;
	public static boolean vibrationOn;
	public static short bestScore;
	public static short highScore;
	public static Vector scoreStrings = new Vector();
	public static int goldBonus;
	public static int xpBonus;
	public static boolean hintsShown;

	// the dialog of state 12
	private static byte dialogReturn = 47;
	static String dialogTitle;
	static String[] dialogLines;
	private static String[] dialogOptions;
	private static int[] dialogValues;
	private static boolean dialogAsk;
	private static byte dialogKind;

	public static String warning;
	/**
	 * Counts down once per update; the HUD shows warning only while it is above zero.
	 */
	public static int warningTimer;
	public static String blackText;
	public static Image picture;
	public static String pictureText;
	/**
	 * A one-shot animation from script type 44, advanced every second tick and dropped at its end.
	 */
	public static Animation aniPlay;
	private static short aniX, aniY, aniAction, aniFrame;

	/**
	 * -1 means no map change is queued; while one is, checkTriggers does not run.
	 */
	private static short pendingMap = -1;
	private static short pendingX, pendingY;
	private static byte pendingDir;
	/**
	 * False only before the first enterMap, when there is nothing to tear down.
	 */
	private static boolean mapLoaded;
	/**
	 * True while the hero still stands on the save point after saving or after arriving, so a save
	 * happens once per visit.
	 */
	private static boolean saveTouched;
	/**
	 * Where the hero respawns after death: the point enterMap placed him at.
	 */
	private static short spawnX, spawnY;
	public static final short FIRST_MAP = 4;

	// after the splash: the tables, then the saved game or a new one
	public static void start()
	{
		// All tables are loaded before the Player is made and before enterMap reads them.
		Actor.loadRoles();
		Actor.loadRoleAnis();
		ObjectManager.loadSprites();
		PropTable.load();
		SavePoint.loadSavePoints();
		Minion.loadAnimations();
		MonsterType.load();
		ItemTable.load();
		Anims.load();
		musicOn = MusicPlayer.musicEnabled;
		config = new ItemConfig();
		player = new Player((byte) 0, config);
		// A save restores the saved map and position, facing unchanged (dir 0). A new game clears
		// the stores and flags, builds the gate table, and enters FIRST_MAP at its save point (x
		// -1) facing right (dir 2).
		if (SaveStore.hasSaveData())
		{
			SaveStore.loadGame(player, config);
			SaveStore.loadMessages(player);
			enterMap(GameMap.mapId, player.offsetX, player.offsetY, (byte) 0);
		}
		else
		{
			SaveStore.resetStores();
			Monster.resetFlags();
			buildStageTable();
			StageManager.activeIndex = 0;
			enterMap(FIRST_MAP, (short) -1, (short) -1, (byte) 2);
		}
	}

	// every map gets its gates' open flags (from /provide/stage.txt) for enableTrigger, disableTrigger and SaveStore
	public static void buildStageTable()
	{
		String content = MathUtil.readResourceText("/provide/stage.txt");
		Vector maps = new Vector();
		// First pass: collects the distinct map ids, in file order.
		Vector rows = stageRows(content, -1);
		for (int i = 0; i < rows.size(); i++)
		{
			String map = MathUtil.extractValue((String) rows.elementAt(i), "@mapId", "|");
			if (!maps.contains(map))
				maps.addElement(map);
		}
		StageManager.stageTable = new StageManager[maps.size()];
		for (int i = 0; i < maps.size(); i++)
		{
			StageManager stage = new StageManager();
			stage.mapId = Short.parseShort((String) maps.elementAt(i));
			Vector gates = stageRows(content, stage.mapId);
			stage.stageTriggers = new TriggerEntry[gates.size()];
			for (int j = 0; j < gates.size(); j++)
			{
				stage.stageTriggers[j] = new TriggerEntry();
				// Only an "@enabled" value of exactly "true" opens a gate; any other value leaves
				// it closed.
				stage.stageTriggers[j].enabled = "true".equals(MathUtil.extractValue((String) gates.elementAt(j), "@enabled", "|"));
			}
			StageManager.stageTable[i] = stage;
		}
	}

	// the gates of the map in StageManager.stages[0]
	private static void loadStages(short mapId)
	{
		Vector gates = stageRows(MathUtil.readResourceText("/provide/stage.txt"), mapId);
		StageManager stage = new StageManager();
		stage.mapId = mapId;
		stage.triggers = new TriggerEntry[gates.size()];
		for (int i = 0; i < gates.size(); i++)
		{
			String row = (String) gates.elementAt(i);
			TriggerEntry gate = new TriggerEntry();
			// Each numeric field must be present and parse, or a NumberFormatException stops the
			// load.
			gate.kind = Byte.parseByte(MathUtil.extractValue(row, "@kind", "|"));
			gate.x = Short.parseShort(MathUtil.extractValue(row, "@x", "|"));
			gate.width = Short.parseShort(MathUtil.extractValue(row, "@width", "|"));
			gate.height = Short.parseShort(MathUtil.extractValue(row, "@height", "|"));
			gate.label = MathUtil.extractValue(row, "@label", "|");
			gate.targetId = Byte.parseByte(MathUtil.extractValue(row, "@targetId", "|"));
			gate.dir = Byte.parseByte(MathUtil.extractValue(row, "@dir", "|"));
			stage.triggers[i] = gate;
		}
		StageManager.stages = new StageManager[] { stage };
	}

	private static Vector stageRows(String content, int mapId)
	{
		Vector rows = new Vector();
		// @count gives the number of rows to read. Each row runs from "@stage|" to the next line
		// end, and the search resumes at the previous row's end. With count 3 and rows for maps 4,
		// 4 and 5, a mapId of 4 returns the first two rows and -1 returns all three.
		int count = Integer.parseInt(MathUtil.extractValue(content, "@count", "\r\n"));
		for (int i = 0, segStart = 0, segEnd = 0; i < count; i++)
		{
			segStart = content.indexOf("@stage|", segEnd);
			segEnd = content.indexOf("\r\n", segStart);
			String row = content.substring(segStart, segEnd);
			if (mapId == -1 || Integer.parseInt(MathUtil.extractValue(row, "@mapId", "|")) == mapId)
				rows.addElement(row);
		}
		return rows;
	}

	// leaves the map on show and enters map id with the hero at (x, y), or at its save point when x is -1
	public static void enterMap(short id, short x, short y, byte dir)
	{
		GameMap map = GameMap.getInstance();
		// The teardown releases everything the previous map built: map data, effects, animations,
		// boss, monsters, drops, and camera focus.
		if (mapLoaded)
		{
			map.unload();
			Effect.clearEffects();
			Actor.releaseAllRoleAnimations();
			if (boss != null)
				boss.release();
			boss = null;
			Monster.bossAlive = false;
			monsters.removeAllElements();
			Minion.releaseAnimations();
			drops.removeAllElements();
			dropValues.removeAllElements();
			player.releaseEffects();
			actorSprite = null;
			focus = null;
		}
		GameMap.mapId = id;
		// selectSavePoint returns -1 for a map without a save point. Otherwise saveRect becomes
		// frame 0's rectangle moved to the save point's position, and an x of -1 places the hero
		// there.
		if (SavePoint.selectSavePoint(id) != -1)
		{
			SavePoint.saveRect = Animation.getFrameRect(SavePoint.saveAnimation, 0, 0, false, false);
			SavePoint.saveRect.setPosition(SavePoint.posX + SavePoint.saveRect.x, SavePoint.posY + SavePoint.saveRect.y);
			if (x == -1)
			{
				x = SavePoint.posX;
				y = SavePoint.posY;
			}
		}
		// When the map has a save point, saveTouched starts true, so arriving on it does not save
		// until the hero steps off and back.
		saveTouched = SavePoint.saveRect != null;
		spawnX = x;
		spawnY = y;
		player.setOffset(x, y);
		player.setSpawnPoint(x, y);
		// dir 0 leaves the facing as it was.
		if (dir == 1)
			player.faceLeft();
		else if (dir == 2)
			player.faceRight();
		// Order: map tiles, then the map script (actors and events), then gates, then the camera,
		// then one map update around the hero.
		map.loadMap();
		ActorSprite.loadMap();
		loadStages(id);
		GameMap.updateCamera();
		map.update(player);
		mapLoaded = true;
		loadingMap = false;
		state = 47;
		Fade.startFade(true, false);
		// The first map plays track 1; every other map plays track 2.
		MusicPlayer.getInstance().play((byte) (id == FIRST_MAP ? 1 : 2), true);
		// The map's must-run events start at once.
		if (mustEvents != null)
			canvas.playEvents(mustEvents, (byte) 0, false, false);
	}

	// one frame of play
	public static void update()
	{
		// Fade and the canvas's wait advance every frame, even while a dialog or the payment
		// screen stops play.
		Fade.updateFade();
		if (warningTimer > 0)
			warningTimer--;
		canvas.updateWait();
		if (state == 12)
		{
			updateDialog();
			return;
		}
		if (state == 11)
			return;
		player.update(config);
		for (int i = 0; i < monsters.size(); i++)
		{
			Minion monster = (Minion) monsters.elementAt(i);
			monster.update(player, config);
			updateShots(monster);
			// The i-- keeps the next monster from being skipped after a removal.
			if (!monster.paused)
				monsters.removeElementAt(i--);
		}
		if (boss != null)
		{
			boss.update(player, config);
			for (int i = 0; boss.minions != null && i < boss.minions.length; i++)
				updateShots(boss.minions[i]);
		}
		updateNpcs();
		GameMap.getInstance().update(focus != null ? focus : player);
		Effect.updateEffects(player);
		updateDrops();
		// When the animation's frame count reaches its sequence length, it is cleared and
		// canvas.refresh is called; script type 44 waits on this with waitFor 2.
		if (aniPlay != null && MainCanvas.tick % 2 == 0 && ++aniFrame >= Animation.getSequenceLength(aniPlay, aniAction))
		{
			aniPlay = null;
			canvas.refresh();
		}
		// Triggers are checked only in plain play, with no script running and no map change
		// queued.
		if (state == 47 && canvas.eventList == null && pendingMap == -1)
			checkTriggers();
		canvas.runEvents();
		if (player.isDead())
			die();
	}

	// the shots of a monster, which Minion sets off and does not move
	private static void updateShots(Minion monster)
	{
		// Each monster's damage is recomputed every frame from the hero's current defense; side 0
		// means the shots hurt the hero.
		for (int j = 0; monster != null && monster.shots != null && j < monster.shots.length; j++)
			monster.shots[j].update(player, monster.computeDamage(player.defense), (byte) 0, monster, config);
	}

	private static void drawShots(Graphics g, Minion monster)
	{
		for (int j = 0; monster != null && monster.shots != null && j < monster.shots.length; j++)
			monster.shots[j].draw(g);
	}

	// the hero died and had no revive pill: the revive purchase, else back to the save point or spawn point
	private static void die()
	{
		// If the revive purchase is paid, a pill is added and tryRevive used. Otherwise the hero
		// returns to spawnX/spawnY and the camera snaps to him.
		if (PurchaseManager.buyRevive(2))
		{
			player.addItem(new Drop(6));
			player.tryRevive();
			return;
		}
		player.setOffset(spawnX, spawnY);
		player.respawn();
		GameMap.updateCamera();
	}

	// NPCs on a scripted walk (ROLE_MOVE)
	private static void updateNpcs()
	{
		for (int i = 0; i < npcs.size(); i++)
		{
			Npc npc = (Npc) npcs.elementAt(i);
			if (!npc.ready)
				continue;
			// npc.speed holds the target x set by script type 20. From 100 toward 110 with
			// roleSpeed 4, the NPC steps to 104 and 108; then |110 - 108| ≤ 4 snaps it to 110, and
			// reset ends the walk.
			int step = npc.speed > npc.offsetX ? roleSpeed : -roleSpeed;
			if (Math.abs(npc.speed - npc.offsetX) <= roleSpeed)
			{
				npc.offsetX = npc.speed;
				npc.reset();
			}
			else
				npc.offsetX += step;
		}
	}

	// drops fly to the hero and are his when they reach him
	private static void updateDrops()
	{
		for (int i = 0; i < drops.size(); i++)
		{
			ActorSprite drop = (ActorSprite) drops.elementAt(i);
			// Each drop moves 4 px per axis per frame toward the hero's x and his body's top.
			drop.x += drop.x < player.offsetX ? 4 : -4;
			drop.y += drop.y < player.currentRect.y ? 4 : -4;
			drop.box.setPosition(drop.x, drop.y);
			if (!MathUtil.intersects(drop.box, player.currentRect))
				continue;
			int value = ((Integer) dropValues.elementAt(i)).intValue();
			// Role 16 is gold worth the stored value; any other role id is given as an item of
			// that id.
			if (drop.roleId == 16)
				player.addGold(value);
			else
				player.addItem(new Drop(drop.roleId));
			drops.removeElementAt(i);
			dropValues.removeElementAt(i--);
		}
	}

	// what the hero walks into: NPCs, areas, stage gates and the save point
	private static void checkTriggers()
	{
		Hitbox body = player.currentRect;
		// Key bit 16384 is the fire key, which triggers events that do not start on their own.
		boolean fire = MainCanvas.keyHeld(16384, false);
		for (int i = 0; i < npcs.size(); i++)
		{
			Npc npc = (Npc) npcs.elementAt(i);
			if (!npc.paused || npc.sprite == null || npc.events == null || npc.events.size() == 0)
				continue;
			// An NPC within 48 px on both axes is close enough.
			if (Math.abs(npc.offsetX - player.offsetX) < 48 && Math.abs(npc.offsetY - player.offsetY) < 48)
			{
				Vector entry = (Vector) npc.events.elementAt(0);
				// Element 1 of an event block marks one that starts on approach; it is removed so
				// it runs once, while the others wait for fire.
				if (((Boolean) entry.elementAt(1)).booleanValue())
					npc.events.removeElementAt(0);
				else if (!fire)
					continue;
				// The keys are cleared so the press that started the block is not read again by
				// it.
				MainCanvas.clearKeys();
				canvas.setEventList(entry);
				return;
			}
		}
		for (int i = 0; i < spawns.size(); i++)
		{
			SpawnMessage area = (SpawnMessage) spawns.elementAt(i);
			// Leaving an area re-arms it; an area fires at most once per entry.
			if (!MathUtil.intersects(body, area.info))
			{
				area.done = true;
				continue;
			}
			if (!area.done || area.links == null || area.links.size() == 0)
				continue;
			Vector entry = (Vector) area.links.elementAt(0);
			if (((Boolean) entry.elementAt(1)).booleanValue() || fire)
			{
				area.done = false;
				canvas.setEventList(entry);
				return;
			}
		}
		// Gates need key 1024 held; the first gate whose x range holds the hero is tried.
		if (StageManager.stages != null && MainCanvas.keyHeld(1024, false))
		{
			TriggerEntry[] gates = StageManager.stages[0].triggers;
			for (byte i = 0; i < gates.length; i++)
			{
				if (player.offsetX >= gates[i].x && player.offsetX <= gates[i].x + gates[i].width)
				{
					StageManager.tryEnterStage(player, i);
					return;
				}
			}
		}
		if (SavePoint.saveRect != null)
		{
			// A save happens once per visit, automatically or on key 1024, and its result is shown
			// as a warning.
			if (!MathUtil.intersects(body, SavePoint.saveRect))
				saveTouched = false;
			else if (!saveTouched && (SavePoint.isAuto || MainCanvas.keyHeld(1024, false)))
			{
				saveTouched = true;
				SavePoint.showAnimation = save();
				canvas.showWarning(SavePoint.showAnimation ? "存档成功" : "存档失败");
			}
		}
	}

	// false when the game could not be saved
	public static boolean save()
	{
		// The message store is written even when saveGame fails; only saveGame's result is
		// returned.
		boolean saved = SaveStore.saveGame(player, config);
		SaveStore.saveMessages(player);
		return saved;
	}

	public static void paint(Graphics g)
	{
		if (player == null)
			return;
		// Scene 3, set by script type 49, replaces play with the game-over text.
		if (MainCanvas.scene == 3)
		{
			MathUtil.fillScreen(g, 0);
			g.setColor(0xFFFFFF);
			g.drawString("游戏结束", MainCanvas.screenWidth >> 1, MainCanvas.screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
			g.drawString(warning, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		// Draw order from back to front: map, save point, props, NPCs, drops, script sprite,
		// monsters and shots, boss, hero, effects, animation, HUD, black screen, fade, and last
		// the dialog, so it stays readable over a fade.
		GameMap.getInstance().render(g, player);
		SavePoint.drawSavePoint(g);
		if (props != null)
		{
			for (int i = 0; i < props.size(); i++)
			{
				PropSprite prop = (PropSprite) props.elementAt(i);
				if (prop.state == 0 && prop.anim != null)
					MathUtil.drawSpriteFrame(g, prop.anim, prop.x - GameMap.cameraX, prop.y - GameMap.cameraY, 0, prop.frameIndex, false);
			}
		}
		for (int i = 0; i < npcs.size(); i++)
		{
			Npc npc = (Npc) npcs.elementAt(i);
			if (npc.paused && npc.sprite != null)
				MathUtil.drawSpriteFrame(g, npc.sprite, npc.offsetX - GameMap.cameraX, npc.offsetY - GameMap.cameraY, npc.action, npc.actionFrame, npc.active);
		}
		for (int i = 0; i < drops.size(); i++)
			((ActorSprite) drops.elementAt(i)).draw(g);
		if (actorSprite != null)
			actorSprite.draw(g);
		for (int i = 0; i < monsters.size(); i++)
		{
			Minion monster = (Minion) monsters.elementAt(i);
			monster.draw(g);
			drawShots(g, monster);
		}
		if (boss != null)
		{
			boss.render(g);
			boss.renderParts(g);
			for (int i = 0; boss.minions != null && i < boss.minions.length; i++)
				drawShots(g, boss.minions[i]);
		}
		player.render(g);
		Effect.renderEffects(g);
		if (aniPlay != null)
			MathUtil.drawSpriteFrame(g, aniPlay, aniX - GameMap.cameraX, aniY - GameMap.cameraY, aniAction, aniFrame, false);
		drawHud(g);
		if (blackText != null || picture != null)
		{
			MathUtil.fillScreen(g, 0);
			if (picture != null)
				g.drawImage(picture, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			String text = picture != null ? pictureText : blackText;
			if (text != null)
				MathUtil.drawOutlinedText(g, text, (MainCanvas.screenWidth - MainCanvas.font.stringWidth(text)) >> 1, MainCanvas.screenHeight - 40, 0xFFFFFF, 0);
		}
		Fade.paintFade(g);
		if (state == 12)
			render(g);
	}

	private static void drawHud(Graphics g)
	{
		g.setColor(0x400000);
		g.fillRect(4, 4, 80, 6);
		g.fillRect(4, 12, 80, 6);
		g.setColor(0xFF2020);
		// The bars are 80 px wide at full. With hp 30 of 120 the bar is 80*30/120 = 20 px;
		// Math.max keeps a zero maximum from dividing by zero.
		g.fillRect(4, 4, 80 * player.hp / Math.max(1, player.maxHp), 6);
		g.setColor(0x2060FF);
		g.fillRect(4, 12, 80 * player.mp / Math.max(1, player.maxMp), 6);
		MathUtil.drawOutlinedText(g, player.getGold() + " / " + player.souls, 90, 2, 0xFFFF00, 0);
		if (warningTimer > 0 && warning != null)
			MathUtil.drawOutlinedText(g, warning, (MainCanvas.screenWidth - MainCanvas.font.stringWidth(warning)) >> 1, MainCanvas.screenHeight / 3, 0xFFFFFF, 0xC00000);
	}

	// a dialog over the map: a yes/no question (ask), a notice, a speech (kind 2) or a choice (kind 3)
	public static void showDialog(String text, boolean ask, boolean b, byte kind)
	{
		// The return state is remembered only when no dialog is open, so a dialog opened from a
		// dialog still returns to the state underneath.
		if (state != 12)
			dialogReturn = state;
		dialogAsk = ask;
		dialogKind = kind;
		dialogTitle = null;
		dialogOptions = null;
		dialogLines = MathUtil.wrapText(text, MainCanvas.font, MainCanvas.screenWidth - 16, false);
		// set last: a paint on the event thread draws the dialog only once it is whole
		state = 12;
		MainCanvas.clearKeys();
	}

	private static void updateDialog()
	{
		// Yes is key 32768 or 16384, no is key 65536; until one is pressed the dialog stays.
		boolean yes = MainCanvas.keyHeld(32768 | 16384, true);
		boolean no = MainCanvas.keyHeld(65536, true);
		if (!yes && !no)
			return;
		// The state is restored before acting, so an action that sets state itself wins.
		state = dialogReturn;
		switch (dialogKind)
		{
		case 0:
			if (yes)
			{
				// Kind 0 is the gate question: yes queues a warp to StageManager.warpTarget at its
				// save point (pendingX -1) and fades out, and finish does the move.
				pendingMap = StageManager.warpTarget;
				pendingX = -1;
				pendingDir = StageManager.warpDir;
				Fade.startFade(false, false);
			}
			break;
		case 2:
			canvas.refresh();
			break;
		case 3:
			canvas.refresh();
			// A choice runs dialogValues[0] on yes and dialogValues[1] on no.
			canvas.runBlock(dialogValues[yes ? 0 : 1]);
			break;
		}
	}

	// the overlay of state 12
	public static void render(Graphics g)
	{
		int lineHeight = MainCanvas.font.getHeight();
		// Height covers the lines, a title row and a button row, plus 8 px; the box sits 4 px
		// above the screen bottom.
		int height = (dialogLines.length + 2) * lineHeight + 8;
		int top = MainCanvas.screenHeight - height - 4;
		g.setFont(MainCanvas.font);
		g.setColor(0x102040);
		g.fillRect(4, top, MainCanvas.screenWidth - 8, height);
		g.setColor(0xFFFFFF);
		g.drawRect(4, top, MainCanvas.screenWidth - 9, height - 1);
		int y = top + 4;
		if (dialogTitle != null)
			MathUtil.drawOutlinedText(g, dialogTitle, 8, y, 0xFFFF00, 0);
		// The title row is kept even when there is no title.
		y += lineHeight;
		for (int i = 0; i < dialogLines.length; i++, y += lineHeight)
			g.drawString(dialogLines[i], 8, y, Graphics.TOP | Graphics.LEFT);
		String left = dialogOptions != null ? dialogOptions[0] : dialogAsk ? "是" : "确定";
		String right = dialogOptions != null ? dialogOptions[1] : dialogAsk ? "否" : "";
		g.drawString(left, 8, top + height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, MainCanvas.screenWidth - 8, top + height - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	// a fade has ended: a map change waiting for the black screen, or a script waiting for the fade
	public static void finish()
	{
		// waitFor 3 means a script waits for this fade to end.
		if (canvas.waitFor == 3)
			canvas.refresh();
		if (pendingMap != -1)
		{
			short id = pendingMap;
			// pendingMap is cleared before enterMap, so the move happens once.
			pendingMap = -1;
			enterMap(id, pendingX, pendingY, pendingDir);
		}
	}

	public static void prepareStage()
	{
		MainCanvas.clearKeys();
	}

	// called before each record is written; nothing of the play state needs it
	public static void reset()
	{
	}

	// a drop appears on the map
	public static void spawn(String path, int itemId, short x, short y, int value)
	{
		drops.addElement(new ActorSprite(0, itemId, x, y));
		dropValues.addElement(new Integer(value));
	}

	// the after-battle events of a boss: 0 its first defeat, 1 the later ones
	public static Vector getEffects(int which)
	{
		for (int i = 0; i < dramaEvents.size(); i++)
		{
			Vector events = (Vector) dramaEvents.elementAt(i);
			// A block matches when its first element equals which as a string; the first match is
			// returned.
			if (events.size() > 0 && String.valueOf(which).equals(events.elementAt(0)))
				return events;
		}
		return null;
	}

	public static Actor findNpc(int id)
	{
		for (int i = 0; i < npcs.size(); i++)
		{
			Actor npc = (Actor) npcs.elementAt(i);
			// selectedIndex serves as the actor's script id.
			if (npc.selectedIndex == id)
				return npc;
		}
		return null;
	}

	public static Actor findActor(int id)
	{
		Actor actor = findNpc(id);
		// The hero is returned only when no NPC has the id.
		if (actor == null && player != null && player.selectedIndex == id)
			return player;
		return actor;
	}

	public static SpawnMessage findSpawn(int id)
	{
		for (int i = 0; i < spawns.size(); i++)
		{
			SpawnMessage area = (SpawnMessage) spawns.elementAt(i);
			if (area.index == id)
				return area;
		}
		return null;
	}

	public static boolean isEventDisabled(String bid)
	{
		return messages.contains(bid);
	}

	// the event block with this @bid, of an NPC, an area or the hero
	public static Vector findBlock(String bid)
	{
		// Search order is NPCs, then areas, then the hero; element 0 of each block is its @bid,
		// and the first match wins.
		Vector owners = new Vector();
		for (int i = 0; i < npcs.size(); i++)
			owners.addElement(((Actor) npcs.elementAt(i)).events);
		for (int i = 0; i < spawns.size(); i++)
			owners.addElement(((SpawnMessage) spawns.elementAt(i)).links);
		owners.addElement(player.events);
		for (int i = 0; i < owners.size(); i++)
		{
			Vector list = (Vector) owners.elementAt(i);
			for (int j = 0; list != null && j < list.size(); j++)
			{
				Vector entry = (Vector) list.elementAt(j);
				if (bid.equals(entry.elementAt(0)))
					return entry;
			}
		}
		return null;
	}

	// faces an actor left (dir 1) or right (dir 2); for every actor active means facing left
	private static void face(Actor actor, int dir)
	{
		if (dir == 1)
			actor.activate();
		else if (dir == 2)
			actor.deactivate();
	}

	// carries out one message of a script's event list
	public static void carryOut(Message message)
	{
		// data is null for the other message types; every case that reads data expects a
		// DataMessage.
		DataMessage data = message instanceof DataMessage ? (DataMessage) message : null;
		Actor actor;
		switch (message.type)
		{
		case 0:
			TextMessage talk = (TextMessage) message;
			// The speaker turns toward the hero; an amount of -1 means no name is shown, and
			// waitFor 1 holds the script until the dialog closes.
			if (talk.enabled && talk.actor != null)
				face(talk.actor, player.offsetX < talk.actor.offsetX ? 1 : 2);
			ShopItem role = talk.amount == -1 ? null : Actor.findRole(talk.amount);
			// under the canvas's lock, which its paint takes: no paint meets the speech without its speaker
			synchronized (canvas)
			{
				showDialog(talk.text, false, false, (byte) 2);
				dialogTitle = role == null ? null : role.name;
			}
			canvas.waitFor = 1;
			break;
		case 2:
			// An enabled message resumes play (47) and clears any black text.
			canvas.runState = data.enabled ? (byte) 47 : (byte) 0;
			state = canvas.runState;
			if (data.enabled)
				blackText = null;
			break;
		case 3:
			StageChangeEvent change = (StageChangeEvent) message;
			pendingMap = change.stage;
			pendingX = change.x;
			pendingY = change.y;
			pendingDir = change.dir;
			Fade.startFade(false, false);
			// waitFor 3: the script resumes in finish, after enterMap.
			canvas.waitFor = 3;
			break;
		case 4:
			PositionMessage pan = (PositionMessage) message;
			// Field mapping: x is the horizontal speed, and y and z are the target position.
			scrollSpeedX = pan.x;
			scrollTargetX = pan.y;
			scrollTargetY = pan.z;
			state = 18;
			canvas.waitFor = 2;
			break;
		case 5:
			MenuMessage menu = (MenuMessage) message;
			// the same for the menu's options
			synchronized (canvas)
			{
				showDialog(menu.name, true, true, (byte) 3);
				dialogOptions = menu.options;
				dialogValues = menu.values;
			}
			canvas.waitFor = 1;
			break;
		case 6:
		case 47:
			// Type 47 also sets the vertical speed; both types drop the focus and pan back in
			// state 19.
			if (message.type == 47)
				scrollSpeedY = (short) data.value;
			focus = null;
			state = 19;
			canvas.waitFor = 2;
			break;
		case 7:
			canvas.showWarning(data.message);
			// The warning stays for 1000 frames while the script waits for digit key 48 + value.
			warningTimer = 1000;
			canvas.waitKey(MathUtil.keyMask(48 + data.value));
			break;
		case 8:
			blackText = data.message;
			canvas.waitFrames(60);
			break;
		case 9:
			GameMap.shake(data.value, 10000);
			break;
		case 10:
			GameMap.shaking = false;
			GameMap.shakeOffset = 0;
			break;
		case 13:
			ActorSprite.loadMap();
			break;
		case 14:
			// Adds the id only if it is not already listed.
			if (!messages.contains(String.valueOf(data.value)))
				messages.addElement(String.valueOf(data.value));
			break;
		case 15:
			messages.removeElement(String.valueOf(data.value));
			break;
		case 17:
			canvas.runBlock(player.hasItem(data.value, data.maxValue) ? data.tag : data.extra);
			break;
		case 19:
			focus = findActor(data.value);
			state = 19;
			canvas.waitFor = 2;
			break;
		case 20:
			if ((actor = findActor(data.value)) == null)
				break;
			face(actor, data.maxValue);
			actor.ready = true;
			// The target x is offsetX minus tag when walking left (1), plus tag otherwise. From
			// 200 with tag 50 walking left, the target is 150.
			actor.speed = (short) (actor.offsetX + (data.maxValue == 1 ? -data.tag : data.tag));
			actor.setAction((byte) 2);
			canvas.waitFor = 2;
			break;
		case 21:
		case 25:
			if ((actor = findActor(data.value)) == null)
				break;
			actor.setOffset((short) data.tag, (short) data.extra);
			face(actor, data.maxValue);
			if (message.type == 25)
				actor.setPaused(true);
			break;
		case 23:
			roleSpeed = (short) data.value;
			break;
		case 24:
			if ((actor = findActor(data.value)) != null)
				actor.setPaused(false);
			break;
		case 26:
			if ((actor = findActor(data.value)) != null)
				face(actor, data.maxValue);
			break;
		case 27:
			canvas.waitFrames(data.value * 16);
			break;
		case 28:
			Drop item = new Drop(data.value);
			// itemInfos is indexed by itemId / 100. For a stackable item, maxValue 3 adds three
			// separate entries of count 1; otherwise one entry with count 3 is added.
			if (ItemTable.itemInfos[item.itemId / 100].stackable)
				for (int i = 1; i < data.maxValue; i++)
					player.addItem(new Drop(data.value));
			else
				item.count = data.maxValue;
			player.addItem(item);
			canvas.showMessage(ItemTable.getItem(data.value).name + " x" + data.maxValue);
			break;
		case 29:
			player.removeItem(data.value, data.maxValue);
			break;
		case 30:
		case 31:
			if (message.type == 30)
				phaseIds.addElement(String.valueOf(data.value));
			else
				phaseIds.removeElement(String.valueOf(data.value));
			ActorSprite.loadMap();
			break;
		case 34:
			boss = new Monster((byte) 3, data.value);
			boss.setLevel((short) data.rate);
			boss.setOffset((short) data.tag, (short) data.extra);
			// maxValue 1 turns the boss right (deactivate); anything else turns it left.
			if (data.maxValue == 1)
				boss.deactivate();
			else
				boss.activate();
			Monster.bossAlive = true;
			MusicPlayer.getInstance().play((byte) 3, true);
			break;
		case 35:
		case 51:
			if (boss != null)
				boss.alive = message.type == 35;
			break;
		case 36:
			// spawnFlags is indexed from value - 6; a zero flag runs block maxValue, otherwise
			// block tag.
			canvas.runBlock(Monster.spawnFlags[data.value - 6] == 0 ? data.maxValue : data.tag);
			break;
		case 37:
			StageManager.enableTrigger((short) data.value, (short) data.maxValue, (short) data.tag);
			break;
		case 38:
			StageManager.disableTrigger((short) data.value, (short) data.maxValue, (short) data.tag);
			break;
		case 40:
			SaveStore.loadGame(player, config);
			SaveStore.loadMessages(player);
			// Restores the save and re-enters the saved map at the saved position through a fade.
			pendingMap = GameMap.mapId;
			pendingX = player.offsetX;
			pendingY = player.offsetY;
			pendingDir = 0;
			Fade.startFade(false, false);
			canvas.waitFor = 3;
			break;
		case 41:
		case 45:
			// The fade goes the opposite way to enabled; enabled also sets an empty black text,
			// which keeps the screen black after the fade.
			Fade.startFade(!data.enabled, false);
			blackText = data.enabled ? "" : null;
			canvas.waitFor = 3;
			break;
		case 42:
			actorSprite = new ActorSprite(1, 0, (short) data.maxValue, (short) data.tag);
			break;
		case 43:
			if (actorSprite != null)
				actorSprite.visible = false;
			break;
		case 44:
			aniPlay = new Animation(data.message);
			aniAction = (short) data.value;
			aniX = (short) data.maxValue;
			aniY = (short) data.tag;
			aniFrame = 0;
			canvas.waitFor = 2;
			break;
		case 48:
			save();
			break;
		case 49:
			warning = data.message;
			MainCanvas.scene = 3;
			break;
		case 50:
			boolean paid = buy(data.maxValue, data.value);
			canvas.runBlock(paid ? data.tag : data.extra);
			break;
		case 52:
			picture = MathUtil.loadImage(data.message);
			pictureText = data.title;
			canvas.waitKey(16384 | 32768);
			break;
		case 101:
			StageManager.activeIndex = (byte) data.value;
			break;
		case 103:
			Minion monster = new Minion((byte) 1, data.value, (short) data.rate, 0, null);
			monster.setOffset((short) data.tag, (short) data.extra);
			// The mapping is reversed from face's: maxValue 1 turns the minion right.
			face(monster, data.maxValue == 1 ? 2 : 1);
			monster.setScroll((short) 20, (short) 20);
			monsters.addElement(monster);
			break;
		case 108:
		case 109:
			player.skillReady[data.value] = message.type == 108;
			break;
		case 200:
			canvas.sentTo[0] = 0;
			canvas.sentTo[1] = 0;
			// Clears both entries of canvas.sentTo and sets the date check pending; waitFor 6
			// holds the script meanwhile.
			canvas.dateCheckPending = true;
			canvas.waitFor = 6;
			break;
		}
	}

	// the purchase of an SMS_SEND event, by its kind; the reward only when paid
	private static boolean buy(int kind, int price)
	{
		boolean paid;
		// Kinds 0-4 each give their reward only when paid; any other kind is the full-game
		// purchase, with no reward here.
		switch (kind)
		{
		case 0:
			if (paid = PurchaseManager.buyDoubleSoulAbsorb(price))
				player.doubleGain = true;
			break;
		case 1:
			if (paid = PurchaseManager.buyDoubleCoinDrop(price))
				player.doubleGold = true;
			break;
		case 2:
			if (paid = PurchaseManager.buySoul(price))
				player.souls += 1000;
			break;
		case 3:
			if (paid = PurchaseManager.buyCoins(price))
				player.addGold(1000);
			break;
		case 4:
			if (paid = PurchaseManager.buyRevive(price))
				player.addItem(new Drop(6));
			break;
		default:
			paid = PurchaseManager.buyFullGame(price);
			break;
		}
		// After any payment the player's message store is written.
		if (paid)
			SaveStore.saveMessages(player);
		return paid;
	}
}
