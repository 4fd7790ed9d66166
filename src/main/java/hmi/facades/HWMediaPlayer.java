/*
 * Plays audio files on two independent channels, master and slave, using either a pair of
 * MediaPlayer instances or a pair of 16 kHz mono 16-bit AudioTrack streams that background threads
 * fill from WAV files. init picks the backend at construction. play then either restarts the
 * chosen MediaPlayer synchronously, or hands a file name to a per-channel worker thread, which it
 * creates on first use and wakes through wait/notify on that channel's AudioTrack. play, stop,
 * pause, resume and setVolume serialize on one lock and act on whichever players and tracks exist.
 * release interrupts the workers and frees every player and track; a later play recreates what it
 * needs.
 */
package hmi.facades;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Description: mediaPlayer嵌套
 */
public class HWMediaPlayer {
	/**
	 * Full gain given to both MediaPlayers when they are created.
	 */
	private static final float MAX_VOLUME = 1;

	/**
	 * Return codes of play, stop, pause, resume and sleepThread.
	 */
	public final static int eMediaPlayStatus_Succeed = 0;
	public final static int eMediaPlayStatus_Failed = 1;

	private final static int MEDIAPALY_STATE_OFF = 0;
	private final static int MEDIAPALY_STATE_ON = 1;

	/**
	 * Lock for play, stop, pause, resume and setVolume. Because it holds a string literal, every
	 * instance locks the same interned object, so these calls are serialized across all instances.
	 */
	private String mPlayFileSyn = "Play File Synchronized";

	private MediaPlayer mMasterMediaPlayer = null;
	private MediaPlayer mSlaveMediaPlayer = null;
	/**
	 * Checked by play on the MediaPlayer path only; OFF makes play return eMediaPlayStatus_Failed
	 * without touching the players.
	 */
	private int mMediaPlayState = MEDIAPALY_STATE_ON;

	/**
	 * Raised by the MediaPlayer prepared and completion listeners; the AudioTrack path never calls
	 * these methods.
	 */
	public interface HWOnPlaySoundListenerInterface {
		void OnPlaySoundBegin();

		void OnPlaySoundFinish();
	}

	private HWOnPlaySoundListenerInterface mOnPlaySoundListener = null;

	/**
	 * Stream type kept from init, so players and tracks created later by play use the same stream.
	 */
	private int mStreamType = AudioManager.STREAM_MUSIC;
	private AudioTrack mMasterAudioTrack = null;
	private AudioTrack mSlaveAudioTrack = null;
	private Thread mMasterAudioTrackThread = null;
	private Thread mSlaveAudioTrackThread = null;
	/**
	 * Each instance has its own buffers. They are allocated on the first AudioTrack
	 * play.
	 */
	private byte[] mMasterVoiceBuffer = null;
	private byte[] mSlaveVoiceBuffer = null;
	/**
	 * 524288 bytes: each file is read with a single read call into this buffer, so at most this
	 * much of a file, header included, is played.
	 */
	private final int mVoiceBufferSize = 524288;
	/**
	 * File name each worker plays next; play writes it and the worker reads it while holding that
	 * channel's AudioTrack monitor.
	 */
	private String mMasterVoiceFileName = null;
	private String mSlaveVoiceFileName = null;
	/**
	 * True while a channel has a file to play. play sets it and notifies; the worker waits for it
	 * and clears it after stopping its track.
	 */
	private boolean bMasterhasTask = false;
	private boolean bSlavehasTask = false;
	/**
	 * Set only when pause actually paused a MediaPlayer, so resume restarts just the players this
	 * object paused.
	 */
	private boolean bMasterPlayerPaused = false;
	private boolean bSlavePlayerPaused = false;

	/**
	 * Description: 初始化内存数据播放
	 */
	public void initAudioTrack(int streamType) {

		// Serves both as the track buffer and as the chunk size of every worker write: twice the
		// platform minimum for 16 kHz mono 16-bit PCM.
		iPcmMinBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
		mMasterAudioTrack = new AudioTrack(streamType, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, iPcmMinBufferSize, AudioTrack.MODE_STREAM);

		// The slave gets an identically sized buffer, but only iPcmMinBufferSize is used as the
		// write chunk for both channels.
		int slaveBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
		mSlaveAudioTrack = new AudioTrack(streamType, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, slaveBufferSize, AudioTrack.MODE_STREAM);

	}

	public MediaPlayer getMasterMediaPlayer() {
		return mMasterMediaPlayer;
	}

	public void setMasterMediaPlayer(MediaPlayer mMasterMediaPlayer) {
		this.mMasterMediaPlayer = mMasterMediaPlayer;
	}

	public MediaPlayer getSlaveMediaPlayer() {
		return mSlaveMediaPlayer;
	}

	public void setSlaveMediaPlayer(MediaPlayer mSlaveMediaPlayer) {
		this.mSlaveMediaPlayer = mSlaveMediaPlayer;
	}

	public AudioTrack getMasterAudioTrack() {
		return mMasterAudioTrack;
	}

	public AudioTrack getSlaveAudioTrack() {
		return mSlaveAudioTrack;
	}

	public HWMediaPlayer() {
		init(AudioManager.STREAM_MUSIC, false);
	}

	public HWMediaPlayer(int streamType) {
		init(streamType, false);
	}

	public HWMediaPlayer(int streamType, boolean bPlayMemoryBuf) {

		init(streamType, bPlayMemoryBuf);
	}

	/**
	 * The parameter shadows the field, so both players get the stream type passed in. Both share
	 * one prepared and one completion listener, which forward to mOnPlaySoundListener whichever
	 * channel fired.
	 */
	public void initMediaPlayer(int mStreamType) {

		HWOnPreparedListener preparedListener = new HWOnPreparedListener();
		HWOnCompletionListener completionListener = new HWOnCompletionListener();

		mMasterMediaPlayer = new MediaPlayer();

		mMasterMediaPlayer.setAudioStreamType(mStreamType);
		mMasterMediaPlayer.setVolume(MAX_VOLUME, MAX_VOLUME);

		mMasterMediaPlayer.setOnPreparedListener(preparedListener);
		mMasterMediaPlayer.setOnCompletionListener(completionListener);

		mSlaveMediaPlayer = new MediaPlayer();
		mSlaveMediaPlayer.setAudioStreamType(mStreamType);
		mSlaveMediaPlayer.setVolume(MAX_VOLUME, MAX_VOLUME);
		mSlaveMediaPlayer.setOnPreparedListener(preparedListener);
		mSlaveMediaPlayer.setOnCompletionListener(completionListener);
	}

	/**
	 * Chooses the backend: false builds the two MediaPlayers, true builds the two AudioTracks. The
	 * other pair stays null unless play later switches to it.
	 */
	public void init(int streamType, boolean bPlayMemoryBuf) {

		this.mStreamType = streamType;
		setPlayMemoryBuf(bPlayMemoryBuf);
		if (!bPlayMemoryBuf) {
			initMediaPlayer(mStreamType);
		} else {
			initAudioTrack(mStreamType);
		}
	}

	/**
	 * Interrupting a worker makes it return from its wait or sleep, or leave its outer loop at the
	 * next check. Clearing the thread fields lets play start new workers afterwards.
	 */
	public void release() {
		if (null != mMasterAudioTrackThread) {
			mMasterAudioTrackThread.interrupt();
			mMasterAudioTrackThread = null;
		}

		if (null != mSlaveAudioTrackThread) {
			mSlaveAudioTrackThread.interrupt();
			mSlaveAudioTrackThread = null;
		}

		bMasterPlayerPaused = false;
		bSlavePlayerPaused = false;

		if (null != mMasterMediaPlayer) {
			mMasterMediaPlayer.release();
			mMasterMediaPlayer = null;
		}

		if (null != mSlaveMediaPlayer) {
			mSlaveMediaPlayer.release();
			mSlaveMediaPlayer = null;
		}

		if (null != mMasterAudioTrack) {
			mMasterAudioTrack.release();
			mMasterAudioTrack = null;
		}

		if (null != mSlaveAudioTrack) {
			mSlaveAudioTrack.release();
			mSlaveAudioTrack = null;
		}
	}

	public int getVolume() {

		return 0;
	}

	/**
	 * Applies the same gains to every player and track that exists, so both channels and both
	 * backends share one level.
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		synchronized (mPlayFileSyn) {
			if (null != mMasterMediaPlayer) {
				mMasterMediaPlayer.setVolume(leftVolume, rightVolume);
			}
			if (null != mSlaveMediaPlayer) {
				mSlaveMediaPlayer.setVolume(leftVolume, rightVolume);
			}
			if (null != mMasterAudioTrack) {
				mMasterAudioTrack.setStereoVolume(leftVolume, rightVolume);
			}
			if (null != mSlaveAudioTrack) {
				mSlaveAudioTrack.setStereoVolume(leftVolume, rightVolume);
			}
		}
	}

	public int getMediaPlayState() {
		return mMediaPlayState;
	}

	public void setMediaPlayState(int mMediaPlayState) {
		this.mMediaPlayState = mMediaPlayState;
	}

	/**
	 * Returns eMediaPlayStatus_Failed at once for a zero or negative delay and when the sleep is
	 * interrupted; play uses it to wait 50 ms after stopping a MediaPlayer.
	 */
	protected int sleepThread(long lMilliSec) {

		if (0 >= lMilliSec) {
			return eMediaPlayStatus_Failed;
		}

		try {
			Thread.sleep(lMilliSec);
			return eMediaPlayStatus_Succeed;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return eMediaPlayStatus_Failed;

	}

	/**
	 * 复制单个文件
	 *
	 * @param oldPath
	 *            String 原文件路径 如：c:/f.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/f.txt
	 */
	public void copyFile(String oldPath, String newPath) {
		// Copies in 1444-byte chunks and prints the running byte total after each chunk. A missing
		// source does nothing, and any I/O error is printed and swallowed, so the caller gets no
		// result.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	public boolean isPlayMemoryBuf() {
		return bPlayMemoryBuf;
	}

	public void setPlayMemoryBuf(boolean bPlayMemoryBuf) {
		this.bPlayMemoryBuf = bPlayMemoryBuf;
	}

	public byte[] getDelayEmptyData() {
		return mDelayEmptyData;
	}

	/**
	 * Trailing bytes each worker writes after a file, before stopping its track; null or empty
	 * writes nothing.
	 */
	public void setDelayEmptyData(byte[] delayEmptyData) {
		synchronized (this) {
			this.mDelayEmptyData = delayEmptyData;
		}

	}

	/**
	 * Counts MediaPlayer errors whose what code is 1; OnMyErrorListener uses it to switch play to
	 * the AudioTrack path.
	 */
	private int iErrorCounter = 0;
	/**
	 * When true, play feeds files to the AudioTrack workers instead of a MediaPlayer; set by init
	 * and by OnMyErrorListener.
	 */
	private boolean bPlayMemoryBuf = false;
	private int iPcmMinBufferSize = 0;

	/**
	 * Forces the AudioTrack path on API 22 when the release string contains 5.1, and on API 24,
	 * whatever bPlayMemoryBuf says.
	 */
	private boolean isPlayMemoryBufer() {

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.RELEASE.contains("5.1")) {
			return true;
		}

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			return true;
		}

		return false;
	}

	/**
	 * Set by play when a new file arrives while that channel's track is playing. The worker then
	 * abandons the current file, clears the flag and rereads the file name.
	 */
	private boolean bMasterInterruptTask = false;
	private boolean bSlaveInterruptTask = false;
	/**
	 * When true, the slave worker waits until the master track stops playing before it finishes
	 * its own file.
	 */
	private boolean bSlaveAudioDelayStop = false;
	private byte[] mDelayEmptyData = null;

	/**
	 * Starts filePath on the master channel, or on the slave when bSlave is true. On the
	 * AudioTrack path, success only means the request was handed to the worker; on the MediaPlayer
	 * path it means prepare and start returned without throwing.
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	public int play(String filePath, final boolean bSlave) {
		// With bPlayMemoryBuf set, player stays null; the AudioTrack branch below is always chosen
		// in that case, so player is never dereferenced.
		final MediaPlayer player;
		if (!bPlayMemoryBuf) {
			if (null == mMasterMediaPlayer) {
				initMediaPlayer(mStreamType);
			}

			player = !bSlave ? mMasterMediaPlayer : mSlaveMediaPlayer;

			if (null == player || MEDIAPALY_STATE_OFF == getMediaPlayState()) {
				return eMediaPlayStatus_Failed;
			}
		} else {
			player = null;
		}

		synchronized (mPlayFileSyn) {
			try {
				// Tracks are created here if init chose MediaPlayer or release cleared them. The
				// buffers are allocated once and reused for every file.
				if (isPlayMemoryBufer() || bPlayMemoryBuf) {
					if (null == mMasterAudioTrack) {
						initAudioTrack(mStreamType);
					}

					if (null == mMasterVoiceBuffer) {
						mMasterVoiceBuffer = new byte[mVoiceBufferSize];
					}

					if (null == mSlaveVoiceBuffer) {
						mSlaveVoiceBuffer = new byte[mVoiceBufferSize];
					}

					// The file name and flags are published under the track's monitor, pairing
					// with the worker's wait loop; notifyAll wakes a worker waiting for a task.
					if (!bSlave) {
						synchronized (mMasterAudioTrack) {
							bMasterhasTask = true;
							bSlavehasTask = false;
							mMasterVoiceFileName = filePath;
							// A track already playing means the worker is mid-file, so this flag
							// makes it drop that file and start the new name instead of queuing
							// it.
							if (null != mMasterAudioTrack && mMasterAudioTrack.getPlayState() == mMasterAudioTrack.PLAYSTATE_PLAYING) {
								bMasterInterruptTask = true;
							}
							mMasterAudioTrack.notifyAll();
						}
					} else {
						synchronized (mSlaveAudioTrack) {
							bMasterhasTask = false;
							bSlavehasTask = true;
							mSlaveVoiceFileName = filePath;
							if (null != mSlaveAudioTrack && mSlaveAudioTrack.getPlayState() == mSlaveAudioTrack.PLAYSTATE_PLAYING) {
								bSlaveInterruptTask = true;
							}
							mSlaveAudioTrack.notifyAll();
						}
					}

					// Each worker is created once, on its channel's first request, and then loops
					// for the life of the instance, waiting between tasks.
					if (null == mMasterAudioTrackThread && bMasterhasTask) {
						mMasterAudioTrackThread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Master worker: waits for a task, writes the file's PCM data in
								// chunks of iPcmMinBufferSize, then stops the track and waits
								// again.
								while (!Thread.currentThread().isInterrupted()) {
									try {
										// The loop rechecks the flag, so a wakeup without a task
										// goes back to waiting.
										synchronized (mMasterAudioTrack) {
											while (!bMasterhasTask) {
												mMasterAudioTrack.notifyAll();
												mMasterAudioTrack.wait();
											}
										}
										// A track that is still playing leaves the task pending
										// and restarts the loop without waiting, so the worker
										// spins until the track leaves the playing state.
										if (!bMasterhasTask || null == mMasterAudioTrack || mMasterAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
											continue;
										}
										mMasterAudioTrack.play();
										FileInputStream fis = null;

										// Repeats only when a newer request interrupts, rereading
										// mMasterVoiceFileName each time; a missing file ends the
										// task.
										while (true) {
											File voiceFile;
											synchronized (mMasterAudioTrack) {
												voiceFile = new File(mMasterVoiceFileName);
											}
											if (!voiceFile.exists()) {
												break;
											}
											fis = new FileInputStream(voiceFile);

											int len = 0;
											int beginOffset = 0;
											int fileHeadLength = 44;
											int voiceLength = 0;
											int voiceEnd = 0;
											len = fis.read(mMasterVoiceBuffer);
											// data size from the WAV header (bytes 40-43, little endian)
											voiceLength = ((mMasterVoiceBuffer[40] & 0xff) | (mMasterVoiceBuffer[41] & 0xff) << 8 | (mMasterVoiceBuffer[42] & 0xff) << 16 | (mMasterVoiceBuffer[43] & 0xff) << 24);
											// voiceLength counts data bytes after the 44-byte
											// header. A header size that is zero, negative or
											// larger than what was read is replaced by the bytes
											// read minus 44.
											if (voiceLength <= 0 || voiceLength > len - fileHeadLength) {
												voiceLength = len - fileHeadLength;
											}
											voiceEnd = voiceLength;
											while (!bMasterInterruptTask && voiceLength > 0) {
												// Offsets count from the start of the PCM data, 44
												// bytes into the buffer. Example with a 2000-byte
												// chunk and 5000 data bytes: data 0-2000 and
												// 2000-4000 are written; then 4000+2000 exceeds
												// 5000, so beginOffset becomes buffer index 4044,
												// indices 5044-6044 are zeroed and 4044-6044 is
												// written, which is 1000 bytes of sound and 1000 of
												// silence.
												if (beginOffset + iPcmMinBufferSize > voiceEnd) {

													beginOffset += fileHeadLength;

													// The padded final chunk is skipped when it would
													// run past the end of the buffer.
													if (beginOffset + iPcmMinBufferSize <= mMasterVoiceBuffer.length) {
														// pad the last chunk with silence
														Arrays.fill(mMasterVoiceBuffer, voiceEnd + fileHeadLength, beginOffset + iPcmMinBufferSize, (byte) 0x0);
														mMasterAudioTrack.write(mMasterVoiceBuffer, beginOffset, iPcmMinBufferSize);
													}
													break;
												} else {
													mMasterAudioTrack.write(mMasterVoiceBuffer, beginOffset + fileHeadLength, iPcmMinBufferSize);
													beginOffset += iPcmMinBufferSize;
													// Also ends when the data is an exact multiple of
													// the chunk size, or when the offset reaches the
													// buffer end less the header.
													if (bMasterInterruptTask || beginOffset == voiceEnd || beginOffset >= mVoiceBufferSize - fileHeadLength) {
														break;
													}
												}
											}
											fis.close();
											// An interrupt restarts the file loop with the new
											// name; a normal finish leaves it.
											if (bMasterInterruptTask) {
												bMasterInterruptTask = false;
											} else {
												break;
											}
										}

										// The trailing data is written before stop, so it plays
										// after the file; in streaming mode stop lets already
										// written data finish playing.
										synchronized (this) {
											if (null != mDelayEmptyData && mDelayEmptyData.length > 0) {
												mMasterAudioTrack.write(mDelayEmptyData, 0, mDelayEmptyData.length);
											}
										}
										mMasterAudioTrack.stop();
										// Clearing both flags sends the worker back to waiting for
										// the next play call.
										bMasterhasTask = false;
										bMasterInterruptTask = false;
									} catch (Exception e) {
										e.printStackTrace();
										// An interrupt, as sent by release, ends the thread. Any
										// other failure stops a playing track, and the loop
										// continues with the flags left as they were.
										if (e instanceof InterruptedException) {
											return;
										}
										if (null != mMasterAudioTrack && mMasterAudioTrack.getPlayState() == mMasterAudioTrack.PLAYSTATE_PLAYING) {
											mMasterAudioTrack.stop();
										}
									}
								}
							}
						});
						mMasterAudioTrackThread.start();
					}

					// Slave worker: the same steps as the master worker on the slave track and
					// buffer, plus the optional wait for the master before it stops.
					if (null == mSlaveAudioTrackThread && bSlavehasTask) {
						mSlaveAudioTrackThread = new Thread(new Runnable() {
							@Override
							public void run() {
								while (!Thread.currentThread().isInterrupted()) {
									try {
										synchronized (mSlaveAudioTrack) {
											while (!bSlavehasTask) {
												mSlaveAudioTrack.notifyAll();
												mSlaveAudioTrack.wait();
											}
										}
										if (!bSlavehasTask || null == mSlaveAudioTrack || mSlaveAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
											continue;
										}
										mSlaveAudioTrack.play();
										FileInputStream fis = null;

										while (true) {
											File voiceFile;
											synchronized (mSlaveAudioTrack) {
												voiceFile = new File(mSlaveVoiceFileName);
											}
											if (!voiceFile.exists()) {
												break;
											}
											fis = new FileInputStream(voiceFile);

											int beginOffset = 0;
											int fileHeadLength = 44;
											int voiceLength = 0;
											int voiceEnd = 0;
											int len = 0;
											len = fis.read(mSlaveVoiceBuffer);
											// data size from the WAV header (bytes 40-43, little endian)
											voiceLength = ((mSlaveVoiceBuffer[40] & 0xff) | (mSlaveVoiceBuffer[41] & 0xff) << 8 | (mSlaveVoiceBuffer[42] & 0xff) << 16 | (mSlaveVoiceBuffer[43] & 0xff) << 24);
											if (voiceLength <= 0 || voiceLength > len - fileHeadLength) {
												voiceLength = len - fileHeadLength;
											}
											voiceEnd = voiceLength;
											while (!bSlaveInterruptTask && voiceLength > 0) {
												if (beginOffset + iPcmMinBufferSize > voiceEnd) {

													beginOffset += fileHeadLength;

													if (beginOffset + iPcmMinBufferSize <= mSlaveVoiceBuffer.length) {
														// pad the last chunk with silence
														Arrays.fill(mSlaveVoiceBuffer, voiceEnd + fileHeadLength, beginOffset + iPcmMinBufferSize, (byte) 0x0);
														mSlaveAudioTrack.write(mSlaveVoiceBuffer, beginOffset, iPcmMinBufferSize);
													}
													break;
												} else {
													mSlaveAudioTrack.write(mSlaveVoiceBuffer, beginOffset + fileHeadLength,
															iPcmMinBufferSize);
													beginOffset += iPcmMinBufferSize;
													if (bSlaveInterruptTask || beginOffset == voiceEnd || beginOffset >= mVoiceBufferSize - fileHeadLength) {
														break;
													}
												}
											}
											fis.close();
											if (bSlaveInterruptTask) {
												bSlaveInterruptTask = false;
											} else {
												break;
											}
										}

										// Polls every 5 ms until the master track is no longer
										// playing; an interrupt during the sleep ends this thread.
										if (bSlaveAudioDelayStop) {
											while (mMasterAudioTrack.getPlayState() == mMasterAudioTrack.PLAYSTATE_PLAYING) {
												Thread.sleep(5);
											}
										}

										synchronized (this) {
											if (null != mDelayEmptyData && mDelayEmptyData.length > 0) {
												mSlaveAudioTrack.write(mDelayEmptyData, 0, mDelayEmptyData.length);
											}
										}
										mSlaveAudioTrack.stop();
										bSlavehasTask = false;
										bSlaveInterruptTask = false;
									} catch (Exception e) {
										e.printStackTrace();
										if (e instanceof InterruptedException) {
											return;
										}
										if (null != mSlaveAudioTrack && mSlaveAudioTrack.getPlayState() == mSlaveAudioTrack.PLAYSTATE_PLAYING) {
											mSlaveAudioTrack.stop();
										}
									}
								}
							}
						});
						mSlaveAudioTrackThread.start();
					}

				} else {

					// Stopping and waiting 50 ms before reset returns the player to idle whatever
					// it was doing. The paused flag is cleared because the new file starts from
					// the beginning.
					if (player.isPlaying()) {
						player.stop();
						sleepThread(50);
					}

					player.reset();
					if (bSlave) {
						bSlavePlayerPaused = false;
					} else {
						bMasterPlayerPaused = false;
					}
					player.setDataSource(filePath);
					player.setOnErrorListener(myErrorListener);
					// prepare is synchronous, so this call blocks, while holding the shared lock,
					// until the file is ready or prepare throws.
					player.prepare();
					player.start();

				}

				return eMediaPlayStatus_Succeed;
			} catch (Exception e) {
				e.printStackTrace();

			}

			return eMediaPlayStatus_Failed;
		}
	}

	private OnMyErrorListener myErrorListener = new OnMyErrorListener();

	/**
	 * For what code 1, bPlayMemoryBuf becomes true from the third such error on: with the counter
	 * at 0 or 1 it stays false, at 2 it becomes true, and it stays true after that. Returning
	 * false lets MediaPlayer go on to call its completion listener.
	 */
	private class OnMyErrorListener implements OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (what == 1) {
				bPlayMemoryBuf = (iErrorCounter > 1);
				iErrorCounter++;
			}
			return false;
		}
	}

	/**
	 * Stops and resets both MediaPlayers and stops any track that is playing. The worker threads
	 * keep running and stay ready for the next play. Always returns eMediaPlayStatus_Succeed.
	 */
	public int stop() {

		synchronized (mPlayFileSyn) {

			if (null != mMasterMediaPlayer && mMasterMediaPlayer.isPlaying()) {
				mMasterMediaPlayer.stop();
			}

			if (null != mMasterMediaPlayer) {
				mMasterMediaPlayer.reset();
				bMasterPlayerPaused = false;
			}

			if (null != mSlaveMediaPlayer && mSlaveMediaPlayer.isPlaying()) {
				mSlaveMediaPlayer.stop();
			}

			if (null != mSlaveMediaPlayer) {
				mSlaveMediaPlayer.reset();
				bSlavePlayerPaused = false;
			}

			if (null != mMasterAudioTrack && mMasterAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mMasterAudioTrack.stop();
			}

			if (null != mSlaveAudioTrack && mSlaveAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mSlaveAudioTrack.stop();
			}
		}

		return eMediaPlayStatus_Succeed;
	}

	/**
	 * Pauses only what is playing, and records which MediaPlayers it paused so resume can tell
	 * them apart from stopped ones.
	 */
	public int pause() {

		synchronized (mPlayFileSyn) {

			if (null != mMasterMediaPlayer && mMasterMediaPlayer.isPlaying()) {
				mMasterMediaPlayer.pause();
				bMasterPlayerPaused = true;
			}

			if (null != mSlaveMediaPlayer && mSlaveMediaPlayer.isPlaying()) {
				mSlaveMediaPlayer.pause();
				bSlavePlayerPaused = true;
			}

			if (null != mMasterAudioTrack && mMasterAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mMasterAudioTrack.pause();
			}

			if (null != mSlaveAudioTrack &&
					mSlaveAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				mSlaveAudioTrack.pause();
			}
		}

		return eMediaPlayStatus_Succeed;
	}

	/**
	 * MediaPlayers restart only if pause paused them, while tracks restart whenever they are in
	 * the paused state.
	 */
	public int resume() {

		synchronized (mPlayFileSyn) {
			if (null != mMasterMediaPlayer && bMasterPlayerPaused) {
				mMasterMediaPlayer.start();
				bMasterPlayerPaused = false;
			}

			if (null != mSlaveMediaPlayer && bSlavePlayerPaused) {
				mSlaveMediaPlayer.start();
				bSlavePlayerPaused = false;
			}

			if (null != mMasterAudioTrack && mMasterAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
				mMasterAudioTrack.play();
			}

			if (null != mSlaveAudioTrack &&
					mSlaveAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
				mSlaveAudioTrack.play();
			}
		}

		return eMediaPlayStatus_Succeed;
	}

	/**
	 * True if any of the four players or tracks is playing; both backends are checked because
	 * either may exist.
	 */
	public boolean isPalying() {

		boolean bPlaying = false;

		if (null != mMasterMediaPlayer) {
			bPlaying = mMasterMediaPlayer.isPlaying();
		}

		if (!bPlaying && null != mSlaveMediaPlayer) {
			bPlaying = mSlaveMediaPlayer.isPlaying();
		}

		if (null != mMasterAudioTrack && mMasterAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			bPlaying = true;
		}

		if (!bPlaying && null != mSlaveAudioTrack && mSlaveAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			bPlaying = true;
		}

		return bPlaying;
	}

	/**
	 * Shared by both MediaPlayers; forwards completion to the registered listener, if one is set.
	 */
	private class HWOnCompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (null != mOnPlaySoundListener) {
				mOnPlaySoundListener.OnPlaySoundFinish();
			}
		}
	}

	/**
	 * Shared by both MediaPlayers; reports the start of playback to the registered listener, if
	 * one is set.
	 */
	private class HWOnPreparedListener implements OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (null != mOnPlaySoundListener) {
				mOnPlaySoundListener.OnPlaySoundBegin();
			}
		}
	}

	public HWOnPlaySoundListenerInterface getOnPlaySoundListener() {
		return mOnPlaySoundListener;
	}

	public void setOnPlaySoundListener(HWOnPlaySoundListenerInterface onPlaySoundListener) {
		this.mOnPlaySoundListener = onPlaySoundListener;
	}

	public boolean isSlaveAudioDelayStop() {
		return bSlaveAudioDelayStop;
	}

	public void setSlaveAudioDelayStop(boolean bSlaveAudioDelayStop) {
		this.bSlaveAudioDelayStop = bSlaveAudioDelayStop;
	}
}
