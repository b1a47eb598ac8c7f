package me.garrevo.android.sdk.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import me.garrevo.android.sdk.R;

import org.json.JSONObject;

public class WebActivity extends Activity {
    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView)findViewById(R.id.ches_custom_web);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        try {
            final Intent intent = getIntent();
            if(intent != null && intent.getStringExtra("data") != null) {
                final JSONObject data = new JSONObject(intent.getStringExtra("data"));
                final JSONObject customJson = new JSONObject(data.getString("customData"));
                webView.addJavascriptInterface(new JsBridge(data.getString("id"), this), "Garrevo");

                int marginTop = customJson.optInt("marginTop", 0);
                int marginBottom = customJson.optInt("marginBottom", 0);
                int marginLeft = customJson.optInt("marginLeft", 0);
                int marginRight = customJson.optInt("marginRight", 0);
                int width = customJson.optInt("width", 0);
                int height = customJson.optInt("height", 0);
                String url = customJson.optString("url", null);
                String html = data.optString("html", null);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.
                        LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
                if(height != 0)
                    layoutParams.height = height;
                if(width != 0)
                    layoutParams.width = width;
                webView.setLayoutParams(layoutParams);

                if(html != null)
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank");
                else if(url != null)
                    webView.loadUrl(url);

                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url){
                        view.setVisibility(View.VISIBLE);
                    }
                });

                webView.getSettings().setJavaScriptEnabled(true);
            }
        }catch (Exception e){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            finish();
        }catch (Exception ignored){

        }
    }
}
