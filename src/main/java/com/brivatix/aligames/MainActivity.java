/*
 * Runs a game SDK session around one activity. onCreate registers an annotated event receiver with
 * the SDK singleton and then starts initialization. The receiver's callbacks chain the next steps:
 * a successful init triggers login, a full login loads a bundled HTML page into the WebView, and
 * an account switch logs out and then logs in again. Payment and exit are requested through the
 * same singleton, and their results come back as further events. Most callbacks post their work
 * with runOnUiThread before they touch toasts, dialogs or views.
 */
package com.brivatix.aligames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainActivity extends Activity {
    private String logTag = "ucgamesasdk";


    /**
     * Finishes the activity, starts the launcher home screen and then kills its own process. The
     * kill comes last so that startActivity has already been called. It is reached from exit's
     * catch block and from onExitSuccess.
     */
    private void exitToHome() {
        finish();
        Intent launcherHomeIntent = new Intent(Intent.ACTION_MAIN);
        launcherHomeIntent.addCategory(Intent.CATEGORY_HOME);
        launcherHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launcherHomeIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Packs the game id and a fixed portrait orientation into a ParamInfo stored under
     * "gameParams". The result arrives later as onInitSuccess or onInitFailed, which is why
     * onCreate registers the receiver before it calls this. A missing-activity exception is only
     * printed and is not retried.
     */
    private void initSdk() {
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.setGameId(0); // 填入平台分配的游戏ID
        paramInfo.setOrientation(UCOrientation.PORTRAIT); //游戏固定竖屏
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", paramInfo);
        sdkParams.put("game_had_request_permission", false); //是否已经获取到额外的限权,没有则false
        try {
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands exit to the SDK, whose answer arrives as onExitSuccess or onExitCancel. If the call
     * throws any exception, exitToHome runs directly so the user can still leave. The view
     * argument is not read, so onBackPressed passes null.
     */
    public void exit(View view) {
        try {
            UCGameSdk.defaultSdk().exit(this, null);
        } catch (Exception e) {
            e.printStackTrace();
            exitToHome();
        }
    }

    /**
     * super is not called, so back does not finish the activity itself; leaving goes through exit.
     */
    @Override
    public void onBackPressed() {
        exit(null);
    }

    /* 在收到特定事件回调后执行一些处理 */
    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        /* 初始化成功 */
        @Subscribe(event = 1)
        private void onInitSuccess() {
            // Login opens a dialog, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            });
        }

        /* 初始化失败 */
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, ">> 初始化失败", Toast.LENGTH_LONG).show();
                }
            });
        }

        /* 登录成功 */
        @Subscribe(event = 4)
        private void onLoginSuccess(final String loginInfo) {
            // TextUtils.isEmpty is true for both null and "". Such a login only shows the offline
            // toast and does not load the WebView; non-empty info loads the page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(loginInfo)) {
                        Toast.makeText(MainActivity.this, ">> 离线登录成功", Toast.LENGTH_LONG).show();
                    }else{//完全登陆成功
                        loadWebView();
                        Toast.makeText(MainActivity.this, ">> 用户登录成功", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        /* 登录失败 */
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, ">> 登录失败", Toast.LENGTH_LONG).show();
                }
            });
        }

        /* 支付成功 */
        @Subscribe(event = 7)
        private void onPaySuccess(final Bundle bundle) {
            // Read before posting, so the UI thread never reads the bundle while this thread adds
            // "result" to it.
            final String response = bundle.getString("response");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, ">> 支付成功", Toast.LENGTH_LONG).show();
                    Log.d(logTag, "此处为支付成功回调: callback data = " + response);
                }
            });
            bundle.getString("response");
            // The callback thread adds result "00" to the bundle the SDK passed in and logs the
            // whole bundle.
            bundle.putString("result", "00");
            Log.d(logTag, "pay succ" + bundle);
        }

        /* 支付失败 */
        @Subscribe(event = 8)
        private void onPayFailed(String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, ">> 支付失败", Toast.LENGTH_LONG).show();
                }
            });

            Log.d(logTag,"pay exit");
        }
        /*切换账号的回调*/
        @Subscribe(event = 23)
        private void onAccountSwitch(final String msg){
            // Like the other handlers, the toast and the login dialog run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // logout and login run in the same runnable, so the game's own sign-out
                    // finishes before the login dialog opens. A later success reloads the page
                    // through onLoginSuccess.
                    Toast.makeText(MainActivity.this, "侦听到ON_ACCOUNT_SWITCH_REQUEST指令", Toast.LENGTH_SHORT).show();
                    logout();
                    login();
                }
            });
        }

        /* 退出成功 */
        @Subscribe(event = 15)
        private void onExitSuccess(String msg) {
            // Unlike the other handlers, this one calls exitToHome on the callback thread without
            // runOnUiThread.
            Log.d(logTag, "ON_EXIT_SUCC");
            exitToHome();
        }

        /* 取消退出 */
        @Subscribe(event = 16)
        private void onExitCancel(String msg) {
            // The runnable is empty, so the activity stays as it was after a cancelled exit.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Hook for the game's own sign-out. Its body is empty, and onAccountSwitch calls it just
     * before login.
     */
    private void logout() {
        //切换账号时可在此执行游戏自己的登出流程
    }

    /**
     * Builds the order for the SDK pay call; the outcome arrives as onPaySuccess or onPayFailed.
     * cp_order_id appends the current millis to a fixed prefix, so at 1234 ms the id would be
     * "20160001234". Any exception is printed and logged with its text.
     */
    public void startPay() {
        SDKParams sdkParams = new SDKParams();

        sdkParams.put("app_name", "坦克大战");//游戏应用名字
        sdkParams.put("product_name", "金币");//订单中商品的描述
        sdkParams.put("order_amount", "0.1");
        sdkParams.put("notify_url", "http://192.168.1.1/notifypage.do");
        sdkParams.put("attach_info", "你的透传参数");

        //此处生成cp自己的订单号，订单号保持唯一性
        sdkParams.put("cp_order_id", "2016000" + System.currentTimeMillis());

        try {
            UCGameSdk.defaultSdk().pay(MainActivity.this, sdkParams);
        } catch (Exception e) {   //捕获在支付时或者未初始化时出现的异常
            e.printStackTrace();
            Log.d(logTag, "charge failed - Exception: " + e.toString() + "\n");
        }
    }

    /**
     * Both exceptions are only printed. Since the page loads only from onLoginSuccess, a failure
     * here leaves the screen unchanged.
     */
    public void login() {
        try {
            //此接口会弹出登录框，整个过程中会有登录成功或者登录失败的回调
            UCGameSdk.defaultSdk().login(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //注册sdk侦听
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        // Runs after registration so that the init callbacks already have a receiver.
        initSdk();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. The receiver is an anonymous inner class, so it
        // holds a reference to this activity.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        super.onDestroy();
    }

    /**
     * Configures the WebView with id disable_zone: JavaScript, DOM storage, an app cache in the
     * app's cache directory, file access including from file URLs, zoom support and hidden
     * scrollbars. It then loads the bundled asset index.html. Each call configures and reloads the
     * same view again.
     */
    public void loadWebView() {
        WebView webView = findViewById(R.id.disable_zone);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl("file:///android_asset/index.html");
    }

    /**
     * Builds a new formatter on every call with the Simplified Chinese locale and the caller's
     * pattern, and treats time as epoch milliseconds.
     */
    private String formatDate(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        sdf.applyPattern(format);
        return sdf.format(time);
    }
}
