/*
 * Shows notices fetched from the server, keeping only those whose state is 1, and opens
 * NotifyDetailActivity with the tapped News passed as the "news" extra. onCreate hides the search
 * bar and sends the first request; a pull-to-refresh sets isRefresh and sends the same request
 * again. Each successful response is filtered in onRequestDataFinished and added to newsList,
 * which the single adapter wraps.
 */
package com.talnevio.repairbook.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.News;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recycle_show_list)
public class NotifyActivity extends HttpRequestActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;
    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    @ViewInject(R.id.layout_search)
    LinearLayout layout_search;
    CommonAdapter<News> recycleAdapter;

    /**
     * Never set back to false, so once the user has pulled once, every later response replaces the
     * list instead of adding to it.
     */
    boolean isRefresh = false;

    List<News> newsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("消息通知");
        layout_search.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getNewsList();
    }

    private void getNewsList(){
        // The request carries only the default parameters, with no paging or filter.
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_NEWS_LIST);
        sendPost(params,new MyHttpRequestCallBack(NotifyActivity.this, ConstantUtils.GET_NEWS_LIST));
    }

    @Override
    public void onRequestDataFinished(boolean success, String result, int callType,String errorMsg) {
        super.onRequestDataFinished(success, result, callType, errorMsg);
        if(callType == ConstantUtils.GET_NEWS_LIST){
            if(success){
                List<News> list = JSON.parseArray(result,News.class);
                if(isRefresh){
                    // Cleared before the response is checked, so a refresh that returns nothing
                    // still empties the list and ends the pull.
                    newsList.clear();
                    refreshResult(true);
                }
                if(CheckUtils.listNotNull(list)){
                    List<News> recycleList = new ArrayList<>();
                    // Only items with state 1 are kept; for example, a response whose states are
                    // 1, 0 and 1 adds two rows.
                    for (News news : list){
                        if(news.getState() == 1){
                            recycleList.add(news);
                        }
                    }
                    newsList.addAll(recycleList);
                    // The adapter is built on the first non-empty response and wraps newsList
                    // itself. Later responses only change that list and notify.
                    if(recycleAdapter == null) {
                        recyclerView.setAdapter(getAdapter(newsList));
                    }else{
                        recycleAdapter.notifyDataSetChanged();
                    }
                }else if(recycleAdapter != null){
                    recycleAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onRecycleRefresh() {
        super.onRecycleRefresh();
        isRefresh = true;
        getNewsList();
    }

    /**
     * Builds the adapter once and returns the cached one afterwards, so dataList is used only on
     * the first call.
     */
    public CommonAdapter<News> getAdapter(List<News> dataList) {
        if(recycleAdapter == null) {
            recycleAdapter = new CommonAdapter<News>(this, R.layout.item_news, dataList) {

                @Override
                protected void convert(ViewHolder holder, final News news, int position) {
                    holder.setText(R.id.tv_news_title,news.getTitle());
                    holder.setText(R.id.tv_news_time,news.getCreateTime());

                    // The listener is set again on each bind because views are recycled; each one
                    // holds the News of the row it was bound to.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NotifyActivity.this,NotifyDetailActivity.class);
                            // The News goes in as a Serializable extra, which NotifyDetailActivity
                            // reads back under the same key.
                            intent.putExtra("news",news);
                            startActivity(intent);
                        }
                    });

                }
            };
        }
        return recycleAdapter;
    }
}
