/*
 * Parses one binary resource into public arrays: width and height, palette, resource paths,
 * regions, tile lists, hitbox groups and action groups. setPath must be called first. load then
 * runs each section parser in turn; the first to find data null reads the whole resource into the
 * shared buffer, and the rest reuse it. Each section is found by scanning for a 0xFF byte followed
 * by that section's marker, then read big-endian with DataInputStream from the byte after the
 * marker. A missing section leaves its fields unchanged and does not count as a failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class GameData
{
	private String path;

	private String prefix;

	/**
	 * Holds the whole resource, read once per path and shared by every section parser; setPath
	 * sets it to null so the next load reads it again.
	 */
	private byte[] data;

	public short width;

	public short height;

	public byte[] palette;

	public Resource[] resources;

	public Region[] regions;

	public Tile[][] tiles;

	public Action[][] actions;

	public Hitbox[][] hitboxes;

	/**
	 * Holds the largest region width and height seen by loadRegions since the last setPath, so a
	 * second load without setPath keeps the earlier maxima.
	 */
	private short maxRegionWidth;

	private short maxRegionHeight;

	public final short getMaxRegionWidth()
	{
		return maxRegionWidth;
	}

	public final short getMaxRegionHeight()
	{
		return maxRegionHeight;
	}

	public final void setPath(String path)
	{
		this.path = path;
		// Every resource path built in loadResources is placed under this prefix.
		prefix = MathUtil.getParentPath(path);
		// Dropping the buffer makes the next load read the new path instead of reusing old bytes.
		data = null;
		maxRegionWidth = 0;
		maxRegionHeight = 0;
	}

	public final void clear()
	{
		path = null;
		prefix = null;
		data = null;
		palette = null;
		resources = null;
		regions = null;
		tiles = null;
		hitboxes = null;
		actions = null;
		// Only references are dropped; width, height and the region maxima keep their values.
		System.gc();
	}

	public final boolean load()
	{
		// Uses &= rather than && so every section is still parsed after one fails; the result is
		// true only if all six succeed. loadHeader goes first because it is the one that returns
		// false when the resource cannot be read.
		boolean loaded = loadHeader();
		loaded &= loadResources();
		loaded &= loadRegions();
		loaded &= loadTiles();
		loaded &= loadHitboxes();
		loaded &= loadActions();
		return loaded;
	}

	private boolean loadHeader()
	{
		if (path == null)
			return false;
		try
		{
			if (data == null)
				data = readResource(path);
			if (data == null)
				return false;
			// Both markers are located before either is read; a missing one gives -1 and that
			// block is skipped.
			int headerOffset = findSection(1);
			int paletteOffset = findSection(12);
			if (headerOffset >= 0)
			{
				// Reading starts one byte past the marker. The header is width and height as
				// big-endian shorts, followed by two bytes that are read and ignored.
				ByteArrayInputStream stream = new ByteArrayInputStream(data, headerOffset + 1, data.length - headerOffset - 1);
				DataInputStream stream1 = new DataInputStream(stream);
				width = stream1.readShort();
				height = stream1.readShort();
				stream1.readByte();
				stream1.readByte();
				stream1.close();
				stream.close();
			}
			if (paletteOffset >= 0)
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(data, paletteOffset + 1, data.length - paletteOffset - 1);
				DataInputStream stream1 = new DataInputStream(stream);
				// The palette length is an unsigned byte, 0 to 255; with 0 the existing palette
				// array is left as it was.
				int count = stream1.readByte() & 0xff;
				if (count > 0)
				{
					palette = new byte[count];
					for (int index = 0; index < count; index++)
						palette[index] = stream1.readByte();
				}
				stream1.close();
				stream.close();
			}
			return true;
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when the resource is not found; an IOException is printed, and whatever bytes
	 * holds at that moment is returned.
	 */
	private byte[] readResource(String resourcePath)
	{
		byte[] bytes = null;
		try
		{
			InputStream resourceAsStream;
			int available;
			if ((resourceAsStream = getClass().getResourceAsStream(resourcePath)) == null)
				return null;
			// available() is only an estimate and can be 0 for streams of unknown length. In that
			// case the stream is copied in 256-byte chunks until end of stream; otherwise exactly
			// available bytes are read with readFully.
			if ((available = resourceAsStream.available()) <= 0)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream(256);
				byte[] chunk = new byte[256];
				int read;
				while ((read = resourceAsStream.read(chunk)) != -1)
					stream.write(chunk, 0, read);
				bytes = stream.toByteArray();
			}
			else
			{
				bytes = new byte[available];
				new DataInputStream(resourceAsStream).readFully(bytes);
			}
			resourceAsStream.close();
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
		}
		return bytes;
	}

	// Returns the position of the marker byte that follows a 0xFF byte, or -1 if absent.
	private int findSection(int marker)
	{
		int found = -1;
		byte[] window = new byte[2];
		int filled = 0;
		for (int pos = 0; data != null && pos < data.length; pos++)
		{
			byte value = data[pos];
			// window holds the last two bytes seen: the first two bytes fill it, then it slides
			// along by one byte per step.
			if (filled <= 1)
			{
				window[filled] = value;
				filled++;
			}
			else
			{
				window[0] = window[1];
				window[1] = value;
			}
			// A byte of -1 is 0xFF, because Java bytes are signed. Example: bytes 00 FF 03 0C with
			// marker 3 give window FF 03 at pos 2, so 2 is returned and the section body starts at
			// 3. Only the first match in the buffer counts.
			if (window[0] == -1 && window[1] == marker)
			{
				found = pos;
				break;
			}
		}
		return found;
	}

	private boolean loadResources()
	{
		if (path == null)
			return false;
		try
		{
			if (data == null)
				data = readResource(path);
			int offset;
			if ((offset = findSection(2)) >= 0)
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(data, offset + 1, data.length - offset - 1);
				DataInputStream stream1 = new DataInputStream(stream);
				int count;
				// The count is an unsigned byte. Each entry is a type byte followed by a readUTF
				// string, which has a two-byte length prefix.
				if ((count = stream1.readByte() & 0xff) > 0)
					resources = new Resource[count];
				for (int index = 0; index < count; index++)
				{
					resources[index] = new Resource();
					resources[index].type = stream1.readByte();
					resources[index].path = stream1.readUTF();
					// A leading slash is added when missing, then the prefix from setPath is put
					// in front.
					if (!resources[index].path.substring(0, 1).equals("/"))
						resources[index].path = "/" + resources[index].path;
					resources[index].path = prefix + resources[index].path;
					int pngIndex;
					// Everything from the first ".ps" onward is replaced with ".png", so
					// "gfx/a.ps" becomes prefix + "/gfx/a.png".
					if ((pngIndex = resources[index].path.indexOf(".ps")) != -1)
					{
						String base = resources[index].path.substring(0, pngIndex);
						resources[index].path = base + ".png";
					}
				}
				stream1.close();
				stream.close();
				return true;
			}
			return true;
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
			return false;
		}
	}

	private boolean loadRegions()
	{
		if (path == null)
			return false;
		try
		{
			if (data == null)
				data = readResource(path);
			int offset;
			if ((offset = findSection(3)) >= 0)
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(data, offset + 1, data.length - offset - 1);
				DataInputStream stream1 = new DataInputStream(stream);
				int count;
				// Each region record is 12 bytes: unsigned id byte, signed flags byte, shorts x,
				// y, width and height, then signed anchorX and anchorY bytes.
				if ((count = stream1.readByte() & 0xff) > 0)
					regions = new Region[count];
				for (int index = 0; index < count; index++)
				{
					regions[index] = new Region();
					regions[index].id = (short) (stream1.readByte() & 0xff);
					regions[index].flags = stream1.readByte();
					regions[index].x = stream1.readShort();
					regions[index].y = stream1.readShort();
					regions[index].width = stream1.readShort();
					regions[index].height = stream1.readShort();
					regions[index].anchorX = stream1.readByte();
					regions[index].anchorY = stream1.readByte();
					// These running maxima are what getMaxRegionWidth and getMaxRegionHeight
					// return.
					if (maxRegionWidth < regions[index].width)
						maxRegionWidth = regions[index].width;
					if (maxRegionHeight < regions[index].height)
						maxRegionHeight = regions[index].height;
				}
				stream1.close();
				stream.close();
				return true;
			}
			return true;
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
			return false;
		}
	}

	private boolean loadTiles()
	{
		if (path == null)
			return false;
		try
		{
			if (data == null)
				data = readResource(path);
			int offset;
			if ((offset = findSection(7)) >= 0)
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(data, offset + 1, data.length - offset - 1);
				DataInputStream stream1 = new DataInputStream(stream);
				// Layout: an unsigned byte group count; each group has a short tile count followed
				// by 3-byte entries of signed offsetX, signed offsetY and an unsigned index from 0
				// to 255.
				int count = stream1.readByte() & 0xff;
				tiles = new Tile[count][];
				for (int typeIndex = 0; typeIndex < count;typeIndex++)
				{
					short readShort = stream1.readShort();
						tiles[typeIndex] = new Tile[readShort];
					for (int tileIndex = 0; tileIndex < readShort; tileIndex++)
					{
						tiles[typeIndex][tileIndex] = new Tile();
						tiles[typeIndex][tileIndex].offsetX = stream1.readByte();
						tiles[typeIndex][tileIndex].offsetY = stream1.readByte();
						tiles[typeIndex][tileIndex].index = (short) (stream1.readByte() & 0xff);
					}
				}
				stream1.close();
				stream.close();
				return true;
			}
			return true;
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
			return false;
		}
	}

	private boolean loadHitboxes()
	{
		if (path == null)
			return false;
		try
		{
			if (data == null)
				data = readResource(path);
			int offset;
			if ((offset = findSection(11)) >= 0)
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(data, offset + 1, data.length - offset - 1);
				DataInputStream stream1 = new DataInputStream(stream);
				int count = stream1.readByte() & 0xff;
				// One Vector is reused for every group and emptied after each copy, so each
				// group's array holds only its own boxes.
				Vector vector = new Vector();
				hitboxes = new Hitbox[count][];
				for (int groupIndex = 0; groupIndex < count; groupIndex++)
				{
					short readShort = stream1.readShort();
					// Each box record is 9 bytes: x, y, width and height as shorts, then a type
					// byte.
					for (int boxIndex = 0; boxIndex < readShort; boxIndex++)
					{
						Hitbox hitbox;
						(hitbox = new Hitbox()).x = stream1.readShort();
						hitbox.y = stream1.readShort();
						hitbox.width = stream1.readShort();
						hitbox.height = stream1.readShort();
						hitbox.type = stream1.readByte();
						// Boxes with zero width or height are read but dropped, so a group array
						// can be shorter than its count or empty.
						if (hitbox.width != 0 && hitbox.height != 0)
							vector.addElement(hitbox);
					}
					hitboxes[groupIndex] = new Hitbox[vector.size()];
					vector.copyInto(hitboxes[groupIndex]);
					vector.removeAllElements();
				}
				stream1.close();
				stream.close();
				return true;
			}
			return true;
		}
		catch (IOException ex)
		{
			IOException error = ex;
			ex.printStackTrace();
			return false;
		}
	}

	private boolean loadActions()
	{
		if (path == null)
			return false;
		try
		{
			if (data == null)
				data = readResource(path);
			int offset;
			if ((offset = findSection(8)) >= 0)
			{
				ByteArrayInputStream stream = new ByteArrayInputStream(data, offset + 1, data.length - offset - 1);
				DataInputStream stream1 = new DataInputStream(stream);
				int count = stream1.readByte() & 0xff;
				actions = new Action[count][];
				for (int groupIndex = 0; groupIndex < count; groupIndex++)
				{
					// Each action record holds two start shorts, a signed duration byte (-128 to
					// 127 once widened to short), an unsigned event count, then the events.
					short readShort = stream1.readShort();
					actions[groupIndex] = new Action[readShort];
					for (int actionIndex = 0; actionIndex < readShort; actionIndex++)
					{
						actions[groupIndex][actionIndex] = new Action();
						actions[groupIndex][actionIndex].startX = stream1.readShort();
						actions[groupIndex][actionIndex].startY = stream1.readShort();
						actions[groupIndex][actionIndex].duration = stream1.readByte();
						int eventCount;
						// With zero events the events field stays null, not an empty array.
						if ((eventCount = stream1.readByte() & 0xff) > 0)
						{
							actions[groupIndex][actionIndex].events = new ExtraInfo[eventCount];
							for (int eventIndex = 0; eventIndex < eventCount; eventIndex++)
							{
								actions[groupIndex][actionIndex].events[eventIndex] = new ExtraInfo();
								// Each event begins with a UTF string that is read and discarded,
								// followed by a kind byte that picks the payload size.
								stream1.readUTF();
								actions[groupIndex][actionIndex].events[eventIndex].kind = stream1.readByte();
								ExtraInfo info = actions[groupIndex][actionIndex].events[eventIndex];
								// Payloads are read only to move the stream forward; their values
								// are not stored. A kind outside 1 to 4 reads no payload, so the
								// next event starts right after the kind byte.
								switch (info.kind)
								{
								case 1:
									stream1.readByte();
									break;

								case 2:
									stream1.readShort();
									break;

								case 3:
									stream1.readInt();
									break;

								case 4:
									stream1.readUTF();
									break;
								}
							}
						}
					}
				}
				stream1.close();
				stream.close();
				return true;
			}
			return true;
		}
		catch (IOException ex)
		{
			// Reading past the end throws EOFException, which is an IOException, so a truncated
			// section returns false and leaves any arrays already built in place.
			IOException error = ex;
			ex.printStackTrace();
			return false;
		}
	}
}
