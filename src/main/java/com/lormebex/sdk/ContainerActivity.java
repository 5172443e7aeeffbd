/*
 * Shows the sign-in screen, built from resources looked up by name, with a logo and fb and vk
 * buttons shown or hidden by GumpSDK flags. A tap starts SocialSignIn for that provider with this
 * activity as the callback. Success hands the user id and token to GumpSDK's listener and closes
 * the screen. A failure reports an error code and leaves the screen open. Back reports a
 * cancellation before the screen closes.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.lormebex.sdk.util.Logger;
import com.lormebex.sdk.util.ResourceHelper;

import social.SocialSignIn;

/**
 * The login screen that GumpSDK.start opens.
 */
public class ContainerActivity extends Activity implements View.OnClickListener, SocialSignIn.Callback {
    private View fbButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(GumpSDK.screenLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceHelper.getLayoutId(getApplicationContext(), "container"));
        show("logo", GumpSDK.logoShow);
        // Only the fb button is kept in a field, and onClick treats every other click as vk; this
        // holds because these two views are the only ones given this listener.
        fbButton = show("fb_login", GumpSDK.fbEnable);
        show("vk_login", GumpSDK.vkEnable).setOnClickListener(this);
        fbButton.setOnClickListener(this);
    }

    private View show(String name, boolean shown) {
        View view = findViewById(ResourceHelper.getViewId(this, name));
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == fbButton) {
            SocialSignIn.signIn(this, SocialSignIn.FACEBOOK, GumpSDK.fbId, GumpSDK.forceFbWithWeb, this);
        } else {
            // A vkId of 0 is passed as null rather than "0", and sign-in through the web is never
            // forced for vk.
            SocialSignIn.signIn(this, SocialSignIn.VK, GumpSDK.vkId == 0 ? null : String.valueOf(GumpSDK.vkId), false, this);
        }
    }

    @Override
    public void onSuccess(String userId, String token) {
        if (GumpSDK.userStateListener != null) {
            GumpSDK.userStateListener.onLoginSuccess(userId, token);
        }
        finish();
    }

    @Override
    public void onError(String reason) {
        Logger.log("ContainerActivity", "login failed: " + reason);
        if (GumpSDK.userStateListener != null) {
            GumpSDK.userStateListener.onLoginFailed(GumpSDK.CODE.ERR_LOGIN_FAILED);
        }
    }

    @Override
    public void onBackPressed() {
        if (GumpSDK.userStateListener != null) {
            GumpSDK.userStateListener.onLoginFailed(GumpSDK.CODE.ERR_LOGIN_CANCELED);
        }
        super.onBackPressed();
    }
}
