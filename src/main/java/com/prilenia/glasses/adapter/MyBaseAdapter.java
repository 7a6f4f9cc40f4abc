package com.prilenia.glasses.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the app's list and grid adapters. Each subclass supplies getCount, getItem, getItemId
 * and getView.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

}
