// Stand-in for AndroidAudioConverter (not served on Maven Central), written from its callers.
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import java.io.File;
import java.io.IOException;

/**
 * The apps record AMR (".amr" clips) and ask for MP3. Maven Central serves no pure-Java AMR
 * decoder, so convert reports failure through the callback, and the caller keeps the recording.
 */
public class AndroidAudioConverter {
    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /** There is no native library to load. */
    public static void load(Context context, ILoadCallback callback) {
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Every call ends in onFailure, even for a readable file. The library runs FFmpeg and hands
     * the converted file to onSuccess.
     */
    public void convert() {
        if (file == null || !file.canRead()) {
            callback.onFailure(new IOException("can't read the file: " + file));
        } else {
            callback.onFailure(new IOException("no decoder for " + file.getName() + " to make " + format));
        }
    }
}
