/*
 * Binds CommentModel entries into comment rows. Each row shows the formatted time, a masked phone
 * number as the author name, the comment text in an EmojiTextView and the score as a rating. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.prilenia.glasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.emoji.EmojiTextView;
import com.prilenia.glasses.model.CommentModel;
import com.prilenia.glasses.util.DateUtil;

import java.util.List;

public class CommentAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<CommentModel> commentList;

	public CommentAdapter(Context context, List<CommentModel> commentList) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_comment, null);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.commentTv = (EmojiTextView) convertView.findViewById(R.id.comment_tv);
			holder.gradeRb = (RatingBar) convertView.findViewById(R.id.grade_rb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.timeTv.setText(DateUtil.TimeStampDate(commentList.get(position).getTime()));
		
		String name = commentList.get(position).getPhone();
		// A missing phone number gives a fixed anonymous label.
		if(name == null || "".equals(name)) {
			name = "匿名用户";
		} else {
			// Mask the phone number, keeping only the first three digits
			name = commentList.get(position).getPhone().substring(0, 3);
			// One star per remaining digit keeps the length, so an 11-digit number shows as its
			// first 3 digits and 8 stars.
			for(int i=0; i<commentList.get(position).getPhone().length() - 3; i++) {
				name = name + "*";
			}
		}
		holder.nameTv.setText(name);
		
		String content = commentList.get(position).getContent();
		if (content.contains("u") && !content.contains("\\")) {
			content = content.replace("u", "\\u");
		}

		holder.commentTv.setText(content);
		float rating = 0f;
		// A missing or empty score shows as 0 stars; otherwise the string must parse as a float.
		if(commentList.get(position).getScore() != null && !"".equals(commentList.get(position).getScore()))
			rating = Float.parseFloat(commentList.get(position).getScore());
		holder.gradeRb.setRating(rating);

		return convertView;
	}

	private class ViewHolder {
		public TextView timeTv;
		public TextView nameTv;
		public EmojiTextView commentTv;
		public RatingBar gradeRb;
	}

}
