/*
 * Shows one notice's title, time and content, taken from the News that NotifyActivity puts in the
 * intent under "news".
 */
package com.talnevio.repairbook.ui.message;

import android.os.Bundle;
import android.widget.TextView;

import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.BaseActivity;
import com.talnevio.repairbook.data.entity.News;
import com.hjq.bar.TitleBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.notify_detail_activity)
public class NotifyDetailActivity extends BaseActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar_normal;

    @ViewInject(R.id.tv_news_title)
    TextView tv_news_title;

    @ViewInject(R.id.tv_news_time)
    TextView tv_news_time;

    @ViewInject(R.id.tv_news_content)
    TextView tv_news_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar_normal.setTitle("通知详情");
        News news = (News) getIntent().getSerializableExtra("news");
        // Without that extra the three text views keep what the layout gives them, and only the
        // title bar is set.
        if(news != null){
            tv_news_title.setText(news.getTitle());
            tv_news_time.setText(news.getCreateTime());
            tv_news_content.setText(news.getContent());
        }
    }
}
