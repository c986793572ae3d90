/*
 * Shows trucks near a location on an AMap map and in a list, with the activity only hosting
 * FragmentMapIndex and sending the back key to HomeActivity. The fragment picks a search point
 * from the profile's organisation coordinates, else the cached device location, else a fixed
 * fallback. It sends an IndexDisplay request with the chosen region number, truck type and truck
 * length, and each reply rebuilds both the map markers and the list adapter. Moving the map
 * requests trucks around the new camera centre unless an info window is open. Markers carry the
 * serialized truck record in their snippet, which the info window parses back, and the info window
 * and list rows decode a driver id from the record's pic field to ask for a callback call or open
 * other screens. Two 1-second polling runnables wait up to 60 tries for a location and for a
 * CoreService address, and each marks itself finished by nulling its handler.
 */
package com.evbefen.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.DialogBase.DialogListener;
import com.evbefen.xiaomi.base.FragmentBase.OnHttpResult;
import com.evbefen.xiaomi.base.MapFragmentBase;
import com.evbefen.xiaomi.calltruck.CallTruckActivity;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.mytrucks.MyTruckDetailActivity;
import com.evbefen.xiaomi.protocol.BothCallBack;
import com.evbefen.xiaomi.protocol.IndexDisplay;
import com.evbefen.xiaomi.protocol.IndexDisplay.IndexDisplayParam;
import com.evbefen.xiaomi.protocol.IndexDisplay.NearByTruckInfo;
import com.evbefen.xiaomi.protocol.Profile.ProfileData;
import com.evbefen.xiaomi.protocol.TruckLocate.TruckLocateData;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.region.RegionView.RegionListener;
import com.evbefen.xiaomi.service.CoreService;
import com.evbefen.xiaomi.settings.MyInfomationActivity;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DESUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.NaviUtil;
import com.evbefen.xiaomi.view.StarView;
import com.evbefen.xiaomi.view.TruckTypeLengthView;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin host activity: all map, list and filter behaviour lives in the nested fragment.
 */
public class NearByActivity extends ActivityBase {

    /**
     * Starts this screen from any Context; no extras are passed, so the fragment finds its search
     * point from CoreData and the profile.
     */
    public static void show(Context ctx) {
        Intent intent = new Intent(ctx, NearByActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Fragment loaded into this activity; it is created in onCreate when this instance has none
     * yet.
     */
    FragmentMapIndex fg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (fg == null) {
            fg = new FragmentMapIndex();
        }
        loadFragment(fg);
        // The fragment layout carries its own title controls, such as title_right_img, so the base
        // title group is hidden.
        titleGroup.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens HomeActivity with no transition animation; the event is still passed on to
        // super.onKeyDown afterwards, so the base handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, HomeActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Map and list of nearby trucks plus the region and truck type/length filters; displayStatus
     * decides which panel is visible, and the fields below carry filter state from one request to
     * the next.
     */
    public static class FragmentMapIndex extends MapFragmentBase {
        /**
         * Marker icons, one per recognised truck type plus COMMONTRUCK for any other value; all
         * stay null until initBitmap runs from init, so markers must not be built before that.
         */
        BitmapDescriptor COMMONTRUCK;
        BitmapDescriptor SANLUNCHE;// 三轮车
        BitmapDescriptor PINGBANCHE;// 平板车
        BitmapDescriptor XIANGCHE;// 厢车
        BitmapDescriptor GAODIBANCHE;// 高低板
        BitmapDescriptor GAOLANCHE;// 高栏车
        BitmapDescriptor LENGCANGSHE;// 冷藏车
        BitmapDescriptor DAJIANCHE;// 大件车
        BitmapDescriptor WEIXIANPINCHE;// 危险品车
        BitmapDescriptor MIANBAOCHE;

        /**
         * Centre pin, shaken by onCameraChangeFinish whenever a camera move ends with no info
         * window open.
         */
        TextView centerlocation;
        View map_layout;
        View nearby_view;
        View home_view;
        ImageView mine_view;
        TextView run_city_btn;
        TextView truck_lentype_btn;
        TextView filter_btn;
        ImageView title_right_img;
        ListView list_view;
        View region_view_container;
        RegionView region_view_start;
        TruckTypeLengthView typeLen_view;

        /**
         * Region picked in region_view_start, taken from Region.getBestId(); it stays 0 until a
         * region is chosen, and 0 together with an empty type and length makes filter_btn refuse
         * to search.
         */
        int region_no;

        /**
         * Filter values from the type/length picker; its "any" choices are stored as empty
         * strings, and requests send an empty string rather than null when these are unset.
         */
        String truckLength;
        String truckType;

        /**
         * Markers now on the map, kept so each new reply can remove them and so a map click can
         * find the one whose info window is open.
         */
        ArrayList<Marker> markers = new ArrayList<Marker>();
        /**
         * Set when the last reply held no trucks; LISTSTATUS reads it to decide whether the empty
         * note appears on switching to the list.
         */
        boolean isEmpteDataShow = false;

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // The content view is set before init, because init looks up every child view through
            // rootView.
            setContentView(R.layout.index_mapview_fragment);

            init(savedInstanceState);

            return rootView;
        }

        /**
         * Wires the map: marker clicks, the custom info window, camera-move searches and the
         * location layer fed by locationSource. Any exception is printed and the rest of this
         * setup is skipped.
         */
        private void initMap() {
            try {
                aMap.getUiSettings().setZoomPosition(1);

                aMap.setOnMarkerClickListener(markerClickListener);
                aMap.setInfoWindowAdapter(mInfoWindowAdapter);

                aMap.setOnCameraChangeListener(cameraChangeListener);
                aMap.setMyLocationStyle(new MyLocationStyle().myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
                aMap.setLocationSource(locationSource);// 设置定位监听
                aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
                aMap.getUiSettings().setMyLocationButtonEnabled(true);
                // Tapping the map hides the first marker whose info window is open. The loop only
                // runs when isWinShown is set by markerClickListener, and clearing it lets camera
                // moves trigger searches again.
                aMap.setOnMapClickListener(new OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        try {
                        if (isWinShown) {
                            for (Marker marker : markers) {
                                if (marker.isInfoWindowShown()) {
                                    marker.hideInfoWindow();
                                    isWinShown = false;
                                    break;
                                }
                            }
                        }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void init(Bundle savedInstanceState) {
            // Order matters: icons are loaded before any marker can be built, and the map
            // listeners are in place before the first request goes out.
            super.init(savedInstanceState);
            initBitmap();
            initMap();
            centerlocation = (TextView) rootView.findViewById(R.id.center_location);

            truck_lentype_btn = (TextView) rootView.findViewById(R.id.truck_lentype_btn);
            filter_btn = (TextView) rootView.findViewById(R.id.filter_btn);
            run_city_btn = (TextView) rootView.findViewById(R.id.run_city_btn);
            title_right_img = (ImageView) rootView.findViewById(R.id.title_right_img);
            list_view = (ListView) rootView.findViewById(R.id.list_view);
            region_view_container = rootView.findViewById(R.id.region_view_container);
            map_layout = rootView.findViewById(R.id.map_layout);
            region_view_start = (RegionView) rootView.findViewById(R.id.region_view_start);
            nearby_view = rootView.findViewById(R.id.nearby_view);
            mine_view = (ImageView) rootView.findViewById(R.id.mine_view);
            home_view = rootView.findViewById(R.id.home_view);


            // Region picker settings; its result arrives in regionListener, which also restores
            // the previous map or list mode.
            region_view_start.allowSelectProvince = true;
            region_view_start.hideDirect3rdLevel = true;
            region_view_start.setMaxLevel(1);
            region_view_start.setRegionListener(regionListener);

            // All title and tab buttons share one listener that dispatches on the view id.
            nearby_view.setOnClickListener(listener);
            mine_view.setOnClickListener(listener);
            home_view.setOnClickListener(listener);
            title_right_img.setOnClickListener(listener);
            filter_btn.setOnClickListener(listener);
            run_city_btn.setOnClickListener(listener);
            truck_lentype_btn.setOnClickListener(listener);
            typeLen_view = (TruckTypeLengthView) rootView.findViewById(R.id.choose_truck_typeLen_view);
            // The picker starts hidden and accepts the "any" choice for both type and length; it
            // is opened through initDisplayType(TYPELENSTATUS).
            typeLen_view.setVisibility(View.GONE);
            typeLen_view.setAllowAnyType(true);
            typeLen_view.setAllowAnyLength(true);
            typeLen_view.setTruckParamlistener(new TruckTypeLengthView.TruckTypeLengthViewListener() {
                @Override
                public void OnTypeLengthViewFinish(
                        TruckTypeLengthView truckTypeLengthView, int status) {
                    // Whether confirmed or cancelled, the picker closes and the previous map or
                    // list panel comes back, because opening it never changed displayStatus.
                    truckTypeLengthView.setVisibility(View.GONE);
                    initDisplayType(displayStatus);
                    // 1 表示用户确认了选择
                    if (status == 1) {
                        // Confirming only stores the values and the button caption; nothing is
                        // requested until filter_btn is pressed or the map moves.
                        truckType = truckTypeLengthView.getTruckType();
                        truckLength = truckTypeLengthView.getTruckLength();
                        // The picker's "any" values become empty strings so no filter is sent, and
                        // the caption falls back to its default when both are empty. Example: type
                        // "厢车" with length "不限" gives truckLength "" and the caption "厢车 " with a
                        // trailing space.
                        if ("不限".equals(truckLength)) {
                            truckLength = "";
                        }
                        if ("车型不限".equals(truckType)) {
                            truckType = "";
                        }
                        if (TextUtils.isEmpty(truckLength)
                                && TextUtils.isEmpty(truckType)) {
                            truck_lentype_btn
                                    .setText("车长车型");
                        } else {
                            truck_lentype_btn
                                    .setText(truckType + " "
                                            + truckLength);
                        }
                    }
                }

            });
            ProfileData profileData = CoreData.sharedInstance()
                    .getProfileData();
            // A non-zero VIP level swaps the tab icon; a missing profile keeps the default icon.
            if (profileData != null && profileData.getVip_level() != 0) {
                mine_view.setImageResource(R.drawable.icon_home_my_vip);
            }
            // An empty 65 dp footer adds blank space below the last list row; it is added before
            // setAdapter, which older ListView versions require.
            View v = new View(getActivity());
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, AppUtil.dp2px(
                    getActivity(), 65));
            v.setLayoutParams(params);
            list_view.addFooterView(v);
            list_view.setAdapter(adapter);

            // If CoreService already has an address the address poll never starts and myHandler is
            // nulled; otherwise myRunnable checks again every second.
            if (CoreService.sharedInstance() != null && CoreService.sharedInstance().address != null) {
                myHandler = null;
            } else {
                myHandler.postDelayed(myRunnable, 1000);
            }

            // A first request goes out at once with whatever coordinates requestNearbyTrucks can
            // find now, so results can appear before a location arrives.
            requestNearbyTrucks();
            // Search point priority: the profile's organisation coordinates when org_lat is
            // non-zero, else the cached device location, else start locRun to wait for one.
            // Nulling locHandler marks the location as settled, which also makes later
            // location_changed broadcasts do nothing.
            if (coreData.getProfileData() != null && coreData.getProfileData().getOrg_lat() != 0) {
                locHandler = null;
                Location loc = new Location("network");
                loc.setLatitude(coreData.getProfileData().getOrg_lat());
                loc.setLongitude(coreData.getProfileData().getOrg_lon());
                showLocation(loc);
                requestNearbyTrucks();
            } else {
                if (coreData.getLocation() != null) {
                    locHandler = null;
                    showLocation(coreData.getLocation());
                    requestNearbyTrucks();
                } else {
                    locHandler.postDelayed(locRun, 1000);
                }
            }


        }


        /**
         * Both outcomes return to the mode stored in displayStatus, since opening the picker
         * through initDisplayType(REGIONSTATUS) never changed it.
         */
        RegionListener regionListener = new RegionListener() {

            @Override
            public void regionSelected(RegionView regionView, Region region) {
                initDisplayType(displayStatus);
                run_city_btn.setText(region.getDisplayString());
                // Selecting a region only updates the caption and region_no; the search runs when
                // filter_btn is pressed or the map moves.
                region_no = region.getBestId();

            }

            @Override
            public void regionCancel(RegionView regionView) {
                initDisplayType(displayStatus);
            }
        };
        /**
         * Feeds the map's location layer: activate keeps the map's listener in mListener and at
         * once shows the profile or cached location; deactivate drops the listener again.
         */
        LocationSource locationSource = new LocationSource() {

            @Override
            public void activate(OnLocationChangedListener listener) {
                mListener = listener;
                try {
                    // Same priority as init: organisation coordinates win, and using them stops
                    // the location poll; with neither source nothing is shown here, and locRun or
                    // the location broadcast fills it in later.
                    if (coreData.getProfileData() != null && coreData.getProfileData().getOrg_lat() != 0) {
                        locHandler = null; // 关闭定位任务
                        Location loc = new Location("network");
                        loc.setLatitude(coreData.getProfileData().getOrg_lat());
                        loc.setLongitude(coreData.getProfileData().getOrg_lon());
                        showLocation(loc);
                    } else {
                        if (coreData.getLocation() != null) {
                            showLocation(coreData.getLocation());
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void deactivate() {
                // Cleared so no location is pushed to the map layer after it is turned off.
                mListener = null;
            }
        };

        // 下面的常量用于在activity内部 表明 当前显示的状态 初始化地图布局 还是列表布局
        public static final int MAPSTATUS = 1;
        public static final int LISTSTATUS = 2;
        public static final int REGIONSTATUS = 3;
        public static final int TYPELENSTATUS = 4;
        /**
         * Base mode, set within this class only to MAPSTATUS or LISTSTATUS; REGIONSTATUS and
         * TYPELENSTATUS are passed straight to initDisplayType as temporary overlays, so closing
         * them can restore this value.
         */
        public int displayStatus = MAPSTATUS; // 初始 状态是显示 地图界面

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both tab taps start the target activity with no transition and do not finish
                // this one.
                switch (v.getId()) {
                    case R.id.home_view:
                        getActivity().startActivity(new Intent(getActivity(),HomeActivity.class));
                        getActivity().overridePendingTransition(0, 0);
                        break;

                    case R.id.mine_view:
                        getActivity().startActivity(new Intent(getActivity(), MyInfomationActivity.class));
                        getActivity().overridePendingTransition(0, 0);
                        break;
                    case R.id.title_right_img:
                        // Toggles between map and list; initDisplayType switches the title icon to
                        // the mode a further tap would open.
                        if (displayStatus == MAPSTATUS) {
                            displayStatus = LISTSTATUS;
                        } else {
                            displayStatus = MAPSTATUS;
                        }
                        initDisplayType(displayStatus);
                        // 状态为右侧 列表或者地图设置按钮

                        break;
                    case R.id.run_city_btn:
                        // 状态为右侧 省市 按钮
                        initDisplayType(REGIONSTATUS);
                        break;
                    case R.id.truck_lentype_btn:
                        // 车长车型 按钮
                        initDisplayType(TYPELENSTATUS);
                        break;
                    case R.id.filter_btn: // 确定按钮
                        // A search needs at least one filter: a region, a truck type or a truck
                        // length. Example: region_no 0 with both strings empty only shows the
                        // toast and sends nothing.
                        if (TextUtils.isEmpty(truckLength)
                                && TextUtils.isEmpty(truckType)
                                && region_no == 0) {
                            showToast("请选择期望流向或车长车型");
                        } else {
                            requestNearbyTrucks();
                        }

                        break;
                }
            }
        };

        /**
         * Shows one of the four panels and hides the rest; the empty note is only kept in list
         * mode, where isEmpteDataShow decides it, and the title icon is only changed by the map
         * and list cases.
         */
        void initDisplayType(int status) {

            switch (status) {
                case MAPSTATUS:
                    hideEmptyNote();
                    map_layout.setVisibility(View.VISIBLE);
                    title_right_img.setImageResource(R.drawable.icon_list);

                    list_view.setVisibility(View.GONE);
                    typeLen_view.setVisibility(View.GONE);

                    region_view_container.setVisibility(View.GONE);

                    break;
                case LISTSTATUS:
                    if (isEmpteDataShow) {
                        showEmptyNote("暂无附近车源哦", 0);
                    } else {
                        hideEmptyNote();
                    }
                    map_layout.setVisibility(View.GONE);
                    title_right_img.setImageResource(R.drawable.icon_map);

                    list_view.setVisibility(View.VISIBLE);
                    typeLen_view.setVisibility(View.GONE);
                    region_view_container.setVisibility(View.GONE);

                    break;
                case REGIONSTATUS:
                    hideEmptyNote();
                    map_layout.setVisibility(View.GONE);

                    list_view.setVisibility(View.GONE);
                    typeLen_view.setVisibility(View.GONE);

                    region_view_container.setVisibility(View.VISIBLE);

                    break;

                case TYPELENSTATUS:
                    hideEmptyNote();
                    map_layout.setVisibility(View.GONE);
                    list_view.setVisibility(View.GONE);
                    region_view_container.setVisibility(View.GONE);

                    typeLen_view.setVisibility(View.VISIBLE);

                    break;
            }

        }

        /**
         * Used for camera-move searches; the reply goes to the same showNearbyTrucks as
         * requestNearbyTrucks, but this call passes false as httpRequest's last argument where
         * that one passes true, and sets no request tag.
         */
        void requestTrucks(IndexDisplay req) {
            httpRequest(req, new OnHttpResult() {

                @Override
                public void OnHttpSuccess(int code, Object obj) {
                    showNearbyTrucks((NearByTruckInfo) obj);
                }

                @Override
                public void OnHttpFailure(int code, String msg) {
                    // Failures only show the server message; markers and list from the previous
                    // reply stay as they are.
                    showToast(msg);
                }
            }, false);
        }

        /**
         * onCameraChange does nothing; only the end of a move triggers work.
         */
        AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // While an info window is open, moves are ignored, since a refresh would remove
                // the marker whose window is showing.
                if (!isWinShown) {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.shake_y);
                    centerlocation.startAnimation(shake);

                    // A request is sent only when the centre differs from the last one; latLngTemp
                    // keeps the last requested centre, so repeated finishes at the same spot send
                    // nothing.
                    if (cameraPosition.target == null
                            || !cameraPosition.target.equals(latLngTemp)) {
                        latLngTemp = cameraPosition.target;

                        // Filters are copied as in requestNearbyTrucks, but the position is the
                        // camera centre rather than the profile or device location.
                        IndexDisplayParam param = new IndexDisplayParam();
                        param.setLat(latLngTemp.latitude);
                        param.setLon(latLngTemp.longitude);

                        param.setNeed_truck(true);
                        if (!TextUtils.isEmpty(truckLength)) {
                            param.setTruck_length(truckLength);
                        } else {
                            param.setTruck_length("");
                        }
                        if (!TextUtils.isEmpty(truckType)) {
                            param.setTruck_type(truckType);
                        } else {
                            param.setTruck_type("");
                        }

                        param.setRegion_no(region_no);
                        IndexDisplay req = new IndexDisplay(param);
                        requestTrucks(req);
                    }
                }
            }
        };

        /**
         * Attempts made by myRunnable; with the limit of 60 and the 1000 ms delay this allows
         * about one minute before the failure toast.
         */
        int addrCount;
        Handler myHandler = new Handler();
        /**
         * Polls CoreService for an address once a second. Example: the first run comes 1 s after
         * init; if no address ever appears, run 60 raises addrCount to 60, shows the toast and
         * stops. Finding an address or giving up both null myHandler.
         */
        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {
                {
                    if (CoreService.sharedInstance() != null)
                        Log.v("LocationX", "" + CoreService.sharedInstance().address);
                }
                if (CoreService.sharedInstance() != null && CoreService.sharedInstance().address != null) {
                    myHandler = null;
                } else {
                    addrCount++;
                    if (addrCount < 60) {
                        myHandler.postDelayed(myRunnable, 1000);
                    } else {
                        showToast("定位失败请检查是否开启了定位功能");
                        myHandler = null;
                    }
                }
            }
        };

        /**
         * Toggles the tapped marker's info window and records it in isWinShown, which pauses
         * camera-move searches; returning true marks the click as handled so the map's default
         * marker handling is skipped.
         */
        OnMarkerClickListener markerClickListener = new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();// 隐藏infowindow
                    isWinShown = false;
                    centerlocation.setVisibility(View.VISIBLE);
                } else {
                    marker.showInfoWindow();// 显示infowindow
                    centerlocation.setVisibility(View.VISIBLE);
                    isWinShown = true;
                }
                return true;

            }
        };
        /**
         * Builds the whole info window (getInfoContents returns null), rebuilding the truck record
         * from the snippet written in showNearbyTrucks.
         */
        AMap.InfoWindowAdapter mInfoWindowAdapter = new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returns no custom view once the fragment is detached from its activity, since
                // the inflater comes from the activity.
                if (getActivity() == null) {
                    return null;
                }
                View view = getActivity().getLayoutInflater().inflate(R.layout.nearby_map_info_window, null);

                TextView org_txt = (TextView) view.findViewById(R.id.org_name);
                TextView truck_length = (TextView) view.findViewById(R.id.truck_length);
                TextView truck_type = (TextView) view.findViewById(R.id.truck_type);
                TextView last_poi_time = (TextView) view.findViewById(R.id.last_poi_time);
                final TextView distance = (TextView) view.findViewById(R.id.distance);
                TextView bid_btn = (TextView) view.findViewById(R.id.bid_btn);

                String info = marker.getSnippet();
                TruckLocateData truckInfo = JSON.parseObject(info, TruckLocateData.class);
                // Fields and the button are set up only when parsing gives a record; otherwise the
                // bare layout is returned.
                if (truckInfo != null) {
                    // Distance is the route length between the truck and the cached device
                    // location, computed asynchronously, so the distance text keeps its inflated
                    // value until the callback fires.
                    NaviUtil nu = new NaviUtil();
                    Location from = new Location("network");
                    Location to = coreData.getLocation();
                    from.setLatitude(truckInfo.getLat());
                    from.setLongitude(truckInfo.getLon());
                    nu.CalculateDistance(from, to, new NaviUtil.CalculateDistanceListener() {
                        @Override
                        public void OnCalculateDistance(AMapNaviPath naviPath, List<AMapNaviGuide> guides) {
                            int dis = naviPath.getAllLength();
                            // Route length in metres shown in kilometres with one decimal.
                            // Example: 12345 becomes 12.345 and is shown as "12.3公里".
                            String distanceStr = String.format("%.1f", dis / 1000f) + "公里";
                            distance.setText(distanceStr);
                        }
                    });
                    String time = DateUtil.descPastFromUTC(truckInfo.getTime());
                    org_txt.setText(truckInfo.getOrg_name());
                    truck_length.setText(truckInfo.getTruck_length());
                    truck_type.setText(truckInfo.getTruck_type());
                    last_poi_time.setText(time);
                    // The record rides on the button tag so popWindowListener can read its pic
                    // field when pressed.
                    bid_btn.setOnClickListener(popWindowListener);
                    bid_btn.setTag(truckInfo);
                }

                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        };

        /**
         * Turns the record's pic field into a driver id: the first three characters are dropped,
         * the rest is Triple-DES decrypted from Base64, trimmed and parsed as an int. A record
         * with no pic, or an empty decryption result, leads to no action.
         */
        OnClickListener popWindowListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TruckLocateData info = (TruckLocateData) v.getTag();
                String idString = null;
                if (info.getPic() != null) {
                    idString = DESUtil.TripleDESDecryptBase64String(info
                            .getPic().substring(3));
                }
                if (!TextUtils.isEmpty(idString)) {
                    int id = Integer.parseInt(idString.trim());
                    showCallBackDialog(id);
                }
            }
        };

        /**
         * 回拨确认对话框
         */
        void showCallBackDialog(final int id) {
            // Confirmation before a callback call; only an OK result sends BothCallBack, and any
            // other result does nothing.
            DialogCommon dialogCommon = new DialogCommon();
            dialogCommon
                    .setContent("点击确定后，您将收到4000000000的来电。接听来电，便可以与司机免费通话");
            dialogCommon.setOk_str("确定");
            dialogCommon.setDialogListener(new DialogListener() {
                @Override
                public void OnDialogFinish(DialogBase dialog, Object obj) {
                    DialogCommon dlg = (DialogCommon) dialog;
                    if (dlg.isOk()) {
                        requestBothCallBack(id);
                    }

                }
            });
            dialogCommon.show(getFragmentManager(), "");
            dialogCommon.setCancelable(true);
        }

        /**
         * Asks the server to place a call for driver id; success needs no screen change, and a
         * failure shows the server message.
         */
        final void requestBothCallBack(int id) {
            BothCallBack req = new BothCallBack(id);
            httpRequest(req, new OnHttpResult() {

                @Override
                public void OnHttpSuccess(int code, Object obj) {
                }

                @Override
                public void OnHttpFailure(int code, String msg) {
                    showToast(msg);
                }
            });
        }


        /**
         * Drives locRun; set to null once the location is settled by init, activate, the broadcast
         * or locRun itself, and later checks treat null as "stop polling".
         */
        Handler locHandler = new Handler();
        int locCount;
        /**
         * Waits up to about 60 seconds for CoreData to hold a location. Example: if none arrives,
         * the 60th run raises locCount to 60 and sends one request on the fallback coordinates in
         * requestNearbyTrucks; as soon as a location exists it is shown and searched around
         * instead.
         */
        Runnable locRun = new Runnable() {

            @Override
            public void run() {

                if (coreData.getLocation() == null && locHandler != null) {
                    locCount++;
                    if (locCount < 60) {
                        locHandler.postDelayed(locRun, 1000);
                    } else {
                        requestNearbyTrucks();
                        locHandler = null;
                    }

                } else {
                    locHandler = null;
                    showLocation(coreData.getLocation());
                    requestNearbyTrucks();

                }

            }
        };

        /**
         * Adapter for the list panel; row buttons share one click listener that reads the bound
         * record from each view's tag.
         */
        AdapterBase<TruckLocateData> adapter = new AdapterBase<TruckLocateData>() {
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same id decoding as popWindowListener; the view id then picks the action:
                    // the title opens the truck detail screen, the phone icon the callback dialog,
                    // and the order layout CallTruckActivity. Tagged views with no case here do
                    // nothing.
                    TruckLocateData info = (TruckLocateData) v.getTag();
                    String idString = null;
                    if (info.getPic() != null) {
                        idString = DESUtil.TripleDESDecryptBase64String(info
                                .getPic().substring(3));
                    }
                    if (!TextUtils.isEmpty(idString)) {
                        int id = Integer.parseInt(idString.trim());
                        switch (v.getId()) {

                            case R.id.siji_title_view:
                                MyTruckDetailActivity.show(getActivity(), id,
                                        info.getTruck_type(),
                                        info.getTruck_length(),
                                        info.getUser_type(), false);
                                break;
                            case R.id.zhuanshu_phone:
                                showCallBackDialog(id);

                                break;

                            case R.id.zhuanshu_order_him_layout:
                                CallTruckActivity.show(getActivity(), id,
                                        info.getTruck_type(),
                                        info.getTruck_length(), true);
                                break;

                        }
                    }
                }
            };

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder vh;
                TruckLocateData item = adapter.getItem(position);

                if (convertView == null) {
                    vh = new ViewHolder();
                    convertView = View.inflate(getActivity(),
                            R.layout.cell_zhuanshu, null);

                    vh.siji_title_address_img = (ImageView) convertView
                            .findViewById(R.id.siji_title_address_img);
                    vh.siji_title_identification_img = (ImageView) convertView
                            .findViewById(R.id.siji_title_identification_img);
                    vh.siji_title_is_friends_img = (ImageView) convertView
                            .findViewById(R.id.siji_title_is_friends_img);

                    vh.siji_title_xing_img = (ImageView) convertView
                            .findViewById(R.id.siji_title_xing_img);
                    vh.siji_title_business_img = (ImageView) convertView
                            .findViewById(R.id.siji_title_business_img);

                    vh.siji_title_siji_name = (TextView) convertView
                            .findViewById(R.id.siji_title_siji_name);

                    vh.siji_title_truck_length = (TextView) convertView
                            .findViewById(R.id.siji_title_truck_length);
                    vh.siji_title_truck_no = (TextView) convertView
                            .findViewById(R.id.siji_title_truck_no);
                    vh.siji_title_truck_type = (TextView) convertView
                            .findViewById(R.id.siji_title_truck_type);
                    vh.siji_title_star_view = (StarView) convertView
                            .findViewById(R.id.siji_title_star_view);

                    vh.siji_title_view = convertView
                            .findViewById(R.id.siji_title_view);

                    vh.zhuanshu_history_order_layout = convertView
                            .findViewById(R.id.zhuanshu_history_order_layout);

                    vh.zhuanshu_map_track_layout = convertView
                            .findViewById(R.id.zhuanshu_map_track_layout);
                    vh.zhuanshu_order_him_layout = convertView
                            .findViewById(R.id.zhuanshu_order_him_layout);

                    vh.zhuanshu_phone = (ImageView) convertView
                            .findViewById(R.id.zhuanshu_phone);
                    vh.zhuanshu_location = (TextView) convertView
                            .findViewById(R.id.zhuanshu_location);
                    vh.zhuanshu_loction_time = (TextView) convertView
                            .findViewById(R.id.zhuanshu_loction_time);

                    convertView.setTag(vh);

                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                // The map-track entry is hidden on every row, before the item check.
                vh.zhuanshu_map_track_layout.setVisibility(View.GONE);

                if (item != null) {
                    // Badges follow single characters in the icons string; a null string hides all
                    // four, and the friends badge is hidden on every bound row.
                    String s = item.getIcons();
                    if (s != null && s.contains("身")) {
                        vh.siji_title_identification_img.setVisibility(View.VISIBLE);
                    } else {
                        vh.siji_title_identification_img.setVisibility(View.GONE);
                    }

                    if (s != null && s.contains("行")) {
                        vh.siji_title_xing_img.setVisibility(View.VISIBLE);
                    } else {
                        vh.siji_title_xing_img.setVisibility(View.GONE);
                    }
                    if (s != null && s.contains("商")) {
                        vh.siji_title_business_img.setVisibility(View.VISIBLE);
                    } else {
                        vh.siji_title_business_img.setVisibility(View.GONE);
                    }
                    if (s != null && s.contains("定")) {
                        vh.siji_title_address_img.setVisibility(View.VISIBLE);
                    } else {
                        vh.siji_title_address_img.setVisibility(View.GONE);
                    }
                    vh.siji_title_is_friends_img.setVisibility(View.GONE);

                    // An empty length or type uses INVISIBLE rather than GONE, so the row keeps
                    // its spacing.
                    if (TextUtils.isEmpty(item.getTruck_length())) {
                        vh.siji_title_truck_length.setVisibility(View.INVISIBLE);
                    } else {
                        vh.siji_title_truck_length.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(item.getTruck_type())) {
                        vh.siji_title_truck_type.setVisibility(View.INVISIBLE);
                    } else {
                        vh.siji_title_truck_type.setVisibility(View.VISIBLE);
                    }

                    // The record's time is turned into a description of elapsed time by
                    // DateUtil.descPastFromUTC.
                    String time = DateUtil.descPastFromUTC(item.getTime());
                    vh.siji_title_siji_name.setText(item.getUser_name());
                    vh.siji_title_truck_no.setText(item.getOrg_name());
                    vh.siji_title_truck_length.setText(item.getTruck_length());
                    vh.siji_title_truck_type.setText(item.getTruck_type());
                    vh.siji_title_star_view.setRating(item.getRating());
                    vh.zhuanshu_location.setText(item.getAddress());
                    vh.zhuanshu_loction_time.setText(time);

                    // Listeners and tags are set on each bind so a recycled row acts on its
                    // current record, not the one it showed before.
                    vh.siji_title_view.setOnClickListener(listener);
                    vh.zhuanshu_history_order_layout.setOnClickListener(listener);
                    vh.zhuanshu_map_track_layout.setOnClickListener(listener);
                    vh.zhuanshu_order_him_layout.setOnClickListener(listener);
                    vh.zhuanshu_phone.setOnClickListener(listener);

                    vh.zhuanshu_phone.setTag(item);
                    vh.zhuanshu_history_order_layout.setTag(item);
                    vh.zhuanshu_map_track_layout.setTag(item);
                    vh.zhuanshu_order_him_layout.setTag(item);
                    vh.siji_title_view.setTag(item);
                }

                return convertView;
            }

            // Cached child views of one row, created once per inflated row.
            class ViewHolder {
                ImageView siji_title_business_img;

                ImageView siji_title_xing_img;
                ImageView siji_title_identification_img;
                ImageView siji_title_address_img;

                ImageView siji_title_is_friends_img;
                TextView siji_title_siji_name;

                TextView siji_title_truck_length; // 车长
                TextView siji_title_truck_no; // 车牌
                TextView siji_title_truck_type;// 车型

                StarView siji_title_star_view;

                View siji_title_view;

                View zhuanshu_history_order_layout;
                View zhuanshu_map_track_layout;
                View zhuanshu_order_him_layout;

                ImageView zhuanshu_phone;
                TextView zhuanshu_location;
                TextView zhuanshu_loction_time;
            }
        };

        /**
         * List handed to the adapter in showNearbyTrucks; a record is appended to it for each
         * marker added.
         */
        ArrayList<TruckLocateData> datas = new ArrayList<TruckLocateData>();
        /**
         * Search for the initial load and filter_btn. Coordinates come from the profile's
         * org_lat/org_lon when org_lat is non-zero, else the cached device location, else the
         * fixed point 39.90, 116.50. Unset filters are sent as empty strings, and region_no as 0
         * when none was picked.
         */
        void requestNearbyTrucks() {
            IndexDisplayParam param = new IndexDisplayParam();

            if (coreData.getProfileData() != null && coreData.getProfileData().getOrg_lat() != 0) {
                param.setLat(coreData.getProfileData().getOrg_lat());
                param.setLon(coreData.getProfileData().getOrg_lon());
            } else {
                if (coreData.getLocation() == null) {
                    param.setLat(39.90);
                    param.setLon(116.50);
                } else {
                    param.setLat(coreData.getLocation().getLatitude());
                    param.setLon(coreData.getLocation().getLongitude());
                }
            }

            param.setNeed_truck(true);
            if (!TextUtils.isEmpty(truckLength)) {
                param.setTruck_length(truckLength);
            } else {
                param.setTruck_length("");
            }
            if (!TextUtils.isEmpty(truckType)) {
                param.setTruck_type(truckType);
            } else {
                param.setTruck_type("");
            }

            param.setRegion_no(region_no);
            IndexDisplay req = new IndexDisplay(param);
            // Request tag 2 and the true last argument to httpRequest set this call apart from
            // requestTrucks; the reply handling is the same.
            req.setRequestTag(2);
            httpRequest(req, new OnHttpResult() {

                @Override
                public void OnHttpSuccess(int code, Object obj) {
                    NearByTruckInfo info = (NearByTruckInfo) obj;
                    showNearbyTrucks(info);

                }

                @Override
                public void OnHttpFailure(int code, String msg) {
                    showToast(msg);
                }
            }, true);
        }

        /**
         * 得到附近车源后 自动进行显示
         */
        void showNearbyTrucks(NearByTruckInfo info) {
            // Clears the list and removes every old marker first, so each reply replaces the
            // previous one, including when it is empty.
            adapter.clear();

            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).remove();
            }
            aMap.invalidate();
            markers.clear();

            // A null reply or a zero count shows the empty note and records it for list mode;
            // nothing else is drawn.
            if (info == null || info.getCount() == 0) {
                showEmptyNote("暂无附近车源", 0);
                isEmpteDataShow = true;
                return;
            }
            isEmpteDataShow = false;
            hideEmptyNote();

            for (TruckLocateData data : info.getItems()) {
                LatLng ll = new LatLng(data.getLat(), data.getLon());
                // Records whose coordinates AppUtil.IsInvalid rejects are skipped on both the map
                // and the list.
                if (!AppUtil.IsInvalid(ll)) {
                    MarkerOptions mo = new MarkerOptions();
                    // The icon is picked by an exact match on the truck type, accepting both the
                    // long and the short form of each name. Any other value, or a missing type,
                    // falls through to COMMONTRUCK.
                    if (data.getTruck_type() == null) {
                        mo.icon(COMMONTRUCK);
                    } else if (data.getTruck_type().equals("三轮车")
                            || data.getTruck_type().equals("三轮")) {
                        mo.icon(SANLUNCHE);

                    } else if (data.getTruck_type().equals("面包车")
                            || data.getTruck_type().equals("面包")) {
                        mo.icon(MIANBAOCHE);
                    } else if (data.getTruck_type().equals("厢车")
                            || data.getTruck_type().equals("厢车")) {
                        mo.icon(XIANGCHE);
                    } else if (data.getTruck_type().equals("平板车")
                            || data.getTruck_type().equals("平板")) {
                        mo.icon(PINGBANCHE);
                    } else if (data.getTruck_type().equals("高低板车")
                            || data.getTruck_type().equals("高低板")) {
                        mo.icon(GAODIBANCHE);
                    } else if (data.getTruck_type().equals("大件车")
                            || data.getTruck_type().equals("大件")) {
                        mo.icon(DAJIANCHE);
                    } else if (data.getTruck_type().equals("危险品车")
                            || data.getTruck_type().equals("危险品")
                            ) {
                        mo.icon(WEIXIANPINCHE);
                    } else if (data.getTruck_type().equals("冷藏车")
                            || data.getTruck_type().equals("冷藏")) {
                        mo.icon(LENGCANGSHE);
                    } else if (data.getTruck_type().equals("高栏车")
                            || data.getTruck_type().equals("高栏")) {
                        mo.icon(GAOLANCHE);
                    } else {
                        mo.icon(COMMONTRUCK);
                    }
                    mo.position(ll);
                    Marker marker = aMap.addMarker(mo);
                    // The whole record is serialized into the snippet so the info window can
                    // rebuild it; if serialization throws, the snippet is null and the info window
                    // shows no details.
                    marker.setTitle(data.getOrg_name());
                    String detail = null;

                    try {
                        detail = JSON.toJSONString(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    marker.setSnippet(detail);
                    marker.setVisible(true);
                    markers.add(marker);
                    // The record joins the list only when it also got a marker, so both views show
                    // the same valid trucks of this reply.
                    datas.add(data);
                }
            }

            adapter.setDatas(datas);
        }

        RegeocodeAddress address;

        /**
         * True while an info window opened through markerClickListener is showing; it pauses
         * camera-move searches and gates the map-click hide loop.
         */
        boolean isWinShown;

        /**
         * Camera centre of the last move-triggered request; null until the first move.
         */
        LatLng latLngTemp;

        /**
         * Loads one BitmapDescriptor per icon field; must run before showNearbyTrucks builds
         * markers.
         */
        void initBitmap() {
            SANLUNCHE = BitmapDescriptorFactory
                    .fromResource(R.drawable.che_sanlun);
            PINGBANCHE = BitmapDescriptorFactory
                    .fromResource(R.drawable.che_pingban);
            XIANGCHE = BitmapDescriptorFactory
                    .fromResource(R.drawable.che_xiang);

            GAODIBANCHE = BitmapDescriptorFactory
                    .fromResource(R.drawable.che_gaodiban);

            GAOLANCHE = BitmapDescriptorFactory
                    .fromResource(R.drawable.che_gaolan);

            LENGCANGSHE = BitmapDescriptorFactory
                    .fromResource(R.drawable.che_lengcang);
            DAJIANCHE = BitmapDescriptorFactory
                    .fromResource(R.drawable.che_dajian);

            WEIXIANPINCHE = BitmapDescriptorFactory
                    .fromResource(R.drawable.che_weixianpin);

            // Fallback icon for records with a missing or unrecognised truck type.
            COMMONTRUCK = BitmapDescriptorFactory.fromResource(R.drawable.marker_offline);

            MIANBAOCHE=BitmapDescriptorFactory.fromResource(R.drawable.che_mianbao);
        }

        @Override
        protected void onBroadcastReceiverListener(Context context, Intent intent) {
            // Acts only while the initial location is still pending: shows it, searches around it
            // and cancels locRun. Once locHandler is null, later location broadcasts change
            // nothing here.
            if (intent.getAction().equals("com.evbefen.xiaomi.location_changed")) {
                if (locHandler != null) {
                    showLocation(coreData.getLocation());
                    requestNearbyTrucks();
                    locHandler.removeCallbacks(locRun);
                    locHandler = null;
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The host activity's showUpdate runs on every resume.
            getMyActivity().showUpdate();
        }

        @Override
        public void onDestroy() {
            // Pending runnables are removed so neither poll fires after destruction; a null
            // handler means that poll has already stopped.
            if (locHandler != null) {
                locHandler.removeCallbacks(locRun);
            }
            if (myHandler != null) {
                myHandler.removeCallbacks(myRunnable);
            }
            super.onDestroy();
        }
    }
}
