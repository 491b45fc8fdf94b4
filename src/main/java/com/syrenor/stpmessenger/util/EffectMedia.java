/*
 * Plays short notification sounds through a SoundPool shared by the whole process. getInstance
 * creates the pool and a map from effect ID to sample ID only once. On a later call,
 * playSoundEffect plays a sample that is already loaded; for an ID not yet loaded, it starts the
 * load, and the load-complete listener plays the sound when loading finishes. release clears the
 * pool, the map and the instance, so the next getInstance builds all three again.
 */
package com.syrenor.stpmessenger.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * 
 * 声音效果类<br>
 */
public class EffectMedia {

	private Context context;
	private static SoundPool soundPool;
	private final int MAXSTREAMS = 10;
	private static EffectMedia media;

	public static final int ID_RECEIVE_MSG = 1;
	public static final int ID_BING = 2;
	private static HashMap<Integer, Integer> musicScore;

	/**
	 * The context from the first getInstance call is kept and used for every later sound load.
	 */
	private EffectMedia(Context context) {
		this.context = context;
		if (soundPool == null) {
			// 第一个参数：同时播放的流的最大数量
			// 第二个参数：流的类型
			// 第三个参数：播放质量
			 soundPool = new SoundPool(MAXSTREAMS,AudioManager.STREAM_SYSTEM,5);
			  //加载完成监听器 
			soundPool.setOnLoadCompleteListener(new MyOnLoadCompleteListener());
		}
		if (musicScore == null) {
			musicScore = new HashMap<Integer, Integer>(10);
		}
		musicScore.clear();
	}

	public static EffectMedia getInstance(Context context) {
		if (media == null) {
			media = new EffectMedia(context);
		}
		return media;
	}

	/**
	 * 播放声音效果
	 * 
	 * @param ID
	 *            声音效果特定标识码
	 */
	public void playSoundEffect(int ID) {
		try {
			// A miss makes no sound here; it starts a load, and the sound is heard from the load
			// listener instead.
			if (musicScore.get(ID)!=null) {
				soundPool.play(musicScore.get(ID), 1, 1, 0, 0, 1);
			} else {
				addSound(ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("EffectMedia", "playSoundEffect error");
		}
	}

	/**
	 * Does nothing unless an instance exists; it clears the statics so the next getInstance
	 * constructs them again.
	 */
	public static void release() {
		if (media!=null) {
			musicScore.clear();
			musicScore = null;
			soundPool.release();
			soundPool = null;
			media = null;
		}
	}

	private void addSound(int id) throws IOException {
		switch (id) {
		case ID_RECEIVE_MSG:
			// Both IDs load the default notification tone as separate samples; any exception
			// thrown here is caught and logged by playSoundEffect.
			musicScore.put(ID_RECEIVE_MSG, soundPool.load(context.getContentResolver().openAssetFileDescriptor(getDefaultNotifacation(), "r"), 1));
			break;
		case ID_BING:
			musicScore.put(ID_BING, soundPool.load(context.getContentResolver().openAssetFileDescriptor(getDefaultNotifacation(), "r"), 1));
			break;

		// Unknown IDs load nothing, so playSoundEffect stays silent for them and takes this path
		// again on every call.
		default:
			break;
		}
	}
	
	public Uri getDefaultNotifacation() {
        return RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION);
    }
	private class MyOnLoadCompleteListener implements SoundPool.OnLoadCompleteListener{
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			 // Each sample is played once, as soon as it finishes loading, at full volume on both
			 // channels, with no loop and at normal rate.
			 soundPool.play(sampleId, 1, 1, 0, 0, 1);
		}
	}

}
