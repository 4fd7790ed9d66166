/*
 * Captures PCM audio from the microphone with AudioRecord and hands each block to an
 * IRecNotification callback. The constructor picks the sample size, channel count and buffer
 * length, registers the position listener and then calls InitRecord, which allocates the read
 * buffer and moves state to READY. startRecord, stopRecord and UnInitRecord then move the State
 * machine on from there. The listener reads into the one shared buffer and passes the callback a
 * copy. Several settings are static fields, so every Recorder shares them and the latest
 * constructor call sets them for all.
 */
package cld.navi.mainframe;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class Recorder {
	/**
	 * Bits per sample; set to 8 only for ENCODING_PCM_8BIT, otherwise 16, and used in every
	 * byte-size calculation below.
	 */
	private static int RECORDER_BPP = 16 ;
	private static int frequency = 44100;
	private static int channelConfiguration = AudioFormat.CHANNEL_IN_STEREO;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
	private static int nChannels = 1;
	/**
	 * Counts bytes passed to the periodic callback since the last InitRecord; static, so it is
	 * shared by all instances.
	 */
	private static long ndatalen = 0;
	private AudioRecord audioRecorder = null;
	private byte[] buffer;
	private static int framePeriod = 0;
	private int recBufSize = 0;
	/**
	 * getState returns the ordinal of these values, so their order is what callers see
	 * (INITIALIZING 0 through STOPPED 4).
	 */
	static public enum State { INITIALIZING, READY, RECORDING, ERROR, STOPPED };
	
	private IRecNotification RecCallBack = null;
	State state;
	
	public Recorder(int audioSource, int sampleRate, int channelConfig , 
			int audioFormat, int in_ulTime, int in_ulLen, int in_iFlag) {
		try
		{
		   switch( audioFormat)
		   {
		       case AudioFormat.ENCODING_PCM_8BIT:
		    	   RECORDER_BPP = 8;
		    	   EncodingBitRate = AudioFormat.ENCODING_PCM_8BIT;
			       break;
		       case AudioFormat.ENCODING_PCM_16BIT:
		    	   RECORDER_BPP = 16;
		    	   EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
			       break;
			   default:
		    	   RECORDER_BPP = 16;
		    	   EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
		    	   break;
		   }
		   
		   switch(channelConfig)
		   {
		       case AudioFormat.CHANNEL_CONFIGURATION_MONO:
		    	   nChannels = 1;
		    	   channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		    	   break;
		       case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
		    	   nChannels = 2;
		    	   channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		    	   break;
		       default:
		    	   nChannels = 2;
		    	   channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		   }
		
		   frequency = sampleRate;
		   // in_ulLen is doubled to get a byte count; if that is below AudioRecord's minimum for
		   // this format, the minimum is used instead.
		   recBufSize = in_ulLen * 2;//16bit 
		   if (recBufSize < AudioRecord.getMinBufferSize(frequency,
			     channelConfiguration, EncodingBitRate))
		   {
			   recBufSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, EncodingBitRate);
			   Log.println(Log.DEBUG, "ERR", "in_ulLen too small should bigger than " + recBufSize);
			   state = State.ERROR;
		   }
		   // Frames per notification period; e.g. in_ulLen 4096 gives recBufSize 8192, and 16-bit
		   // stereo divides by (16*2*2)/8 = 8, so framePeriod is 1024.
		   framePeriod = recBufSize / ( ( RECORDER_BPP * 2 * nChannels ) / 8 );
		   audioRecorder = new AudioRecord( MediaRecorder.AudioSource.MIC,
		      frequency, channelConfiguration,
		      EncodingBitRate, recBufSize);
		   
		   // Flag 1 asks for a single marker callback at frame 1920; any other value asks for a
		   // callback every framePeriod frames.
		   if(1 == in_iFlag)
		   {
			   audioRecorder.setNotificationMarkerPosition(1920);
		   }
		   else
		   {
			   audioRecorder.setPositionNotificationPeriod( framePeriod );
		   }
		   audioRecorder.setRecordPositionUpdateListener(updateListener);
		   state = State.INITIALIZING;
		   InitRecord();
		}
		catch (Exception e)
		{
		    // Any exception while setting up leaves state at ERROR, which startRecord refuses.
		    e.printStackTrace();
		    state = State.ERROR;
		}
	}
	
	public int getState()
	{
        return state.ordinal();
	}
	
	/**
	 * Bytes in one callback block; with the example above, 1024*16/8*2 = 4096, half of recBufSize.
	 */
	public int getBufferSize()
	{
		return framePeriod * RECORDER_BPP / 8 * nChannels;
	}
	
	public interface IRecNotification {
		void onPeriodicNotification(byte[] audioData);
		void onMarkerReached(byte[] audioData);
		}
	
	public void setCallBack(IRecNotification callback) {
		this.RecCallBack = callback;
	}
	
	public void InitRecord()
	{
		ndatalen = 0;
		try {
	    // Only the INITIALIZING state left by the constructor leads to READY, so calling this
	    // again after setup puts the recorder into ERROR.
	    if(state == Recorder.State.INITIALIZING)
		{
		   if (audioRecorder.getState() == AudioRecord.STATE_INITIALIZED)
		   {
		       // One period's worth of bytes; this same array is reused for every read.
		       buffer = new byte[framePeriod * RECORDER_BPP / 8 * nChannels ];
		       state = State.READY;
		   }
		   else
		   {
			   state = State.ERROR;
		   }
		 }
		else
		{
		   state = State.ERROR;
		}
		}
		catch(Exception e)
		{
			  state = State.ERROR;
		}
		Log.v("cld-recorder"," prepare state =" + state);
		return;
	}
	
	// number of 16-bit samples recorded (byte count shifted right by 1)
	public long getRecordDataLen()
	{
		return ndatalen >> 1;
	}
	
	public void startRecord()
	{
	    // Starting is allowed from READY or STOPPED; any other state becomes ERROR without
	    // touching AudioRecord.
	    if (state != State.READY && state != State.STOPPED)
	    {
	    	state = State.ERROR;
	    }
	    else
	    {
	    	audioRecorder.startRecording();
	        try {
	               // After a 200 ms pause, one block is read into buffer without being passed to
	               // the callback, before the notifications take over.
	               Thread.sleep(200,0);
	               } catch (InterruptedException e) {
	        	   e.printStackTrace();
	               }
	    	audioRecorder.read(buffer, 0, buffer.length);
	    	state = State.RECORDING;
	    }
	    return;
	}
	
	public void stopRecord()
	{
	    // Stopping outside RECORDING sets ERROR, which startRecord then refuses.
	    if (state == State.RECORDING)
	    {
	    	audioRecorder.stop();
	    	state = State.STOPPED;
	    }
	    else
	    {
	    	state = State.ERROR;
	    }
	    return;
	}
	
	public void UnInitRecord()
	{
        // The AudioRecord is released in both branches, so it cannot be started again; state ends
        // STOPPED only if it was recording.
        if(state == State.RECORDING)
        {	
        	audioRecorder.stop();
    		state = State.STOPPED;
    	    audioRecorder.release();
        }
        else
        {
    	    audioRecorder.release();
    	    state = State.ERROR;
        }

	}
	
	private AudioRecord.OnRecordPositionUpdateListener updateListener =
     		new AudioRecord.OnRecordPositionUpdateListener() {//录音回调
         public void onPeriodicNotification(AudioRecord recorder) {//周期通知时调用
                 recorder.read(buffer, 0, buffer.length);
                 if(RecCallBack != null)
                 {
                	 // A clone is passed so the receiver keeps its data after the next read
                	 // overwrites buffer.
                	 RecCallBack.onPeriodicNotification(buffer.clone());
                	 // This adds the size of one read, and only while a callback is set.
                	 ndatalen += buffer.length; 
                 }
         }

         // Marker reads are handed on but are not added to ndatalen.
         public void onMarkerReached(AudioRecord recorder) {//到达标记位置时调用
                 recorder.read(buffer, 0, buffer.length);
                 if(RecCallBack != null)
                 {
                   RecCallBack.onMarkerReached(buffer.clone());
                 }
         }
	};

}
