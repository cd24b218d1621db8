// Stand-in for AndroidAudioConverter (not served on Maven Central), written from its callers.
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
