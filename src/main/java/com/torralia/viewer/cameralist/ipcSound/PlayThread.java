/*
 * Turns a text payload into encoded audio and plays it once on a background thread through a
 * static AudioTrack, then reports to a caller's Handler. The constructor picks an encoder and
 * sample rate from the app flavor, encodes the text into buffer2 and starts the thread itself, so
 * callers must not call start() again. run() waits until the track accepts the data, plays it, and
 * polls the playback head every 500 ms until it stops moving. It then releases the track and posts
 * message 100 two seconds later, while desory() sets isStop so the polling loops exit and release
 * the track.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.taltavik.rvs.viewer.util.VoiceEncoder;
import com.torralia.viewer.MyViewerHelper;

public class PlayThread extends Thread{
	private byte[] buffer2;
	private AudioTrack atrack;
	/**
	 * Playback head from the previous poll; starting at -1 makes the first comparison record a
	 * position instead of ending playback.
	 */
	int position=-1;
	Handler handler;
	Context context;
	boolean isStop=false;
	private int sampleRate = 44100;
	
	static{
		System.loadLibrary("voiceencoder");
		System.loadLibrary("voiceencoder_yunen2");
	}
	
	public PlayThread(Context context,String content,Handler handler){
		this.handler = handler;
		this.context = context;
		// Flavors are matched by substring search in a space-separated list, so a flavor in this
		// list gets the first encoder at 8000 Hz.
		if("mgis yangge".contains(MyViewerHelper.getInstance(context).getAppFlavor())){
			buffer2 = VoiceEncoder.getEncodeVoiceData(content, content.length());
			sampleRate = 8000;//8k
		}else {
			if("zhongyunhapsee zhongyunyoureye zhongyunaoge zhongyungoodcam"
					.contains(MyViewerHelper.getInstance(context).getAppFlavor())){
				sampleRate = 16000;
			}else {
				sampleRate = 44100;
			}
			buffer2 = VoiceEncoder.getEncodeVoiceDataYunen(content, content.length(),
					sampleRate);
		}
		// am must be set before start(), because run() uses it right away to raise the music
		// stream volume.
		am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		start();
	}
	
	@Override
	public void run() {
		if(buffer2==null)
			return;
		
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		// The track is sized to exactly the encoded buffer in static mode, so the whole clip is
		// written in one write() before play().
		if(atrack ==null)
			atrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer2.length, AudioTrack.MODE_STATIC);
			
		try {
			// wait until the static track is ready to receive its data
			while(true){
				if(atrack==null||atrack.getState()!= AudioTrack.STATE_NO_STATIC_DATA){
					if(isStop)
						break;
					sleep(500);
				}else{
					atrack.write(buffer2, 0,buffer2.length);
					break;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			releaseAtrack();
		}
		try {
			if(atrack!=null)
				atrack.play();
			// playback is finished once the head position stops moving
			while (true){
				// Two equal readings 500 ms apart mean the head has stopped, which is taken as the
				// end of the clip; at 8000 Hz a running head moves about 4000 frames between
				// polls.
				if(atrack!=null&&position== atrack.getPlaybackHeadPosition()) {
					atrack.release();
					// Message 100 is the finished signal; the 2 s delay leaves a pause before a
					// caller that replays on this message starts again.
					handler.sendEmptyMessageDelayed(100, 2000);
					break;
				} else {
					if(atrack!=null)
						position = atrack.getPlaybackHeadPosition();
				}
				
				try {
					if(isStop)
					{
						releaseAtrack();
						break;
					}
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					releaseAtrack();
					break;
				}
			}
		} catch (IllegalStateException e) {
			Log.e("WiFiSettingSmartLink", "atrack IllegalStateException ");
			releaseAtrack();
			
			if(handler != null){
				handler.sendEmptyMessage(100);
			}
		}
		Log.i("WiFiSettingSmartLink", "playThread finish");
	}
	
	private void releaseAtrack()
	{
		if(atrack!=null)
		{
			Log.e("WiFiSettingSmartLink", "releaseAtrack");
			atrack.release();
			atrack = null;
		}
	}

    AudioManager am;
	public void setStreamVolume()
	{
	}
	
	
	/**
	 * Only flags the loops; run() releases the track at its next 500 ms poll, or sooner if the
	 * caller also interrupts the sleeping thread.
	 */
	public void desory(){
		isStop=true;
		buffer2=null;
	}
}
