/*
 * Plays short effects through a SoundPool and longer media through one platform MediaPlayer per
 * resource, behind a lazily created singleton. effectsMap tracks loaded effect samples by resource
 * and streamsMap holds each effect's latest stream. mediaMap caches players, and playMediaId marks
 * the one played last, which the pause and resume hooks act on. Volumes are clamped to 0..1 and
 * stay null until set; mute saves them and blocks the setters until unmute restores them. destroy
 * releases every player and the pool, so a later getInstance builds a new instance.
 */
package kr.valdarix.andro2d.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

import kr.valdarix.andro2d.lifecycle.A2LifeCycle;
import kr.valdarix.andro2d.util.IntMap;

public class MediaPlayer implements A2LifeCycle {

	private static MediaPlayer instance;

	public static MediaPlayer getInstance() {
		// Locking on the class means concurrent first calls create only one instance.
		synchronized (MediaPlayer.class) {
			if (instance == null) {
				instance = new MediaPlayer();
			}
		}

		return instance;
	}

	public static void destroy() {
		// Dereferences the instance directly, so getInstance must have been called first.
		instance.onDispose();
		instance.releaseAllMedias();
		instance.releaseAllEffects();
		instance = null;
	}

	private MediaPlayer() {
		// The pool plays at most 10 effect streams at once on the music stream type.
		this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	private IntMap<Integer> effectsMap = new IntMap<Integer>();
	private IntMap<Integer> streamsMap = new IntMap<Integer>();
	private IntMap<android.media.MediaPlayer> mediaMap = new IntMap<android.media.MediaPlayer>();
	private SoundPool soundPool;
	private int playMediaId = -1;
	private Float prevEffectsVolume = null;
	private Float prevMediaVolume = null;
	
	private Float effectsVolume = null;
	private Float mediaVolume = null;
	private boolean mute = false;

	public void setEffectsVolume(float volume) {
		// While muted the call is ignored, so the volume that unmute will restore stays unchanged.
		if (mute == false) {
			// Out-of-range values are clamped; for example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
			if (volume < 0.0f) {
				volume = 0.0f;
			} else if (volume > 1.0f) {
				volume = 1.0f;
			}
			effectsVolume = volume;
		}
	}

	public Float getEffectsVolume() {
		return effectsVolume;
	}

	public void setMediaVolume(float volume) {
		if (mute == false) {
			if (volume < 0.0f) {
				volume = 0.0f;
			} else if (volume > 1.0f) {
				volume = 1.0f;
			}
			mediaVolume = volume;

			// The new volume is applied to every cached player, including paused ones.
			for (IntMap.Entry<android.media.MediaPlayer> each : mediaMap) {
				android.media.MediaPlayer mp = each.getValue();
				if (mp != null) {
					mp.setVolume(mediaVolume, mediaVolume);
				}
			}
		}
	}

	public Float getMediaVolume() {
		return mediaVolume;
	}
	
	public void mute() {
		if (mute == false) {
			prevEffectsVolume = effectsVolume;
			prevMediaVolume = mediaVolume;
			
			effectsVolume = 0f;
			// Called while the flag is still false, so the setter does not ignore it.
			setMediaVolume(0f);

			mute = true;
		}
	}

	public void unmute() {
		if (mute) {
			// setMediaVolume ignores changes while muted, so clear the flag first
			mute = false;

			// A volume that was never set before muting comes back as 1 rather than null.
			effectsVolume = (prevEffectsVolume == null) ? 1f : prevEffectsVolume;
			setMediaVolume((prevMediaVolume != null) ? prevMediaVolume : 1f);
		}
	}

	public boolean isMute() {
		return mute;
	}

	public void preloadEffect(Context context, int resource) {
		synchronized (effectsMap) {
			Integer sndId = effectsMap.get(resource);
			if (sndId == null) {
				sndId = soundPool.load(context, resource, 0);
				effectsMap.put(resource, sndId);
			}
		}
	}

	public void playEffect(Context context, int resource) {
		Integer sndId = -1;

		synchronized (effectsMap) {
			sndId = effectsMap.get(resource);
			// A missing or zero sample id triggers a load, and the id SoundPool.load returns is
			// cached.
			if (sndId == null || sndId == 0) {
				sndId = soundPool.load(context, resource, 0);
				effectsMap.put(resource, sndId);
			}
		}

		// Plays at full volume with priority 0, no loop and normal rate, then applies
		// effectsVolume to this stream if it has been set.
		int streamId = soundPool.play(sndId, 1, 1, 0, 0, 1);
		if (effectsVolume != null) {
			soundPool.setVolume(streamId, effectsVolume, effectsVolume);
		}
		// Only the latest stream per resource is kept, so stopEffect stops only the most recent
		// play of that effect.
		streamsMap.put(resource, streamId);
	}

	public void stopEffect(int resource) {
		Integer streamId = streamsMap.get(resource);
		if (streamId != null) {
			soundPool.stop(streamId);
		}
	}

	public void preloadMedia(Context context, int resource) {
		android.media.MediaPlayer mp = null;
		synchronized (mediaMap) {
			mp = mediaMap.get(resource);
		}

		if (mp == null) {
			mp = android.media.MediaPlayer.create(context, resource);
			synchronized (mediaMap) {
				mediaMap.put(resource, mp);
			}
		}
	}

	public void playMedia(Context context, int resource) {
		playMedia(context, resource, false);
	}

	public void playMedia(Context context, int resource, boolean loop) {
		// Switching to a different resource pauses the current one first; replaying the same
		// resource does not.
		if (playMediaId != resource) {
			pauseMedia();
		}

		android.media.MediaPlayer mp = null;

		synchronized (mediaMap) {
			mp = mediaMap.get(resource);
		}

		if (mp == null) {
			mp = android.media.MediaPlayer.create(context, resource);
			if (mp == null) {
				return;
			}

			synchronized (mediaMap) {
				mediaMap.put(resource, mp);
			}

			try {
				mp.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
		} else if (mp.isPlaying() == true) {
			// A player that is already playing is left as is, so its volume and loop flag are not
			// applied again.
			return;
		}

		mp.start();

		// Recorded after start, so the pause and resume hooks act on this resource.
		playMediaId = resource;

		if (mediaVolume != null) {
			mp.setVolume(mediaVolume, mediaVolume);
		}

		// Looping is only ever switched on, so a cached player started with loop true keeps
		// looping on later plays without it.
		if (loop == true) {
			mp.setLooping(true);
		}
	}

	private void pauseMedia() {
		// -1 means nothing has been played yet.
		if (playMediaId != -1) {
			android.media.MediaPlayer mp;
			synchronized (mediaMap) {
				mp = mediaMap.get(playMediaId);
			}

			if (mp != null) {
				mp.pause();
			}
		}
	}

	private void resumeMedia() {
		if (playMediaId != -1) {
			android.media.MediaPlayer mp;
			synchronized (mediaMap) {
				mp = mediaMap.get(playMediaId);
			}

			if (mp != null) {
				mp.start();
			}
		}
	}

	public void releaseMedia(int resource) {
		android.media.MediaPlayer mp;
		synchronized (mediaMap) {
			mp = mediaMap.get(resource);
		}

		if (mp != null) {
			mp.release();
			// Removed from the cache, so the next play or preload creates a new player.
			mediaMap.remove(resource);
		}
	}

	private void releaseAllMedias() {
		for (IntMap.Entry<android.media.MediaPlayer> each : mediaMap) {
			if (each.getValue() != null) {
				each.getValue().release();
			}
		}
		mediaMap.clear();
	}

	private void releaseAllEffects() {
		// Effect ids mean nothing once the pool is released, so both maps are cleared along with
		// it.
		effectsMap.clear();
		streamsMap.clear();
		
		soundPool.release();
	}

	@Override
	public void onResume() {
		// Resumes only the player that was played last.
		resumeMedia();
	}

	@Override
	public void onPause() {
		pauseMedia();
	}
	
	@Override
	public void onDispose() {
	}
}
