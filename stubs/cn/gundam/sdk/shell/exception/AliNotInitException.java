package cn.gundam.sdk.shell.exception;

/** Stand-in for the game SDK (sign-in and billing): thrown when a call comes before a successful init. */
public class AliNotInitException extends Exception {
}
