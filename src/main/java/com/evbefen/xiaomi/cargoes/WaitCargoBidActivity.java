package com.evbefen.xiaomi.cargoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.protocol.CargoOrderClose;
import com.evbefen.xiaomi.protocol.NewCargoBid;
import com.evbefen.xiaomi.util.SoundUtil;

/**
 * 出货 － 等待专线抢单, after a cargo order is placed. While it is open, pushed bids do not
 * interrupt it (DealPushMessageUtil.canInterrupt), so it asks for new bids itself and opens
 * WaitZhuanXianActivity for each. It closes on bid_finish, once a deal is made.
 */
public class WaitCargoBidActivity extends ActivityBase {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance exists.
	 */
	static WaitCargoBidActivity waitCargoBidActivity;

	WaitCargoBidFragment fg;

	public static WaitCargoBidActivity getWaitCargoBidActivity() {
		return waitCargoBidActivity;
	}

	/**
	 * pushCount is the number of lines the order went to; -1, which NearbyZhuanXianActivity
	 * passes for a new order, leaves it unknown.
	 */
	public static void show(Context ctx, int orderId, int pushCount) {
		Intent it = new Intent(ctx, WaitCargoBidActivity.class);
		it.putExtra("orderId", orderId);
		it.putExtra("pushCount", pushCount);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitCargoBidActivity = this;
		// The fields are set before loadFragment, so init already sees orderId and pushCount.
		fg = new WaitCargoBidFragment();
		// 0 when the extra is missing; a missing pushCount falls back to -1, the unknown case in
		// init.
		fg.orderId = getIntent().getIntExtra("orderId", 0);
		fg.pushCount = getIntent().getIntExtra("pushCount", -1);
		addNavTitle("等待专线抢单", "取消订单", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fg.cancelOrderDlg();
			}
		});
		loadFragment(fg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		waitCargoBidActivity = null;
	}

	public static class WaitCargoBidFragment extends FragmentBase {
		/** Milliseconds between two asks for new bids, as BidActivity polls its orders. */
		static final int POLL_INTERVAL = 10000;

		int orderId;
		int pushCount;
		/** The last bid shown, so that one bid opens its screen only once. */
		int lastBidId;
		TextView push_count;

		Handler handler = new Handler();
		Runnable pollRun = new Runnable() {
			public void run() {
				requestNewBid();
				handler.postDelayed(pollRun, POLL_INTERVAL);
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_wait_cargo_bid);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			push_count = (TextView) rootView.findViewById(R.id.push_count);
			if (pushCount >= 0) {
				push_count.setText("已推送给" + pushCount + "家专线，正在等待专线抢单");
			} else {
				push_count.setText("已推送给符合条件的专线，正在等待专线抢单");
			}
		}

		/**
		 * Asks only while this screen is in front; a bid screen opened on top stops it until the
		 * user comes back.
		 */
		@Override
		public void onResume() {
			super.onResume();
			// Removed first so that a repeated onResume never starts a second polling chain.
			handler.removeCallbacks(pollRun);
			// The first ask comes one interval (10 s) after resuming, not at once.
			handler.postDelayed(pollRun, POLL_INTERVAL);
		}

		@Override
		public void onPause() {
			// Stopped before super.onPause so no poll runs while another screen is on top.
			handler.removeCallbacks(pollRun);
			super.onPause();
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			super.onBroadcastReceiverListener(context, intent);
			if ("com.evbefen.xiaomi.bid_finish".equals(intent.getAction())) {
				if (getActivity() != null) {
					// Null once the fragment is detached; there is then nothing to close.
					getActivity().finish();
				}
			}
		}

		void requestNewBid() {
			NewCargoBid req = new NewCargoBid(orderId);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					NewCargoBid.CargoBidInfo bid = (NewCargoBid.CargoBidInfo) data;
					// An empty reply means no line has bid yet.
					if (bid != null && bid.getBid_id() > 0 && bid.getBid_id() != lastBidId && isResumed()) {
						// Recorded before the screen opens, so the polls after the user comes back
						// skip this bid. A reply that arrives while the screen is not resumed
						// leaves lastBidId unchanged, so that bid shows on a later poll.
						lastBidId = bid.getBid_id();
						// Polling stops here; onResume restarts it when the bid screen closes.
						handler.removeCallbacks(pollRun);
						SoundUtil.playCargoBidSound();
						WaitZhuanXianActivity.show(getActivity(), bid, true, orderId);
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
				}
			}, false);
		}

		void cancelOrderDlg() {
			final CommonDialog dlg = new CommonDialog();
			dlg.setContent("订单尚未成交，确实要取消该订单吗？");
			dlg.show(getFragmentManager(), "");
			dlg.setDialogListener(new DialogBase.DialogListener() {
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					// Only OK cancels; any other close leaves the order open.
					if (dlg.isOk()) {
						cancelOrder();
					}
				}
			});
		}

		void cancelOrder() {
			CargoOrderClose req = new CargoOrderClose(orderId);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("订单已取消");
					coreData.setProfileInvalid(true);
					// CargoListActivity reloads from page one on this broadcast.
					sendBroadcast("com.evbefen.xiaomi.order_canceled");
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
