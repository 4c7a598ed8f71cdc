/*
 * Loads a binary animation file into images, sprite rectangles, frames with their parts, and frame
 * sequences, and answers per-frame boxes for drawing and collision. The constructor reads the
 * whole file at once. A header mismatch or read error leaves the arrays partly or wholly null,
 * while the static helpers assume sequences is present. release drops the data, and the owner
 * builds a new Animation to use it again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Animation {

	// 动画序列帧图像数据模型
	public Image[] images = null;
	// 图片数量
	private int imageCount = 1;
	// 动画序列帧图像文件路径名
	public String[] imagePaths = null;
	// 动画序列帧图像矩形数据(src_x, src_y, w, h, img)
	public short[][] sprites = null;
	// 动画序列帧帧数据(x1, y1, x2, y2, left, up, right, bottom)
	public short[][] frames = null;
	// 动画序列帧块数据(sprite_index, x, y, trans)
	public short[][][] frameParts = null;
	// 动画序列数据
	public short[][] sequences = null;
	// 动画序列每帧的矩形数据(width, height)
	private int[][] bounds = null;

	public Animation(String path) {
		load(this, path);

	}

	/**
	 * Nulls the arrays but keeps the object, so callers must not query it afterwards; null input
	 * is ignored.
	 */
	public static void release(Animation anim) {
		if (anim == null) {
			return;
		}
		anim.images = null;
		anim.imagePaths = null;
		anim.sprites = null;
		anim.frames = null;
		anim.frameParts = null;
		anim.sequences = null;

	}

	/**
	 * 获取动画序列帧列表的长度
	 * 
	 * @param seq
	 *            The seq
	 * @return int
	 */
	public static int getSequenceLength(Animation anim, int seq) {
		if (null == anim) {
			return 0;
		}
		// seq must be a valid index; only a null animation is handled.
		return anim.sequences[seq].length;

	}

	private static boolean load(Animation anim, String path) {
		boolean result = true;
		InputStream stream = null;
		try {
			// (1)
			stream = "a".getClass().getResourceAsStream(path);
			// (2)
			DataInputStream dis = new DataInputStream(stream);
			// Image names in the file are relative to the directory of the animation file.
			String orgPath = MathUtil.getParentPath(path);
			// (3) 文件头
			byte[] HEADID = new byte[] { 0x4A, 0x41, 0x43, 0x4B };
			byte[] VERSION = new byte[] { 0x30, 0x31, 0x30 };
			byte[] head = new byte[HEADID.length + VERSION.length];
			// The first seven bytes must match the expected tag and version exactly; otherwise
			// loading stops and false is returned.
			dis.readFully(head);
			// (4)
			for (int c = 0; c < HEADID.length; ++c) {
				if (HEADID[c] != head[c]) {
					result = false;
				}
			}
			for (int c = 0; c < VERSION.length; ++c) {
				if (VERSION[c] != head[HEADID.length + c]) {
					result = false;
				}
			}
			if (result == false) {
				dis.close();
				return false;
			}
			
			// The image count is one signed byte, and each image path is a UTF string.
			anim.imageCount = dis.readByte();// get the total picture us
			anim.images = new Image[anim.imageCount];
			anim.imagePaths = new String[anim.imageCount];
			for (int c = 0; c < anim.imageCount; ++c) {
				String path_ = dis.readUTF();// get the relative path
				anim.imagePaths[c] = orgPath + path_;// record the path;
				anim.images[c] = MathUtil.loadImageIfNull(anim.images[c], anim.imagePaths[c]);
			}
			// 动画块数据
			anim.sprites = new short[dis.readShort()][5];
			for (int c = 0; c < anim.sprites.length; ++c) {
				anim.sprites[c][4] = dis.readByte();
				anim.sprites[c][0] = dis.readShort();
				anim.sprites[c][1] = dis.readShort();
				anim.sprites[c][2] = dis.readShort();
				anim.sprites[c][3] = dis.readShort();
			}

			// 动画帧数据
			anim.frames = new short[dis.readShort()][8];
			anim.frameParts = new short[anim.frames.length][][];
			for (int c = 0; c < anim.frames.length; ++c) {
				anim.frames[c][0] = dis.readShort();
				anim.frames[c][1] = dis.readShort();
				anim.frames[c][2] = dis.readShort();
				anim.frames[c][3] = dis.readShort();
				anim.frames[c][4] = dis.readShort();
				anim.frames[c][5] = dis.readShort();
				anim.frames[c][6] = dis.readShort();
				anim.frames[c][7] = dis.readShort();
				// Counts read with read() are unsigned single bytes, so a frame has at most 255
				// parts. End of file gives -1, the allocation throws, and the catch handles it.
				anim.frameParts[c] = new short[dis.read()][4];
				for (int m = 0; m < anim.frameParts[c].length; ++m) {
					anim.frameParts[c][m][0] = dis.readShort();
					anim.frameParts[c][m][1] = dis.readShort();
					anim.frameParts[c][m][2] = dis.readShort();
					anim.frameParts[c][m][3] = dis.readByte();
				}
			}
			// 动画序列数据
			anim.sequences = new short[dis.read()][];
			for (int c = 0; c < anim.sequences.length; ++c) {
				anim.sequences[c] = new short[dis.read()];
				for (int m = 0; m < anim.sequences[c].length; ++m) {
					anim.sequences[c][m] = dis.readShort();
				}
			}
			// Bounds need sprites and frameParts, so this runs only after both are read.
			computeBounds(anim);
			dis.close();
			stream.close();
			System.gc();

		}

		catch (Exception e) {
			// Any read or parse exception makes the load report false, and fields already filled
			// stay set.
			result = false;
			try {
				stream.close();
			} catch (Exception ex) {
			}
		}
		return result;
	}

	/**
	 * For each frame, widens a box from each part's position and its sprite's width and height,
	 * then stores the width and height. Transforms 1 to 6 subtract the sprite's width or height
	 * from the far edge. For example, parts at x=-10 width 30 and x=0 width 10 give minX -10, maxX
	 * 20 and width 30. A frame without parts keeps the 999 and -999 starts, giving -1998.
	 */
	private static void computeBounds(Animation anim) {
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;
		int offsetX = 0;
		short[] r;
		anim.bounds = new int[anim.frameParts.length][2];
		for (int c = 0; c < anim.bounds.length; ++c) {
			minX = 999;
			minY = 999;
			maxX = -999;
			maxY = -999;
			for (int m = 0; m < anim.frameParts[c].length; ++m) {
				offsetX = 0;

				int offsetY = 0;
				short[] p = anim.frameParts[c][m];
				r = anim.sprites[p[0]]; // get width and height

				// 按变换类型修正块的尺寸
				switch (p[3]) {
				case 1:
					offsetX = -r[3];
					break;
				case 2:
					offsetX = -r[2];
				case 6:
					offsetY = -r[3];
					break;
				case 3:
					offsetY = -r[2];
					break;
				case 4:
					offsetX = -r[2];
					break;
				case 5:
					offsetX = -r[3];
					offsetY = -r[2];
					break;
				}
				if (p[1] < minX) {
					minX = p[1];
				}
				if (p[2] < minY) {
					minY = p[2];
				}
				if (p[1] + r[2] > maxX) {
					// maxX is replaced only when the untransformed edge passes it, but the stored
					// value includes the transform offset.
					maxX = p[1] + r[2] + offsetX;
				}
				if (p[2] + r[3] > maxY) {
					maxY = p[2] + r[3] + offsetY;
				}
			}
			anim.bounds[c][0] = maxX - minX;
			anim.bounds[c][1] = maxY - minY;
		}
	}

	// 根据给出的动画序列帧返回碰撞矩形
	public static Hitbox getFrameBox(Animation anim, int seq, int frameIdx, boolean mirror) {
		if (null == anim) {
			return null;
		}
		// Only indices past the end fall back to sequence 0 or frame 0.
		if (seq >= anim.sequences.length) {
			seq = 0;
		}
		if (frameIdx >= anim.sequences[seq].length) {
			frameIdx = 0;
		}
		int index = (int) anim.sequences[seq][frameIdx];// 动画帧的索引
		int vx, vy, vw, vh;

		// Frame columns 4 to 7 give the collision box. Mirroring flips it about x=0, so left 5 and
		// right 25 give x -25 with width 20.
		vx = mirror ? -anim.frames[index][6] : anim.frames[index][4];
		vy = anim.frames[index][5];
		vw = anim.frames[index][6] - anim.frames[index][4];
		vh = anim.frames[index][7] - anim.frames[index][5];
		Hitbox vbox = new Hitbox(vx, vy, vw, vh);
		vbox.x = vx;
		vbox.y = vy;
		vbox.width = vw;
		vbox.height = vh;
		return vbox;
	}

	// 根据给出的动画序列帧返回帧矩形
	public static Hitbox getFrameRect(Animation anim, int seq, int frame, boolean mirror, boolean scaled) {
		int x, y, w, h;
		if (null == anim) {
			return null;
		}
		// Indices past the end fall back to 0, as in getFrameBox.
		seq = seq >= anim.sequences.length ? 0 : seq;
		frame = frame >= anim.sequences[seq].length ? 0 : frame;
		int i = (int) anim.sequences[seq][frame];// 动画序列帧
		int zx = 0;
		int zy = 0;
		// Columns 0 to 3 give the drawing rectangle, mirrored the same way as the collision box.
		x = mirror ? -anim.frames[i][2] : anim.frames[i][0];
		y = anim.frames[i][1];
		w = anim.frames[i][2] - anim.frames[i][0];
		h = anim.frames[i][3] - anim.frames[i][1];
		Hitbox rect_ = new Hitbox(x, y, w, h);
		rect_.x = x;
		rect_.y = y;
		rect_.width = w;
		rect_.height = h;
		return rect_;
	}

}
