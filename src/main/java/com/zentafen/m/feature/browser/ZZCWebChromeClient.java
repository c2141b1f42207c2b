/*
 * Shows JavaScript alert and confirm calls from the page as native dialogs, rendering the message
 * as HTML. Alerts with the same text as the one just dismissed are confirmed without a new dialog.
 * That suppression lasts until a 300 ms delayed reset clears jsMessage. getRequestedOrientation
 * derives an orientation from the engine's current URL.
 */
package com.zentafen.m.feature.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.zentafen.m.utils.AppUrlUtils;
import com.calneno.rce.R;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class ZZCWebChromeClient extends SystemWebChromeClient {

    private Context context;
    /**
     * Holds the text of the alert dismissed most recently, or an empty string once the delayed
     * reset has run.
     */
    private String jsMessage;

    public ZZCWebChromeClient(Context context, SystemWebViewEngine parentEngine) {
        super(parentEngine);
        this.context = context;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (!TextUtils.isEmpty(message)) {
            // For example, if a page alerts "Saved" again within 300 ms of the user dismissing
            // "Saved", the alert is confirmed at once and no dialog is shown.
            if (TextUtils.equals(jsMessage, message)) { // 同一个消息,拦截并confirm掉
                result.confirm();
            } else {
                Spanned msg = Html.fromHtml(message);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.btn_known, (dialog, which) -> dialog.dismiss());
                builder.setOnDismissListener((dialog) -> {
                    // 记录相同的消息,以便于拦截
                    jsMessage = message;
                    // Confirming only on dismiss keeps the page's alert call waiting until the
                    // dialog closes, whether through the button or a tap outside.
                    result.confirm();
                    // 清空消息，以便于正常显示message
                    view.postDelayed(() -> jsMessage = "", 300);
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        } else {
            // An empty or null message cancels the alert without showing anything.
            result.cancel();
        }
        // Returning true tells WebView that this client handled the dialog, so it shows no default
        // one.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Spanned msg = Html.fromHtml(message);
        // The dialog cannot be cancelled, so the result is always resolved by one of the two
        // buttons.
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_confirm, (dialog, which) -> {
                    result.confirm();
                    dialog.dismiss();
                })
                .setNegativeButton(
                        "取消",
                        (dialog, which) -> {
                            result.cancel();
                            dialog.dismiss();
                        })
                .create()
                .show();
        return true;
    }

    public int getRequestedOrientation() {
        // Uses the URL of the parent engine, so the orientation follows whatever page is currently
        // loaded.
        return AppUrlUtils.getRequestedOrientation(parentEngine.getUrl());
    }
}
