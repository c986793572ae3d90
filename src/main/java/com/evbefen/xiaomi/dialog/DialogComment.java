/*
 * Collects a star rating from one to five and a text comment. Tapping a star updates the star
 * images and level. OK checks both inputs, sets isOk and leaves level and comment in public fields
 * for dialogListener to read. Cancel notifies the listener with isOk still false and closes the
 * dialog.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.AppUtil;

import java.util.ArrayList;

public class DialogComment extends DialogBase {

	View rootView;
	TextView dialog_cancel;
	TextView dialog_ok;
	EditText comments;

	ImageView star1;
	ImageView star2;
	ImageView star3;
	ImageView star4;
	ImageView star5;

	boolean isOk;
	public int level;

	public String comment;

	ArrayList<ImageView> stars;

	public boolean isOk() {
		return isOk;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.dialog_comment, null);
		init();
		return rootView;
	}

	private void init() {
		dialog_ok = (TextView) rootView.findViewById(R.id.dialog_ok);
		dialog_cancel = (TextView) rootView.findViewById(R.id.dialog_cancel);
		comments = (EditText)rootView.findViewById(R.id.comment_content);

		star1 = (ImageView) rootView.findViewById(R.id.rating1);
		star2 = (ImageView) rootView.findViewById(R.id.rating2);
		star3 = (ImageView) rootView.findViewById(R.id.rating3);
		star4 = (ImageView) rootView.findViewById(R.id.rating4);
		star5 = (ImageView) rootView.findViewById(R.id.rating5);

		// The order of this list defines the rating: index i maps to level i + 1.
		stars = new ArrayList<ImageView>();
		stars.add(star1);
		stars.add(star2);
		stars.add(star3);
		stars.add(star4);
		stars.add(star5);

		
		star1.setOnClickListener(starListener);
		star2.setOnClickListener(starListener);
		star3.setOnClickListener(starListener);
		star4.setOnClickListener(starListener);
		star5.setOnClickListener(starListener);

		dialog_ok.setOnClickListener(listener);
		dialog_cancel.setOnClickListener(listener);
	}

	View.OnClickListener starListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stars up to the tapped one get the lit image, and the loop stops there. For example,
			// tapping the third star lights stars 1 to 3 and sets level to 3.
			for (int i = 0; i < stars.size(); i++) {
				ImageView star = stars.get(i);
				star.setImageResource(R.drawable.comment_star);
				if (star.getId() == v.getId()) {
					level = i + 1;
					break;
				}
			}

			// Stars after level are grayed, so tapping a lower star after a higher one dims the
			// extra stars. With level 3 this grays indices 3 and 4.
			for (int i = level; i < stars.size(); i++) {
				ImageView star = stars.get(i);
				star.setImageResource(R.drawable.comment_star_gray);
			}

		}

	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_ok) {
				// A missing rating or an empty comment shows a toast and returns before the
				// callback and dismiss, so the dialog stays open for the user to correct it.
				if (level == 0) {
					AppUtil.toast(getActivity(), "请给司机打星");
					return;
				}
				comment = comments.getText().toString();
				if(TextUtils.isEmpty(comment)){
					AppUtil.toast("老板请说点什么吧~");
					return;
				}
				isOk = true;
			} 

			if (dialogListener != null) {
				dialogListener.OnDialogFinish(DialogComment.this, null);
			}
			dismiss();

		}

	};
}
