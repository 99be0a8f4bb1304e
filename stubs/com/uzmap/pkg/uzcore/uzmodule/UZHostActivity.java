package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's host screen: it creates the module named by the "module"
 * extra, calls its jsmethod_NAME methods with the JS caller's JSON, and hands activity results
 * on to the module.
 */
public class UZHostActivity extends Activity {
    public UZWebView webView;
    public UZModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new UZWebView(this);
        try {
            module = (UZModule) Class.forName(getIntent().getStringExtra("module"))
                    .getConstructor(UZWebView.class).newInstance(webView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void call(String method, String json) throws Exception {
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
                .invoke(module, new UZModuleContext(json, webView));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        module.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        module.onClean();
        super.onDestroy();
    }
}
