/*
 * Stand-in for the game engine's Java side (cocos2d-x), which is not rebuilt here:
 * a plain Activity that, on create, calls init(), and init() gives it a plain view
 * where the engine would put the game's surface.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        setContentView(new FrameLayout(this));
    }
}
