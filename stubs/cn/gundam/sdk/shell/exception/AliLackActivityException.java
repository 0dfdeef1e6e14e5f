package cn.gundam.sdk.shell.exception;

/** Stand-in for the game SDK (sign-in and billing): thrown when a call is given no activity. */
public class AliLackActivityException extends Exception {
}
