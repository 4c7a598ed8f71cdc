/*
 * Loads a tiled map, sorts its collision boxes into per-kind arrays, and then, each frame, moves
 * the camera, advances screen shake and background scrolling, and draws the tile and object
 * layers. One shared instance is reached through getInstance. loadMap must run before update and
 * render, because both read layerTypes, tileGrid and objectLayers, which loadMap fills and unload
 * clears. update works out the first visible tile, its pixel offset and the visible tile counts,
 * and render then uses them, so update should come before render in a frame. Camera, shake and
 * background values are static and are shared with drawBackground and the debug overlay.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameMap {
	private static GameMap instance;
	public static short mapId;
	
	public static short cameraX;//相机
	public static short cameraY;//相机
	/**
	 * Camera destination in pixels, clamped to the map. followTarget and the scroll states in
	 * update move cameraX/cameraY toward it step by step.
	 */
	private static short targetX, targetY;
	/**
	 * Camera x from the previous update. scrollBackground compares it with cameraX to choose the
	 * direction the strip moves.
	 */
	private static short prevCameraX; // for background scroll
	/**
	 * Index of the first tile row and column drawn. offsetX/offsetY hold the screen pixel position
	 * of that tile.
	 */
	private short firstRow;
	private short firstCol;
	private short offsetX;
	private short offsetY;
	public static short mapWidth;//地图宽
	public static short mapHeight;//地图高 
	/**
	 * Added to the y of tiles, objects and the background strip while shaking. update flips its
	 * sign once per call.
	 */
	public static int shakeOffset;
	public static int shakeFrames;
	public static boolean shaking;
	
	/**
	 * Largest region width and height reported by the loader. They are subtracted from the camera
	 * position before the first visible tile is chosen.
	 */
	private short originX;
	private short originY;
	
	/**
	 * Map size in whole tiles. A trailing partial tile is dropped by integer division.
	 */
	private short colCount;
	private short rowCount;
	
	private byte tileWidth=32;
	private byte tileHeight=32;
	
	private short visibleCols;
	private short visibleRows;
	
	/**
	 * Tile id per [grid][column][row], where 0 means empty. render picks the grid with animFrame.
	 */
	private short[][][] tileGrid; //地图块id
	/**
	 * One entry per draw pass: 1 draws a tile grid, 2 draws an object layer, and any other value
	 * draws nothing.
	 */
	private byte[] layerTypes;
	private Resource[] tileSets;
	private Region[] tileFrames;
	private Tile[][] cells;
	/**
	 * Placed objects per layer. Each has startX/startY and a duration that is used as a 1-based
	 * index into ObjectManager.sprites.
	 */
	private static Action[][] objectLayers;
	public static Hitbox[] wallSprites;
	public static Hitbox[] npcSprites;
	public static Hitbox[] itemSprites;
	public static Hitbox[] gemSprites;
	public static Hitbox[] coinSprites;
	public static Hitbox[] effectSprites;// for effect objects
	/**
	 * Codes built by update, in object order, for effect objects that have a mapped action.
	 */
	public static byte[] animCodes;
	public static Hitbox[] bulletSprites; // for bullet objects
	public static byte[] flickerCodes;
	/**
	 * Rotating indices into tileGrid and objectLayers, advanced by render after each tile pass and
	 * each object pass.
	 */
	private byte animFrame;
	private byte jishu;
	private static short bgWidth;
	private static short bgHeight;
	private static short bgRightClipWidth;
	private static short bgMidDrawCount;
	private static short bgLeftDrawWidth;
	private static short bgTileWidth;
	
	/**
	 * Creates the instance on the first call and returns that same instance after that.
	 */
	public static GameMap getInstance() {
		if (instance == null) {
			instance = new GameMap();
		}
		return instance;
	}
	
	private GameMap() {
	}

	/**
	 * Drops the map arrays and images. render and update must not run again before the next
	 * loadMap, because both dereference arrays cleared here.
	 */
	public final void unload() {
		tileGrid = null;
		layerTypes = null;
		tileSets = null;
		tileFrames = null;
		cells = null;
		objectLayers = null;
		wallSprites = null;
		npcSprites = null;
		itemSprites = null;
		gemSprites = null;
		coinSprites = null;
		effectSprites = null;
		animCodes = null;
		MapImages.backgroundImage = null;
		MapImages.scrollImage = null;
		System.gc();
		bgWidth = 0;
		bgHeight = 0;
		bgRightClipWidth = 0;
		bgMidDrawCount = 0;
		bgLeftDrawWidth = 0;
		StageManager.clearPendingTitle();
		System.gc();
	}

	/**
	 * Builds the map for the current mapId and resets the tile and object rotation counters.
	 */
	public final void loadMap() {
	 animFrame=0;
	 jishu=0;
	 Game.loadingMap=true;
	 // For example, mapId 3 reads "/maps/3.map".
	 String loadurl="/maps/"+mapId+".map";

	 MapResources.load(mapId);
	 ResourceEntry.clearCache();
	 GameData mapLoader=new GameData();
	 mapLoader.setPath(loadurl);
	 mapLoader.load();
	 mapWidth = mapLoader.width;
	 mapHeight = mapLoader.height;
	 originX = mapLoader.getMaxRegionWidth();
	 originY = mapLoader.getMaxRegionHeight();
	 layerTypes=mapLoader.palette;
	 tileSets=mapLoader.resources;
	 tileFrames=mapLoader.regions;
	 cells=mapLoader.tiles;
	 objectLayers=mapLoader.actions;
	 Vector wallVec=new Vector();
	 Vector npcVec=new Vector();
	 Vector itemVec=new Vector();
	 Vector gemVec=new Vector();
	 Vector coinVec=new Vector();
	 // 按碰撞区类型分类
	 for (int i = 0; i < mapLoader.hitboxes[0].length; i++)   {
		   if (mapLoader.hitboxes[0][i].type==1||mapLoader.hitboxes[0][i].type==5) {
			   wallVec.addElement(mapLoader.hitboxes[0][i]);
		   } else if (mapLoader.hitboxes[0][i].type==3||mapLoader.hitboxes[0][i].type==4) {
			   npcVec.addElement(mapLoader.hitboxes[0][i]);
		   } else if (mapLoader.hitboxes[0][i].type==2) {
			   itemVec.addElement(mapLoader.hitboxes[0][i]);
		   } else if (mapLoader.hitboxes[0][i].type==6) {
			   gemVec.addElement(mapLoader.hitboxes[0][i]);
		   } else if (mapLoader.hitboxes[0][i].type==7) {
			   coinVec.addElement(mapLoader.hitboxes[0][i]);
		   }
	}
	// Each array is sized exactly. A kind with no boxes gets a zero-length array, not null, which
	// the debug loops in render rely on.
	wallSprites = new Hitbox[wallVec.size()];
	npcSprites = new Hitbox[npcVec.size()];
	itemSprites = new Hitbox[itemVec.size()];
	gemSprites = new Hitbox[gemVec.size()];
	coinSprites = new Hitbox[coinVec.size()];
	wallVec.copyInto(wallSprites);
	npcVec.copyInto(npcSprites);
	itemVec.copyInto(itemSprites);
	gemVec.copyInto(gemSprites);
	coinVec.copyInto(coinSprites);
	wallVec.removeAllElements();
	npcVec.removeAllElements();
	itemVec.removeAllElements();
	gemVec.removeAllElements();
	coinVec.removeAllElements();
	loadTileSets();
    mapLoader.clear();
    // For example, a mapWidth of 1000 gives 31 columns, and the last 8 pixels have no tile.
    colCount= (short) (mapWidth/tileWidth);
    rowCount= (short) (mapHeight/tileHeight);
	// Cells outside the grid are skipped. A later cell at the same position overwrites an earlier
	// one.
	tileGrid=new short[cells.length][colCount][rowCount];
	for (int i=0;i<cells.length;i++) {
		for (int j=0;j<cells[i].length;j++) {
			if (cells[i][j] != null) {
				if (cells[i][j].offsetX >= 0 && cells[i][j].offsetX < colCount &&
					cells[i][j].offsetY >= 0 && cells[i][j].offsetY < rowCount) {
					tileGrid[i][cells[i][j].offsetX][cells[i][j].offsetY]=cells[i][j].index;
				}
			}
		}
  	}
	// Puts the camera straight on the player, so the first frame does not ease in from the
	// previous map's position.
	updateCamera();
    // Stages 2 and 4 set only the backdrop and load no scrolling strip here. Other indices load
    // neither image.
    switch(StageManager.activeIndex)
    {
    case 0:
     	 MapImages.backgroundImage=MathUtil.loadImage("/maps/hai.png");
     	 MapImages.scrollImage=MathUtil.loadImage("/maps/shanhu.png");
    	break;
    case 1:
    case 3:
    case 5:
    case 6:
    case 7:
         MapImages.backgroundImage=MathUtil.loadImage("/maps/tian.png");
         MapImages.scrollImage=MathUtil.loadImage("/maps/yun.png");
    	break;
    case 2:
    case 4:
         MapImages.backgroundImage=MathUtil.loadImage("/maps/shan.png");	
    	break;
    default:
    	break;
    }
    // The strip size is read only in the stages that loaded a strip. Elsewhere bgWidth/bgHeight
    // keep their current values.
    switch (StageManager.activeIndex) {
	case 0:
    	bgWidth=(short)MapImages.scrollImage.getWidth();
    	bgHeight=(short)MapImages.scrollImage.getHeight();
    	break;
	case 1:
	case 3:
	case 5:
	case 6:
	case 7:
		bgWidth=(short)MapImages.scrollImage.getWidth();
    	bgHeight=(short)MapImages.scrollImage.getHeight();
    	break;
	default:
		break;
	}
	}
	
	/**
	 * Places the player at 2/3 of the screen width when active and at 1/3 otherwise, and at 2/3 of
	 * the height. The result is clamped to [0, map size minus screen size], or to 0 when the map
	 * is smaller than the screen. For example, with a 240-wide screen and an active player at
	 * x=500, cameraX becomes 340.
	 */
	public static void updateCamera() {
		final int tmpcamerax = Game.player.offsetX - (((Game.player.isActive())?2*MainCanvas.screenWidth/3:MainCanvas.screenWidth/3));
		final int tmpcameray = Game.player.offsetY - (MainCanvas.screenHeight/3) *2;
		cameraX=(short)tmpcamerax;
		cameraY=(short)tmpcameray;		
		if (cameraX < 0) { cameraX = 0; }
		else if (cameraX > mapWidth-MainCanvas.screenWidth) {  cameraX = (short) ((mapWidth-MainCanvas.screenWidth)); }
		if (mapWidth < MainCanvas.screenWidth) { cameraX = 0; }
		if (cameraY < 0) { cameraY = 0; }
		else if (cameraY > mapHeight-MainCanvas.screenHeight) { cameraY = (short) ((mapHeight-MainCanvas.screenHeight)); }
		if (mapHeight < MainCanvas.screenHeight) { cameraY = 0; }
	}
	
	/**
	 * Eases the camera toward the same target that updateCamera uses. It does nothing while the
	 * actor's action is 18 or 19.
	 */
	public static void followTarget(Actor spr) {//跟随摄像机运动
		if (spr.action==18 || spr.action==19 ) return;
		targetX = (short)(Game.player.offsetX - ((Game.player.isActive())?2*MainCanvas.screenWidth/3:MainCanvas.screenWidth/3));
		targetY = (short)(Game.player.offsetY - (MainCanvas.screenHeight/3) *2);
		if (targetX < 0) { targetX = 0; }
		if (targetX > mapWidth-MainCanvas.screenWidth) { targetX = (short) ((mapWidth-MainCanvas.screenWidth)); }
		if (mapWidth < MainCanvas.screenWidth) { targetX = 0; }
		if (targetY < 0) { targetY = 0; }
		if (targetY > mapHeight-MainCanvas.screenHeight) { targetY = (short)((mapHeight-MainCanvas.screenHeight)); }
		if (mapHeight < MainCanvas.screenHeight) { targetY = 0; }
		
		short moveamountx,moveamounty;
		// Within 3 pixels the camera snaps to the target.
		if (Math.abs(targetX-cameraX)<3) cameraX=targetX;
		if (Math.abs(targetY-cameraY)<3) cameraY=targetY;
		if (cameraX != targetX) {
			// The horizontal step grows with distance: Actor.moveSpeed above 30, 4 above 15, 2
			// above 4, otherwise 1.
			if (Math.abs(targetX-cameraX)>30) moveamountx=Actor.moveSpeed;
			else if (Math.abs(targetX-cameraX)>15) moveamountx=4;
			else if (Math.abs(targetX-cameraX)>4) moveamountx=2;
			else moveamountx = 1;
			if(targetX - cameraX > 0) cameraX += (moveamountx);
			else cameraX -= (moveamountx);
		}
		if (cameraY != targetY) {
			if (Math.abs(targetY-cameraY)>10) moveamounty=Actor.fallSpeed;
			else if (Math.abs(targetY-cameraY)>4) moveamounty=3;
			else moveamounty = 1;
			// Moving down uses four times the step, capped at the target. Moving up uses the plain
			// step. For example, cameraY 100 and target 108 give a step of 3, so the camera moves
			// to min(112, 108) = 108.
			if(targetY - cameraY > 0) cameraY = (short) Math.min(cameraY + (moveamounty << 2), targetY);
			else cameraY -= (moveamounty);
		}
	}
	
	/**
	 * A new request is ignored while a shake is running. os is the amplitude and frames is the
	 * number of updates that flip it.
	 */
	public static void shake(int os,int frames){
		if(shaking)return;
		shaking = true;
		shakeOffset = os ;
		shakeFrames = frames;
	}
	
	public final void update(Actor spr) {
		// effectSprites is rebuilt each call from objects whose sprite aniId is 12, 47 or 18.
		Vector tmpCarThing = new Vector();
		if (ObjectManager.sprites!=null) {
			// tmpr holds one slot per object, and 0 marks no code. The nonzero slots are packed,
			// in order, into animCodes.
			byte tmpr[]=new byte[objectLayers[0].length];
			byte tmpindex=0;
			for (int i = 0; i < objectLayers[0].length; i++)   {
				// duration-1 turns the object's 1-based sprite number into an array index.
				if (ObjectManager.sprites[objectLayers[0][i].duration-1].aniId==12 ||
						ObjectManager.sprites[objectLayers[0][i].duration-1].aniId==47 ||
						ObjectManager.sprites[objectLayers[0][i].duration-1].aniId==18
					  ) {
					tmpCarThing.addElement(ObjectManager.findHitbox((byte)objectLayers[0][i].duration,objectLayers[0][i]));
					// Action 0-3 maps to 1-4, and 5-6 maps to 6-7. Other actions still add the
					// hitbox but no code, so effectSprites and animCodes line up only when every
					// matching object has a mapped action.
					switch(ObjectManager.sprites[objectLayers[0][i].duration-1].action) {
						case 0: { tmpr[i]=1; tmpindex++; } break;
						case 1: { tmpr[i]=2; tmpindex++; } break;
						case 2: { tmpr[i]=3; tmpindex++; } break;
						case 3: { tmpr[i]=4; tmpindex++; } break;
						case 5: { tmpr[i]=6; tmpindex++; } break;
						case 6: { tmpr[i]=7; tmpindex++; } break;
						default: break;
					}
				}
			}
			// When nothing maps, animCodes keeps the array from the previous call.
			if (tmpindex!=0) {
				animCodes=new byte[tmpindex];
				int index=0;
				for (int i = 0; i < objectLayers[0].length; i++)   {
					if (tmpr[i]!=0) {
						animCodes[index++]=tmpr[i];
					}
				}
			}
		}
		// This is an empty array when ObjectManager.sprites is null.
		effectSprites = new Hitbox[tmpCarThing.size()];
		tmpCarThing.copyInto(effectSprites);
		tmpCarThing.removeAllElements();
		// Same process for aniId 14, mapping action 0 to 1, 1 to 2 and 4 to 5 into flickerCodes.
		Vector bullets = new Vector();
		if (ObjectManager.sprites!=null) {
			byte tmpr[]=new byte[objectLayers[0].length];
			byte tmpindex=0;
			for (int i = 0; i < objectLayers[0].length; i++)   {
				if (ObjectManager.sprites[objectLayers[0][i].duration-1].aniId==14) {
					bullets.addElement(ObjectManager.findHitbox((byte)objectLayers[0][i].duration,objectLayers[0][i]));
					switch(ObjectManager.sprites[objectLayers[0][i].duration-1].action) {
						case 0: { tmpr[i]=1; tmpindex++; } break;
						case 1: { tmpr[i]=2; tmpindex++; } break;
						case 4: { tmpr[i]=5; tmpindex++; } break;
						default: break;
					}
				}
			}
			if (tmpindex!=0) {
				flickerCodes=new byte[tmpindex];
				int index=0;
				for (int i = 0; i < objectLayers[0].length; i++)   {
					if (tmpr[i]!=0) {
						flickerCodes[index++]=tmpr[i];
					}
				}
			}
		}
		bulletSprites = new Hitbox[bullets.size()];
		bullets.copyInto(bulletSprites);
		bullets.removeAllElements();

		// For example, shake(3,4) gives offsets of -3, 3, -3, 3 on the next four updates and 0 on
		// the fifth, which also ends the shake.
		if(shaking){
			if(shakeFrames>0){
				shakeFrames--;
				shakeOffset = -shakeOffset;
			}else{
				shaking = false;
				shakeOffset = 0;
			}
		}
		
		// Every listed stage scrolls by one step. prevCameraX is recorded only when a strip
		// exists.
		if (MapImages.scrollImage!=null)  {
			switch (StageManager.activeIndex) {
			case 0:
				scrollBackground((byte)1);
				break;
			case 1:
			case 3:
			case 5:
			case 6:
			case 7:
				scrollBackground((byte)1);
				break;
			case 2:
			case 4:
				scrollBackground((byte)1);
				break;
			default:
				break;
			}
			prevCameraX = cameraX;
		}
		
		// State 47 follows the player. spr is used only for its action check.
		if (Game.state==47) {
			followTarget(spr);
		}
		
		switch (Game.state) {
		default:
			break;
		// Scripted camera motion. State 18 aims at Game.scrollTargetX/Y, where -1 keeps that
		// axis's current target, and centers x at half the screen. State 19 follows spr the way
		// followTarget does. keysp is the fast step for both axes.
		case 19:
		case 18: {
			short keysp;
    		if (Game.state!=19) {
    			if (Game.scrollTargetX != -1) 
   	    		{
   		    		targetX = (short)(Game.scrollTargetX - MainCanvas.screenWidth/2);
   		    	}
    			if (Game.scrollTargetY != -1) 
   	    		{
   		    		targetY = (short)(Game.scrollTargetY - (MainCanvas.screenHeight/3) *2);
   		    	}
    			keysp=Game.scrollSpeedX;
    		} else {
				if (spr.isActive() )
					targetX = (short)(spr.offsetX - ((MainCanvas.screenWidth/3)*2));
				else targetX = (short)(spr.offsetX - MainCanvas.screenWidth/3);
				targetY = (short)(spr.offsetY - (MainCanvas.screenHeight/3) *2);
				keysp=Game.scrollSpeedY;
    		}
			if (targetX < 0) { targetX = 0; }
			if (targetX > mapWidth-MainCanvas.screenWidth) { targetX = (short) ((mapWidth-MainCanvas.screenWidth)); }
			if (mapWidth < MainCanvas.screenWidth) { targetX = 0; }
			if (targetY < 0) { targetY = 0; }
			if (targetY > mapHeight-MainCanvas.screenHeight) { targetY = (short)((mapHeight-MainCanvas.screenHeight)); }
			if (mapHeight < MainCanvas.screenHeight) { targetY = 0; }
			
			short moveamountx,moveamounty;
			if (Math.abs(targetX-cameraX)<3) cameraX=targetX;
			if (Math.abs(targetY-cameraY)<3) cameraY=targetY;
			// 摄像机左右移动的速度
			if (cameraX != targetX) {
				if (Math.abs(targetX-cameraX)>30) moveamountx=keysp;
				else if (Math.abs(targetX-cameraX)>15) moveamountx=4;
				else if (Math.abs(targetX-cameraX)>4) moveamountx=2;
				else moveamountx = 1;
				if(targetX - cameraX > 0) cameraX += (moveamountx);
				else cameraX -= (moveamountx);
			}
			// 摄像机上下移动的速度
			if (cameraY != targetY) {
				if (Math.abs(targetY-cameraY)>10) moveamounty=keysp;
				else if (Math.abs(targetY-cameraY)>4) moveamounty=3;
				else moveamounty = 1;
				if(targetY - cameraY > 0) cameraY = (short) Math.min(cameraY + (moveamounty << 2), targetY);
				else cameraY -= (moveamounty);
			}
			// The canvas is refreshed once each axis is on its target or at a map edge, because
			// the clamp can keep the camera from going further.
			if (cameraX == targetX || cameraX==0 || cameraX==mapWidth-MainCanvas.screenWidth) {
				if (cameraY == targetY || cameraY==0 || cameraY==mapHeight-MainCanvas.screenHeight) {
					Game.canvas.refresh();
				}
			}
			break;
		}
		}
		  
		// For example, with originX 32 and cameraX 40, firstCol is 8/32+1 = 1 and offsetX is 32-40
		// = -8, so the column that is partly off screen is still drawn.
		firstCol=(short)(cameraX<originX?0:(cameraX-originX)/tileWidth+1);
		firstRow=(short)(cameraY<originY?0:(cameraY-originY)/tileHeight+1);
		offsetX=(short)(firstCol*tileWidth-cameraX);
		offsetY=(short)(firstRow*tileHeight-cameraY);
		// This rounds up (screen size minus offset) / tile size. For example, 240 - (-8) = 248
		// gives 7 with a remainder of 24, so 8 columns.
		visibleCols = (short)( ((MainCanvas.screenWidth-offsetX) % tileWidth)      ==0?(MainCanvas.screenWidth-offsetX)/tileWidth  :(MainCanvas.screenWidth-offsetX)/tileWidth+1 );
		visibleRows = (short)( ((MainCanvas.screenHeight-offsetY) % tileHeight)==0?(MainCanvas.screenHeight-offsetY)/tileHeight:(MainCanvas.screenHeight-offsetY)/tileHeight+1);
	}
	
	/**
	 * Moves the strip's source start one pixel per update in the direction the camera moved,
	 * wrapping at 0 and bgWidth. It then splits the screen width into a first piece, whole copies
	 * and a remainder. For example, bgWidth 100, screen 240 and start 30 give a 70-pixel first
	 * piece, 1 whole copy and a 70-pixel tail.
	 */
	private static void scrollBackground(byte direction) {
		if (prevCameraX < cameraX) {
			bgMidDrawCount = ++bgMidDrawCount >= bgWidth ? 0 : bgMidDrawCount;
		} else if (prevCameraX > cameraX) {
			bgMidDrawCount = --bgMidDrawCount <= 0 ? bgWidth : bgMidDrawCount;
		}
		bgRightClipWidth = (short)(bgWidth-bgMidDrawCount);
		bgTileWidth = (short)((MainCanvas.screenWidth-bgRightClipWidth)/bgWidth);
		bgLeftDrawWidth = (short)((MainCanvas.screenWidth-bgRightClipWidth)%bgWidth);
	}
	
	/**
	 * camerax is used as the strip's y. render passes screenHeight minus bgHeight, which
	 * bottom-aligns the strip, and shakeOffset moves it vertically.
	 */
	public static void drawBackground(Graphics g,short camerax){
		if (bgRightClipWidth>0) {
			// Draws source x from bgMidDrawCount, bgRightClipWidth wide, at screen x 0.
			MathUtil.drawRegionIfValid(g, MapImages.scrollImage,bgMidDrawCount, 0, bgRightClipWidth,bgHeight,0,0,camerax+shakeOffset,0);
		}
		for (int i=0;i<bgTileWidth;i++) {
			g.drawImage(MapImages.scrollImage,i*bgWidth+bgRightClipWidth, camerax+shakeOffset, 0);	
		}
		if (bgLeftDrawWidth>0) {
			MathUtil.drawRegionIfValid(g, MapImages.scrollImage, 0, 0, bgLeftDrawWidth,bgHeight,0,bgRightClipWidth+bgTileWidth*bgWidth, camerax+shakeOffset,0);	
		}
	}
	
	/**
	 * Clears the screen to black and draws the backdrop for stages 0-7. It then draws the strip,
	 * and then each layer in layerTypes order.
	 */
	public final void render(Graphics g, Actor spr) {
		MathUtil.fillScreen(g, 0x00000000);
		
		switch (StageManager.activeIndex) {
		case 0:
			g.drawImage(MapImages.backgroundImage,0,0,0);
			break;
		case 1:
		case 3:
		case 5:
		case 6:
		case 7:
			g.drawImage(MapImages.backgroundImage,0,0,0);
			break;
		case 2:
		case 4:
			g.drawImage(MapImages.backgroundImage,0,0,0);
			break;
		default:
			break;
		}
		if (MapImages.scrollImage != null)
			drawBackground(g, (short)(MainCanvas.screenHeight - bgHeight));
		final byte length = (byte)layerTypes.length;
		for (byte i = 0; i < length; i++) {
			switch (layerTypes[i]) {
			default:
				break;
			case 1:
				for (int j = 0; j < visibleCols; j++) {
					for (int k = 0; k < visibleRows; k++) {
						if (j + firstCol >= 0 && j + firstCol < colCount && k + firstRow >= 0 && k + firstRow < rowCount) {
							int dx1 = j * tileWidth + offsetX;
							int dy = k * tileHeight + offsetY + shakeOffset; 
							// animFrame advances after each tile pass and wraps at
							// tileGrid.length. When the number of type-1 entries equals
							// tileGrid.length, the n-th such pass always draws grid n.
							final short tiledata = tileGrid[animFrame][j + firstCol][k + firstRow];
							if (tiledata != 0) {
								short tmptileid=tiledata;
								Region tileFrame = null;
								// A tile id must match a region id, and that region's flags must
								// match a tile set's type. Both searches run from the end, so the
								// last duplicate wins.
								for (int m = tileFrames.length-1; m >=0; m--) {
									if (tileFrames[m].id==tmptileid) {
										tileFrame=tileFrames[m];
										break;
									}
								}
								byte tmptiletype=tileFrame.flags;
								Resource tileSet=null;
								for (int m = tileSets.length-1; m >=0; m--) {
									if (tileSets[m].type==tmptiletype) {
										tileSet=tileSets[m];
										break;
									}
								}
								if (tileSet.image!=null) {
									byte tmpmirror=0;
									final byte anchorX = tileFrame.anchorX;
									final byte anchorY =  tileFrame.anchorY;
									// Anchor (1,0) mirrors horizontally, (0,1) flips vertically
									// and (1,1) rotates 180. Any other pair keeps TRANS_NONE.
									if (anchorX==0&&anchorY==0) { tmpmirror=Sprite.TRANS_NONE;	}
									else if (anchorX==1&&anchorY==0) { tmpmirror=Sprite.TRANS_MIRROR; }
									else if (anchorX==0&&anchorY==1) { tmpmirror=Sprite.TRANS_MIRROR_ROT180;	}
									else if (anchorX==1&&anchorY==1) { tmpmirror=Sprite.TRANS_ROT180; }
									MathUtil.drawRegionIfValid(g, tileSet.image, tileFrame.x, tileFrame.y, tileFrame.width,tileFrame.height,tmpmirror, dx1, dy,0);
								}
							}
						}
					}
				}
				animFrame++;
				if (animFrame>= tileGrid.length) { animFrame= 0; }
				break;
			case 2:
				// spr is cast to Player here, so a non-Player actor cannot be rendered while an
				// object layer is present.
				for (int j = 0; j < objectLayers[jishu].length; j++)   {
					ObjectManager.drawObject(g, objectLayers[jishu][j].startX,(short)(objectLayers[jishu][j].startY+shakeOffset),objectLayers[jishu][j].duration,(Player)spr);
				}
				// Sway and bob advance once per object pass, not once per frame.
				if (spr.action != 18) {
					ObjectManager.updateSway();
					ObjectManager.updateBob();
				}
				jishu++;
				if (jishu>= objectLayers.length) { jishu= 0; }
				break;
			}
		}
		// Debug outlines: walls cyan, NPCs magenta, items yellow, effects white, bullets black.
		// Gems and coins are not outlined.
		if (MainCanvas.debug) {
        	int fill=0x0000FFFF;//青
        	final int length1 = wallSprites.length;
			for (int i = 0; i < length1; i++)   {
        		MathUtil.drawDebugRect(g,fill, wallSprites[i],cameraX,cameraY);
            }
			fill=0x00FF00ff;//紫
			final int length2 = npcSprites.length;
			for (int i = 0; i < length2; i++)   {
        		MathUtil.drawDebugRect(g,fill, npcSprites[i],cameraX,cameraY);
            }
			fill=0x00FFFF00;//黄
			final int length3 = itemSprites.length;
			for (int i = 0; i < length3; i++)   {
			    MathUtil.drawDebugRect(g,fill, itemSprites[i],cameraX,cameraY);
            }
			if (effectSprites !=null) {
				fill=0x00FFFFFF;//白
				final int length4 = effectSprites.length;
				for (int i = 0; i < length4; i++)   {
	        		MathUtil.drawDebugRect(g,fill, effectSprites[i],cameraX,cameraY);
	            }
			}
			if (bulletSprites !=null) {
				fill=0x00000000;//黑
				final int length5 = bulletSprites.length;
				for (int i = 0; i < length5; i++)   {
	        		MathUtil.drawDebugRect(g,fill, bulletSprites[i],cameraX,cameraY);
	            }
			}
        }
	}
	
	/**
	 * Loads an image from its path for each tile set that has none yet.
	 */
	private void loadTileSets() {
		if (tileSets!=null && tileSets.length>0) {
			for (int i=0;i<tileSets.length;i++) {
				if (tileSets[i].image==null) {
					tileSets[i].image=MathUtil.loadImage(tileSets[i].path);
				}
			}
		}
	}
}
