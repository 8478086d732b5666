package mobi.renvafen.unity.gameCore;

/**
 * Implemented by the game's scripts; AndroidCloudConnector.load hands it the loaded data.
 */
public interface StringAction {
    void invoke(String value);
}
