/*
 * Shows a privacy policy PDF bundled with the app, under a title and above a back button that
 * finishes the activity. onCreate inflates the layout, starts loading the asset through setPdf,
 * then sets the header title from a string resource. The activity is the viewer's load and
 * page-error listener, and both callbacks take no action.
 */
package com.vellenia.imcvt.activies;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.vellenia.imcvt.R;

// 《imcvt隐私政策》
public class AgreementActivity extends Activity implements OnLoadCompleteListener,OnPageErrorListener {

    private PDFView pdfView;
    private TextView title_text;
    private String position;
    private int titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        // Holds a string resource id rather than text; setText(int) on the title view resolves it
        // to the localized string.
        titleName = R.string.yinsizhengce;
        setPdf("imcvt_yinsi.pdf");
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(titleName);
        Button backBt = (Button) findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载pdf
     * @param path
     */
    private void setPdf(String path) {
        // The path names a file in the app's assets. The viewer opens at page 0, renders
        // annotations, adds a draggable scroll handle and puts 10 units between pages, and load()
        // starts it with this activity receiving the callbacks.
        pdfView.fromAsset(path)
                .defaultPage(0)
                .onLoad(this)
                .onPageError(this)
                .enableAnnotationRendering(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .load();
    }

    @Override
    public void loadComplete(int nbPages) {

    }

    @Override
    public void onPageError(int page, Throwable t) {

    }
}
