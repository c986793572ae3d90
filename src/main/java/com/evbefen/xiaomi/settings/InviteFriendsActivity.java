package com.evbefen.xiaomi.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbefen.xiaomi.CoreApp;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.ContactCount;
import com.evbefen.xiaomi.protocol.ContactsCheck;
import com.evbefen.xiaomi.protocol.ContactsCheck.InviteItem;
import com.evbefen.xiaomi.protocol.RecomendFriend;

import java.util.ArrayList;

/**
 * 招募推手: invites friends from the phone book by SMS, and lists the invited ones who joined.
 */
public class InviteFriendsActivity extends ActivityBase {

	public static void show(Context ctx) {
		Intent it = new Intent(ctx, InviteFriendsActivity.class);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("招募推手");
		loadFragment(new InviteFriendsFragment());
	}

	public static class InviteFriendsFragment extends FragmentBase {
		TextView friend_count;
		ListView list_to_invite;
		ListView list_invite_success;
		InviteAdapter toInviteAdapter = new InviteAdapter();
		InviteAdapter successAdapter = new InviteAdapter();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_invite_friend);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			friend_count = (TextView) rootView.findViewById(R.id.friend_count);
			list_to_invite = (ListView) rootView.findViewById(R.id.list_to_invite);
			list_invite_success = (ListView) rootView.findViewById(R.id.list_invite_success);
			list_to_invite.setAdapter(toInviteAdapter);
			list_invite_success.setAdapter(successAdapter);
			// The lists stay hidden until the server's invite states arrive.
			hideMe();
			refresh();
		}

		@Override
		protected void refresh() {
			// The count and the check are independent requests, and neither relies on the other's
			// reply.
			requestCount();
			requestCheck();
		}

		void requestCount() {
			ContactCount req = new ContactCount();
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					ContactCount.ContactCountData cd = (ContactCount.ContactCountData) data;
					// When the reply has no data, the previous text stays.
					if (cd != null) {
						String s = "已成功邀请" + cd.getFriend_count() + "位好友，获得" + cd.getMibi_count() + "蜜币";
						if (!TextUtils.isEmpty(cd.getMessage())) {
							s = s + "\n" + cd.getMessage();
						}
						friend_count.setText(s);
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			}, false);
		}

		void requestCheck() {
			ContactsCheck req = new ContactsCheck();
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// The lists are shown even when the reply has no usable items; onCheck then
					// falls back to the phone book alone.
					showMe();
					onCheck(data);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
					showNetDataError();
				}
			});
		}

		/**
		 * ContactsCheck has no data class, so its reply comes as a JSONObject. Each item gives the
		 * state of one phone number; numbers not in the phone book are listed by number.
		 */
		void onCheck(Object data) {
			// This works on CoreApp's shared list in place. Statuses written here, and numbers
			// added here, stay there for later screens.
			ArrayList<CoreApp.Contact> contacts = CoreApp.sharedInstance().contacts;
			// Without a phone book, only the numbers from the server are listed, and this list is
			// not kept in CoreApp.
			if (contacts == null) {
				contacts = new ArrayList<CoreApp.Contact>();
			}
			// A reply of any other shape counts as having no items, and the phone book is still
			// split into the two lists.
			if (data instanceof JSONObject) {
				ContactsCheck.ContactsCheckData cd = JSON.toJavaObject((JSONObject) data, ContactsCheck.ContactsCheckData.class);
				if (cd.getItems() != null) {
					for (InviteItem item : cd.getItems()) {
						// Long.toString gives plain digits, so a contact matches only when its
						// mobile holds exactly the same digits with no spaces or prefix.
						String phone = Long.toString(item.getFriend_phone());
						CoreApp.Contact found = null;
						for (CoreApp.Contact c : contacts) {
							// This is a linear scan per item, so the cost is items × contacts.
							if (phone.equals(c.mobile)) {
								found = c;
								break;
							}
						}
						if (found == null) {
							// A number not in the phone book uses the number as its name too.
							contacts.add(new CoreApp.Contact(phone, phone, item.getRecomend_status(), item.getMibi()));
						} else {
							found.status = item.getRecomend_status();
							found.mibi = item.getMibi();
						}
					}
				}
			}
			ArrayList<CoreApp.Contact> toInvite = new ArrayList<CoreApp.Contact>();
			ArrayList<CoreApp.Contact> success = new ArrayList<CoreApp.Contact>();
			for (CoreApp.Contact c : contacts) {
				// Installed, certified and dealt-with contacts count as successful invitations.
				// Invited and needs-invite-again contacts stay in the to-invite list.
				if (c.status == InviteItem.HAS_INSTALL || c.status == InviteItem.HAS_PASS || c.status == InviteItem.HAS_DEAL) {
					success.add(c);
				} else if (c.status != InviteItem.XIAOMI_USER) {
					// Already a user by other means: nothing to invite.
					toInvite.add(c);
				}
			}
			toInviteAdapter.setDatas(toInvite);
			successAdapter.setDatas(success);
			// The empty note depends on the whole contact list. A list holding only XIAOMI_USER
			// contacts shows two empty lists and no note.
			if (contacts.size() > 0) {
				hideEmptyNote();
			} else {
				showEmptyNote(null, 0);
			}
		}

		/**
		 * Records the invitation with the server, then opens the SMS to the friend.
		 */
		void invite(final CoreApp.Contact c) {
			RecomendFriend req = new RecomendFriend(c.mobile, 1);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					// Only the to-invite list is redrawn. The contact changes lists only when a
					// later check reports a new state.
					c.status = InviteItem.HAS_INVITED;
					toInviteAdapter.notifyDataSetChanged();
					// Without a profile, the text starts with "[]".
					String org = coreData.getProfileData() != null ? coreData.getProfileData().getOrg_name() : "";
					// The SMS opens only after the server has recorded the invitation; a failed
					// request sends nothing.
					sendSms(c.mobile, "[" + org + "]提醒您开启物流小秘，对接更多货源！");
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		View.OnClickListener inviteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the contact bound to the row in getView.
				invite((CoreApp.Contact) v.getTag());
			}
		};

		class InviteAdapter extends AdapterBase<CoreApp.Contact> {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_invite_friend, null);
				}
				TextView invite_name = (TextView) view.findViewById(R.id.invite_name);
				TextView invite_phone = (TextView) view.findViewById(R.id.invite_phone);
				TextView invite_btn = (TextView) view.findViewById(R.id.invite_btn);
				TextView invite_again_btn = (TextView) view.findViewById(R.id.invite_again_btn);
				CoreApp.Contact c = getItem(position);
				invite_name.setText(c.name);
				invite_phone.setText(c.mobile);
				// Tags and listeners are set on every bind because recycled rows keep those of the
				// previous contact.
				invite_btn.setTag(c);
				invite_again_btn.setTag(c);
				invite_btn.setOnClickListener(inviteListener);
				invite_again_btn.setOnClickListener(inviteListener);
				// A failed invitation gets its own button; every other state shows on invite_btn.
				invite_again_btn.setVisibility(c.status == InviteItem.NEED_INVITE_AGAIN ? View.VISIBLE : View.GONE);
				invite_btn.setVisibility(c.status == InviteItem.NEED_INVITE_AGAIN ? View.GONE : View.VISIBLE);
				// Only contacts that can still be invited get a clickable button. HAS_INVITED and
				// the success states show a disabled label.
				invite_btn.setEnabled(c.status == InviteItem.CONTACT_USER || c.status == InviteItem.NOT_INSTALL);
				switch (c.status) {
				case InviteItem.HAS_INVITED:
					invite_btn.setText("已邀请");
					break;
				case InviteItem.HAS_INSTALL:
					invite_btn.setText(mibiText("已安装", c.mibi));
					break;
				case InviteItem.HAS_PASS:
					invite_btn.setText(mibiText("已认证", c.mibi));
					break;
				case InviteItem.HAS_DEAL:
					invite_btn.setText(mibiText("已成交", c.mibi));
					break;
				default:
					invite_btn.setText("邀请");
					break;
				}
				return view;
			}

			String mibiText(String state, int mibi) {
				// ("已安装", 5) gives "已安装 +5蜜币", and a mibi of 0 or less gives the state alone.
				return mibi > 0 ? state + " +" + mibi + "蜜币" : state;
			}
		}
	}
}
