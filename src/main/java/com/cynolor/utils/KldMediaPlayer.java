/*
 * Wraps one Android MediaPlayer set to the music stream at full volume, and runs its setup and
 * playback calls inside a shared lock so that playFile, stopPlay, pause, start and the setters
 * don't interleave. A play-state flag, on by default, gates only playFile: when it is off,
 * playFile returns -1 without touching the player. After release the player field is null, and
 * every method then does nothing and returns -1, false or 0. isPlaying, isLooping and
 * getCurrentPosition read the player without taking the lock.
 */
package com.cynolor.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import java.io.FileDescriptor;
import java.io.IOException;

public class KldMediaPlayer {
    private static final int MEDIAPALY_STATE_OFF = 0x00;
    private static final int MEDIAPALY_STATE_ON = 0x01;
    /**
     * Used only as the monitor for the synchronized blocks; because string literals are interned,
     * every instance of this class locks the same object.
     */
    private String mPlayFileSyn = "Play File Synchronized";
    private MediaPlayer mMainMediaPlayer = null;
    /* 播放语音控制线程是否播放标记：0x00-停止播放,0x01-开始播放*/
    private int mMediaPlayState = MEDIAPALY_STATE_ON;

    public KldMediaPlayer(){
        mMainMediaPlayer = new MediaPlayer();
        mMainMediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
        mMainMediaPlayer.setVolume( 1.0f, 1.0f );
        setMediaPlayState(MEDIAPALY_STATE_ON );
    }
    
    /**
     * Frees the native player and nulls the field under the lock, so a concurrent playFile sees
     * null and returns -1 instead of using a released player.
     */
    void release( ){
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                mMainMediaPlayer.release( );
                mMainMediaPlayer = null;
            }
        }
    }

    public boolean ispalying( ){
        boolean bFlag = false;
        if( mMainMediaPlayer != null ){
            bFlag = mMainMediaPlayer.isPlaying( );
        }
        return bFlag;
    }
    
    boolean isLooping( ){
        boolean bFlag = false;
        if( mMainMediaPlayer != null ){
            bFlag = mMainMediaPlayer.isLooping( );
        }
        return bFlag;
    }
    
    void setLooping( boolean looping ){
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                mMainMediaPlayer.setLooping(looping);
            }
        }
    }
    
    void setScreenOnWhilePlaying(boolean screenOn){
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                mMainMediaPlayer.setScreenOnWhilePlaying( screenOn );
            }
        }
    }
    
    void setVolume( float leftVolume, float rightVolume ){
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                mMainMediaPlayer.setVolume( leftVolume, rightVolume );
            }
        }
    }
    
    /**
     * Returns 0 once the player has been released.
     */
    int getCurrentPosition( ){
        int nPosition = 0;
        if( mMainMediaPlayer != null ){
            nPosition = mMainMediaPlayer.getCurrentPosition( );
        }
        return nPosition;
    }
    
    public void setOnCompletionListener(OnCompletionListener listener){
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                mMainMediaPlayer.setOnCompletionListener(listener);
            }
        }
    }
    
    void setAudioStreamType( int streamtype ){
        synchronized (mPlayFileSyn) {
            if(mMainMediaPlayer != null){
                mMainMediaPlayer.setAudioStreamType(streamtype);
            }
        }
    }
    
    /**
     * Errors are printed and swallowed, so the caller gets no signal; MediaPlayer accepts a data
     * source only while it is idle, for example after stopPlay.
     */
    void setDataSource( String path ){
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                try {
                    mMainMediaPlayer.setDataSource(path);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    void setDataSource( FileDescriptor fd, long offset, long length ){
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                try {
                    mMainMediaPlayer.setDataSource( fd, offset, length );
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns -1 without sleeping for a duration of zero or less, and also when the sleep is
     * interrupted.
     */
    public int sleepThread( long milllis ){
        int nResult = -1;
        if( milllis <= 0 ){
            return nResult;
        }
        try{
            Thread.sleep( milllis );
            nResult = 0;
        } catch ( InterruptedException e ) {
            e.printStackTrace( );
            nResult = -1;
        }
        return nResult;
    }


    /* 获取播放语音标记 */
    public boolean getMediaPlayState(){
        return (mMediaPlayState == MEDIAPALY_STATE_ON ? true : false);
    }

    /* 设置播放语音标记
    * 参数：
    * @nControlFlag 语音标记
    */
    public void setMediaPlayState(int nControlFlag){
        // Any positive flag turns playback on, and zero or a negative flag turns it off; for
        // example 5 gives ON and -1 gives OFF.
        if(nControlFlag > 0){
            mMediaPlayState = MEDIAPALY_STATE_ON;
        }else{
            mMediaPlayState = MEDIAPALY_STATE_OFF;
        }
    }

    /**
     * Plays the given path from its start, preparing it synchronously on the calling thread. Any
     * exception from reset, setDataSource, prepare or start yields -1 without printing.
     */
    public int playFile( String meidaPath ){
        int nResult = -1;
        synchronized (mPlayFileSyn) {
            if( getMediaPlayState( ) ){    
                if( mMainMediaPlayer != null ){
                    try {
                        if( mMainMediaPlayer.isPlaying( ) ){
                            mMainMediaPlayer.stop( );
                            sleepThread( 50 );
                        }
                        // reset returns the player to the idle state that setDataSource requires,
                        // which is why it runs even when nothing was playing.
                        mMainMediaPlayer.reset( );
                        mMainMediaPlayer.setDataSource( meidaPath );
                        mMainMediaPlayer.prepare( );
                        mMainMediaPlayer.start( );
                        nResult = 0;
                    } catch ( Exception e ) {
                        nResult = -1;
                    }
                }else{
                    nResult = -1;
                }
            }else{
                nResult = -1;
            }
        }
        return nResult;
    }

    /**
     * Resets the player to idle so that a later playFile or setDataSource can proceed, and returns
     * 0 even if nothing was playing.
     */
    public int stopPlay( ){
        int nResult = -1;
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                if( mMainMediaPlayer.isPlaying( ) ){
                    mMainMediaPlayer.stop( );
                }
                mMainMediaPlayer.reset( );
                nResult = 0;
            }else{
                nResult = -1; 
            }
        }
        return nResult;
    }
    

    /**
     * Returns 0 whenever the player exists, whether or not it was playing.
     */
    public int pause(){
        int nResult = -1;
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                if( mMainMediaPlayer.isPlaying( ) ){
                    mMainMediaPlayer.pause( );
                }
                nResult = 0;
            }else{
                nResult = -1; 
            }
        }
        return nResult;
    }
    

    /**
     * Resumes a paused or prepared player. Exceptions from MediaPlayer.start are not caught here
     * and reach the caller.
     */
    public int start( ){
        int nResult = -1;
        synchronized (mPlayFileSyn) {
            if( mMainMediaPlayer != null ){
                if( !mMainMediaPlayer.isPlaying( ) ){
                    mMainMediaPlayer.start( );
                }
                nResult = 0;
            }else{
                nResult = -1; 
            }
        }
        return nResult;
    }

}
