package cn.brimetor.find.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static final String URL = "http://127.0.0.1/track.mp3";
	private final SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication());

	/** A player with a bar of max steps, playing a track of the given length in ms. */
	private Player play(int max, int duration) {
		// The shadow player can prepare only a source registered with its duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(duration, 0));
		bar.setMax(max);
		Player player = new Player(bar);
		player.playUrl(URL);
		return player;
	}

	/** A progress update still queued when the player stops is dropped. */
	@Test
	public void stopDropsQueuedProgress() {
		Player player = play(100, 120000);
		// The progress message is queued before stop and run after it; the test passes if running
		// it throws nothing.
		player.handleProgress.sendEmptyMessage(0);
		player.stop();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Buffering news while the stream's duration is still unknown. */
	@Test
	public void bufferingBeforeDurationIsKnown() {
		Player player = play(100, 0);
		// Duration 0 here, with 50 percent buffered.
		player.onBufferingUpdate(player.mediaPlayer, 50);
		player.stop();
	}

	/** A bar of 1000 steps at 2500 s of a 3000 s track. */
	@Test
	public void progressLateInLongTrack() {
		Player player = play(1000, 3000000);
		player.mediaPlayer.seekTo(2500000);
		player.handleProgress.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		// 2500 s of 3000 s on 1000 steps is 833.3, rounded down to 833; 2,500,000 ms times 1000
		// exceeds Integer.MAX_VALUE, so that product cannot be taken in int.
		assertEquals(833, bar.getProgress());
		player.stop();
	}
}
