// Stand-in for AndroidAudioConverter (not served on Maven Central), written from its callers.
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
