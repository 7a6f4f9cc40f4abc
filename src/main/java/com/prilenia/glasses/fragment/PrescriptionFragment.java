/*
 * shows one of two prescription lists, chosen by isPass, which sends start=1 or start=0. It pages
 * with a cursor: maxId holds the smallest id loaded so far and is sent as maxid, while -1 means
 * the next reply replaces the list. The same handler and resultData serve both list loads and
 * deletions. A long press sets delAction and delPos before sending a delete request, so resultData
 * removes that row instead of parsing a page, and onLoad clears both flags afterwards. The isPass
 * list loads when its view is built and is the only one whose rows open a detail screen; the other
 * list loads the first time it becomes visible.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.MyPrescriptionDetailActivity;
import com.prilenia.glasses.adapter.PrescriptionAdapter;
import com.prilenia.glasses.model.PrescriptionModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PrescriptionFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView mListView;
    private PrescriptionAdapter prescriptionAdapter;
    private List<PrescriptionModel> prescriptionList;
    private DataGetTask dataGetTask;
    /**
     * maxId is the paging cursor, -1 before any id is loaded or after a refresh; delPos is the row
     * index of a pending deletion, -1 when none
     */
    private int maxId = -1,delPos = -1;
    /**
     * delAction is true from the delete confirmation until onLoad, and makes resultData treat the
     * reply as a deletion
     */
    private boolean isPass = true,delAction = false,isFirst=true;

    public PrescriptionFragment() {
        super();
    }

    /**
     * isPass is also stored in the arguments, so onCreate can restore it after the system rebuilds
     * the fragment through the empty constructor
     */
    public PrescriptionFragment(boolean isPass) {
        super();
        this.isPass = isPass;
        Bundle args = new Bundle(); // 系统重建页面时用无参构造，isPass 从参数取回
        args.putBoolean("isPass", isPass);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isPass = getArguments().getBoolean("isPass");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prescription_pass,
                container, false);

        mListView = (XListView) v.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);

        // the list and adapter are new for each view, while maxId keeps its value
        prescriptionList = new ArrayList<PrescriptionModel>();
        prescriptionAdapter = new PrescriptionAdapter(getActivity(),
                prescriptionList, isPass);
        mListView.setAdapter(prescriptionAdapter);

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, final int position, long id) {

                String[] menuListEvent = {"删除"};

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("选项");
                builder.setItems(menuListEvent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        delAction = true;
                        // position 0 is the list's refresh header, so the row index is one less
                        delPos = position - 1;

                        PrescriptionModel prescription = prescriptionList.get(delPos);
                        int id = prescription.getId();

                        String params = "?id=" + id;
                        // the delete request shares the handler with the list loads, and delAction
                        // tells resultData which reply it is
                        dataGetTask = new DataGetTask(getActivity(), "http://apps.vendor.example/api/prescription_delete.php" + params, handler,true);
                        dataGetTask.execute();

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });

        // only the isPass list opens a detail screen on tap
        if (isPass) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                    PrescriptionModel prescription = prescriptionList.get(position - 1);
                    int prescriptionId = prescription.getId();

                    Intent intent = new Intent(getActivity(),
                            MyPrescriptionDetailActivity.class);
                    intent.putExtra("id", prescriptionId);

                    startActivity(intent);
                }

            });
        }

        // the other list waits for setUserVisibleHint instead
        if (isPass) {
            submitData(true);
        }

        return v;
    }

    @Override
    public void submitData(boolean isShowDialog) {

        String params = "?len=" + len;

        if (isPass) {
            params += "&start=1";
        } else {
            params += "&start=0";
        }


        // without maxid the server is asked for the first page
        if (maxId != -1) {
            params += "&maxid=" + maxId;
        }

        dataGetTask = new DataGetTask(getActivity(), "http://apps.vendor.example/api/prescription_list.php" + params, handler,isShowDialog);
        dataGetTask.execute();

    }

    @Override
    public void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");

        delAction = false;
        delPos = -1;
    }

    @Override
    public void resultData(String result) {
        // a list reply: parse, set load-more, then move the cursor
        if (!delAction) {

            List<PrescriptionModel> list = JsonParse.getPrescriptionList(result);

            mListView.setPullRefreshEnable(true);
            // e.g. len 10 and 10 rows returned keeps load-more on for another page
            if (list.size() < len) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }

            // the cursor is still -1 here only for a first page, so clearing must happen before
            // the loop sets it
            if (maxId == -1) {
                prescriptionList.clear();
            }

            // maxId keeps the smallest id loaded so far and is sent as the paging cursor
            int tempMaxId;
            // e.g. ids 42, 40, 37 leave maxId at 37, and the next page asks for maxid=37
            for (int i = 0; i < list.size(); i++) {
                PrescriptionModel prescription = list.get(i);
                tempMaxId = prescription.getId();
                if (maxId == -1) {
                    maxId = tempMaxId;
                } else if (tempMaxId < maxId) {
                    maxId = tempMaxId;
                }
            }
            prescriptionList.addAll(list);

            prescriptionAdapter.notifyDataSetChanged();
        } else {
            // the bounds check keeps remove from throwing if delPos no longer matches a row
            if (delPos < prescriptionList.size() && delPos > -1) {
                prescriptionList.remove(delPos);
                prescriptionAdapter.notifyDataSetChanged();
            }
            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // loads only the other list, and only the first time it becomes visible
        if (isVisibleToUser&&isFirst&&!isPass) {
            submitData(true);
            isFirst=false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void afterCheckInternet() {
    }

    @Override
    public void onRefresh() {
        // resetting the cursor makes the reply replace the list
        maxId = -1;
        submitData(false);
    }

    @Override
    public void onLoadMore() {
        // sends the current maxId so the server returns the rows after it
        submitData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PrescriptionScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PrescriptionScreen");
    }
}
