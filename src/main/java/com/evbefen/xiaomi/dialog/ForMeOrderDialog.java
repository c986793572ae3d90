/*
 * Shows the details of one BidOrder and asks the user to confirm or cancel. order must be assigned
 * before the view is created, because onCreateView reads it directly to fill in the regions,
 * names, time, distance, message or voice clip, and the call button. The start and end regions are
 * looked up in RegionDb by their codes. The distance line depends on whether CoreData has a
 * current location. OK and cancel set isOk, dismiss the dialog, and then notify dialogListener
 * with a null result.
 */
package com.evbefen.xiaomi.dialog;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.view.PlayVoiceView;

public class ForMeOrderDialog extends DialogBase {

    /**
     * Assigned directly by the caller, and dereferenced with no null check while the view is
     * built.
     */
    public BidOrders.BidOrder order;
    private ViewGroup rootView;
    private TextView btnCancel;
    private TextView btnOk;

    private boolean isOk;

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_for_me_order, null);
        btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        btnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);


        final TextView order_time = (TextView) rootView.findViewById(R.id.order_time);
        final TextView task_start = (TextView) rootView.findViewById(R.id.task_start);
        final TextView task_end = (TextView) rootView.findViewById(R.id.task_end);
        final TextView task_start_name = (TextView) rootView.findViewById(R.id.task_start_name);
        final TextView task_end_name = (TextView) rootView.findViewById(R.id.task_end_name);
        final TextView company_name = (TextView) rootView.findViewById(R.id.company_name);
        final TextView distance = (TextView) rootView.findViewById(R.id.distance);
        final ImageView btn_call = (ImageView) rootView.findViewById(R.id.btn_call);
        final PlayVoiceView play_voice = (PlayVoiceView) rootView.findViewById(R.id.play_voice);
        // A lookup can return null; that region's text is then left at the layout's default.
        Region regionStart = RegionDb.getSingleton().getRegion(order.getFrom_no());
        Region regionEnd = RegionDb.getSingleton().getRegion(order.getTo_no());
        String from_name = order.getFrom_name();
        String to_name = order.getTo_name();
        if (regionStart != null) {
            task_start.setText(regionStart.getDisplayName(false));
        }
        task_start_name.setText(from_name);
        if (regionEnd != null) {
            task_end.setText(regionEnd.getDisplayName(false));
        }
        order_time.setText(DateUtil.MDHMFromUTC(order.getOrder_time()));
        task_end_name.setText(to_name);
        // When the device location is known, the text adds the straight-line distance from the
        // order's start point. distanceTo returns metres, which are divided by 1000 for
        // kilometres; for example, 12500 m shows as 12.5. Both numbers use the default locale's
        // decimal format.
        if (CoreData.sharedInstance().getLocation() != null) {
            // The provider string only labels this Location; the point is built from the order's
            // coordinates.
            Location locStart = new Location("gps");
            locStart.setLatitude(order.getFrom_lat());
            locStart.setLongitude(order.getFrom_lon());
            float dist = locStart.distanceTo(CoreData.sharedInstance().getLocation()) / 1000;
            distance.setText("出发地距离我" + String.format("%.1f", dist) + "公里 | 总里程" + String.format("%.1f", order.getKm()) + "公里");
        } else {
            distance.setText("总里程" + String.format("%.1f", order.getKm()) + "公里");
        }
        play_voice.setVoice_duration(order.getVoice_duration());
        // If the order has a voice clip, the company text shows only the organisation name and the
        // play view is shown. Otherwise the text message is appended and the play view is hidden.
        if (!TextUtils.isEmpty(order.getVoice_name())) {
            company_name.setText(order.getOrg_name() + ":");
            play_voice.setVisibility(View.VISIBLE);
            // The order is stored as the view's tag and read back on click to get the clip name to
            // download and play.
            play_voice.setTag(order);
            play_voice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BidOrders.BidOrder order = (BidOrders.BidOrder) v.getTag();
                    play_voice.downLoad2Play(order.getVoice_name());
                }
            });
        } else {
            company_name.setText(order.getOrg_name() + ":" + order.getMsg());
            play_voice.setVisibility(View.GONE);
        }

        btn_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtil.dialPhone(getActivity(), order.getPhone());
            }
        });
        return rootView;
    }

    void requestOrder(){
    }

    /**
     * isOk is set before dismiss, and the listener runs after both, so it sees the final result.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                setOk(false);
                dismiss();
            }
            if (v.getId() == R.id.btn_ok) {
                setOk(true);
                dismiss();
            }
            // This runs for any view wired to this listener, including ones that match neither
            // button.
            if (dialogListener != null) {
                dialogListener.OnDialogFinish(ForMeOrderDialog.this, null);
            }
        }
    };
}
