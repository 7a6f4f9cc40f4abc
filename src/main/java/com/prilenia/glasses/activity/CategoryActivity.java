/*
 * Edits a saved set of glasses filters loaded with DBManager.queryCategory. Row 0 holds the gender
 * and row 1 the glasses type, shown as two toggle pairs in the list header. Rows from index 2 on
 * become list items whose values are picked in choice dialogs: fixed arrays for most rows, while
 * the brand row's choices come from a DataGetTask request. Dialog picks go into categoryList at
 * once, but only the finish button writes the toggles back and calls updateCategory before
 * returning RESULT_OK; the back button finishes without saving.
 */
package com.prilenia.glasses.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.fragment.ChooseGlassFragment;
import com.prilenia.glasses.model.CategoryModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类别界面
 */
public class CategoryActivity extends BaseNetActivity implements View.OnClickListener {
	private MyApplication myApp;
	private Button finishBtn;
	private ImageButton gobackBtn;// 返回按钮
	private Button maleBtn;// 男士按钮
	private Button femaleBtn;// 女士按钮
	private Button sunglassBtn;// 太阳眼镜按钮
	private Button readingglassBtn;// 光学眼镜按钮
	private ListView propertyLv;
	private SimpleAdapter propertyAdapter;// 属性适配器
	private LayoutInflater inflater;
	private View headerView;// 头部view
	/**
	 * Rows in database order: 0 is gender, 1 is glasses type, and 2 onward are the properties
	 * listed below the header.
	 */
	private List<CategoryModel> categoryList;
	private DBManager dbManager;// 数据库操作类
	/**
	 * The value view of the brand row, kept between the tap and the server reply.
	 */
	private TextView brandTv;
	private DataGetTask dataGetTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending brand request when the screen is destroyed.
		if (dataGetTask != null) {
			dataGetTask.cancel(true);
		}
	}

	/**
	 * Both flags start false and are set from the stored rows in initViews; the toggle buttons
	 * change them.
	 */
	private boolean isMale = false;// 判断是否是男士
	private boolean isReadingglass = false;// 判断是否是光学眼镜

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		myApp = (MyApplication) getApplicationContext();
		dbManager = myApp.dbManager;
		initViews();
	}

	private void initViews() {

		// 初始化标题
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		finishBtn = (Button) findViewById(R.id.finish_btn);
		finishBtn.setOnClickListener(this);

		propertyLv = (ListView) findViewById(R.id.property_lv);
		inflater = LayoutInflater.from(this);
		headerView = inflater.inflate(R.layout.header_category, null);
		maleBtn = (Button) headerView.findViewById(R.id.male_btn);
		maleBtn.setOnClickListener(this);
		femaleBtn = (Button) headerView.findViewById(R.id.female_btn);
		femaleBtn.setOnClickListener(this);
		sunglassBtn = (Button) headerView.findViewById(R.id.sunglass_btn);
		sunglassBtn.setOnClickListener(this);
		readingglassBtn = (Button) headerView.findViewById(R.id.readingglass_btn);
		readingglassBtn.setOnClickListener(this);

		propertyLv.addHeaderView(headerView);

		categoryList = dbManager.queryCategory();

		// Only the exact stored value "男士" selects the male button. Any other value leaves female
		// chosen, and saving then writes "女士". Rows 0 and 1 must exist.
		if ("男士".equals(categoryList.get(0).getValue())) {
			isMale = true;
			maleBtn.setBackgroundResource(R.drawable.btn_left_select);
			femaleBtn.setBackgroundResource(R.drawable.btn_right_unselect);
		}

		// Same rule for the type pair: only "光学眼镜" selects optical glasses, and anything else
		// counts as sunglasses.
		if ("光学眼镜".equals(categoryList.get(1).getValue())) {
			isReadingglass = true;
			readingglassBtn.setBackgroundResource(R.drawable.btn_left_select);
			sunglassBtn.setBackgroundResource(R.drawable.btn_right_unselect);
		}

		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		// Starts at index 2 because rows 0 and 1 are shown as toggles, so adapter item i shows
		// categoryList row i + 2.
		for (int i = 2; i < categoryList.size(); i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("key", categoryList.get(i).getKey());
			hashMap.put("value", categoryList.get(i).getValue());
			data.add(hashMap);
		}
		String[] from = { "key", "value" };
		propertyAdapter = new SimpleAdapter(this, data, R.layout.item_property, from, new int[] { R.id.property_tv,
				R.id.value_tv });
		propertyLv.setAdapter(propertyAdapter);
		propertyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final TextView tv = (TextView) view.findViewById(R.id.value_tv);
				// The ListView position counts the header as 0, so position p shows
				// categoryList row p + 1; for example, position 1 is row 2. Position 0 and
				// positions above 6 do nothing.
				switch (position) {
				case 1:// 排序
					// Each array's first entry, "全部", is the choice for no restriction; picked
					// text is stored as is.
					final String content1[] = new String[] { "全部", "推荐", "最热" };
					showListDialog("请选择排序方式", content1, tv, position);
					break;

				case 2:// 品牌
					// Brands come from the server. brandTv keeps the row for resultData, which opens
					// the dialog once the data arrives.
					brandTv = tv;
					// Every brand tap sends a new request; the brand list is not cached.
					submitData(true);
					break;

				case 3:// 框型
					final String content3[] = new String[] { "全部", "椭圆", "圆形", "方形" };
					showListDialog("请选择框型", content3, tv, position);
					break;
				case 4:
					final String content4[] = new String[] { "全部", "全框", "半框", "无框", "眉线框" };
					showListDialog("请选择边框", content4, tv, position);
					break;
				case 5:
					final String content5[] = new String[] { "全部", "金属", "板材", "TR", "塑钢", "钛架" };
					showListDialog("请选择材质", content5, tv, position);
					break;
				case 6:
					final String content6[] = new String[] { "全部", "复古款", "经典款", "商务款", "时尚款", "极客款" };
					showListDialog("请选择款式", content6, tv, position);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.finish_btn:
			// The toggles reach the model only here, just before the whole list is saved.
			categoryList.get(0).setValue(isMale ? "男士" : "女士");
			categoryList.get(1).setValue(isReadingglass ? "光学眼镜" : "太阳眼镜");
			dbManager.updateCategory(categoryList);
			// The result intent carries no extras; the caller learns only that the screen ended
			// through the finish button.
			Intent intent = new Intent(CategoryActivity.this, ChooseGlassFragment.class);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.sunglass_btn:
			// Each toggle acts only when the state actually changes, so tapping the selected side
			// again does nothing; the selected and unselected backgrounds swap on the left and
			// right buttons.
			if (isReadingglass) {
				isReadingglass = !isReadingglass;
				readingglassBtn.setBackgroundResource(R.drawable.btn_left_unselect);
				sunglassBtn.setBackgroundResource(R.drawable.btn_right_select);
			}
			break;
		case R.id.readingglass_btn:
			if (!isReadingglass) {
				isReadingglass = !isReadingglass;
				readingglassBtn.setBackgroundResource(R.drawable.btn_left_select);
				sunglassBtn.setBackgroundResource(R.drawable.btn_right_unselect);
			}
			break;

		case R.id.female_btn:
			if (isMale) {
				isMale = !isMale;
				maleBtn.setBackgroundResource(R.drawable.btn_left_unselect);
				femaleBtn.setBackgroundResource(R.drawable.btn_right_select);
			}
			break;
		case R.id.male_btn:
			if (!isMale) {
				isMale = !isMale;
				maleBtn.setBackgroundResource(R.drawable.btn_left_select);
				femaleBtn.setBackgroundResource(R.drawable.btn_right_unselect);
			}
			break;
		}
	}

	/**
	 * 弹出选择框
	 * 
	 * @param title
	 *          标题
	 * @param content
	 *          具体内容
	 * @param tv
	 *          显示的地方
	 * @param index
	 *          第几个item，也就是listview的position
	 */
	private void showListDialog(final String title, final String content[], final TextView tv, final int index) {
		// The dialog closes when an item is tapped. The pick updates both the visible text and the
		// model row, but nothing reaches the database until the finish button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setItems(content, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv.setText(content[which]);
				// which is the tapped entry's index in content; index + 1 turns the list position
				// into the model row.
				categoryList.get(index + 1).setValue(content[which]);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void submitData(boolean isShowDialog) {
		// The reply is handled in resultData.
		dataGetTask = new DataGetTask(this, "http://apps.shop.example/api/trade_list.php", handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void resultData(String data) {
		// Always opens the brand dialog for position 2. brandTv must have been set by the item click
		// before the request.
		String content[] = JsonParse.getTrade(data);
		// Index 2 means the choice is stored in categoryList row 3, the brand row.
		showListDialog("请选择品牌", content, brandTv, 2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CategoryScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CategoryScreen");
		MobclickAgent.onResume(this);
	}

}
