// Stand-in for the Unity engine's player activity (the engine is not rebuilt here): a plain
// Activity that keeps a new intent as its current one, so getIntent() shows WeChat's reply.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
