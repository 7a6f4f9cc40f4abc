package com.prilenia.glasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.interfaces.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the city list. Outside search mode the first row of each index letter shows that letter
 * above the city, and the letters serve the list's fast scroll. In search mode only the cities
 * show.
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {

	private int resource;
	private boolean inSearchMode = false;

	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, items);
		this.resource = resource;
		// The list is in index order, so a new letter starts a new section.
		for (int i = 0; i < items.size(); i++) {
			String letter = getIndexLetter(items.get(i));
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
				sections.add(letter);
				sectionPositions.add(i);
			}
		}
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	private static String getIndexLetter(ContactItemInterface item) {
		return item.getItemForIndex().substring(0, 1).toUpperCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, null);
		}
		TextView sectionTv = (TextView) convertView.findViewById(R.id.sectionTextView);
		TextView nameTv = (TextView) convertView.findViewById(R.id.cityName);

		ContactItemInterface item = getItem(position);
		int section = getSectionForPosition(position);
		if (!inSearchMode && sectionPositions.get(section) == position) {
			sectionTv.setText(sections.get(section));
			sectionTv.setVisibility(View.VISIBLE);
		} else {
			sectionTv.setVisibility(View.GONE);
		}
		nameTv.setText(item.getDisplayInfo());

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (sectionPositions.get(i) <= position) {
				section = i;
			}
		}
		return section;
	}

}
