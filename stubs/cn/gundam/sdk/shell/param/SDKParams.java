package cn.gundam.sdk.shell.param;

import java.util.HashMap;

/** Stand-in for the game SDK (sign-in and billing): named parameters of a call. */
public class SDKParams extends HashMap<String, Object> {
}
