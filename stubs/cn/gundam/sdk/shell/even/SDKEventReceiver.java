package cn.gundam.sdk.shell.even;

/** Stand-in for the game SDK (sign-in and billing): a receiver whose @Subscribe methods take its events. */
public abstract class SDKEventReceiver {
}
