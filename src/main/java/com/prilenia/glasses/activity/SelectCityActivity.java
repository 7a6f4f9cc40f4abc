/*
 * Lets the user pick a city from the full list, filtered as they type, or from a header row
 * showing the city of the current location, and returns it as the city extra with RESULT_OK.
 * Location arrives by broadcast; the receiver passes lat/lng to a geocoding GET, and resultData
 * reduces the response to a city name for the header. Each keystroke starts a background filter
 * task whose result installs a new adapter and sets inSearchMode, which the item click handler
 * uses to choose the list it indexes. isActive, set in onStart and cleared in onStop, makes the
 * receiver ignore broadcasts while stopped.
 */
package com.prilenia.glasses.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.CityAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.fragment.DiscoveryFragment;
import com.prilenia.glasses.interfaces.ContactItemInterface;
import com.prilenia.glasses.model.CityModel;
import com.prilenia.glasses.util.CityData;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.prilenia.glasses.widget.ContactListViewImpl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SelectCityActivity extends BaseNetActivity implements View.OnClickListener, TextWatcher {

	private ImageButton gobackBtn;
	private TextView titleTv;
	private EditText searchEdt;
	private ContactListViewImpl listview;
	private View headerLayout;
	private TextView locationCityTv;
	
	private String searchKey;
	private boolean inSearchMode = false;
	/**
	 * Monitor held by onPostExecute while it swaps filterList, inSearchMode and the adapter.
	 */
	private Object searchLock = new Object();
	/**
	 * The last started filter task, kept so that the next keystroke can cancel it.
	 */
	private SearchListTask curSearchTask = null;
	private MainReceiveBroadCast mainReceiveBroadCast;
	
	private List<ContactItemInterface> contactList;
	private List<ContactItemInterface> filterList;
	private CityAdapter adapter;
	private MyApplication myApp;
	
	private DataGetTask dataGetTask;
	private boolean isActive = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		
		mainReceiveBroadCast = new MainReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyConstant.ACTIVITY_LOCATION);
		// Registered here and unregistered in onDestroy, so the receiver spans the whole activity
		// lifetime.
		registerReceiver(mainReceiveBroadCast, filter);
		
		myApp = (MyApplication) getApplicationContext();
		myApp.startLocate(false);
		
		filterList = new ArrayList<ContactItemInterface>();
		contactList = CityData.getCityList();
		adapter = new CityAdapter(SelectCityActivity.this, 
    			R.layout.item_city, contactList);
		listview = (ContactListViewImpl) findViewById(R.id.city_lv);
		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes the list the current adapter was built on, so the click must
				// use filterList while a search is active and contactList otherwise.
				String city = (inSearchMode ? filterList:contactList)
                        .get(position).getDisplayInfo();
				
				// The intent only carries the city extra back through setResult; it is never
				// started.
				Intent intent = new Intent(SelectCityActivity.this, DiscoveryFragment.class);
				intent.putExtra("city", city);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		headerLayout = findViewById(R.id.header_layout);
		headerLayout.setOnClickListener(this);
		locationCityTv = (TextView) findViewById(R.id.location_city_tv);
		
		initViews();
	}
	
	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("选择城市");
		
		searchEdt = (EditText) findViewById(R.id.search_edt);
		searchEdt.addTextChangedListener(this);
	}
	
	private void updateLocationData(double lat, double lng) {
		// Reverse lookup of lat,lng through the Baidu geocoder v2 API, asking for JSON output and
		// no points of interest.
		String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE&location=" + lat + "," + lng + "&output=json&pois=0";
		dataGetTask = new DataGetTask(SelectCityActivity.this, url, handler, false);
		dataGetTask.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.header_layout:
			String loc = locationCityTv.getText().toString();
			// The header text stays empty until resultData sets a city, so a tap before then only
			// shows a wait toast.
			if (loc == null || "".equals(loc)) {
				Toast.makeText(SelectCityActivity.this, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(SelectCityActivity.this, DiscoveryFragment.class);
				intent.putExtra("city", loc);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}
	
	public class MainReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Broadcasts that arrive between onStop and onStart are dropped, so no lookup starts
			// while the screen is not visible.
			if (!isActive)
				return;
			
			if (MyConstant.ACTIVITY_LOCATION.equals(intent.getAction())) {
				double lat = intent.getDoubleExtra("lat", 0.0);
				double lng = intent.getDoubleExtra("lng", 0.0);
				updateLocationData(lat, lng);
			}
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// The keyword is trimmed and upper-cased once here, so doInBackground compares it against
		// upper-cased full names.
		searchKey = searchEdt.getText().toString().trim().toUpperCase();
        // An unfinished task is cancelled so that its result, which AsyncTask then routes to
        // onCancelled instead of onPostExecute, cannot overwrite the list for the newer keyword;
        // any exception from cancel is ignored.
        if ((curSearchTask != null) && (curSearchTask.getStatus() != AsyncTask.Status.FINISHED))
        {
            try
            {
                curSearchTask.cancel(true);
            }
            catch (Exception e)
            {
            }

        }
        curSearchTask = new SearchListTask();
        curSearchTask.execute(new String[] { searchKey });
	}
	
	@Override
	public void submitData(boolean isShowDialog) {
		
	}
	
	//通过 AsyncTask 来进行列表过滤操作
    private class SearchListTask extends AsyncTask<String, Void, List<ContactItemInterface>>
    {
        protected List<ContactItemInterface> doInBackground(String[] params)
        {
        	// This runs off the UI thread, so it fills a new list and leaves filterList and
        	// inSearchMode, which the shown adapter and the click handler read, to onPostExecute.
        	// An empty keyword gives null and brings back the full list.
        	List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
            String keyword = params[0];
            if (keyword.length() > 0)
            {
                Iterator<ContactItemInterface> iterator = contactList.iterator();

                while (iterator.hasNext())
                {
                    ContactItemInterface item = iterator.next();
                    // Every item in contactList is cast to CityModel; any other
                    // ContactItemInterface implementation in the list would throw
                    // ClassCastException here.
                    CityModel city = (CityModel) item;
                    // Both tests are prefix tests (index 0); the full name is upper-cased first
                    // but the nick name is compared as is, e.g. keyword SH matches a nick name
                    // starting with SH but not one starting with sh.
                    boolean matchesFullName =  city.getFullName().toUpperCase().indexOf(keyword) == 0;
                    boolean matchesNickName = city.getNickName().indexOf(keyword) == 0;
                    if ((!matchesFullName) && (!matchesNickName))
                        continue;
                    found.add(item);
                }
                return found;
            }

            return null;
        }

        protected void onPostExecute(List<ContactItemInterface> found)
        {
        	 synchronized (searchLock)
             {
                 // null, which doInBackground returns for an empty keyword, means leaving search
                 // mode.
                 inSearchMode = (found != null);
                 if (inSearchMode)
                 {
                	 filterList = found;
                	 // A fresh adapter is built for each result instead of the old one being
                	 // updated, and the search flag is set on both the adapter and the list view
                	 // so they agree.
                	 adapter = new CityAdapter(SelectCityActivity.this, R.layout.item_city, filterList);
                	 adapter.setInSearchMode(true);
                	 listview.setInSearchMode(true);
                	 listview.setAdapter(adapter);
                 }
                 else
                 {
                	 adapter = new CityAdapter(SelectCityActivity.this, R.layout.item_city, contactList);
                	 adapter.setInSearchMode(false);
                	 listview.setInSearchMode(false);
                	 listview.setAdapter(adapter);
                 }
             }
        }
    }
	
	@Override
	public void onLoad() {
		
	}

	@Override
	public void resultData(String data) {
		// A null or empty city leaves the header text as it was.
		String city = JsonParse.getLocationCity(data);
		if (city != null && !"".equals(city))
			locationCityTv.setText(city);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mainReceiveBroadCast);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		isActive = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isActive = false;
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectCityScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SelectCityScreen");
        MobclickAgent.onResume(this);
	}

}
