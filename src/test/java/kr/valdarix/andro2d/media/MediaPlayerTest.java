/*
 * Checks the MediaPlayer singleton's volume rules, and that a playing track follows pause and
 * resume sent by a lifecycle manager. Robolectric's shadow player supplies media info and hands
 * the created platform player to the test. tearDown destroys the singleton so that each test
 * starts from a fresh instance.
 */
package kr.valdarix.andro2d.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import kr.valdarix.andro2d.A2LifeCycleManager;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
	/**
	 * The shadow's create listener sets this to the platform player the singleton creates.
	 */
	private android.media.MediaPlayer track;

	@After
	public void tearDown() {
		// Destroying the singleton after each test keeps volumes and mute state from carrying into
		// the next getInstance.
		MediaPlayer.destroy();
	}

	@Test
	public void volumeIsClampedAndMuteKeepsTheLevels() {
		MediaPlayer mp = MediaPlayer.getInstance();
		// Out-of-range volumes are clamped into 0 to 1.
		mp.setEffectsVolume(-1f);
		mp.setMediaVolume(2f);
		assertEquals(0f, mp.getEffectsVolume(), 0f);
		assertEquals(1f, mp.getMediaVolume(), 0f);

		mp.setEffectsVolume(0.3f);
		mp.setMediaVolume(0.6f);
		mp.mute();
		// While muted, volumes still read back as 0, and setting them does not replace the saved
		// levels: unmute restores 0.3 and 0.6, not 0.9.
		mp.setMediaVolume(0.9f);
		mp.setEffectsVolume(0.9f);
		assertEquals(0f, mp.getMediaVolume(), 0f);
		assertEquals(0f, mp.getEffectsVolume(), 0f);
		mp.unmute();
		assertFalse(mp.isMute());
		assertEquals(0.3f, mp.getEffectsVolume(), 0f);
		assertEquals(0.6f, mp.getMediaVolume(), 0f);

		MediaPlayer.destroy();
		// A new instance after destroy starts at full volume, which mute followed by unmute gives
		// back unchanged.
		mp = MediaPlayer.getInstance();
		mp.mute();
		mp.unmute();
		assertEquals(1f, mp.getEffectsVolume(), 0f);
		assertEquals(1f, mp.getMediaVolume(), 0f);
	}

	@Test
	public void trackFollowsTheLifeCycle() {
		// Giving every data source media info lets the shadow player prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> track = player);
		MediaPlayer mp = MediaPlayer.getInstance();
		A2LifeCycleManager manager = new A2LifeCycleManager();
		manager.addLifeCycle(mp);

		mp.setMediaVolume(0.5f);
		mp.playMedia(RuntimeEnvironment.getApplication(), 7, true);
		assertTrue(track.isPlaying());
		assertTrue(track.isLooping());
		mp.mute();
		// Mute sets the platform player's volume to 0 while it is playing.
		assertEquals(0f, org.robolectric.Shadows.shadowOf(track).getLeftVolume(), 0f);

		manager.onPause();
		// Pause and resume reach the track only through the manager the singleton was added to.
		assertFalse(track.isPlaying());
		manager.onResume();
		assertTrue(track.isPlaying());
	}
}
