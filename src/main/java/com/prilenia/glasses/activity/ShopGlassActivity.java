/*
 * Lists the glasses one shop sells and lets the user try each frame on a face photo. onCreate
 * decodes the photo at myApp.path, downsamples it and scales it to screen width to make face.
 * submitData fetches pages of glasses. On page 1, resultData stores the shop details, resets the
 * try-on header and replaces the list; later pages append. Tapping a row builds a preview in the
 * ViewSwitcher's hidden child and slides it in, with a like box backed by dbManager. The booking
 * button sends the adapter's chosen glasses and the shop details to BookingActivity, and RESULT_OK
 * from it closes this screen.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.GlassInShopAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.model.ShopModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.FacePreview;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.prilenia.glasses.widget.XListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一店铺的眼镜列表Activity
 *
 */
public class ShopGlassActivity extends BaseNetActivity implements View.OnClickListener, XListView.IXListViewListener, ViewSwitcher.ViewFactory{

    private ImageButton gobackBtn;
    private TextView titleTv;
    private Button bookingBtn;

    private XListView mListView;
    private List<GlassModel> glassList;
    private GlassInShopAdapter glassInShopAdapter;
    private View emptyLayout;

    /**
     * These start from the launch extras and are replaced by the server values on every page-1
     * reply with a shop id; shopPhone and address are set only by such a reply.
     */
    private String shopId;
    private String shopName;
    private String shopPhone;
    private String address;

    private MyApplication myApp;
    private DBManager dbManager;

    /**
     * This is the face photo scaled to screen width. Every preview is composed on top of it, so it
     * is built once in onCreate.
     */
    private Bitmap face;
    private String path;

    private View headerLayout;
    private ViewSwitcher headerVs;
    private ImageView faceIv;
    private CheckBox likeCb;
    private TextView glassNameTv;
    private TextView emptyTv;

    /**
     * Holds the glassList index of the glass shown in the header, or -1 when none is shown. A new
     * tap is compared with it to skip repeats and to choose the slide direction.
     */
    private int selectedIndex = -1;

    private DataGetTask dataGetTask;
    /**
     * Read from the "canbooking" extra, which defaults to false. It only controls whether the
     * booking button is shown.
     */
    private boolean canBooking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_glass);

        // The application object provides the shared DBManager and the path of the face photo
        // decoded below.
        myApp = (MyApplication) getApplicationContext();

        dbManager = myApp.dbManager;

        shopId = getIntent().getStringExtra("shopid");
        shopName = getIntent().getStringExtra("shopname");
        canBooking = getIntent().getBooleanExtra("canbooking", false);

        //照片路径
        path = myApp.path;

        // The screen width in pixels is the target for both the downsampling and the final scale.
        int width = myApp.getWindowWidth(this);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills options with the image size only, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        //得到原图宽高，压缩
        options.inSampleSize = options.outWidth / width;

        // For the sample size above, a photo 3000 pixels wide on a 720-pixel screen gives 3000/720
        // = 4 by integer division, so this second decode is a quarter of the width. It uses
        // RGB_565, which takes two bytes per pixel.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        //图片初始化
        face = BitmapFactory.decodeFile(path, options);

        //将该图缩放到屏幕宽度
        float scale = (float) width / face.getWidth();
        // The scale finishes the resize. A decoded width of 750 on a 720 screen gives 0.96, so the
        // result matches the screen width and keeps its aspect ratio.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        face = Bitmap.createBitmap(face, 0, 0, face.getWidth(), face.getHeight(), matrix, true);

        initViews();

        submitData(true);
    }

    /** 初始化控件 */
    private void initViews(){
        //眼镜列表为空时的布局
        emptyLayout = findViewById(R.id.empty_layout);

        //返回Activity按钮
        gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
        gobackBtn.setOnClickListener(this);

        //预约按钮
        bookingBtn = (Button) findViewById(R.id.operator_btn);
        bookingBtn.setOnClickListener(this);
        bookingBtn.setText("\u9884\u7ea6");

        if(!canBooking){
            bookingBtn.setVisibility(View.GONE);
        }else{
            bookingBtn.setVisibility(View.VISIBLE);
        }

        //标题
        titleTv = (TextView) findViewById(R.id.title_tv);

        //眼镜列表
        mListView = (XListView) findViewById(R.id.xListView);
        mListView.setXListViewListener(this);
        // Both pull gestures stay off until resultData receives a non-empty first page.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);

        //列表头部控件
        headerLayout = findViewById(R.id.header_layout);
        // INVISIBLE keeps the header's space in the layout while it waits for glasses.
        headerLayout.setVisibility(View.INVISIBLE);

        //列表切换布局
        headerVs = (ViewSwitcher) findViewById(R.id.header_vs);
        // makeView inflates header_glass for each of the switcher's two children, so a tap can
        // fill the hidden one while the other is on screen.
        headerVs.setFactory(this);

        //初始化集合
        glassList = new ArrayList<GlassModel>();
        //初始化适配器
        glassInShopAdapter = new GlassInShopAdapter(this, glassList);
        mListView.setAdapter(glassInShopAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                //减去列表头部的位置
                final int index = position - 1;

                // Tapping the glass that is already shown does nothing.
                if(selectedIndex != index){
                    final String photo = glassList.get(index).getPhoto1();

                    //判断该眼镜框照片是否存在
                    if(photo !=null && !"".equals(photo) && !"http://apps.optics.example".equals(photo)){
                        //测试图片显示区域
                        faceIv = (ImageView) headerVs.getNextView().findViewById(R.id.face_iv);

                        //将喜欢选择框设为可见
                        likeCb = (CheckBox) headerVs.getNextView().findViewById(R.id.like_cb);
                        likeCb.setVisibility(View.VISIBLE);

                        //将眼镜名称控件居左
                        glassNameTv = (TextView) headerVs.getNextView().findViewById(R.id.glassname_tv);
                        glassNameTv.setGravity(Gravity.LEFT);

                        //隐藏提示文字
                        emptyTv = (TextView) headerVs.getNextView().findViewById(R.id.empty_tv);
                        emptyTv.setVisibility(View.GONE);

                        //加载对应的眼镜测试图片
                        final ImageView glassIv = faceIv;
                        myApp.getImageLoader().loadImage(photo, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                            }

                            // Runs after the image loads and draws the frame onto this tap's view,
                            // even when a later tap has replaced the faceIv field meanwhile.
                            @Override
                            public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                                //合成眼镜测试照片
                                glassIv.setImageBitmap(FacePreview.getCenterGlass(myApp, face, bitmap));
                            }

                            @Override
                            public void onLoadingCancelled(String arg0, View arg1) {

                            }
                        });

                        //设置眼镜名称
                        glassNameTv.setText(glassList.get(index).getGlassName());

                        //向眼镜测试图片添加点击事件，点击后进入眼镜详情页
                        faceIv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v1) {
                                //初始化Intent，传入数据，打开眼镜详情页
                                Intent intent = new Intent(ShopGlassActivity.this, GlassDetailActivity.class);
                                // The glassList entry is read at click time with the captured
                                // index. Its text fields and second photo are passed to
                                // GlassDetailActivity.
                                intent.putExtra("glassname", glassList.get(index).getGlassName());
                                intent.putExtra("trade", glassList.get(index).getTrade());
                                intent.putExtra("material", glassList.get(index).getMaterial());
                                intent.putExtra("frame", glassList.get(index).getFrame());
                                intent.putExtra("shape", glassList.get(index).getShape());
                                intent.putExtra("description", glassList.get(index).getDescription());
                                intent.putExtra("photo2", glassList.get(index).getPhoto2());
                                startActivity(intent);
                            }
                        });

                        // The old listener is removed first because setChecked fires the listener.
                        // Without this, showing a stored state would write it back and send a
                        // broadcast for a glass the user never toggled.
                        likeCb.setOnCheckedChangeListener(null);

                        //设置收藏选择框的选中状态
                        likeCb.setChecked(dbManager.queryIsLike(glassList.get(index).getGlassId()));

                        //添加收藏选择框的选中监听
                        likeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

                                // Stores the like state under the glass id together with the frame
                                // photo. It then broadcasts ACTIVITY_UPDATE_LIKE with data "all"
                                // to any receiver of that action.
                                dbManager.updateIsLike(glassList.get(index).getGlassId(), photo, isChecked);

                                //发送收藏变更的消息
                                Intent intent=new Intent();
                                intent.setAction(MyConstant.ACTIVITY_UPDATE_LIKE);
                                intent.putExtra("data", "all");
                                sendBroadcast(intent);
                            }
                        });

                    }else{
                        //显示提示文字
                        emptyTv = (TextView) headerVs.getNextView().findViewById(R.id.empty_tv);
                        // When there is no usable photo, only the hint text is shown in the
                        // incoming view.
                        emptyTv.setVisibility(View.VISIBLE);
                    }

                    //判断是向左滑动还是向右滑动
                    if(index > selectedIndex){
                        // A tap further down the list slides the new preview in from the right,
                        // and a tap higher up slides it in from the left. The first tap, compared
                        // with -1, always counts as further down.
                        headerVs.setInAnimation(AnimationUtils.loadAnimation(ShopGlassActivity.this, R.anim.right_in));
                        headerVs.setOutAnimation(AnimationUtils.loadAnimation(ShopGlassActivity.this, R.anim.left_out));
                    }else{
                        headerVs.setInAnimation(AnimationUtils.loadAnimation(ShopGlassActivity.this, R.anim.left_in));
                        headerVs.setOutAnimation(AnimationUtils.loadAnimation(ShopGlassActivity.this, R.anim.right_out));
                    }

                    // Updated even when there is no photo, so tapping the same row again does not
                    // animate a second time.
                    selectedIndex = index;
                    headerVs.showNext();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.goback_btn:
            finish();
            break;

        case R.id.operator_btn:
            //获得预约眼镜对应的position集合
            List<Integer> positionList = glassInShopAdapter.getPositionList();

            // Booking needs a shop name, taken from the extra or from a page-1 reply; without one,
            // a toast is shown instead.
            if(shopName != null && !"".equals(shopName)){
                //打开预约Activity
                intent = new Intent(ShopGlassActivity.this, BookingActivity.class);

                //传入已选的预约眼镜名称
                for(int i=0; i<positionList.size(); i++){
                    // Each chosen glass goes into its own extra, booking0, booking1 and so on. The
                    // adapter's positions are used directly as glassList indexes.
                    intent.putExtra("booking"+i, glassList.get(positionList.get(i)).getGlassName());
                }

                //传入店铺id
                intent.putExtra("shopid", shopId);
                //传入店铺名称
                intent.putExtra("shopname", shopName);
                //传入店铺电话
                intent.putExtra("shopphone", shopPhone);
                //传入店铺地址
                intent.putExtra("address", address);
                // Started for a result so that a RESULT_OK reply from the booking screen closes
                // this screen as well.
                startActivityForResult(intent, 0);
            }else{
                Toast.makeText(this, "\u5e97\u94fa\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5", Toast.LENGTH_SHORT).show();
            }
            break;

        default:
            break;
        }
    }


    @Override
    public void submitData(boolean isShowDialog) {
        //拼接请求参数
        String params = "?shopid="+shopId+"&pagex="+pagex+"&len="+len;

        // A reply still pending is dropped: it would be read against the new page number.
        if(dataGetTask != null){
            dataGetTask.cancel(true);
        }

        //设置task，传入参数，请求网络
        dataGetTask = new DataGetTask(ShopGlassActivity.this, "http://apps.eyewear-app.example/api/shop_glass.php"+params, handler, isShowDialog);
        dataGetTask.execute();

    }

    @Override
    public void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("\u521a\u521a");
    }

    @Override
    public void resultData(String data) {
        //解析返回的json数据，获得店铺实体类
        ShopModel shop = JsonParse.getShopGlass(data);

        // A reply without a shop id is treated as an empty or failed lookup.
        if(shop.getShopid() == null || "".equals(shop.getShopid())){
            // The empty state appears only on page 1 and only while the title is still blank, so a
            // failed refresh after a good load keeps the list.
            if (pagex == 1 && "".equals(titleTv.getText().toString())) {
                mListView.setPullRefreshEnable(false);
                //设置店名
                titleTv.setText(shopName);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }else{
            // Page 1 rebuilds the shop details, the header and the list.
            if (pagex == 1) {
                //获得店铺相关信息
                shopId = shop.getShopid();
                shopName = shop.getName();
                shopPhone = shop.getPhone();
                address = shop.getAddress();

                //设置店名
                titleTv.setText(shop.getName());

                //获得眼镜列表集合
                List<GlassModel> glassTmpList = shop.getGlassList();
                // A missing or empty glass list shows emptyLayout and turns off both pull
                // gestures.
                if(glassTmpList != null && glassTmpList.size() > 0){
                    //测试图片区域
                    faceIv = (ImageView) headerVs.getCurrentView().findViewById(R.id.face_iv);
                    // Clearing the listener stops the neutral preview from opening the detail page
                    // of a glass chosen earlier.
                    faceIv.setOnClickListener(null);

                    //收藏选择框
                    likeCb = (CheckBox) headerVs.getCurrentView().findViewById(R.id.like_cb);

                    //眼镜名称控件
                    glassNameTv = (TextView) headerVs.getCurrentView().findViewById(R.id.glassname_tv);

                    //初始化，加载默认的脸型测试图片
                    faceIv.setImageBitmap(FacePreview.getCenterGlass(myApp, face, null));

                    //将喜欢选择框隐藏
                    likeCb.setVisibility(View.GONE);

                    //设置眼镜名称
                    glassNameTv.setText("点击眼镜进行试戴");

                    //将眼镜名称控件居中
                    glassNameTv.setGravity(Gravity.CENTER_HORIZONTAL);

                    //清空列表集合，添加新的集合，通知适配器更新数据
                    glassList.clear();
                    glassList.addAll(glassTmpList);
                    glassInShopAdapter.notifyDataSetChanged();

                    //判断是否达到上限
                    if(glassTmpList.size() >= len){
                        // A full page, with size at least len, may have more after it, so
                        // load-more is enabled; a shorter page ends paging.
                        mListView.setPullLoadEnable(true);
                    }else{
                        mListView.setPullLoadEnable(false);
                    }

                    mListView.setPullRefreshEnable(true);
                    // Reset to -1 so the next tap counts as a change and slides in from the right.
                    selectedIndex = -1;
                    headerLayout.setVisibility(View.VISIBLE);
                }else{
                    mListView.setPullLoadEnable(false);
                    mListView.setPullRefreshEnable(false);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                //获得眼镜列表集合
                List<GlassModel> glassTmpList = shop.getGlassList();

                if(glassTmpList != null && glassTmpList.size() > 0){
                    // Later pages only append to the list. A page with no glasses just turns
                    // load-more off.
                    glassList.addAll(glassTmpList);
                    glassInShopAdapter.notifyDataSetChanged();
                    if(glassTmpList.size() >= len){
                        mListView.setPullLoadEnable(true);
                    }else{
                        mListView.setPullLoadEnable(false);
                    }
                }else{
                    mListView.setPullLoadEnable(false);
                }
            }

        }
    }

    @Override
    public View makeView() {
        // Inflated without a parent; the switcher adds each returned view as one of its two
        // children.
        return LayoutInflater.from(this).inflate(R.layout.header_glass, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case RESULT_OK:
            // A RESULT_OK reply from BookingActivity closes this screen too; other results leave
            // it open.
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh reloads page 1, which clears and refills the list in resultData.
        pagex = 1;
        submitData(false);
    }

    @Override
    public void onLoadMore() {
        // pagex rises before the request, and submitData cancels any reply still pending for the
        // previous page.
        pagex++;
        submitData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request so its result is not delivered after the activity is gone.
        if(dataGetTask != null ){
            dataGetTask.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends analytics page tracking for ShopGlassScreen, matching the start call in onResume.
        MobclickAgent.onPageEnd("ShopGlassScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShopGlassScreen");
        MobclickAgent.onResume(this);
    }

}
