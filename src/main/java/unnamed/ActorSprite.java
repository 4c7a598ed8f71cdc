/*
 * Draws one map-placed sprite, either one cell of an image whose width is split into 14 cells or a
 * frame of an animated sheet, and, through static methods, turns a map's text script into game
 * state. loadMap clears the Game vectors, reads /maps/<mapId>.ar, and hands the @phaseAll section
 * to parseScript and parseBossEvents, then each listed drama phase back to parseScript.
 * parseScript builds npcs and spawn areas first and only then attaches role and area event groups,
 * whose owners are looked up by id. parseEventGroup and parseBossEvents split blocks into @eid
 * lines, and parseEvents turns each line into Message objects, handing later event types to
 * createEvent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances are drawn each frame through draw; the static methods use no instance state and leave
 * their results in Game's shared fields and the objects found there.
 */
public class ActorSprite {

	/**
	 * When false, draw returns before drawing anything, before advancing the animation and before
	 * drawing the debug box.
	 */
	public boolean visible;
	
	/**
	 * Map coordinates of the sprite's top-left corner after the constructor's anchor shift; draw
	 * subtracts GameMap.cameraX and cameraY to get screen positions.
	 */
	public short 			x;
	public short 			y; 			
	/**
	 * Key passed to ItemTable.getItem in draw; that item's action picks the image cell or the
	 * animation sequence to show.
	 */
	public int 				roleId;	
	/**
	 * 0 selects the single-image path; draw sends every other value down the animated path, while
	 * the constructor loads a sheet only for 1.
	 */
	private int 			kind;
	public int 				layer;
	/**
	 * Collision rectangle in map coordinates, set once in the constructor to the sprite's drawn
	 * area and outlined when MainCanvas.debug is on.
	 */
	public Hitbox 			box;
	
	/**
	 * Sheet for the animated path; it stays null for kind 0.
	 */
	private Animation 	ani;
	/**
	 * Index into the current action's sequence; draw advances it every second tick and wraps it to
	 * 0 after the last frame.
	 */
	private short 			aniFrame;
	/**
	 * Image for kind 0; its width is split into 14 equal cells, so a 280-pixel-wide image gives
	 * 20-pixel cells.
	 */
	private Image 			img;
	
	/**
	 * Treats (x, y) as an anchor and stores the top-left corner instead. For kind 0 the image
	 * stands on the anchor: x is kept and y is raised by the image height, so an anchor of (100,
	 * 200) with a 30-pixel-tall image gives (100, 170). For kind 1 the anchor is the bottom-right
	 * corner of a fixed 42 by 52 box, so (100, 200) gives (58, 148). visible starts true.
	 */
	public ActorSprite(int kind, int roleId, short x, short y) {
		visible = true;
		this.roleId = roleId;
		this.kind = kind;
		
		box = new Hitbox();
		
		// Kinds other than 0 and 1 match no case, leaving x and y at 0 and neither img nor ani
		// loaded.
		switch (kind) {
			case 0: //img
				img = ItemInfo.getImage(kind);
				this.x = x;
				this.y = (short) (y - img.getHeight());
		
				// The hitbox covers one cell, not the whole strip: its width is the image width
				// divided by 14 and its height the full image height.
				box.set(this.x, this.y, img.getWidth() / 14, img.getHeight() );
				break;
			
			case 1: //ani
				ani = ItemInfo.getSheet(kind);
				
				this.x = (short) (x - 42);
				this.y = (short) (y - 52);
				
				// The hitbox matches the fixed frame size used for the offsets above.
				box.set(this.x, this.y, 42, 52);
				
				break;
		}
	}

	/**
	 * Draws at map position minus camera offset. For kind 0 the current item's action selects the
	 * cell of the strip; on the animated path the same action selects the sequence and aniFrame
	 * the frame within it. Drawing also advances the animation, so a sprite that is not drawn does
	 * not animate.
	 */
	public final void draw(Graphics g) {
		if (!visible) {
			return;
		}
			
		switch (kind) {
			case 0: //img
				// Passes one cell's width and height together with the item's action as the cell
				// selector, so only part of the strip is drawn.
				MathUtil.drawImageTile(g, img, 
						x - GameMap.cameraX, y - GameMap.cameraY,
							img.getWidth() / 14, img.getHeight(),
								ItemTable.getItem(roleId).action);
				break;
				
			default:	//ani
				// The point passed is the horizontal centre (42 / 2 = 21) and bottom edge of the
				// 42 by 52 box, converted to screen space.
				MathUtil.drawSpriteFrame(g, ani, 
						x + 21- GameMap.cameraX, y + 52 - GameMap.cameraY, 
							ItemTable.getItem(roleId).action,
								aniFrame, false);
				
				// Frames advance only on even ticks, so each frame shows for two ticks; with a
				// four-frame sequence aniFrame runs 0, 1, 2, 3, 0 over eight ticks.
				if (MainCanvas.tick % 2 == 0) {
					// The bound is read from the current action's sequence each time, so a change
					// of action is picked up at the next advance.
					if (aniFrame < Animation.getSequenceLength(ani, ItemTable.getItem(roleId).action) - 1 ) {
						aniFrame++;
					} else {
						aniFrame = 0;
					}
				}
				
				break;
		}
		
		// Debug outline of the hitbox in red; the camera offsets are passed so it lines up with
		// the drawn sprite.
		if (MainCanvas.debug) {
			MathUtil.drawDebugRect(g, 0xFF0000, box, GameMap.cameraX, GameMap.cameraY);
		}
	}	
	
	/**
	 * Leaves every field at its default, so visible is false and draw returns at once until it is
	 * set.
	 */
	public ActorSprite() {
	}
	
	/**
	 * Rebuilds the current map's script state from the resource named by GameMap.mapId, for
	 * example mapId 7 reads /maps/7.ar. Spawns, npcs and drama events are cleared and bossActive
	 * reset first, so a missing, empty or marker-less script leaves the map with none of them
	 * rather than those of the previous map.
	 */
	public static void loadMap() {
		Game.spawns.removeAllElements();
		Game.npcs.removeAllElements();
		Game.dramaEvents.removeAllElements();
		
		// The player can be null here, so its events are cleared only when it exists.
		if (Game.player != null) {
			Game.player.clearEvents();
		}
		
		Game.bossActive = false;
		
		//-------------------------------- read page
		
		String _filename = "/maps/" + GameMap.mapId + ".ar";
		String _s_script = null;
		
		_s_script = MathUtil.readResourceText(_filename);
		
		// A null or empty read skips all parsing, and the cleared state above then stands.
		if (_s_script != null && !_s_script.equals("")) {
			String 	_allEvts;
			int 	_from = 0;
			int 	_end = 0;
			
			final String regEnd = "\r\n";
			
			String 	_s_out = _s_script;
	
			// Everything else depends on this section: if @phaseAllStart is absent nothing is
			// parsed, drama phases included.
			_from = _s_out.indexOf("@phaseAllStart", _from);
			
			if (_from != -1) {
				// Moves past the marker line; substring starts one after the '\r', so the section
				// text begins with the '\n' of that line ending.
				_from = _s_out.indexOf(regEnd, _from);
				_end = _s_out.indexOf("@phaseAllEnd", _from);
				
				_allEvts = _s_out.substring(_from + 1, _end);
				
				// The same section feeds both parsers; parseScript creates npcs, spawns, events
				// and props, while parseBossEvents only fills Game.dramaEvents.
				parseScript(_allEvts);
				
				parseBossEvents(_allEvts);
			
				_from = 0;
				_end = 0;
			
				//------------- scene phases
				
				_from = _s_out.indexOf("@phaseDramaAllStart", _from);
				
				if (_from != -1) {
					_from = _s_out.indexOf(regEnd, _from);
					_end = _s_out.indexOf("@phaseDramaAllEnd", _from);
					
					_allEvts = _s_out.substring(_from + 1, _end);
					
					// Receives the whole drama section; parseDramaPhases picks out only the phases
					// listed in Game.phaseIds.
					parseDramaPhases(_allEvts);
				
				} else {
					System.gc();
				}
				
			}
	
			_allEvts = null;
			_s_out = null;
			
			System.gc();
		} else {
			_s_script = null;
			System.gc();
		}
	}
	
	public static void parseScript(String _allEvts) {
		String 	_s_out;
		String 	_text;
		String 	_val;

		//------------------------------------------------- info parse 

		int 	_from 			= 0;
		int 	_end  			= 0;

		short 	_x				= 0;
		short 	_y				= 0;

		int 	_id 			= 0;

		_s_out = _allEvts;
		
		//------------- role

		int 	_roleDir 		= -1;

		int _begin 		= 0;

		_s_out = _allEvts;

		_begin = _s_out.indexOf("@roleStart", 0);

		// Each pass reads one @roleStart..@roleEnd block, and the block text drops the marker's
		// leading '@'. A block with no @id sets _begin to -1 and ends the loop, so later role
		// blocks are then not read.
		while (_begin != -1) {
			_end = _s_out.indexOf("@roleEnd", _begin);

			_text = _s_out.substring(_begin + 1, _end);

			_from = 0;

			_from = _text.indexOf("@id", _from);
			_begin = _from;

			_x				= 0;
			_y				= 0;

			_id 			= 0;

			_roleDir 		= -1;

			if (_from != -1) {
				_from = _text.indexOf("=", _from);
				// The value runs from after '=' to the next CRLF, so '@id=12\r\n' gives 12; every
				// key line must end with CRLF for this to find its end.
				_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
				_id = Integer.parseInt(_val);

				_from = 0;
				// @x and @y are optional and default to 0; each search starts from the block
				// start, so key order inside a block does not matter.
				_from = _text.indexOf("@x", _from);
				if (_from != -1) {
					_from = _text.indexOf("=", _from);
					_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
					_x = Short.parseShort(_val);
				}

				_from = 0;
				_from = _text.indexOf("@y", _from);
				if (_from != -1) {
					_from = _text.indexOf("=", _from);
					_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
					_y = Short.parseShort(_val);
				}

				_from = 0;
				_from = _text.indexOf("@dir", _from);
				if (_from != -1) {
					_from = _text.indexOf("=", _from);
					_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
					// left gives 1 and right gives 2; any other or missing value keeps -1.
					if (_val.equals("left")) {
						_roleDir = 1;
					} else if (_val.equals("right")) {
						_roleDir = 2;
					}
				}
				
				Actor _npc = new Npc((byte) 2, _id, _x, _y);
				
				// Direction 1 calls activate, 2 calls deactivate and -1 calls neither, leaving the
				// Npc as constructed.
				if (_roleDir == 1) {
					_npc.activate();
				} else if (_roleDir == 2) {
					_npc.deactivate();
				}
				
				Game.npcs.addElement(_npc);
				// The next role block is searched from this block's @roleEnd in the full section
				// text.
				_begin = _s_out.indexOf("@roleStart", _end);
			}
		}

		//------------- area

		int 	_dir 			= 0;

		_x				= 0;
		_y				= 0;

		short 	_width			= 0;
		short 	_height			= 0;

		_begin = 0;

		_begin = _s_out.indexOf("@areaStart", _begin);

		// Unlike the role loop, the block text keeps its leading '@'. The @id index is kept in
		// _begin, so a block without @id ends the loop just as with roles.
		while (_begin != -1) {
			_end = _s_out.indexOf("@areaEnd", _begin);
			_text = _s_out.substring(_begin, _end);

			_begin = _text.indexOf("@id", 0);

			if (_begin != -1) {
				_x				= 0;
				_y				= 0;

				_width			= 0;
				_height			= 0;

				_dir			= 0;

				// The @id value is parsed from the '=' after that index; it is the spawn id that
				// area event groups later look up.
				_from = _begin;
				_from = _text.indexOf("=", _from);
				_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
				_id = Integer.parseInt(_val);

				_from = 0;
				_from = _text.indexOf("@x", _from);
				if (_from != -1) {
					_from = _text.indexOf("=", _from);
					_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
					_x = Short.parseShort(_val);
				}

				_from = 0;
				_from = _text.indexOf("@y", _from);
				if (_from != -1) {
					_from = _text.indexOf("=", _from);
					_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
					_y = Short.parseShort(_val);
				}

				// @width and @height default to 0 when absent.
				_from = 0;
				_from = _text.indexOf("@width", _from);
				if (_from != -1) {
					_from = _text.indexOf("=", _from);
					_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
					_width = Short.parseShort(_val);
				}

				_from = 0;
				_from = _text.indexOf("@height", _from);
				if (_from != -1) {
					_from = _text.indexOf("=", _from);
					_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
					_height = Short.parseShort(_val);
				}

				_from = 0;
				_from = _text.indexOf("@dir", _from);
				if (_from != -1) {
					_from = _text.indexOf("=", _from);
					_val = _text.substring(_from + 1, _text.indexOf("\r\n", _from));
					// Horizontal and vertical names share codes: left or up give 1, right or down
					// give 2, any other present value gives 3, and a missing @dir leaves 0.
					if (_val.equals("left") || _val.equals("up")) {
						_dir = 1;
					} else if (_val.equals("right") || _val.equals("down")) {
						_dir = 2;
					} else {
						_dir = 3;
					}
				}
				
				// Type 1 is passed as the message type together with the area's rectangle and
				// direction code.
				SpawnMessage _msg = new SpawnMessage((short) 1, _id, _x, _y, _width, _height, (byte) _dir);

				Game.spawns.addElement(_msg);
				
				_begin = _s_out.indexOf("@areaStart", _end);
			}
		}
		
		//-------------- must event
		
		_begin = 0;
		
		// Only the first must-event block in the section is read.
		_begin = _s_out.indexOf("@mustEventStart", _begin);
		
		if (_begin != -1) {
			_end = _s_out.indexOf("@mustEventEnd", _begin);
			_text = _s_out.substring(_begin + 1, _end);
			
			//clear must events
			Game.mustEvents = null;
			
			_begin = 0;
			
			_begin = _text.indexOf("@beS", _begin);
			
			// If the block has no @beS, Game.mustEvents stays null after the reset above.
			if (_begin != -1) {
				// Narrows to the @beS..@beE body without the leading '@', so the first slice below
				// is the text before the first CRLF, normally just the marker, which adds nothing
				// unless it holds an @eid.
				_text = _text.substring(_begin + 1, _text.indexOf("@beE", _begin));
				String _beE = null;

				int 	_eid_s = 0;
				int		_eid_end = 0;
				
				Vector _events = new Vector();
				
				// Each pass hands one CRLF-terminated line starting at @eid to parseEvents;
				// several @eid entries on one line form one group, and the next search starts
				// after that line's CRLF.
				while (_eid_s != -1) {
					_eid_end = _text.indexOf("\r\n", _eid_s);
					_beE = _text.substring(_eid_s, _eid_end);
					
					ActorSprite.parseEvents(_beE, _events);
					
					_eid_s = _text.indexOf("@eid", _eid_end);
				}
				
				// This vector holds only groups and any movie wrapper vectors, with no id or
				// header entries, unlike role, area and boss vectors.
				Game.mustEvents = _events;
			}
		}
		
		//----
		
		parseRoleAndAreaEvents(_allEvts);
		
		// parseProperties resets Game.props at its start, so each call of parseScript replaces the
		// props left by the previous call, even with null when this section has no props.
		parseProperties(_allEvts);
		
		_text = null;
		_s_out = null;
	}
	
	public static void parseProperties(String _allEvts) {
		Game.props = null;
		
		String	_text = null;
		int 	_begin = 0;
		int		_end = 0;
		
		_text = _allEvts;
		
		_begin = 0;
		
		final String regStart = "@";
		final String regEnd = "\r\n";
		final String regProperty = "@propStart";
		
		_begin = _text.indexOf("@propAllStart", _begin);
		
		if (_begin != -1) {
			_end = _text.indexOf(regEnd, _begin);
			
			// Starts one past the CRLF after the marker, so the marker line is skipped and the
			// body begins at its '\n'.
			_text = _text.substring(_end + 1, _text.indexOf("@propAllEnd", _end));
		} else {
			return;
		}
	
		_begin = 0;
		_end = 0;
		
		Vector 	_properties = new Vector();
		String 	_val = null;		
		_begin = _text.indexOf(regProperty, _begin);
		
		while (_begin != -1) {
			_end = _text.indexOf("@propEnd", _begin);
			
			String _prop = _text.substring(_begin, _end);

			int 	_id = -1;
			byte	_type = -1;
			short 	_x = 0;
			short 	_y = 0;
			int		_money = 0;
			
			Vector 	_items = new Vector();
			
			_val = MathUtil.extractValue(_prop, regStart + "id", regEnd);
			if (_val != null && !_val.equals("")) {
				_id = Integer.parseInt(_val);
			}
			
			_val = MathUtil.extractValue(_prop, regStart + "type", regEnd);
			if (_val != null && !_val.equals("")) {
				_type = Byte.parseByte(_val);
			}
			
			_val = MathUtil.extractValue(_prop, regStart + "money", regEnd);
			if (_val != null && !_val.equals("")) {
				_money = Integer.parseInt(_val);
			}

			// @item is a comma-separated id list: '3,5,9' gives the bag {3, 5, 9}, a single '7'
			// skips the loop and gives {7}, and without @item the bag is empty.
			_val = MathUtil.extractValue(_prop, regStart + "item", regEnd);
			if (_val != null && !_val.equals("")) {
				int _start = 0;
				int _end2 = 0;

				_end2 = _val.indexOf(",", _start);
				
				while(_end2 != -1) {
					_items.addElement(_val.substring(_start, _end2));
					_start = _end2 + 1;
					
					_end2 = _val.indexOf(",", _start);
				}

				// The text after the last comma, or the whole value when there is none, is added
				// after the loop.
				_items.addElement(_val.substring(_start, _val.length()));
				
				_start = 0;
				_end2 = 0;
				_val = null;
			}
			
			_val = MathUtil.extractValue(_prop, regStart + "x", regEnd);
			if (_val != null && !_val.equals("")) {
				_x = Short.parseShort(_val);
			}
			
			_val = MathUtil.extractValue(_prop, regStart + "y", regEnd);
			if (_val != null && !_val.equals("")) {
				_y = Short.parseShort(_val);
			}
			
			// Every item entry must be an integer, since each is parsed here with
			// Integer.parseInt.
			int[] _bag = new int[_items.size()];
			
			for(int i = 0; i < _bag.length; i++) {
				_bag[i] = Integer.parseInt((String) _items.elementAt(i));
			}
			
			_items.removeAllElements();
			_items = null;
			
			_properties.addElement(new PropSprite(_id, _money, _type, _x, _y, _bag));
			
			// The next block is searched from this block's @propEnd, so blocks are read in file
			// order.
			_begin = _text.indexOf(regProperty, _end);
		}
		
		Game.props = _properties;
		_properties = null;
		_val = null;
	}
	
	public static void parseDramaPhases(String _allEvts) {
		if (Game.phaseIds == null || Game.phaseIds.size() <= 0) {
			return;
		}
		
		String 	_text = null;
		int 	_begin = 0;
		int		_end = 0;
		
		final String regStart = "@phaseDrama";
		final String regEnd = "\r\n";
		
		_text = _allEvts;
		
		final int _size = Game.phaseIds.size();
		
		int _id = 0;
		
		for(int i = 0; i < _size; i++) {
			_id = Integer.parseInt((String) Game.phaseIds.elementAt(i));
			
			// _begin is reset to 0 after each phase, so every start search covers the whole
			// section and the order of phases in the text does not matter.
			_begin = _text.indexOf(regStart + _id + "Start", _begin);
			
			if (_begin != -1) {
				_end = _text.indexOf(regEnd, _begin);
				
				// The end marker is also searched from the start of the section; the body begins
				// at the '\n' of the start marker's line ending.
				ActorSprite.parseScript(_text.substring(_end + 1, _text.indexOf(regStart + _id + "End", 0)));
				
				_end = 0;
			}
			
			_begin = 0;
		}	
	}
	
	public static void parseBossEvents(String _allEvts) {
		String 	_text = _allEvts;
		int 	_begin = 0;
		int		_end = 0;
				
		final String regStart = "@bossEventStart";
		final String regEnd = "@bossEventEnd";
		
		_begin = _text.indexOf("@afterBattleBossAllStart", _begin);
		
		if (_begin != -1) {
			_end = _text.indexOf("@afterBattleBossAllEnd", _begin);
			_text = _text.substring(_begin, _end);
		} else {
			return;
		}
		
		_begin = 0;
		_end = 0;
		
		_begin = _text.indexOf(regStart, _begin);
		
		String 	_item = null;
		int 	_id = 0;
		Vector 	_bossVector = null;

		while(_begin != -1) {
			
			_end = _text.indexOf(regEnd, _begin);
			// Block text drops the leading '@' of the start marker.
			_item = _text.substring(_begin + 1, _end);
			
			//-----------------------
			
			int _from = _item.indexOf("@id", 0);
			
			if (_from != -1) {
				_from = _item.indexOf("=", _from);
				// The id runs from '=' to the next CRLF, so '@id=4\r\n' gives 4.
				_id = Integer.parseInt(_item.substring(_from + 1,
						_item.indexOf("\r\n", _from)));
				
				_bossVector = new Vector();
				
				_from = _item.indexOf("@beS", 0);
				
				if (_from != -1) {
					String _block = _item.substring(_from + 1,
							_item.indexOf("@beE", _from));
					
					int _eid_s = _block.indexOf("@eid", 0);
					int _eid_end = 0;

					// The id string is element 0; the event groups follow from index 1.
					_bossVector.addElement(String.valueOf(_id));

					while(_eid_s != -1) {
						
						_eid_end = _block.indexOf("\r\n", _eid_s);

						// Several @eid entries on one line become one group; the scan then
						// continues after that line's CRLF.
						parseEvents(_block.substring(_eid_s, _eid_end), _bossVector);
						
						_eid_s = _block.indexOf("@eid", _eid_end);
						
					}
					
					Game.dramaEvents.addElement(_bossVector);
				}
			}
			
			// The next block is searched from this block's end marker.
			_begin = _text.indexOf(regStart, _end);
		}
		
		_text = null;
		_item = null;
		_bossVector = null;
	}
	
	public static void parseRoleAndAreaEvents(String _allEvts) {
		String 	_text = null;
		int 	_begin = 0;
		int		_end = 0;
		
		//------------- role events
		
		_text = _allEvts;
		_begin = 0;
				
		final String regRoleStart = "@roleEventStart";
		final String regRoleEnd = "@roleEventEnd";
		
		_begin = _text.indexOf(regRoleStart, 0);
		
		while (_begin != -1) {
			_end = _allEvts.indexOf(regRoleEnd, _begin);
			
			_text = _allEvts.substring(_begin + 1, _end);
			
			//-----------------------------
			
			parseEventGroup(_text, (byte) 1);
			
			_begin = _allEvts.indexOf(regRoleStart, _end);
		}
		
		//------------- area events
		
		_text = _allEvts;
		_begin = 0;
		
		final String regAreaEventStart = "@areaEventStart";
		final String regAreaEventEnd = "@areaEventEnd";

		_begin = _text.indexOf(regAreaEventStart, 0);

		while (_begin != -1) {
			_end = _allEvts.indexOf(regAreaEventEnd, _begin);
			
			_text = _allEvts.substring(_begin + 1, _end);
			
			//-------------------------------------------
			
			parseEventGroup(_text, (byte) 2);
			
			_begin = _allEvts.indexOf(regAreaEventStart, _end);
		}
	}
	
	public static void parseEventGroup(String _text, byte _type) {
		int 	_begin = 0;
		int		_end = 0;

		String 	_item = null;
		int		_id = 0;
		Vector 	_events = null;
		
		final String regStart = "@";
		final String regEnd = "\r\n";
		
		_begin = _text.indexOf(regStart + "id", _begin);
		
		if (_begin != -1) {
			// The id value runs from the '=' after @id to the next CRLF.
			_end = _text.indexOf("=", _begin);
			_begin = _end;
			
			_end = _text.indexOf(regEnd, _begin);
			_item = _text.substring(_begin + 1, _end);
			
			_id = Integer.parseInt(_item);
			
			_events = new Vector();
			
			// The search resumes from the id's '=' position; without a @beS body the method
			// returns before anything is attached.
			_begin = _text.indexOf("@beS", _begin);
			
			if (_begin != -1) {
				_end = _text.indexOf("@beE", _begin);
				_text = _text.substring(_begin + 1, _end);
			} else {
				return;
			}

			//--------------------------------------- analysis
			
			String 		_bid = null;
			int 		_bidValue = 0;
			int 		_bid_i = 0;
			int 		_bid_end = 0;

			int 		_hintId = 0;
			boolean 	_auto = false;

			//---------------------------------------

			_begin = _text.indexOf("@bid", 0);
			
			_bid_i = _text.indexOf("=", _begin);
			_bid_end = _text.indexOf(regEnd, _bid_i);
			
			_bid = _text.substring(_bid_i + 1, _bid_end);
			_bidValue = Integer.parseInt(_bid);
			
			// a disabled block contributes no events
			if (!Game.isEventDisabled(String.valueOf(_bidValue))) {
				_begin = 0;
				_begin = _text.indexOf("@auto", _begin);
				_auto = (_begin != -1);
				
				_begin = 0;
				_begin = _text.indexOf("@hintId", _begin);
				
				_bid_i = _text.indexOf("=", _begin);
				_bid_end = _text.indexOf(regEnd, _bid_i);
				_bid = _text.substring(_bid_i + 1, _bid_end);
				_hintId = Integer.parseInt(_bid);
				
				int 	_eid_s = 0;
				int 	_eid_end = 0;
				
				_begin = 0;
				// The event scan starts after the '=' of @hintId, so only @eid lines placed after
				// @hintId are read.
				_eid_s = _text.indexOf("@eid", _bid_i);
				_bid = null;
				
				// Header order is fixed: index 0 is the @bid string, 1 the auto flag, 2 the
				// @hintId string, and groups start at index 3.
				_events.addElement(String.valueOf(_bidValue));
				_events.addElement(new Boolean(_auto));			
				_events.addElement(String.valueOf(_hintId));
				
				while(_eid_s != -1) {
					
					_eid_end = _text.indexOf("\r\n", _eid_s);
					_item = _text.substring(_eid_s, _eid_end);
					
					parseEvents(_item, _events);
					
					_eid_s = _text.indexOf("@eid", _eid_end);
				}
			}

			// The three header entries are added whenever the block is enabled, so an empty vector
			// here means the block was disabled; an enabled block with no @eid lines is still
			// attached with just its header.
			if (_events.size() <= 0) {
				return;
			}
			
			if (_type == 1) {
				Actor _owner = Game.findActor(_id);
				
				if (_owner != null) {
					_owner.addEvent(_events);
				}
			} else if (_type == 2) {
				
				// While Game.ignoreEvent is set, area id 100001 gets no events; other areas are
				// unaffected.
				if (Game.ignoreEvent) {
					if (_id == 100001) {
						return;
					}
				}
				
				SpawnMessage _owner = Game.findSpawn(_id);
				
				if (_owner != null) {
					// links is created on first use, so one spawn can collect several area event
					// vectors in file order.
					if (_owner.links == null) {
						_owner.links = new Vector();
					}
					
					_owner.links.addElement(_events);
				}
			} else if (_type == 3) {
				Actor _owner = Game.findNpc(_id);
				
				if (_owner != null) {
					_owner.addEvent(_events);
				}
			}
			
			_events = null;
		}
		
		_text = null;
		_item = null;
	}
	
	public static void parseEvents(String _item, Vector _events) {
		int 	_begin = 0;
		int 	_end = 0;
		int 	_tmp = 0;
		
	
		final String regStart = "@";
		
		String _val = null;
		

		final String regSplice = "|";

		final String strILD_eventlist = "@eid";
		final String strILD_start = "=";		
		final String strILD_end = "|";
		
		int 	_ss_begin = 0;
		_begin = _item.indexOf(strILD_eventlist, 0);

		final String typeSpeak = "SPEAK_EVENT";
		final String typeStageChange = "STAGE_CHANGE_EVENT";
		final String typeMovieEvent = "MOVIE_EVENT";
		final String typeFocusMove = "FOCUS_MOVE_EVENT";
		final String typeFocusComebackToActor = "FOCUS_COMEBACKTO_ACTOR_EVENT";
		final String typeSelect = "SELECT_OPERATE_EVENT";
		final String type_auto_hint = "AUTO_HINT_EVENT";
		final String type_black_poetry = "BLACK_POETRY_EVENT";
		final String type_start_quake_event = "START_QUAKE_EVENT";
		final String type_stop_quake_event = "STOP_QUAKE_EVENT";
		final String type_get_task_event = "GET_TASK_EVENT";
		final String type_task_allfinish_event = "TASK_ALLFINISH_EVENT";
		final String type_refresh_script_event = "REFRESH_SCRIPT_EVENT";
		final String type_delete_event_event = "DELETE_EVENT_EVENT";
		final String type_revert_event_event = "REVERT_EVENT_EVENT";
		final String type_shop_event = "SHOP_EVENT";
		final String type_is_have_item_event = "IS_HAVE_ITEM";
		final String type_goto_bigmap_event = "GOTO_BIG_MAP";
		final String type_set_focus_event = "SET_FOCUS_EVENT";
		final String type_role_move_event = "ROLE_MOVE_EVENT";
		final String type_role_speed_event = "ROLE_SPEED_EVENT";
		final String type_role_position_event = "ROLE_POSITION_EVENT";
		final String type_role_disappear_event = "ROLE_DISAPPEAR_EVENT";
		final String type_role_appear_event = "ROLE_APPEAR_EVENT";
		final String type_role_turnaround_event = "ROLE_TURNAROUND_EVENT";
		final String type_game_standby_time_event = "GAME_STANDBY_TIME_EVENT";
		final String type_get_item_event = "GET_ITEM_EVENT";
		final String type_delete_item_event = "DELETE_ITEM_EVENT";
		final String type_open_drama_event = "OPEN_DRAMA_EVENT";
		final String type_close_drama_event = "CLOSE_DRAMA_EVENT";
		final String type_open_task_event = "OPEN_TASK_EVENT";
		final String type_close_task_event = "CLOSE_TASK_EVENT";
		final String type_boss_appear_event = "BOSS_APPEAR_EVENT";
		final String type_smithing_event = "SMITHING_EVENT";
		final String type_boss_ai_start_event = "BOSS_AI_START_EVENT";
		final String type_boss_ai_close_event = "BOSS_AI_CLOSE_EVENT";
		final String type_draw_cg_start_event = "DRAW_CG_START_EVENT";
		final String type_get_weapon_event = "GET_WEAPON_EVENT";
		final String type_check_boss_the_first_battle_event = "CHECK_BOSS_THE_FIRST_BATTLE_EVENT";
		
		final String type_open_stage_event = "OPEN_STAGE_EVENT";
		final String type_close_stage_event = "CLOSE_STAGE_EVENT";
		final String type_goto_fumo_event = "GOTO_FUMO_EVENT";
		final String type_load_game_event = "LOAD_GAME_EVENT";
		final String type_scene_plot_black_sceen_event = "SCENE_PLOT_BLACK_SCREEN_EVENT";
		final String type_actor_sprite_appear = "ACTOR_SPRITE_APPEAR";
		final String type_actor_sprite_disappear = "ACTOR_SPRITE_DISAPPEAR";
		final String type_ani_play_event = "ANI_PLAY_EVENT";
		final String type_gulong_skillattack_event = "GULONG_SKILLATTACK_EVENT";
		final String type_black_screen_event = "BLACK_SCREEN_EVENT";
		final String type_set_scene_id_event = "SET_SCENEID_EVENT";
		final String type_check_killed_monster_count_event = "CHECK_KILL_MONSTER_COUNT_EVENT";
		final String type_focus_moveto_actor_event = "FOCUS_MOVETO_ACTOR_EVENT";
		final String type_study_leftright_move_event = "STUDY_LEFTRIGHT_MOVE_EVENT";
		final String type_save_game_event = "SAVE_GAME_EVENT";
		final String type_skill_bisha_event = "SKILL_BISHA_EVENT";
		final String type_monster_appear_event = "MONSTER_APPEAR_EVENT";
		final String type_open_smallgame_event = "OPEN_SMALLGAME_EVENT";
		final String type_open_weapon_event = "OPEN_WEAPON_EVENT";
		final String type_close_weapon_event = "CLOSE_WEAPON_EVENT";
		final String type_open_skill_event = "OPEN_SKILL_EVENT";
		final String type_close_skill_event = "CLOSE_SKILL_EVENT";
		final String type_game_over_event = "GAME_OVER_EVENT";
		final String type_sms_send_event = "SMS_SEND_EVENT";

		Message 	_message = null;
		
		// messages of this line, added to _events as one group
		Vector 		_group = new Vector();

		while (_begin != -1) {
			
			_message = null;

			// The entry's text starts one past its first '=' and stops at the next @eid, so each
			// entry's keys stay inside its own text.
			_tmp = _item.indexOf(strILD_start, _begin);

			_end = _item.indexOf(strILD_eventlist, _tmp);

			String _text = _item.substring(_tmp + 1,
					(_end == -1 ? _item.length() : _end));

			// The type name ends at the first '|'; an entry with no '|' is a bare type name such
			// as 'SAVE_GAME_EVENT'.
			_ss_begin = _text.indexOf(strILD_end, 0);
			
			if (_ss_begin == -1) {
				_ss_begin = _text.length();
			}
			
			String _eventType = _text.substring(0, _ss_begin);

			// Type names are compared exactly; the types handled here build their own message, and
			// the later ones are passed to createEvent.
			if (_eventType.equals(typeSpeak)) {
				int 		_rid = -1;
				Actor 		_actor = null;
				boolean 	_isTurn = false;
				String 		_talk = null;

				// @rid is required for a speak entry, since its value is trimmed without a null
				// check; a blank value keeps rid -1 and no actor.
				_val = MathUtil.extractValue(_text, regStart + "rid", regSplice);
				
				if (!_val.trim().equals("")) {
					_rid = Integer.parseInt(_val);
					_actor = Game.findActor(_rid);
				} 
				
				_val = null;

				_val = MathUtil.extractValue(_text, regStart + "isTurn", regSplice);

				// 'T' turns isTurn on; 'F', any other value or a missing key leaves it false.
				if (_val != null && !_val.equals("")) {
					if (_val.equals("F")) {
						_isTurn = false;
					} else if (_val.equals("T")) {
						_isTurn = true;
					}
				}

				_val = null;

				_talk = MathUtil.extractValue(_text, regStart + "talk", regSplice);
				
				// Type 0 carries the talk text with the speaker from Game.findActor, which stays
				// null when no rid was given.
				_message = new TextMessage((short) 0, _talk, _actor, _rid, _isTurn);
				
				_rid = -1;
				_actor = null;
				_isTurn = false;
				_talk = null;
			} else if (_eventType.equals(typeStageChange)) {
				short 	_stage = 0;
			
				_val = MathUtil.extractValue(_text, regStart + "stage", regSplice);
				
				// @stage, @x and @y are required and must fit a short; unlike @dir they are parsed
				// without a presence check.
				_stage = Short.parseShort(_val);
				
				_val = null;
				
				_val = MathUtil.extractValue(_text, regStart + "dir", regSplice);
				
				byte 	_dir = 0;
				
				// up or left give 1, right or down give 2, anything else 0.
				if (_val != null && !_val.equals("")) {
					if (_val.equals("up") || _val.equals("left")) {
						_dir = 1;
					} else if (_val.equals("right") || _val.equals("down")) {
						_dir = 2;
					}
				}
				
				_val = null;
				
				short 	_targetX = 0; 
				short 	_targetY = 0;
				
				_val = MathUtil.extractValue(_text, regStart + "x", regSplice);
				
				_targetX = Short.parseShort(_val);
				
				_val = null;
				
				_val = MathUtil.extractValue(_text, regStart + "y", regSplice);
		
				_targetY = Short.parseShort(_val);
				
				_val = null;
				
				_message = new StageChangeEvent((short) 3, _stage, _dir, _targetX, _targetY);
				
				_stage = 0;
				_dir = 0;
				_targetX = 0;
				_targetY = 0;
			} else if (_eventType.equals(typeFocusMove)) {
				short 	_speed = 0;
				
				_val = MathUtil.extractValue(_text, regStart + "speed", regSplice);
				
				if (_val != null && !_val.equals("")) {
					_speed = Short.parseShort(_val);
				}
				
				_val = null;
				
				short  _destX = 0;
				
				_val = MathUtil.extractValue(_text, regStart + "destX", regSplice);
				
				if (_val != null && !_val.equals("")) {
					_destX = Short.parseShort(_val);
				}
				
				_val = null;
				
				short _destY = 0;
				
				_val = MathUtil.extractValue(_text, regStart + "destY", regSplice);
				
				if (_val != null && !_val.equals("")) {
					_destY = Short.parseShort(_val);
				}
				
				_val = null;
				
				// Type 4 PositionMessage; a missing speed or destination defaults to 0.
				_message = new PositionMessage((short) 4, _speed, _destX, _destY);
				
				_speed = 0;
			} else if (_eventType.equals(typeMovieEvent)) {
				boolean _isOnOff = false;
				
				_val = MathUtil.extractValue(_text, regStart + "isOnOff", regSplice);
				
				if (_val != null && !_val.equals("")) {
					// Only the exact value 'true' switches it on.
					if (_val.equals("true")) {
						_isOnOff = true;
					} else {
						_isOnOff = false;
					}
				}
					
				// Type 2 is the same message type that the wrapper groups at the end of this
				// method use.
				_message = new DataMessage((short) 2, _isOnOff);
				
				_isOnOff = false;
			} else if(_eventType.equals(typeFocusComebackToActor)) {
				_message = new DataMessage((short) 6);
			} else if(_eventType.equals(typeSelect)) {
				//----------------------------------- get id
				
				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);
				
				int _id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;
				
				//----------------------------------- get hint
				
				_val = MathUtil.extractValue(_text, regStart + "hint", regSplice);
				
				String _hint = _val;
				
				_val = null;
				
				//----------------------------------- select 1
				
				int _from = 0;
				int _to = 0;
				
				// The two options and two targets are read in order, each search starting at the
				// previous match's '=', so both @sel keys must come before both @doEvent keys.
				// '@sel=Yes|@sel=No|@doEvent=10|@doEvent=11' gives options {Yes, No} and targets
				// {10, 11}.
				_from = _text.indexOf(regStart + "sel", _from);
				_from = _text.indexOf("=", _from);
				_to = _text.indexOf(regSplice, _from);
				
				String 	_s1 = _text.substring(_from + 1, _to);
				int 	_d1 = 0;

				//----------------------------------- select 2
				
				_from = _text.indexOf(regStart + "sel", _from);
				_from = _text.indexOf("=", _from);
				_to = _text.indexOf(regSplice, _from);
				
				String 	_s2 = _text.substring(_from + 1, _to);
				int 	_d2 = 0;
				
				//----------------------------------- do event 1
				
				_from = _text.indexOf(regStart + "doEvent", _from);
				_from = _text.indexOf("=", _from);
				// The first @doEvent needs a following '|'; the second may end the entry, and its
				// value then runs to the end of the text.
				_to = _text.indexOf(regSplice, _from);
				
				_val = _text.substring(_from + 1, _to);
				
				_d1 = Integer.parseInt(_val);
				
				_val = null;
				
				//----------------------------------- do event 2
				
				_from = _text.indexOf(regStart + "doEvent", _from);
				_from = _text.indexOf("=", _from);
				_to = _text.indexOf(regSplice, _from);
				
				_val = _text.substring(_from + 1, (_to == -1 ? _text.length() : _to) );
				
				_d2 = Integer.parseInt(_val);
				
				//----------------------------------- ready message
				
				String[] 	_sels = new String[]{_s1, _s2};
				int[] 		_doEvents = new int[]{_d1, _d2};
			
				// Type 5 pairs option i with target i; the id defaults to -1 when @id is absent.
				_message = new MenuMessage((short) 5, _id, _hint, _sels, _doEvents);
				
				_id = -1;
				_hint = null;
				_sels = null;
				_doEvents = null;
				
				_s1 = null;
				_s2 = null;
			} else if(_eventType.equals(type_auto_hint)) {
				

				_val = MathUtil.extractValue(_text, regStart + "hintStr", regSplice);
				
				String 	_hintStr = _val;
				byte 	_key = 0;
				
				_val = null;
				_val = MathUtil.extractValue(_text, regStart + "key", regSplice);
				
				// @key is required; the int is narrowed to a byte, so 200 becomes -56 while 0 to
				// 127 keep their value.
				_key = (byte) Integer.parseInt(_val);
				
				_message = new DataMessage((short) 7, _hintStr, _key);
				
				_val = null;
				_hintStr = null;
				_key = 0;
			} else if(_eventType.equals(type_black_poetry)) {
				_val = MathUtil.extractValue(_text, regStart + "speed", regSplice);
				
				int 	_speed = 0;
						
				if (_val != null && !_val.equals("")) {
					_speed = Integer.parseInt(_val);
				}
				
				_val = null;
				_val = MathUtil.extractValue(_text, regStart + "str", regSplice);	
				
				String _str = _val;
				
				// Type 8, with speed 0 when absent; type 8 is one of the types that trigger the
				// movie wrapper below.
				_message = new DataMessage((short) 8, _str, _speed);
				
				_str = null;
				_val = null;
				_speed = 0;
			} else if(_eventType.equals(type_start_quake_event)) {
				_val = MathUtil.extractValue(_text, regStart + "qa", regSplice);					
				int 	_qa = 0;
				
				if (_val != null && !_val.equals("")) {
					_qa = Integer.parseInt(_val);
				}
				
				// Type 9 with the @qa value, 0 when absent.
				_message = new DataMessage((short) 9, _qa);
				
				_val = null;
				_qa = 0;
			} else if(_eventType.equals(type_stop_quake_event)) {
				_message = new DataMessage((short) 10);				
			} else if(_eventType.equals(type_get_task_event)) {
				_val = MathUtil.extractValue(_text, regStart + "taskId", regSplice);					
				int 	_taskId = -1;
				
				if (_val != null && !_val.equals("")) {
					_taskId = Integer.parseInt(_val);
				}
				
				// Types 11 and 12 both carry a task id that defaults to -1.
				_message = new DataMessage((short) 11, _taskId);
				
				_val = null;
				_taskId = -1;
			} else if(_eventType.equals(type_task_allfinish_event)) {
				
				_val = MathUtil.extractValue(_text, regStart + "taskId", regSplice);					
				int 	_taskId = -1;
				
				if (_val != null && !_val.equals("")) {
					_taskId = Integer.parseInt(_val);
				}
				
				_message = new DataMessage((short) 12, _taskId);
				
				_val = null;
				_taskId = -1;
				
			} else if(_eventType.equals(type_refresh_script_event)) {
				_message = new DataMessage((short) 13);			
			} else if(_eventType.equals(type_delete_event_event)) {
				_val = MathUtil.extractValue(_text, regStart + "eId", regSplice);					
				int 	_eid = -1;
				
				if (_val != null && !_val.equals("")) {
					_eid = Integer.parseInt(_val);
				}
				
				// Types 14 and 15 carry the value keyed @eId with a capital I, -1 when absent.
				_message = new DataMessage((short) 14, _eid);
				
				_val = null;
				_eid = -1;
			} else if(_eventType.equals(type_revert_event_event)) {
				_val = MathUtil.extractValue(_text, regStart + "eId", regSplice);					
				int 	_eid = -1;
				
				if (_val != null && !_val.equals("")) {
					_eid = Integer.parseInt(_val);
				}

				_message = new DataMessage((short) 15, _eid);
				
				_val = null;
				_eid = -1;
			} else if(_eventType.equals(type_shop_event)) {
				_message = new DataMessage((short) 16);
			} else if(_eventType.equals(type_is_have_item_event)) {
			

		 		_val = MathUtil.extractValue(_text, regStart + "itemId", regSplice);	
		 		
				int _itemId = -1;		 		
				
		 		if (_val != null && !_val.equals("")) {
		 			_itemId = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "count", regSplice);	

		 		int _count = 0;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_count = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "doYes", regSplice);	

		 		int _doYes = -1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_doYes = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "doNo", regSplice);	

		 		int _doNo = -1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_doNo = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;
		
				// Type 17 carries item id, count and the two branch targets; missing targets stay
				// -1.
				_message = new DataMessage((short) 17, _itemId, _count, _doYes, _doNo);
				
				_itemId = -1;
				_count = 0;
				_doYes = -1;
				_doNo = -1;
			} else if(_eventType.equals(type_goto_bigmap_event)) {
				// Type 18 has no fields and is the third type that triggers the movie wrapper
				// below.
				_message = new DataMessage((short) 18);
			} else if(_eventType.equals(type_set_focus_event)) {
				
				_val = MathUtil.extractValue(_text, regStart + "rid", regSplice);	

		 		int _rid = -1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_rid = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;
		 		
				// Type 19 with the role id, -1 when @rid is absent.
				_message = new DataMessage((short) 19, _rid);
				
				_rid = 0;
			} else if(_eventType.equals(type_role_move_event)) {
				
				_val = MathUtil.extractValue(_text, regStart + "rid", regSplice);	

		 		int _rid = -1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_rid = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "dir", regSplice);	

		 		// Direction defaults to 1; only 'right' changes it to 2.
		 		int _dir = 1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			if (_val.equals("right")) {
		 				_dir = 2;
		 			} else if (_val.equals("left")) {
		 				_dir = 1;
		 			}
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "dis", regSplice);	

		 		short _dis = 0;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_dis = Short.parseShort(_val);
		 		}	
		 		
		 		_val = null;
		 		
				// Type 20 with role id, direction and distance.
				_message = new DataMessage((short) 20, _rid, _dir, _dis);
				
				_rid = -1;
				_dir = 1;
				_dis = 0;
			
			} else if(_eventType.equals(type_role_speed_event)) {

				_val = MathUtil.extractValue(_text, regStart + "speed", regSplice);			
		 		int _speed = 0;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_speed = Integer.parseInt(_val);
		 		}		 		
		 		_val = null;
		 		
				// Type 23 carries only a speed, with no role id.
				_message = new DataMessage((short) 23, _speed);
				
				_speed = 0;			
			} else if(_eventType.equals(type_role_position_event)) {
				
				_val = MathUtil.extractValue(_text, regStart + "rid", regSplice);	

		 		int _rid = -1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_rid = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;

				_val = MathUtil.extractValue(_text, regStart + "dir", regSplice);	

		 		int _dir = 1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			if (_val.equals("right")) {
		 				_dir = 2;
		 			} else if (_val.equals("left")) {
		 				_dir = 1;
		 			}
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "x", regSplice);	

		 		short _x = 0;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_x = Short.parseShort(_val);
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "y", regSplice);	

		 		short _y = 0;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_y = Short.parseShort(_val);
		 		}	
		 		
		 		_val = null;
				
				// Type 21 places a role at (x, y) facing dir; type 25 below uses the same fields
				// for an appearing role.
				_message = new DataMessage((short) 21, _rid, _dir, _x, _y);
				
				_rid = -1;
				_dir = 1;
				_x = 0;
				_y = 0;
				
			} else if(_eventType.equals(type_role_disappear_event)) {
				
				_val = MathUtil.extractValue(_text, regStart + "rid", regSplice);	

		 		int _rid = -1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_rid = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;
		 		
				// Type 24 with only the role id.
				_message = new DataMessage((short) 24, _rid);
				
				_rid = -1;
			} else if(_eventType.equals(type_role_appear_event)) {
				_val = MathUtil.extractValue(_text, regStart + "rid", regSplice);	

		 		int _rid = -1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_rid = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;

				_val = MathUtil.extractValue(_text, regStart + "dir", regSplice);	

		 		int _dir = 1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			if (_val.equals("right")) {
		 				_dir = 2;
		 			} else if (_val.equals("left")) {
		 				_dir = 1;
		 			}
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "x", regSplice);	

		 		short _x = 0;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_x = Short.parseShort(_val);
		 		}	
		 		
		 		_val = null;
		 		
				_val = MathUtil.extractValue(_text, regStart + "y", regSplice);	

		 		short _y = 0;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_y = Short.parseShort(_val);
		 		}	
		 		
		 		_val = null;
				
				_message = new DataMessage((short) 25, _rid, _dir, _x, _y);
				
				_rid = -1;
				_dir = 1;
				_x = 0;
				_y = 0;
			} else if(_eventType.equals(type_role_turnaround_event)) {
				

				_val = MathUtil.extractValue(_text, regStart + "rid", regSplice);	

		 		int _rid = -1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_rid = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;

				_val = MathUtil.extractValue(_text, regStart + "dir", regSplice);	

		 		int _dir = 1;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			if (_val.equals("left")) {
		 				_dir = 1;
		 			} else if (_val.equals("right")) {
		 				_dir = 2;
		 			}
		 		}	
		 		
		 		_val = null;
				
				// Type 26 with role id and direction.
				_message = new DataMessage((short) 26, _rid, _dir);
				
				_rid = -1;
				_dir = 1;
				
			} else if(_eventType.equals(type_game_standby_time_event)) {
				_val = MathUtil.extractValue(_text, regStart + "second", regSplice);	

		 		int _second = 0;
		 		
		 		if (_val != null && !_val.equals("")) {
		 			_second = Integer.parseInt(_val);
		 		}	
		 		
		 		_val = null;
				
				// Type 27 with the @second count, 0 when absent.
				_message = new DataMessage((short) 27, _second);
				
				_second = 0;
			} else if(_eventType.equals(type_get_item_event)) {
				
				_val = MathUtil.extractValue(_text, regStart + "itemId", regSplice);
				
                int _itemId = -1;                
                
                if (_val != null && !_val.equals("")) {
                    _itemId = Integer.parseInt(_val);
                }    
                
                _val = null;

                _val = MathUtil.extractValue(_text, regStart + "count", regSplice);
				
				int _count = 0;
				
				if (_val != null && !_val.equals("")) {
					_count = Integer.parseInt(_val);
				}
				
				_val = null;
				
				// Types 28 and 29 both carry item id and count; only the type code differs.
				_message = new DataMessage((short) 28, _itemId, _count);
				
				_count = 0;
				_itemId = -1;
			} else if(_eventType.equals(type_delete_item_event)) {
				
				_val = MathUtil.extractValue(_text, regStart + "itemId", regSplice);
                
				int _itemId = -1;                                
                
                if (_val != null && !_val.equals("")) {
                    _itemId = Integer.parseInt(_val);
                }    
                
                _val = null;
                
				_val = MathUtil.extractValue(_text, regStart + "count", regSplice);
				
				int _count = 0;
				
				if (_val != null && !_val.equals("")) {
					_count = Integer.parseInt(_val);
				}
				
				_val = null;
				
				_message = new DataMessage((short) 29, _itemId, _count);
				
				_count = 0;
				_itemId = -1;
			} else if(_eventType.equals(type_open_drama_event)) {
				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);
				
				int _id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;
				
				// Types 30 to 33 each carry one @id value, -1 when absent.
				_message = new DataMessage((short) 30, _id);
				
				_id = -1;
			} else if(_eventType.equals(type_close_drama_event)) {
				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);
				
				int _id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;
				
				_message = new DataMessage((short) 31, _id);
				
				_id = -1;
			} else if(_eventType.equals(type_open_task_event)) {
				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);
				
				int _id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;
				
				_message = new DataMessage((short) 32, _id);
				
				_id = -1;
			} else if(_eventType.equals(type_close_task_event)) {
				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);
				
				int _id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;
				
				_message = new DataMessage((short) 33, _id);
				
				_id = -1;
			} else if(_eventType.equals(type_boss_appear_event)) {
				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);
				
				int _id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;
				_val = MathUtil.extractValue(_text, regStart + "dir", regSplice);	
				// Here a missing or unknown direction gives -1, not the 1 used by the role events.
				int _dir = -1;
				
				if (_val != null && !_val.equals("")) {
					if (_val.equals("left")) {
						_dir = 1;
					} else if (_val.equals("right")) {
						_dir = 2;
					}
				}

				_val = null;
	
				_val = MathUtil.extractValue(_text, regStart + "x", regSplice);	
				short 	_x = 0;
		        
		        if (_val != null && !_val.equals("")) {
		            _x = Short.parseShort(_val);
		        }    
		        _val = null;
		        
		        _val = MathUtil.extractValue(_text, regStart + "y", regSplice);    
		        short     _y = 0;
		        
		        if (_val != null && !_val.equals("")) {
		            _y = Short.parseShort(_val);
		        }    
		        _val = null;
		        
				_val = MathUtil.extractValue(_text, regStart + "level", regSplice);
				short   _level = 0;
		        
		        if (_val != null && !_val.equals("")) {
		            _level = Short.parseShort(_val);
		        }    
		        _val = null;
				
		        // Game.bossActive is set while the entry is parsed, not when the event later runs;
		        // loadMap resets it before parsing.
		        Game.bossActive = true;
		        
				_message = new DataMessage((short) 34, _id, _dir, _x, _y, _level);
				
				_id = -1;
				_dir = -1;
				_x = 0;
				_y = 0;
			} else if(_eventType.equals(type_smithing_event)) {
				
			} else if(_eventType.equals(type_boss_ai_start_event)) { 
				
				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);    
				int 	_id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;

				// Types 35 and 51 carry the boss id for AI start and close.
				_message = new DataMessage((short) 35, _id);
				
				_id = -1;
			} else if(_eventType.equals(type_boss_ai_close_event)) { 

				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);    
				int 	_id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;
				_message = new DataMessage((short) 51, _id);
				
				_id = -1;
			} else if(_eventType.equals(type_draw_cg_start_event)) { 
				
				_val = MathUtil.extractValue(_text, regStart + "path", regSplice);  
				String 	_path = _val;

				_val = null;
				final String strInfo = "info";
				
				_val = MathUtil.extractValue(_text, regStart + strInfo, regSplice);					
				String  _info = _val;
				
				// Type 52 with the @path and @info strings, passed as read without a presence
				// check.
				_message = new DataMessage((short) 52, _path, _info);
				
				_val = null;
				_path = null;
				_info = null;
				
			} else if(_eventType.equals(type_get_weapon_event)) { 
				
				String strWeapon = "isGet";
				
				_val = MathUtil.extractValue(_text, regStart + strWeapon, regSplice);
				boolean _isGet = false;
				
				// @isGet is required, since equals is called on its value; only 'true' gives true.
				if (_val.equals("true")) {
					_isGet = true;
				}
				
				_message = new DataMessage((short) 110, _isGet);
				
				_val = null;
				_isGet = false;
				
			} else if(_eventType.equals(type_check_boss_the_first_battle_event)) { 
				
				_val = MathUtil.extractValue(_text, regStart + "id", regSplice);					
				int 	_id = -1;
				
				if (_val != null && !_val.equals("")) {
					_id = Integer.parseInt(_val);
				}
				
				_val = null;
				
				int _from = 0;
				int _to = 0;
				
				// The two @doEvent targets are read as in the select entry: the first needs a
				// trailing '|', the second may run to the end of the text.
				_from = _text.indexOf(regStart + "doEvent", _from);
				_from = _text.indexOf("=", _from);
				_to = _text.indexOf(regSplice, _from);
				
				_val = _text.substring(_from + 1, _to);
				
				final int _d1 = Integer.parseInt(_val);
				
				_val = null;
				_from = _text.indexOf(regStart + "doEvent", _from);
				_from = _text.indexOf("=", _from);
				_to = _text.indexOf(regSplice, _from);
				
				_val = _text.substring(_from + 1, (_to == -1 ? _text.length() : _to));
				
				final int _d2 = Integer.parseInt(_val);
				
				// Type 36 with the boss id and both targets.
				_message = new DataMessage((short) 36, _id, _d1, _d2);
				
				_val = null;
				_id = -1;
			} else if (_eventType.equals(type_open_stage_event)) {
				// The remaining types are built by createEvent from the same entry text.
				_message = createEvent(type_open_stage_event, _text);
			} else if (_eventType.equals(type_close_stage_event)) {
				_message = createEvent(type_close_stage_event, _text);
			} else if (_eventType.equals(type_goto_fumo_event)) {
				_message = createEvent(type_goto_fumo_event, _text);
			} else if (_eventType.equals(type_load_game_event)) {
				_message = createEvent(type_load_game_event, _text);
			} else if (_eventType.equals(type_scene_plot_black_sceen_event)) {
				_message = createEvent(type_scene_plot_black_sceen_event, _text);
			} else if (_eventType.equals(type_actor_sprite_appear)) {
				// The casts mean createEvent must return a DataMessage or null for these two
				// types.
				_message = (DataMessage) createEvent(type_actor_sprite_appear, _text);
			} else if (_eventType.equals(type_actor_sprite_disappear)) {
				_message = (DataMessage) createEvent(type_actor_sprite_disappear, _text);
			} else if (_eventType.equals(type_ani_play_event)) {
				_message = createEvent(type_ani_play_event, _text);
			} else if (_eventType.equals(type_gulong_skillattack_event)) {
				_message = createEvent(type_gulong_skillattack_event, _text);
			} else if (_eventType.equals(type_black_screen_event)) {
				_message = createEvent(type_black_screen_event, _text);
			} else if (_eventType.equals(type_set_scene_id_event)) {
				_message = createEvent(type_set_scene_id_event, _text);
			} else if (_eventType.equals(type_check_killed_monster_count_event)) {
				_message = createEvent(type_check_killed_monster_count_event, _text);
			} else if (_eventType.equals(type_focus_moveto_actor_event)) {
				_message = createEvent(type_focus_moveto_actor_event, _text);
			} else if (_eventType.equals(type_study_leftright_move_event)) {
				_message = createEvent(type_study_leftright_move_event, _text);
			} else if (_eventType.equals(type_save_game_event)) {
				_message = createEvent(type_save_game_event, _text);
			} else if (_eventType.equals(type_skill_bisha_event)) {
				_message = createEvent(type_skill_bisha_event, _text);
			} else if (_eventType.equals(type_monster_appear_event)) {
				_message = createEvent(type_monster_appear_event, _text);
			} else if (_eventType.equals(type_open_smallgame_event)) {
				_message = createEvent(type_open_smallgame_event, _text);
			} else if (_eventType.equals(type_open_weapon_event)) {
				_message = createEvent(type_open_weapon_event, _text);
			} else if (_eventType.equals(type_close_weapon_event)) {
				_message = createEvent(type_close_weapon_event, _text);
			} else if (_eventType.equals(type_open_skill_event)) {
				_message = createEvent(type_open_skill_event, _text);
			} else if (_eventType.equals(type_close_skill_event)) {
				_message = createEvent(type_close_skill_event, _text);
			} else if (_eventType.equals(type_game_over_event)) {
				_message = createEvent(type_game_over_event, _text);
			} else if (_eventType.equals(type_sms_send_event)) {
				_message = createEvent(type_sms_send_event, _text);
			}
			
			// Messages join the group in entry order; null from an unmatched type or a smithing
			// entry is skipped.
			if (_message != null) {
				_group.addElement(_message);
			}
			
			// _end is -1 when this entry was the last on the line.
			if (_end == -1) {
				break;
			}
			
			_begin = _item.indexOf(strILD_eventlist, _end);
		}
		
		// stage change, black poetry and big map are wrapped in movie off/on groups
		boolean _hasBlocking 	= false;
		boolean _start 			= false;
		
		// Only the first message of type 3, 8 or 18 decides: a group [3, 18] gets both wrappers,
		// while [18, 3] gets only the movie-off group, because the loop stops at the first match.
		for(int i = 0; i < _group.size(); i++) {
			_message = (Message) _group.elementAt(i);

			if(_message.type == 3 ||
					_message.type == 8 || 
						_message.type == 18) {
				
				_hasBlocking = true;
				_start = true;
				
				if (_message.type == 18) {
					_start = false;
				}
				
				break;
			}
		}
		
		// The movie-off group goes in before the line's group and the movie-on group after it,
		// each as its own one-element vector, so _events gains up to three entries per line.
		if (_hasBlocking) {
			Vector _tmpV = new Vector();
			
			_tmpV.addElement(new DataMessage((short) 2, false));
			
			_events.addElement(_tmpV);
		}
		
		// An empty group is not added, and no wrappers are added for it either, since the scan
		// above finds nothing in it.
		if (_group.size() > 0) {
			_events.addElement(_group);
		}
		
		if (_start) {
			Vector _tmpV = new Vector();
			
			_tmpV.addElement(new DataMessage((short) 2, true));
			
			_events.addElement(_tmpV);	
		}
		
		_begin = 0;
		_end = 0;
		_tmp = 0;
		_ss_begin = 0;
		_message = null;
		_ss_begin = 0;
	}
	
	/**
	 * Builds the DataMessage for one of the later event types named by _type, reading its keys
	 * from the entry text with '|' as delimiter. Every key is optional and falls back to a
	 * default, mostly -1 or 0. A type name not listed here returns null, which parseEvents skips.
	 */
	public static Message createEvent(String _type, String _text) {
		Message _message = null;
		
		String _val = null;
		
		if (_type.equals("OPEN_STAGE_EVENT")) {
			_val = MathUtil.extractValue(_text, "@whichMapId", "|");
			short 	_whichMapId = -1;
						
			if (_val != null && !_val.equals("")) {
				// The map id is parsed as a short here but as an int for CLOSE_STAGE_EVENT below;
				// the second value's key is @seq.
				_whichMapId = Short.parseShort(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@seq", "|");
			short 	_seg = -1;
						
			if (_val != null && !_val.equals("")) {
				_seg = Short.parseShort(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@sceneId", "|");
			short 	_sceneId = -1;
						
			if (_val != null && !_val.equals("")) {
				_sceneId = Short.parseShort(_val);
			}
			
			// Type 37 carries map id, @seq value and scene id; type 38 below carries the same
			// fields.
			_message = new DataMessage((short) 37, _whichMapId, _seg, _sceneId);
			
			_val = null;
			_whichMapId = -1;
			_seg = -1;
			_sceneId = -1;
		} else if (_type.equals("CLOSE_STAGE_EVENT")) {
			_val = MathUtil.extractValue(_text, "@whichMapId", "|");
			int 	_whichMapId = -1;
						
			if (_val != null && !_val.equals("")) {
				_whichMapId = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@seq", "|");
			short 	_seg = -1;
						
			if (_val != null && !_val.equals("")) {
				_seg = Short.parseShort(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@sceneId", "|");
			short 	_sceneId = -1;
						
			if (_val != null && !_val.equals("")) {
				_sceneId = Short.parseShort(_val);
			}
			
			_message = new DataMessage((short) 38, _whichMapId, _seg, _sceneId);
			
			_val = null;
			_whichMapId = -1;
			_seg = -1;
			_sceneId = -1;
		} else if (_type.equals("GOTO_FUMO_EVENT")) {
			_message = new DataMessage((short) 39);
		} else if (_type.equals("LOAD_GAME_EVENT")) {
			_val = MathUtil.extractValue(_text, "@gameId", "|");
			byte 	_gameId = 0;
						
			if (_val != null && !_val.equals("")) {
				// Byte.parseByte accepts only -128 to 127, so a larger @gameId throws
				// NumberFormatException.
				_gameId = Byte.parseByte(_val);
			}
			_message = new DataMessage((short) 40, _gameId);
			
			_val = null;
			_gameId = 0;
		} else if (_type.equals("SCENE_PLOT_BLACK_SCREEN_EVENT")) {
			_val = MathUtil.extractValue(_text, "@isOnOff", "|");
			boolean _on = false;
						
			if (_val != null && !_val.equals("")) {
				// Only 'true' sets it; 'false' or any other value leaves it false.
				if (_val.equals("true")) {
					_on = true;
				} else if (_val.equals("false")) {
					_on = false;
				}
			}
			
			_message = new DataMessage((short) 41, _on);
			_val = null;
			_on = false;
		} else if (_type.equals("ACTOR_SPRITE_APPEAR")) {
			_val = MathUtil.extractValue(_text, "@dir", "|");
			int _dir = 1;
						
			if (_val != null && !_val.equals("")) {
				if (_val.equals("left")) {
					_dir = 1;
				} else if (_val.equals("right")) {
					_dir = 2;
				}
			}
			
			_val = null;	
			_val = MathUtil.extractValue(_text, "@x", "|");
			short 	_x = 0;
						
			if (_val != null && !_val.equals("")) {
				_x = Short.parseShort(_val);
			}
			
			_val = null;	
			_val = MathUtil.extractValue(_text, "@y", "|");
			short 	_y = 0;
						
			if (_val != null && !_val.equals("")) {
				_y = Short.parseShort(_val);
			}
			
			// Type 42 with direction, default 1, and position.
			_message = new DataMessage((short) 42, _dir, _x, _y);
			_val = null;
			_dir = 0;
			_x = 0;
			_y = 0;
		} else if (_type.equals("ACTOR_SPRITE_DISAPPEAR")) {
			_message = new DataMessage((short) 43);
		} else if (_type.equals("ANI_PLAY_EVENT")) {
			_val = MathUtil.extractValue(_text, "@aniPath", "|");
			String 	_aniPath = _val;
						
			_val = MathUtil.extractValue(_text, "@action", "|");
			short 	_action = 0;
						
			if (_val != null && !_val.equals("")) {
				_action = Short.parseShort(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@x", "|");
			short 	_x = 0;
						
			if (_val != null && !_val.equals("")) {
				_x = Short.parseShort(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@y", "|");
			short 	_y = 0;
						
			if (_val != null && !_val.equals("")) {
				_y = Short.parseShort(_val);
			}
			
			// Type 44 with animation path, action index and position; the path is passed as read,
			// without a presence check.
			_message = new DataMessage((short) 44, _aniPath, _action, _x, _y);
			_val = null;
			_aniPath = null;
			_action = 0;
			_x = 0;
			_y = 0;
		} else if (_type.equals("GULONG_SKILLATTACK_EVENT")) {
			_message = new DataMessage((short) 100);
		} else if (_type.equals("BLACK_SCREEN_EVENT")) {
			_val = MathUtil.extractValue(_text, "@isOnOff", "|");
			boolean _on = false;
						
			if (_val != null && !_val.equals("")) {
				if (_val.equals("true")) {
					_on = true;
				} else if (_val.equals("false")) {
					_on = false;
				}
			}
			_message = new DataMessage((short) 45, _on);
			_val = null;
			_on = false;
		} else if (_type.equals("SET_SCENEID_EVENT")) {
			_val = MathUtil.extractValue(_text, "@id", "|");
			int _id = 0;
						
			if (_val != null && !_val.equals("")) {
				_id = Integer.parseInt(_val);
			}
			
			// Type 101 with the scene id, 0 when absent.
			_message = new DataMessage((short) 101, _id);
			
			_val = null;
			_id = 0;
		} else if (_type.equals("CHECK_KILL_MONSTER_COUNT_EVENT")) {
			_val = MathUtil.extractValue(_text, "@id", "|");
			int _id = -1;
						
			if (_val != null && !_val.equals("")) {
				_id = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@checkId", "|");
			int 	_checkId = -1;
						
			if (_val != null && !_val.equals("")) {
				_checkId = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@count", "|");
			int 	_count = 0;
						
			if (_val != null && !_val.equals("")) {
				_count = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@doYesEvent", "|");
			int 	_doYes = -1;
						
			if (_val != null && !_val.equals("")) {
				_doYes = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@doNoEvent", "|");
			int _doNo = -1;
						
			if (_val != null && !_val.equals("")) {
				_doNo = Integer.parseInt(_val);
			}
			
			// Type 46 carries the id, the @checkId, the count and the two branch targets, which
			// default to -1.
			_message = new DataMessage((short) 46, _id, _checkId, _count, _doYes, _doNo);
			
			_val = null;
			_id = -1;
			_checkId = -1;
			_count = 0;
			_doYes = -1;
			_doNo = -1;
		} else if (_type.equals("FOCUS_MOVETO_ACTOR_EVENT")) {
			_val = MathUtil.extractValue(_text, "@speed", "|");
			short _speed = 0;
					
			if ((_val != null) && (!_val.equals(""))) {
				_speed = Short.parseShort(_val);
			}
			
			// Type 47 with the @speed value, 0 when absent.
			_message = new DataMessage((short) 47, _speed);
			
			_val = null;
			_speed = 0;
		} else if (_type.equals("STUDY_LEFTRIGHT_MOVE_EVENT")) {
			_message = new DataMessage((short) 200);
		} else if (_type.equals("SAVE_GAME_EVENT")) {
			_message = new DataMessage((short) 48);
		} else if (_type.equals("SKILL_BISHA_EVENT")) {
			_message = new DataMessage((short) 102);
		} else if (_type.equals("MONSTER_APPEAR_EVENT")) {
			_val = MathUtil.extractValue(_text, "@mId", "|");
			int _mId = 0;
						
			if (_val != null && !_val.equals("")) {
				_mId = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@dir", "|");
			
			int _dir = 1;
			
			if (_val != null && !_val.equals("")) {
				if (_val.equals("left")) {
					_dir = 1;
				} else if (_val.equals("right")) {
					_dir = 2;
				}
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@x", "|");

	 		short _x = 0;
	 		
	 		if (_val != null && !_val.equals("")) {
	 			_x = Short.parseShort(_val);
	 		}	
	 		
	 		_val = null;
	 		
			_val = MathUtil.extractValue(_text, "@y", "|");
			
	 		short _y = 0;
	 		
	 		if (_val != null && !_val.equals("")) {
	 			_y = Short.parseShort(_val);
	 		}	
	 		
	 		_val = null;
	 		
			_val = MathUtil.extractValue(_text, "@level", "|");
			
	 		short _level = 0;
	 		
	 		if (_val != null && !_val.equals("")) {
	 			_level = Short.parseShort(_val);
	 		}	
	 		
	 		_val = null;
	 		
			// Type 103 with monster id, direction, position and level.
			_message = new DataMessage((short) 103, _mId, _dir, _x, _y, _level);
			
			_val = null;
			_mId = 0;
			_dir = 1;
			_x = 0;
			_y = 0;
			_level = 0;
		} else if (_type.equals("MONSTER_DISAPPEAR_EVENT")) {
			_val = MathUtil.extractValue(_text, "@mId", "|");
			int _mId = -1;
						
			if (_val != null && !_val.equals("")) {
				_mId = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_message = new DataMessage((short) 104, _mId);
			
			_val = null;
			_mId = -1;
		} else if (_type.equals("OPEN_SMALLGAME_EVENT")) {
			_val = MathUtil.extractValue(_text, "@sId", "|");
			byte _sId = 0;
						
			// @sId here, and @wid and @sid below, are parsed as bytes, so values must lie in -128
			// to 127.
			if (_val != null && !_val.equals("")) {	
				_sId = Byte.parseByte(_val);
			}
			
			_message = new DataMessage((short) 105, _sId);
			
			_val = null;
			_sId = 0;
		} else if (_type.equals("OPEN_WEAPON_EVENT")) {
			_val = MathUtil.extractValue(_text, "@wid", "|");
			byte _wId = -1;
						
			if (_val != null && !_val.equals("")) {	
				_wId = Byte.parseByte(_val);
			}
			
			_message = new DataMessage((short) 106, _wId);
			
			_val = null;
			_wId = -1;
		} else if (_type.equals("CLOSE_WEAPON_EVENT")) {
			_val = MathUtil.extractValue(_text, "@wid", "|");
			byte _wId = -1;
						
			if (_val != null && !_val.equals("")) {	
				_wId = Byte.parseByte(_val);
			}
			
			_message = new DataMessage((short) 107, _wId);
			
			_val = null;
			_wId = -1;
		} else if (_type.equals("OPEN_SKILL_EVENT")) {
			_val = MathUtil.extractValue(_text, "@sid", "|");
			byte _sId = -1;
						
			if (_val != null && !_val.equals("")) {	
				_sId = Byte.parseByte(_val);
			}
			
			_message = new DataMessage((short) 108, _sId);
			
			_val = null;
			_sId = -1;
		} else if (_type.equals("CLOSE_SKILL_EVENT")) {
			_val = MathUtil.extractValue(_text, "@sid", "|");
			byte _sId = -1;
						
			if (_val != null && !_val.equals("")) {	
				_sId = Byte.parseByte(_val);
			}
			
			_message = new DataMessage((short) 109, _sId);
			
			_val = null;
			_sId = -1;
		} else if (_type.equals("GAME_OVER_EVENT")) {
			_val = MathUtil.extractValue(_text, "@str", "|");
			String _str = _val;
						
			// Type 49 with the @str text.
			_message = new DataMessage((short) 49, _str);
			
			_val = null;
			_str = null;
		} else if (_type.equals("SMS_SEND_EVENT")) {
			_val = MathUtil.extractValue(_text, "@price", "|");
			int _price = 0;
						
			if (_val != null && !_val.equals("")) {	
				_price = Integer.parseInt(_val);				
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@aId", "|");
			int _aId = 0;
						
			if (_val != null && !_val.equals("")) {
				_aId = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@yesId", "|");
			int _yesId = 0;
						
			if (_val != null && !_val.equals("")) {
				_yesId = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@noId", "|");
			int _noId = 0;
						
			if (_val != null && !_val.equals("")) {
				_noId = Integer.parseInt(_val);
			}
			
			_val = null;
			
			_val = MathUtil.extractValue(_text, "@str", "|");
			String _str = _val;
						
			// Type 50 with price, @aId, the two branch targets and the text; numeric fields
			// default to 0 here rather than -1.
			_message = new DataMessage((short) 50, _price, _aId, _yesId, _noId, _str);
			_val = null;
			_str = null;
			_price = 0;
			_aId = 0;
			_yesId = 0;
			_noId = 0;
		}
		
		// null when _type matched no branch.
		return _message;
	}
}
