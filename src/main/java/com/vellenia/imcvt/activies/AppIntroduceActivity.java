/*
 * Shows an introduction to the app as a local HTML page in a WebView, under a titled header with a
 * visible back button that finishes the activity. The page is a file among the raw resources, and
 * its base name is read from a string resource, so the file that loads follows whatever that
 * string resolves to.
 */
package com.vellenia.imcvt.activies;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.vellenia.imcvt.R;

// 关于app
public class AppIntroduceActivity extends Activity {
    private Button backBt;
    private TextView titleName;
    private WebView webview;
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_introduce);

        backBt = findViewById(R.id.back);
        backBt.setBackgroundResource(R.drawable.back_icon);
        backBt.setVisibility(View.VISIBLE);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reads the optional "flag" extra, which falls back to 1 when the launching intent does
        // not carry it.
        flag = getIntent().getIntExtra("flag", 1);
        titleName = findViewById(R.id.titleName);
        titleName.setText(getString(R.string.app_introduce));

        webview = findViewById(R.id.webview);
        webview.loadUrl("file:///" + "android_res/raw/" + getString(R.string.app_introduce_html) + ".html");
    }

    private void initView() {

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        webSettings.setBuiltInZoomControls(true);
        // 打开图片放大缩小功能
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

    }
}
