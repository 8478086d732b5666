package mobi.renvafen.unity.appUpdater;

/**
 * Implemented by the game's scripts; AppUpdater tells it how an immediate update went.
 */
public interface AppUpdateHandler {
    void onImmediateUpdateFail(String reason);

    void onImmediateUpdateStarted();
}
