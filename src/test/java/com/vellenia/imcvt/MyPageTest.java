/*
 * Taps each row of the My page and checks the activity intent it starts, then follows the privacy
 * policy and introduction screens into their content. The policy test waits for the PDF view to
 * log its load error, which shows that the bundled asset reached the decoder. The introduction
 * test checks the WebView URL and that the raw page it names exists and mentions IMCVT.
 */
package com.vellenia.imcvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellenia.imcvt.activies.AgreementActivity;
import com.vellenia.imcvt.activies.AppIntroduceActivity;
import com.vellenia.imcvt.activies.BleListActivity;
import com.vellenia.imcvt.activies.MainActivity;
import com.vellenia.imcvt.activies.PswActivity;
import com.vellenia.imcvt.activies.StartActivity;
import com.vellenia.imcvt.activies.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The My page and the screens it opens: privacy policy and app introduction.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends AppTestSupport {
    /**
     * Reads a whole stream as UTF-8 text: the \A delimiter matches only the start of input, so
     * next returns everything; an empty stream throws NoSuchElementException.
     */
    private static String read(InputStream in) {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity main = openMain().get();
        click(main, R.id.myTab);
        Object[][] rows = {
                {R.id.personInfoView, UserInfoActivity.class},
                {R.id.changePswView, PswActivity.class},
                {R.id.deviceListView, BleListActivity.class},
                {R.id.appIntroView, AppIntroduceActivity.class},
                {R.id.yinsiView, AgreementActivity.class},
        };
        // Each click is followed by getNextStartedActivity, which takes that intent off the queue,
        // so each row is checked against its own intent.
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void theAgreementLinkOpensThePrivacyPolicyPdf() throws Exception {
        StartActivity start = launch();
        // view7 in the agreement dialog shown at launch is what opens the policy screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.view7).performClick();
        AgreementActivity policy = openNext(start, AgreementActivity.class).get();
        assertEquals(context.getString(R.string.yinsizhengce), ((TextView) policy.findViewById(R.id.title_text)).getText().toString());
        // The asset must begin with the PDF header.
        assertTrue(read(context.getAssets().open("imcvt_yinsi.pdf")).startsWith("%PDF"));
        // pdfium's Android library cannot load here: the load reaches the decoder, on its own
        // thread, and fails there.
        boolean decoderReached = false;
        // The decoder logs from its own thread, so this polls up to 100 times with 50 ms sleeps,
        // about five seconds, idling the main looper each time; the |= keeps the flag once it is
        // set.
        for (int i = 0; i < 100 && !decoderReached; i++) {
            Thread.sleep(50);
            idle(0);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PDFView")) {
                decoderReached |= item.msg.equals("load pdf error");
            }
        }
        assertTrue(decoderReached);
        click(policy, R.id.backBt);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void theIntroductionRowShowsTheIntroductionPage() throws Exception {
        MainActivity main = openMain().get();
        click(main, R.id.myTab);
        click(main, R.id.appIntroView);
        Activity intro = openNext(main, AppIntroduceActivity.class).get();
        String page = context.getString(R.string.app_introduce_html);
        // The URL and the raw lookup both use the string resource's value, so the page name and
        // the raw resource must match; getIdentifier returns 0 for an unknown name, and
        // openRawResource then throws.
        assertEquals("file:///android_res/raw/" + page + ".html", shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl());
        int raw = context.getResources().getIdentifier(page, "raw", context.getPackageName());
        assertTrue(read(context.getResources().openRawResource(raw)).contains("IMCVT"));
    }
}
