package mobi.renvafen.unity.emulator;

/**
 * Implemented by the game's scripts; EmulatorDetector hands it the outcome of detect().
 */
public interface EmulatorDetectResultHandler {
    void onResult(boolean isEmulator);
}
