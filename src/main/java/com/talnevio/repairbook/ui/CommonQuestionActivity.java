/*
 * Shows the common-questions web page inside the app. It reuses the team-of-services layout for
 * its title bar and WebView and sets only the title and the page address.
 */
package com.talnevio.repairbook.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.BaseActivity;
import com.hjq.bar.TitleBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_team_of_services)
public class CommonQuestionActivity extends BaseActivity {


    @ViewInject(R.id.titleBar_normal)
    private TitleBar titleBar;

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setTitle("常见问题");

        // Loads in the embedded WebView, whereas the about screen's row sends this same page to an
        // external browser.
        webView.loadUrl("http://carnotes.example/question.html");


    }



}
