/*
 * Shows and edits the user's business lines and company address. The fragment has five fixed route
 * rows. It fetches the profile from the server, parses its biz_scope string into start/end region
 * pairs through RegionDb, and shows those pairs in the rows; user types 1 and 5 see only the
 * address. Saving checks the input (for type 2, at least one line and no duplicates), rebuilds the
 * scope string in the same format, sends a ProfileBizscope request, and on success broadcasts a
 * profile change and closes the screen.
 */
package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ProfileBizscope;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;

import java.util.ArrayList;

public class MyLinesActivity extends ActivityBase {
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, MyLinesActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("");
		loadFragment(new MyLinesFragment());
	}

	public static class MyLinesFragment extends FragmentBase {
		TextView btn_save;
		/**
		 * Parallel lists: index i of lines and index i of cells belong to the same route slot, and
		 * the layout provides five slots.
		 */
		ArrayList<View> lines = new ArrayList<View>();
		ArrayList<View> cells = new ArrayList<View>();
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_my_lines);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			
			cells.add(rootView.findViewById(R.id.cell_line1));
			cells.add(rootView.findViewById(R.id.cell_line2));
			cells.add(rootView.findViewById(R.id.cell_line3));
			cells.add(rootView.findViewById(R.id.cell_line4));
			cells.add(rootView.findViewById(R.id.cell_line5));
			
			lines.add(rootView.findViewById(R.id.line_line1));
			lines.add(rootView.findViewById(R.id.line_line2));
			lines.add(rootView.findViewById(R.id.line_line3));
			lines.add(rootView.findViewById(R.id.line_line4));
			lines.add(rootView.findViewById(R.id.line_line5));
			
			line_header = rootView.findViewById(R.id.line_header);
			call_400 = rootView.findViewById(R.id.call_400);
			address = (EditText) rootView.findViewById(R.id.company_address);
			btn_save = (TextView) rootView.findViewById(R.id.btn_save);
			// The contact row stays visible only for user type 2.
			if(CoreData.sharedInstance().getProfileData().getUser_type()!=2){
				call_400.setVisibility(View.GONE);
			}
			call_400.setOnClickListener(clickListener);
			btn_save.setOnClickListener(clickListener);
			// With tasks still empty, showTasks hides every row. hideMe pairs with the showMe call
			// made once a non-null profile arrives.
			showTasks();
			hideMe();
			requestProfile();
		}
		/**
		 * The loop runs over the cells, so tasks beyond the fifth are never shown. Each row's
		 * delete icon is hidden, so the rows are read-only here.
		 */
		private void showTasks(){
			
			for(int i =0;i<cells.size();i++){
				View cell = cells.get(i);
				if(i<tasks.size()){
					lines.get(i).setVisibility(View.VISIBLE);
					cell.setVisibility(View.VISIBLE);
					Task task = tasks.get(i);
					TextView start_city = (TextView) cell.findViewById(R.id.start_city);
					TextView end_city = (TextView) cell.findViewById(R.id.end_city);
					ImageView del_line=(ImageView) cell.findViewById(R.id.del_line);
					del_line.setVisibility(View.GONE);
					start_city.setText(task.start.getDisplayName(true));
					end_city.setText(task.end.getDisplayName(true));
				}else{
					lines.get(i).setVisibility(View.GONE);
					cell.setVisibility(View.GONE);
				}
				
			}

			
		}
		
		void requestProfile() {
			Profile req = new Profile();
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// Kept in profile for saveLines. onProfile runs even when the data is null,
					// and then shows the failure toast.
					profile = (Profile.ProfileData) data;
					if (profile != null) {
						showMe();
					}
					onProfile(profile);
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
					
				}
			});
		}
		
		void onProfile(Profile.ProfileData pf) {
			if (pf == null) {
				showToast("获取数据失败请稍候重试");
			} else {
				address.setText(pf.getOrg_address());
				// Types 5 and 1 return early, so their scope is never parsed and the route rows
				// stay hidden.
				if(pf.getUser_type()==5||pf.getUser_type()==1){
					line_header.setVisibility(View.GONE);
					getMyActivity().setTitleText("公司地址");
					return;
				}else{
					getMyActivity().setTitleText("我的线路");
				}
				// The format is "#start-end" repeated. For example, "#12-34#56-78" splits into "",
				// "12-34" and "56-78"; the empty first piece is skipped, and each other piece
				// becomes a region pair such as 12 to 34.
				String[] scopes = pf.getBiz_scope().split("#");
				tasks.clear();
				for (int i = 0; i < scopes.length; i++) {
					String s = scopes[i];
					if (!TextUtils.isEmpty(s)) {
						String[] line = s.split("-");
						Task t = new Task();
						t.start = RegionDb.getSingleton().getRegion(
								Integer.parseInt(line[0]));
						t.end = RegionDb.getSingleton().getRegion(
								Integer.parseInt(line[1]));
						tasks.add(t);
					}

				}
				showTasks();
				
			}
		}
		View line_header;
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden before either action runs.
				hideInputSoft();
				if(v.getId()==R.id.btn_save){
					saveLines();
				}
				if(v.getId()==R.id.call_400){
					dialPhone(4006315151L);
				}
			}
		};
		private static class Task{
			Region start,end;
		}
		ArrayList<Task> tasks = new ArrayList<Task>();
		Profile.ProfileData profile;
		EditText address;
		View call_400;
		void saveLines() {
			// Only type 2 users have their lines checked.
			if(profile.getUser_type()==2){
				if(tasks.size()<1){
					showToast("请添加至少一条线路");
					return;
				}
				// Compares every pair of lines by the best ids of both ends. Two lines of 12 to 34
				// are rejected, but 12 to 34 and 34 to 12 count as different.
				for(int i = 0;i<tasks.size()-1;i++){
					Task ta = tasks.get(i);
					for(int j=i+1; j<tasks.size();j++){
						Task tb = tasks.get(j);
						if(ta.start.getBestId()==tb.start.getBestId()&&ta.end.getBestId()==tb.end.getBestId()){
							showToast("线路不能重复");
							return;
						}
					}
				}
			}
			String addr = address.getText().toString().trim();
			if(TextUtils.isEmpty(addr)){
				showToast("请填写公司地址");
				return;
			}
			ProfileBizscope req;
			// Writes a "#" before each pair, matching the format onProfile parses. Other user
			// types send their existing scope back unchanged, so only the address changes for
			// them.
			if(profile.getUser_type()==2){
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<tasks.size();i++){
					Task t = tasks.get(i);
					sb.append("#"+t.start.getBestId()+"-"+t.end.getBestId());
				}
				req = new ProfileBizscope(
						profile.isBiz_scope_incity(),
						sb.toString(),addr);
			}else{
				String biz_scope = profile.getBiz_scope();
				
				req = new ProfileBizscope(
						profile.isBiz_scope_incity(),
						biz_scope,addr);
			}
			
			httpRequest(req, new OnHttpResult() {
				
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("保存成功");
					// Other screens learn of the change through this broadcast before the activity
					// closes.
					sendBroadcast("com.evbefen.xiaomi.profile_changed");
					getActivity().finish();
				}
				
				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
	}
}
