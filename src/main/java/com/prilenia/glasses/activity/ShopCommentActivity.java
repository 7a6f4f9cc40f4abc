/*
 * Lets the user post a star rating and a comment for one shop, whose id arrives in the "shopid"
 * extra. On creation it posts the id to the shop-details endpoint, and resultData fills in the
 * shop name and address only when the reply carries a non-empty shop id. Pressing commit checks
 * the text, converts it with DecriptUtil.string2Unicode, sets isCommit and posts shopid, score and
 * content. After that, resultData reads its input as the commit reply: it broadcasts the new
 * comment count, returns RESULT_OK to the caller and finishes.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.emoji.EmojiEditText;
import com.prilenia.glasses.model.ShopModel;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DecriptUtil;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表点评Activity
 *
 */
public class ShopCommentActivity extends BaseNetActivity implements View.OnClickListener{

    private ImageButton gobackBtn;
    private TextView titleTv;
    private Button commitBtn;

    private TextView shopNameTv;
    private TextView addressTv;
    private EmojiEditText contentEdt;

    private String shopId;

    private View contentLayout;
    private RatingBar commentRb;

    private DataPostTask dataTask;

    /**
     * Decides how resultData reads its input. It starts false, so the first reply is treated as
     * shop details. It is set just before the comment is posted and is not cleared anywhere here.
     */
    private boolean isCommit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_comment);

        shopId = getIntent().getStringExtra("shopid");

        initViews();

        // Loads the shop details with a progress dialog; contentLayout is made visible only after
        // a reply with a valid shop id.
        submitData(true);
    }

    /**初始化控件*/
    private void initViews(){

        //返回Activity按钮
        gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
        gobackBtn.setOnClickListener(this);

        //标题
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("\u53d1\u8868\u70b9\u8bc4");

        //提交按钮
        commitBtn = (Button) findViewById(R.id.commit_btn);
        commitBtn.setOnClickListener(this);

        //内容布局
        contentLayout = findViewById(R.id.content_layout);

        //星星
        commentRb = (RatingBar) findViewById(R.id.comment_rb);

        //输入内容框
        contentEdt = (EmojiEditText) findViewById(R.id.content_edt);

        //店名
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);

        //地址
        addressTv = (TextView) findViewById(R.id.address_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goback_btn:
            finish();
            break;

        case R.id.commit_btn:
            String content = contentEdt.getText().toString().trim();

            // RatingBar returns a float and the cast truncates it, so 3.5 stars sends score 3.
            int score = (int) commentRb.getRating();

            //判断输入框是否为空
            if("".equals(content)){
                // Text that is only whitespace counts as empty because of the trim above, and no
                // request is sent.
                Toast.makeText(this, "\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9", Toast.LENGTH_SHORT).show();
                break;
            }else{
                // The server receives the converted form of the text, not the raw input.
                content = DecriptUtil.string2Unicode(content);
            }

            // This is set before the request goes out so the reply takes the commit branch of
            // resultData.
            isCommit = true;

            //初始化参数
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("shopid", shopId));
            nameValuePairs.add(new BasicNameValuePair("score", score + ""));
            nameValuePairs.add(new BasicNameValuePair("content", content));

            //设置task，传入参数，请求网络
            dataTask = new DataPostTask(ShopCommentActivity.this, "http://apps.eyewear-app.example/api/shop_comment.php", nameValuePairs, handler, true);
            // The last constructor argument is the same dialog flag that submitData forwards, so
            // posting shows a dialog.
            dataTask.execute();

            break;

        default:
            break;
        }

    }

    @Override
    public void submitData(boolean isShowDialog) {
        //初始化参数
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("shopid", shopId));

        //设置task，传入参数，请求网络
        dataTask = new DataPostTask(ShopCommentActivity.this, "http://apps.eyewear-app.example/api/shop_one.php", nameValuePairs, handler, isShowDialog);
        dataTask.execute();

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void resultData(String data) {
        if(isCommit){
            //获得返回的评论个数
            String count = JsonParse.getCommentCount(data);

            Toast.makeText(ShopCommentActivity.this, "\u8bc4\u8bba\u6210\u529f", Toast.LENGTH_SHORT).show();

            Intent intent=new Intent();
            // The count parsed from the reply travels in the "comment_count" extra to any receiver
            // registered for ACTIVITY_UPDATE_COMMENT_COUNT.
            intent.putExtra("comment_count", count);
            intent.setAction(MyConstant.ACTIVITY_UPDATE_COMMENT_COUNT);
            sendBroadcast(intent);

            // ShopCommentListActivity checks for RESULT_OK to reload its first page. The launch
            // intent is passed back as the result data.
            setResult(RESULT_OK, getIntent());
            finish();
        }else{
            //获得该店铺的信息
            ShopModel shop = JsonParse.getShop(data);

            // A null or empty shop id means the lookup gave nothing usable, so the name, address
            // and form are left unchanged.
            if(shop.getShopid() != null && !"".equals(shop.getShopid())){
                //设置店名
                shopNameTv.setText(shop.getName());

                //设置地址
                addressTv.setText(shop.getAddress());

                //设置内容布局
                contentLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends analytics page tracking for ShopCommentScreen, matching the start call in onResume.
        MobclickAgent.onPageEnd("ShopCommentScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShopCommentScreen");
        MobclickAgent.onResume(this);
    }

}
