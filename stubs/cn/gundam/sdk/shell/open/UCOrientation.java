package cn.gundam.sdk.shell.open;

/** Stand-in for the game SDK (sign-in and billing): the game's fixed orientation. */
public enum UCOrientation {
    /**
     * Only PORTRAIT exists in this stub; the real UCOrientation also offers LANDSCAPE.
     */
    PORTRAIT
}
