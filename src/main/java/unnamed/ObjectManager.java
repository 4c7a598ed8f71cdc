/*
 * Draws map objects from a table of sprite records loaded from /provide/mapsprite.txt, each looked
 * up by id and drawn at its world position minus the camera. Some animations are shifted by shared
 * sway or bob offsets, which updateSway and updateBob ramp back and forth while Game.state is 47.
 * findHitbox repeats the same offsets, so collision rectangles follow the drawn image. Static
 * state is shared by all objects with the same animation: a trigger, play and wait cycle for
 * action 3, and a two-phase step cycle for aniId 14 that updateBob starts and drawObject ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each instance is one record: an id plus the animation, sequence (action) and frame to show.
 */
public final class ObjectManager 
{ 
    private int id;
    public int aniId;
    public byte action;
    private short frame;
    
    /**
     * Filled by loadSprites; every lookup walks it linearly.
     */
    public static ObjectManager []sprites;
    
    /**
     * Offset used by aniIds 12, 18 and 47; ranges -96..96 and moves one unit per updateSway call.
     */
    private static short swayOffset;
    public static boolean swayForward;
    /**
     * Offset used by aniId 14; ranges -48..48.
     */
    private static short bobOffset;
    private static boolean bobForward;
    
    /**
     * Action 3 cycle: triggered starts the one-shot sequence, and ready being false starts the
     * wait before it can run again.
     */
    public static boolean triggered = false;
    public static boolean ready = true;
	private static byte animFrame = 0;
	private static byte waitTimer = 0;

	/**
	 * aniId 14 step cycle: updateBob sets active, phaseA and phaseB select sequences 2 and 3,
	 * stepFrame is the frame within them, and stepCount counts draws made once stepFrame has
	 * reached 3.
	 */
	private static boolean phaseA, phaseB;
	private static byte stepCount;
	private static byte stepFrame;
	static boolean active;
    
    /**
     * Returns the first record whose id matches, or null; sprites must already be loaded.
     */
    private static ObjectManager findSprite(int spriteId)
    {
        int size = sprites.length;
        for(int i = 0; i < size; i++)
        {
            if(spriteId == sprites[i].id)
                return sprites[i];
        }
        return null;
    }
    
    public static void drawObject(Graphics g, short x, short y, int id, Player player)
    {
        ObjectManager curSprite = findSprite(id);
        Animation anim = ResourceEntry.getResource(curSprite.aniId);
        switch(curSprite.aniId)
        {
        case 9:
        {
            // Loops the action's sequence at one frame per two ticks, with the length taken from
            // sequence 0; with length 4 at tick 10, frame 5 % 4 = 1 is shown.
            MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX, y - GameMap.cameraY, curSprite.action, 
                MainCanvas.tick / 2 % Animation.getSequenceLength(ResourceEntry.getResource(curSprite.aniId), 0), false);
            break;
        }
        case 18:
        case 12:
        case 47:
            // Actions 1 and 2 add swayOffset to x or y and actions 5 and 6 subtract it, so paired
            // objects move in opposite directions.
            switch(curSprite.action)
            {
            case 0:
            {
                MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX, y - GameMap.cameraY, 0, curSprite.frame, false);
                break;
            }
            case 1:
            {
                MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX + swayOffset, y - GameMap.cameraY, 1, curSprite.frame, false);
                break;
            }
            case 2:
            {
                MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX, y - GameMap.cameraY + swayOffset, 2, curSprite.frame, false);
                break;
            }
            case 3:
            {
                // Idle: frame 0 of sequence 3 is shown until triggered is set.
                if(ready)
                {
					if(!triggered)
					{
						MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX, y - GameMap.cameraY, 3, 0, false);
						
					}
					else
					{
						// Once triggered, sequence 4 plays, advancing one frame every third tick
						// and holding on its last frame.
						MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX, y - GameMap.cameraY, curSprite.action + 1, animFrame, false);
						
						int action = 3;
						if(MainCanvas.tick % 3 == 0 && animFrame < Animation.getSequenceLength(anim, action + 1) - 1)
							animFrame++;
						

						// Reaching the last frame ends the run: ready clears and Actor.flashCount
						// resets.
						if(animFrame >= Animation.getSequenceLength(anim, action + 1) - 1)
						{	
							ready = false;
							Actor.flashCount = 0;
						}
					}
                }
				else
				{
					// While not ready nothing is drawn; 60 counted calls plus the one that resets
					// the cycle hide the object for 61 draws.
					if(waitTimer < 60)
						waitTimer++;
					else
					{
						waitTimer = 0;
						ready = true;
						triggered = false;
						animFrame = 0;
					}
				}
                break;
            }
            case 5:
            {
                MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX - swayOffset, y - GameMap.cameraY, 5, curSprite.frame, false);
                break;
            }
            case 6:
            {
                MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX, y - GameMap.cameraY - swayOffset, 6, curSprite.frame, false);
                break;
            }
            default:
            {
                break;
            }
            }
            break;
        case 14:
        {
            switch(curSprite.action)
            {
            case 0:
            {
                // aniId 14 is drawn 20 pixels above its y; findHitbox applies the same shift.
                MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX, y - 20 - GameMap.cameraY, curSprite.action, curSprite.frame, false);
                break;
            }
            case 1:
            {
                // Until updateBob sets active, sequence 1 loops, shifted by bobOffset, and phaseA
                // is armed.
                if(!active)
				{
					MathUtil.drawSpriteFrame(g, ResourceEntry.getResource(curSprite.aniId), 
                        x - GameMap.cameraX + bobOffset, y - 20 - GameMap.cameraY, 1, 
                        MainCanvas.tick / 2 % Animation.getSequenceLength(ResourceEntry.getResource(curSprite.aniId), 1), false);
					phaseA = true;
				}
				else if(active && phaseA)
				{
					// While the step runs, a player in action 22 whose targetIndex entry in
					// GameMap.flickerCodes is 5 is made to drop down.
					if(player.action == 22 && player.targetIndex != -1)
					{
						if(GameMap.flickerCodes[player.targetIndex] == 5)
							player.dropDown();
					}
					
					active = true;
					MathUtil.drawSpriteFrame(g, ResourceEntry.getResource(curSprite.aniId), 
                        x - GameMap.cameraX + bobOffset, y - 20 - GameMap.cameraY, 2, stepFrame, false);
						
					advanceStepFrame(3, ResourceEntry.getResource(curSprite.aniId), (byte)2);
					// stepCount grows on every draw once stepFrame reaches 3, so after ten such
					// draws phase B starts again from frame 0.
					if(stepFrame >= 3)
						stepCount++;
					if(stepCount >= 10)
					{
						phaseB = true;
						phaseA = false;
						stepFrame = 0;
						stepCount = 0;
					}
				}
				else
				{
					if(active && phaseB)
					{
						if(player.action == 22 && player.targetIndex != -1)
						{
							if(GameMap.flickerCodes[player.targetIndex] == 5)
								player.dropDown();
						}
						
						MathUtil.drawSpriteFrame(g, ResourceEntry.getResource(curSprite.aniId), 
							x - GameMap.cameraX + bobOffset, y - 20 - GameMap.cameraY, 3, stepFrame, false);
							
						advanceStepFrame(3, ResourceEntry.getResource(curSprite.aniId), (byte)3);
						if(stepFrame >= 3)
							stepCount++;
							
						// Three counted draws in phase B end the cycle and clear active, which
						// lets updateBob reverse the bob.
						if(stepCount >= 3)
						{
							phaseB = false;
							phaseA = false;
							active = false;
							
							stepFrame = 0;
							stepCount = 0;
						}
					}
				}
                break;
            }
            case 4:
            {
                // Mirrors action 1 with bobOffset subtracted and sequence 4 as the idle loop; here
                // the frame advances before drawing, and phase B also lasts ten counted draws.
                if(!active)
				{
					MathUtil.drawSpriteFrame(g, ResourceEntry.getResource(curSprite.aniId), 
                        x - GameMap.cameraX - bobOffset, y - 20 - GameMap.cameraY, 4, 
                        MainCanvas.tick / 2 % Animation.getSequenceLength(ResourceEntry.getResource(curSprite.aniId), 4), false);
					phaseA = true;
				}
				else if(active && phaseA)
				{
					if(player.action == 22 && player.targetIndex != -1)
					{
						if(GameMap.flickerCodes[player.targetIndex] == 5)
							player.dropDown();
					}
					
					active = true;
					advanceStepFrame(3, ResourceEntry.getResource(curSprite.aniId), (byte)2);

					MathUtil.drawSpriteFrame(g, ResourceEntry.getResource(curSprite.aniId), 
						x - GameMap.cameraX - bobOffset, y - 20 - GameMap.cameraY, 2, stepFrame, false);
					if(stepFrame >= 3)
						stepCount++;
					if(stepCount >= 10)
					{
						phaseB = true;
						phaseA = false;
						stepFrame = 0;
						stepCount = 0;
					}
				}
				else
				{
					if(active && phaseB)
					{
						if(player.action == 22 && player.targetIndex != -1)
						{
							if(GameMap.flickerCodes[player.targetIndex] == 5)
								player.dropDown();
						}
						
						advanceStepFrame(3, ResourceEntry.getResource(curSprite.aniId), (byte)3);
						MathUtil.drawSpriteFrame(g, ResourceEntry.getResource(curSprite.aniId), 
							x - GameMap.cameraX - bobOffset, y - 20 - GameMap.cameraY, 3, stepFrame, false);
							
						if(stepFrame >= 3)
							stepCount++;
						if(stepCount >= 10)
						{
							phaseB = false;
							phaseA = false;
							active = false;
							stepFrame = 0;
							stepCount = 0;
						}
                    }
				}
                break;
            }
            default:
            {
                break;
            }
            }
            break;
        }
        default:
        {
            // Same looping as aniId 9: the action's sequence at one frame per two ticks, with its
            // length taken from sequence 0.
            MathUtil.drawSpriteFrame(g, anim, x - GameMap.cameraX, y - GameMap.cameraY, curSprite.action, 
                MainCanvas.tick / 2 % Animation.getSequenceLength(anim, 0), false);
        }
        }
    }
	
	// the first argument is not used
	private static void advanceStepFrame(int interval, Animation anim, byte frame)
	{
		// Advances the shared stepFrame every third tick and stops at the last frame of sequence
		// `frame`; with a 5-frame sequence it stops at 4.
		if(MainCanvas.tick % 3 == 0 && stepFrame < Animation.getSequenceLength(anim, frame) - 1)
			stepFrame++;				
	}
    
    /**
     * Returns the sprite's current frame rectangle, or null if the id is unknown or the rectangle
     * has zero width. Only when objectInfo.duration equals the sprite id is it moved to the
     * object's start position, plus the first anim.frames entry and the same sway or bob offset
     * drawObject uses. Otherwise it is returned as getFrameRect built it. An offset changed in
     * drawObject needs the matching change here.
     */
    public static Hitbox findHitbox(byte curSprite, Action objectInfo)
    {
        ObjectManager objectInfoR = findSprite(curSprite);
        if(objectInfoR != null)
        {
            Animation anim = ResourceEntry.getResource(objectInfoR.aniId);
			Hitbox rect = Animation.getFrameRect(anim, objectInfoR.action, objectInfoR.frame, false, false);
			if(rect.width != 0)
			{
				if(objectInfo.duration == objectInfoR.id)
				{		
					switch(objectInfoR.aniId)
					{
					case 12:
					case 18:
					case 47:
					{
						switch(objectInfoR.action)
						{
						case 0:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0], 
								objectInfo.startY + anim.frames[0][1]);
							break;
						}
						case 1:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0] + swayOffset, 
								objectInfo.startY + anim.frames[0][1]);
							break;
						}
						case 2:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0], 
								objectInfo.startY + anim.frames[0][1] + swayOffset);
							break;
						}
						// Action 3 gets no sway, matching its unshifted drawing.
						case 3:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0], 
								objectInfo.startY + anim.frames[0][1]);
							break;
						}
						case 5:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0] - swayOffset, 
								objectInfo.startY + anim.frames[0][1]);
							break;
						}
						case 6:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0], 
								objectInfo.startY + anim.frames[0][1] - swayOffset);
							break;
						}
						// Actions without a case keep the rectangle unpositioned.
						default:
						{
							break;
						}
						}
						break;
					}
					case 14:
					{
						switch(objectInfoR.action)
						{
						case 0:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0], 
								objectInfo.startY - 20 + anim.frames[0][1]);
							break;
						}
						case 1:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0] + bobOffset, 
								objectInfo.startY - 20 + anim.frames[0][1]);
							break;
						}
						case 4:
						{
							rect.setPosition(objectInfo.startX + anim.frames[0][0] - bobOffset, 
								objectInfo.startY - 20 + anim.frames[0][1]);
							break;
						}
						default:
						{
							break;
						}
						}
						break;
					}
					default:
					{
						rect.setPosition(objectInfo.startX + anim.frames[0][0], 
							objectInfo.startY + anim.frames[0][1]);
						break;
					}
					}
				}
				
				return rect;
			}
        }
        return null;
    }
    
    /**
     * Moves swayOffset one unit per call, but only in Game.state 47. At an end a call only flips
     * direction, so a full swing from 96 to -96 and back takes 386 calls.
     */
    public static void updateSway()
    {
        if(Game.state == 47)
        {
            if(swayForward == true)
            {
                if(swayOffset >= 96)  
                     swayForward = !swayForward;
                else  
                     swayOffset += 1;	
            }
            else
            {
                if(swayOffset <= -96)
                    swayForward = !swayForward;
                else 
                    swayOffset -= 1;
            }
        }
    }
    
    /**
     * The same ramp within -48..48, but arriving exactly at an end sets active, and the direction
     * is not flipped while active. The bob holds there until drawObject's aniId 14 cycle clears
     * active.
     */
    public static void updateBob()
    {
		if(Game.state == 47)
        {
			if(bobForward == true)
			{
				if(bobOffset >= 48) 
				{
					if(active != true)
						bobForward = !bobForward;
				}
				else
				{
					bobOffset += 1;
					if(bobOffset == 48)
						active = true;
				}
			}
			else
			{
				if(bobOffset <= -48)
				{
					if(active != true)
						bobForward = !bobForward;
				}
				else
				{
					bobOffset -= 1;
					if(bobOffset == -48)
						active = true;
				}
			}
		}
    }
    
    public static void loadSprites()
    {
        String content = MathUtil.readResourceText("/provide/mapsprite.txt");
        if(content == null || content.equals(""))
            return;
            
        int count;
        String countString = MathUtil.extractValue(content, "@count", "\r\n");
        count = Integer.parseInt(countString);
        sprites = new ObjectManager[count];
        
        for(int i = 0, segStart = 0, segEnd = 0; i < count; i++)
        {
            segStart = content.indexOf("@sprite", segEnd);
            segEnd = content.indexOf("\r\n", segStart);
            // segStart + 1 skips the leading '@' of the record marker.
            String profileStr = content.substring(segStart + 1, segEnd);
            
            // id
            int id = -1;
            // Absent or empty fields keep their defaults: id and aniId -1, action and frame 0.
            String id_valueStr = MathUtil.extractValue(profileStr, "@id", "|");
            if(id_valueStr != null && !id_valueStr.equals(""))
                id = Integer.parseInt(id_valueStr);
            
            // animation id
            int aniId = -1;
            String aniPath = MathUtil.extractValue(profileStr, "@aniId", "|");
            if(aniPath != null && !aniPath.equals(""))
                aniId = Integer.parseInt(aniPath);
            
            byte action = 0;
            String actionStr = MathUtil.extractValue(profileStr, "@action", "|");
            if(actionStr != null && !actionStr.equals(""))
                action = Byte.parseByte(actionStr);
            
            short frame = 0;
            String frameStr = MathUtil.extractValue(profileStr, "@frame", "|");
            if(frameStr != null && !frameStr.equals(""))
                frame = Short.parseShort(frameStr);
            
            sprites[i] = new ObjectManager();
            sprites[i].id = id;
            sprites[i].aniId = aniId;
            sprites[i].action = action;
            sprites[i].frame = frame;
        }
    }
}
