/*
 * A title bar with tappable "from" and "to" areas, each paired with a RegionView picker. A tap
 * shows its picker, hides the other one and notifies the optional OnRegionSelectListener. On a
 * selection, the region listener hides the picker, stores region.getBestId() in from_no or to_no,
 * writes the display name into the matching label and forwards the event. A cancel only hides the
 * picker and forwards. from_no starts from the stored district id, else the city id, else a fixed
 * default. to_no starts at 0.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evbefen.xiaomi.CoreData;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionView;

/**
 *
 * 筛选条件 - 标题视图
 *
 */

public class CallTruckTitleView extends FrameLayout {

    /**
     * A field initializer, so it is already set when initView attaches it, because field
     * initializers run before the constructor calls initView.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_view_from:
                    showStartRegionView();
                    break;
                case R.id.filter_view_to:
                    showEndRegionView();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Argument values for showRegionView.
     */
    public static final int FROM = 1;
    public static final int TO = 2;

    private View from;
    private View to;

    private TextView fromCity;
    private TextView toCity;

    private RegionView start_region;
    private RegionView end_region;


    /**
     * Tracks which picker is open, so opening one can hide the other.
     */
    boolean isFromRegionShowing;
    boolean isToRegionShowing;

    /**
     * Region ids taken from Region.getBestId(), or set directly through the setters.
     */
    private int from_no;
    private int to_no;
    private String fromCityStr;
    private String toCityStr;

    public interface OnRegionSelectListener {
        void regionCanceled();

        void regionViewDisplayed();

        void regionSelected();
    }

    private OnRegionSelectListener onRegionSelectListener;

    public void setOnRegionSelectListener(OnRegionSelectListener onRegionSelectListener) {
        this.onRegionSelectListener = onRegionSelectListener;
    }

    public CallTruckTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CallTruckTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CallTruckTitleView(Context context) {
        super(context);
        initView(context);
    }

    public int getFrom_no() {
        return from_no;
    }

    /**
     * Stores the id only; the label on screen does not change.
     */
    public void setFrom_no(int from_no) {
        this.from_no = from_no;
    }

    public int getTo_no() {
        return to_no;
    }

    public void setTo_no(int to_no) {
        this.to_no = to_no;
    }

    public String getFromCityStr() {
        return fromCityStr;
    }

    /**
     * Updates the label and the stored string. A picker selection changes the label but not this
     * string, so getFromCityStr returns only what was set here.
     */
    public void setFromCityStr(String fromCityStr) {
        this.fromCityStr = fromCityStr;
        fromCity.setText(fromCityStr);
    }

    public String getToCityStr() {
        return toCityStr;
    }

    public void setToCityStr(String toCityStr) {
        this.toCityStr = toCityStr;
        toCity.setText(toCityStr);
    }

    void initView(Context context) {

        // Inflating with this as root attaches the layout directly to this FrameLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_filter_title2, this);

        from = rootView.findViewById(R.id.filter_view_from);
        to = rootView.findViewById(R.id.filter_view_to);

        fromCity = (TextView) rootView.findViewById(R.id.filter_view_from_city);
        start_region = (RegionView) rootView.findViewById(R.id.region_view_start);
        end_region = (RegionView) rootView.findViewById(R.id.region_view_end);
        toCity = (TextView) rootView.findViewById(R.id.filter_view_to_city);
        // Both pickers start hidden and appear only through showStartRegionView or
        // showEndRegionView.
        start_region.setVisibility(View.GONE);
        end_region.setVisibility(View.GONE);
        from.setOnClickListener(listener);
        to.setOnClickListener(listener);

        start_region.setMaxLevel(2);
        start_region.allowSelectProvince = false;
        start_region.hideDirect3rdLevel = false;
        // Both pickers share one listener, which tells them apart by comparing the calling view.
        start_region.setRegionListener(regionListener);

        end_region.setMaxLevel(2);
        end_region.allowSelectProvince = false;
        end_region.hideDirect3rdLevel = false;
        end_region.setRegionListener(regionListener);

        // 默认出发地：优先区县，其次城市
        int cityId = CoreData.sharedInstance().getCityId();
        int districtId = CoreData.sharedInstance().getDistrictId();
        // A zero id counts as unset, so the district wins over the city and the fixed id is the
        // last fallback.
        if (districtId != 0) {
            from_no = districtId;
        } else if (cityId != 0) {
            from_no = cityId;
        } else {
            from_no = 120000;
        }

    }


    RegionView.RegionListener regionListener = new RegionView.RegionListener() {

        @Override
        public void regionSelected(RegionView regionView, Region region) {
            if (start_region.equals(regionView)) {
                isFromRegionShowing = false;
            }
            if (end_region.equals(regionView)) {
                isToRegionShowing = false;
            }
            // The picker is hidden before its id and label are updated; both then change only for
            // the view that fired.
            regionView.setVisibility(View.GONE);

            if (regionView.equals(start_region)) {
                from_no = region.getBestId();
                fromCity.setText(region.getDisplayName());

            }

            if (regionView.equals(end_region)) {
                to_no = region.getBestId();
                toCity.setText(region.getDisplayName());

            }
            if (onRegionSelectListener != null) {
                onRegionSelectListener.regionSelected();
            }

        }

        @Override
        public void regionCancel(RegionView regionView) {
            // A cancel clears the showing flag but leaves from_no, to_no and the labels unchanged.
            if (start_region.equals(regionView)) {
                isFromRegionShowing = false;
            }
            if (end_region.equals(regionView)) {
                isToRegionShowing = false;
            }

            regionView.setVisibility(View.GONE);
            if (onRegionSelectListener != null) {
                onRegionSelectListener.regionCanceled();
            }

        }
    };


    private void showStartRegionView() {

        // Hides the destination picker so only the start picker is visible.
        if (isToRegionShowing) {
            end_region.setVisibility(View.GONE);
        }
        isFromRegionShowing = true;
        start_region.setVisibility(View.VISIBLE);
        if (onRegionSelectListener != null) {
            onRegionSelectListener.regionViewDisplayed();
        }
    }

    private void showEndRegionView() {

        // Hides the start picker so only the destination picker is visible.
        if (isFromRegionShowing) {
            start_region.setVisibility(View.GONE);
        }
        isToRegionShowing = true;
        end_region.setVisibility(View.VISIBLE);
        if (onRegionSelectListener != null) {
            onRegionSelectListener.regionViewDisplayed();
        }
    }

    /**
     * Opens a picker in code as a tap would; values other than FROM and TO are ignored.
     */
    public void showRegionView(int which) {
        switch (which) {
            case FROM:
                showStartRegionView();
                break;
            case TO:
                showEndRegionView();
                break;
            default:
                break;
        }
    }
}
