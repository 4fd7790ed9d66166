/*
 * JNI bindings to the native speex library, which the static block loads when the class is first
 * initialized, before any native method can run. Preprocessing and echo cancellation each have
 * init, run and destroy calls, and each run call comes in a short-frame form and a byte-frame
 * form.
 */
package net.fennora.carman.speexaudio;

public class Speex {
    static {
        System.loadLibrary("speex");
    }

    public native void initPreprocess(int samplerate, int frameSize);

    public native void runPreprocess(short[] pcmFrame, int pcmFrameSize);

    public native void runPreprocessByte(byte[] pcmFrame, int pcmFrameSize);

    public native void destoryPreprocess();

    public native void initEchoCancellation(int sampleRate, int frameSize, int filterLength);

    public native void runEchoCancellation(short[] recordedFrame, short[] playedFrame, short[] out);

    public native void runEchoCancellationByte(byte[] recordedFrame, byte[] playedFrame, byte[] out);

    public native void destroyEchoCancellation();

    public native void setDenoiseState(boolean useDenoise);
}
