/*
 * Shows the comments for one shop, given by the "shopid" extra, in a pull-to-refresh list that
 * loads one page at a time. submitData builds a GET query from shopid, the inherited page counter
 * pagex and the page size len. resultData clears the list on page 1, appends the parsed comments,
 * and enables load-more only when a full page came back. Pull refresh resets pagex to 1, and
 * load-more increments it before each request. The header button opens ShopCommentActivity for a
 * result, and RESULT_OK reloads page 1 so the new comment appears.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.CommentAdapter;
import com.prilenia.glasses.model.CommentModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺评论列表Activity
 *
 */
public class ShopCommentListActivity extends BaseNetActivity implements View.OnClickListener, XListView.IXListViewListener{

    private ImageButton gobackBtn;
    private TextView titleTv;
    private Button commentBtn;

    private XListView mListView;
    /**
     * This is the backing list shared with commentAdapter. It is changed in place and the adapter
     * is notified; the list object is never replaced.
     */
    private List<CommentModel> commentList;
    private CommentAdapter commentAdapter;

    private String shopid;

    private DataGetTask dataGetTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_comment_list);

        shopid = getIntent().getStringExtra("shopid");

        initViews();

        submitData(true);
    }

    /** 初始化控件 */
    private void initViews(){

        //返回Activity的按钮
        gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
        gobackBtn.setOnClickListener(this);

        //标题
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("\u7f51\u53cb\u70b9\u8bc4");

        //评论按钮
        commentBtn = (Button) findViewById(R.id.operator_btn);
        commentBtn.setOnClickListener(this);
        commentBtn.setText("\u8bc4\u8bba");
        commentBtn.setVisibility(View.VISIBLE);

        //评论列表
        mListView = (XListView) findViewById(R.id.xListView);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until resultData sees a full page.
        mListView.setPullLoadEnable(false);

        //评论列表集合
        commentList = new ArrayList<CommentModel>();
        //评论列表适配器
        commentAdapter = new CommentAdapter(this, commentList);
        mListView.setAdapter(commentAdapter);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.goback_btn:
            finish();
            break;

        case R.id.operator_btn:
            intent = new Intent(ShopCommentListActivity.this, ShopCommentActivity.class);
            intent.putExtra("shopid", shopid);
            // The request code 0 is not checked; onActivityResult looks only at the result code.
            startActivityForResult(intent, 0);
            break;

        default:
            break;
        }
    }

    @Override
    public void submitData(boolean isShowDialog) {
        //拼接请求参数
        String params = "?shopid="+shopid+"&pagex="+pagex+"&len="+len;

        //设置task，传入参数，请求网络
        dataGetTask = new DataGetTask(ShopCommentListActivity.this, "http://apps.eyewear-app.example/api/shop_comment_list.php"+params, handler, isShowDialog);
        dataGetTask.execute();
    }

    @Override
    public void onLoad() {
        // Stops both the refresh and the load-more indicators, whichever one was running, and sets
        // the refresh time text.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("\u521a\u521a");
    }

    @Override
    public void resultData(String data) {
        //解析返回的json数据，获得评论列表集合
        List<CommentModel> comments = JsonParse.getCommentList(data);

        // A short page marks the end. With len 10, a reply of 7 comments turns load-more off,
        // while exactly 10 leaves it on.
        if(comments.size() < len){
            mListView.setPullLoadEnable(false);
        }else{
            mListView.setPullLoadEnable(true);
        }

        // Page 1 replaces the contents, so a refresh does not duplicate rows; later pages append.
        if(pagex == 1){
            commentList.clear();
        }

        commentList.addAll(comments);

        commentAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRefresh() {
        pagex = 1;
        submitData(false);
    }

    @Override
    public void onLoadMore() {
        // pagex is raised before the request so the query asks for the following page.
        pagex++;
        submitData(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case RESULT_OK:
            // When ShopCommentActivity reports a posted comment, the list resets to page 1 and
            // reloads with a dialog. Any other result changes nothing.
            pagex = 1;
            submitData(true);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShopCommentListScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShopCommentListScreen");
        MobclickAgent.onResume(this);
    }

}
