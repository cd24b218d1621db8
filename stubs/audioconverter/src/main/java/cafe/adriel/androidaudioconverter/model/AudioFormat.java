// Stand-in for AndroidAudioConverter (not served on Maven Central), written from its callers.
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    MP3
}
