// Stand-in for the speech library (no registry serves it): what a spoken text reports.
package net.gotev.speech;

public interface TextToSpeechCallback {
    void onStart();

    void onCompleted();

    void onError();
}
