package cn.gundam.sdk.shell.open;

/** Stand-in for the game SDK (sign-in and billing): the game's parameters for init. */
public class ParamInfo {
    private int gameId;
    private UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
