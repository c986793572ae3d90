/*
 * Lets the user pick up to ten service regions and toggle two order-listening flags, then sends
 * them to the server as a profile scope update. The activity only sets a title and hosts the
 * fragment. At init the fragment reads the cached profile from coreData, splits its stored scope
 * string into Region objects and binds them to ten fixed city rows, each with an expandable
 * RegionView picker. Each switch change calls savePeisong at once, which sends both flags with the
 * unchanged scope. The submit button calls saveCities, which sends the chosen regions with the
 * cached flags. On success each request writes its values back into the cached profile.
 */
package com.evbefen.xiaomi.bid;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.ProfileBizscope;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.view.SlidButton;

import java.util.ArrayList;

public class ReceiveOrderSettingsActivity extends ActivityBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNavTitle("听单设置");
        loadFragment(new ReceiveOrderSettingsFragment());
    }

    /**
     * State of one city row: its views plus the region chosen for it; a null region marks the row
     * as empty.
     */
    static class CityItem {
        public View arrow;
        public View del;
        public View cell;
        public TextView cityText;
        public RegionView rf;
        public Region region;
    }

    public static class ReceiveOrderSettingsFragment extends FragmentBase {
        /**
         * Holds one CityItem per layout row, in row order, filled by init; every listener below
         * scans it to map a clicked view or picker back to its row.
         */
        ArrayList<CityItem> cities = new ArrayList<CityItem>();
        /**
         * Parsed from the profile scope in init and used only to seed the rows; after that the
         * rows' region fields decide what is shown and saved.
         */
        ArrayList<Region> regions;
        /**
         * These two flags mirror the switches and are what savePeisong sends.
         */
        boolean listen_peisong;
        boolean listen_cargo;
        SlidButton peisong_switch;
        SlidButton listen_cargo_switch;

        public TextView receive_note;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setContentView(R.layout.fragment_receive_order_settings);
            // init looks views up through rootView, so it must run after setContentView.
            init(savedInstanceState);
            return rootView;
        }

        @Override
        public void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);

            peisong_switch = (SlidButton) rootView
                    .findViewById(R.id.peisong_switch);
            listen_cargo_switch = (SlidButton) rootView
                    .findViewById(R.id.listen_cargo_switch);
            // The switches are seeded only when a profile is cached; otherwise both flags keep
            // their default of false.
            if (coreData.getProfileData() != null) {
                peisong_switch.setChecked(coreData.getProfileData()
                        .isBiz_scope_incity());
                if (peisong_switch.isChecked()) {
                    listen_peisong = true;
                } else {
                    listen_peisong = false;
                }
            }
            if (coreData.getProfileData() != null) {
                listen_cargo_switch.setChecked(coreData.getProfileData()
                        .isBiz_scope_bulkcargo());
                if (listen_cargo_switch.isChecked()) {
                    listen_cargo = true;
                } else {
                    listen_cargo = false;
                }
            }
            receive_note = (TextView) rootView.findViewById(R.id.receive_note);
            // The notice appears only when a profile exists, its user type is not 5 and
            // only_friend_order is 1; in every other case the text is cleared.
            if (coreData.getProfileData() != null
                    && coreData.getProfileData().getUser_type() != 5
                    && coreData.getProfileData().getOnly_friend_order() == 1) {
                receive_note.setText("小秘提醒您：您当前只能收听来自合作客户的货源信息，无法听取全网调车信息，如有疑问可拨打小秘热线：400-000-0000");
            } else {
                receive_note.setText("");
            }

            // Each toggle saves immediately and sends both current flags, so flipping one switch
            // also resends the other's value.
            peisong_switch.setOnChangedListener(new SlidButton.OnChangedListener() {

                @Override
                public void OnChanged(View view, boolean bChecked) {

                    listen_peisong = bChecked;
                    savePeisong();
                }

            });

            listen_cargo_switch.setOnChangedListener(new SlidButton.OnChangedListener() {

                @Override
                public void OnChanged(View view, boolean bChecked) {

                    listen_cargo = bChecked;
                    savePeisong();
                }

            });

            // The two arrays are paired by index, row i holding picker i; they must stay the same
            // length because the loop indexes rvs with the cellIds bound.
            int[] cellIds = new int[] { R.id.cell_city1, R.id.cell_city2,
                    R.id.cell_city3, R.id.cell_city4, R.id.cell_city5,
                    R.id.cell_city6, R.id.cell_city7, R.id.cell_city8,
                    R.id.cell_city9, R.id.cell_city10 };
            int[] rvs = new int[] { R.id.region_view1, R.id.region_view2,
                    R.id.region_view3, R.id.region_view4, R.id.region_view5,
                    R.id.region_view6, R.id.region_view7, R.id.region_view8,
                    R.id.region_view9, R.id.region_view10 };
            for (int i = 0; i < cellIds.length; i++) {
                CityItem ci = new CityItem();
                ci.cell = rootView.findViewById(cellIds[i]);
                // Tagging the row and its delete view lets the shared listeners recover the
                // CityItem from whichever view was clicked.
                ci.cell.setTag(ci);
                ci.cell.setOnClickListener(clickListener);
                ci.arrow = ci.cell.findViewById(R.id.detail_arrow);
                ci.del = ci.cell.findViewById(R.id.del_city);
                ci.del.setTag(ci);
                ci.del.setOnClickListener(delClickListener);
                ci.cityText = (TextView) ci.cell.findViewById(R.id.city_text);
                ci.rf = (RegionView) ci.cell.findViewById(rvs[i]);
                ci.rf.setMaxLevel(1);
                ci.rf.setAllowSelectProvince(true);
                ci.rf.setRegionListener(regionListener);
                cities.add(ci);
            }
            regions = new ArrayList<Region>();
            if (coreData.getProfileData() != null) {
                // Biz scope: '#'-separated entries, each a '-'-separated list of region ids
                String[] rrs = coreData.getProfileData().getBiz_scope()
                        .split("#");
                // Empty pieces are skipped because saveCities writes a leading '#': "#7#42" splits
                // into "", "7" and "42", giving two regions. Ids RegionDb returns null for are
                // dropped.
                for (int i = 0; i < rrs.length; i++) {
                    String rr = rrs[i];
                    if (TextUtils.isEmpty(rr)) {
                        continue;
                    }
                    String[] rrps = rr.split("-");
                    for (int j = 0; j < rrps.length; j++) {
                        Region rg = RegionDb.getSingleton().getRegion(
                                Integer.parseInt(rrps[j]));
                        if (rg != null) {
                            regions.add(rg);
                        }
                    }
                }
            }
            if (regions != null) {
                // Only the first ten regions fill rows; any extra ones are not shown, and
                // saveCities rebuilds the scope from the rows alone.
                for (int i = 0; i < regions.size() && i < cities.size(); i++) {
                    CityItem ci = cities.get(i);
                    ci.region = regions.get(i);
                    ci.rf.setSelectedRegion(ci.region);
                }
            }

            // Refreshes rows after seeding so filled rows show their name and delete button and
            // empty ones show the placeholder.
            updateDisplay();
            View btnOk = rootView.findViewById(R.id.btn_submit);
            btnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    saveCities();
                }
            });
        }

        /**
         * Only replaces the regions list; since init has already copied regions into the rows, a
         * later call changes neither the display nor what is saved.
         */
        public void setCities(ArrayList<Region> cities) {
            this.regions = cities;
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a row expands its picker; the row's region is unchanged until the
                // picker reports a selection.
                CityItem ci = (CityItem) view.getTag();
                showCellContainer(ci.cell);
            }
        };

        View.OnClickListener delClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CityItem ci = (CityItem) view.getTag();
                // Emptying one row leaves the others in place; getCities then skips it, so the
                // region drops out of the saved scope.
                ci.region = null;
                hideCellContainer(ci.cell);
                updateDisplay();
            }
        };

        void showCellContainer(View cell) {
            cell.findViewById(R.id.view_container)
                    .setVisibility(View.VISIBLE);

            ImageView arrow = (ImageView) cell
                    .findViewById(R.id.detail_arrow);
            arrow.setImageResource(R.drawable.detail_arrow_down);
        }

        void hideCellContainer(View cell) {
            cell.findViewById(R.id.view_container).setVisibility(View.GONE);
            ImageView arrow = (ImageView) cell
                    .findViewById(R.id.detail_arrow);
            arrow.setImageResource(R.drawable.detail_arrow);
        }

        /**
         * Rebuilds every row's text, colour and arrow/delete visibility from its region field
         * alone.
         */
        void updateDisplay() {
            for (int i = 0; i < cities.size(); i++) {
                CityItem ci = cities.get(i);
                if (ci.region != null) {
                    ci.cityText.setText(ci.region.getDisplayName(true));
                    ci.cityText
                            .setTextColor(getResColor(R.color.black_text_color));
                    ci.arrow.setVisibility(View.GONE);
                    ci.del.setVisibility(View.VISIBLE);
                } else {
                    ci.cityText.setText("请选择城市");
                    ci.cityText.setTextColor(getResColor(R.color.gray_title));
                    ci.arrow.setVisibility(View.VISIBLE);
                    ci.del.setVisibility(View.GONE);
                }
            }
        }

        RegionView.RegionListener regionListener = new RegionView.RegionListener() {
            @Override
            public void regionSelected(RegionView rv, Region rg) {
                // Rejects a region whose best id is already held by another row. Example: row 1
                // holds id 7 and row 3 picks id 7, so a toast is shown and row 3 keeps its old
                // region with its picker still open.
                for (int i = 0; i < cities.size(); i++) {
                    CityItem ci = cities.get(i);
                    if (ci.rf != rv && ci.region != null
                            && ci.region.getBestId() == rg.getBestId()) {
                        showToast(rg.getDisplayName(true) + "已存在！");
                        return;
                    }
                }

                // Assigns the selection to the row that owns this picker, then collapses it and
                // refreshes the labels.
                for (int i = 0; i < cities.size(); i++) {
                    CityItem ci = cities.get(i);
                    if (ci.rf == rv) {
                        ci.region = rg;
                        hideCellContainer(ci.cell);

                        updateDisplay();
                    }
                }
            }

            @Override
            public void regionCancel(RegionView rv) {
                // Cancelling only collapses the picker; the row's previous region is kept.
                for (int i = 0; i < cities.size(); i++) {
                    CityItem ci = cities.get(i);
                    if (ci.rf == rv) {
                        hideCellContainer(ci.cell);
                    }
                }
            }
        };

        /**
         * Sends the switch flags with the cached scope and org address, so the saved region list
         * is unchanged by a toggle.
         */
        void savePeisong() {
            final Profile.ProfileData pd = coreData.getProfileData();
            if (pd != null) {
                ProfileBizscope req = new ProfileBizscope(listen_peisong,
                        pd.getBiz_scope(), pd.getOrg_address(), listen_cargo);
                req.setRequestTag(2);
                httpRequest(req, new OnHttpResult() {

                    @Override
                    public void OnHttpSuccess(int statusCode, Object data) {
                        // The cache changes only on success; after a failure the switch stays
                        // where the user moved it while the cache keeps the old value, which is
                        // what reopening the screen shows.
                        coreData.getProfileData().setBiz_scope_incity(
                                listen_peisong);
                        coreData.getProfileData().setBiz_scope_bulkcargo(
                                listen_cargo);
                    }

                    @Override
                    public void OnHttpFailure(int statusCode, String errorString) {
                        showToast(errorString);
                    }
                });
            }
        }

        public ArrayList<Region> getCities() {
            // Collects the non-empty rows in row order, closing any gaps; the capacity matches the
            // ten rows.
            ArrayList<Region> rgs = new ArrayList<Region>(10);
            for (int i = 0; i < cities.size(); i++) {
                CityItem ci = cities.get(i);
                if (ci.region != null) {
                    rgs.add(ci.region);
                }
            }
            return rgs;
        }

        void saveCities() {
            final Profile.ProfileData pd = coreData.getProfileData();
            if (pd != null) {
                final ArrayList<Region> rgs = getCities();
                final StringBuilder sbs = new StringBuilder();
                ProfileBizscope req;
                if (rgs != null) {
                    // Each best id is prefixed with '#', so ids 7 and 42 give "#7#42" and no
                    // selection gives an empty string; init parses this same form.
                    for (int i = 0; i < rgs.size(); i++) {
                        sbs.append("#" + rgs.get(i).getBestId());
                    }
                    // Uses the cached flags rather than the fragment's fields, and sends an empty
                    // org address, unlike savePeisong.
                    req = new ProfileBizscope(pd.isBiz_scope_incity(),
                            sbs.toString(), "", pd.isBiz_scope_bulkcargo());
                } else {
                    req = new ProfileBizscope(pd.isBiz_scope_incity(), "", "",
                            pd.isBiz_scope_bulkcargo());
                }
                req.setRequestTag(2);
                httpRequest(req, new OnHttpResult() {

                    @Override
                    public void OnHttpSuccess(int statusCode, Object data) {
                        // Stores exactly the string that was sent, then closes the screen; on
                        // failure the screen stays open with the error toast and the cache keeps
                        // the old scope.
                        coreData.getProfileData()
                                .setBiz_scope(sbs.toString());
                        AppUtil.toast(getActivity(), "保存成功");
                        getActivity().finish();
                    }

                    @Override
                    public void OnHttpFailure(int statusCode, String errorString) {
                        showToast(errorString);
                    }
                });
            }
        }
    }
}
