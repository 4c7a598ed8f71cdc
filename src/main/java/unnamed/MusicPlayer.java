/*
 * Plays one looping MIDI track at a time through a single shared instance, picked by index from a
 * fixed list. play replaces any current player, applyVolume pushes the static volume to it and
 * stop releases it. Nothing plays while musicEnabled is false.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

	// 音乐是否播放
	public static boolean musicEnabled;
	/**
	 * play indexes this list directly, so track must be 0 to 4.
	 */
	private static String[] trackPaths = { "/music/menu.mid", "/music/cunzhuang.mid", "/music/xiaoguai.mid", "/music/boss.mid", "/music/smallgame.mid" };
	public static byte currentTrack;
	private VolumeControl volumeControl;
	public static byte volume;
	private Player player;
	private static MusicPlayer instance;

	public static MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	// 每首曲目都循环播放
	public final void play(byte track, boolean loop) {
		if (!musicEnabled) {
			return;
		}
		currentTrack = track;
		// 文件名称
		String source = trackPaths[track];
		// 得到文件的输入流
		InputStream iStream = getClass().getResourceAsStream(source);
		try {
			// The previous player is stopped and closed first so only one track sounds.
			if (player != null) {
				player.stop();
				player.close();
				player = null;
			}

			this.player = Manager.createPlayer(iStream, "audio/midi");// midi
			// A loop count of -1 repeats until stopped.
			this.player.setLoopCount(-1);
			this.player.realize();
			// Prefetch
			this.player.prefetch();
			// Set the volume
			this.volumeControl = (VolumeControl) ((Controllable) this.player).getControl("VolumeControl");
			this.player.start();

			// Close the stream.
			iStream.close();
			// The level is volume times 20, so volume 3 gives 60.
			volumeControl.setLevel(volume * 20);

			// While the canvas is paused, the new track is left prefetched but stopped.
			if (Game.canvas.paused) {
				this.player.stop();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				iStream.close();
			} catch (Exception e) {
			}
		}

	}

	public final void applyVolume(){
		if (player == null) {
			return;
		}
		if (volumeControl != null) {
			volumeControl.setLevel(volume * 20);
		}
	}
	
	// stop the current played player
	public final void stop() {

		if (player == null)
			return;
		try {
			player.stop();
			player.close();
			player = null;

		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

}
