/*
 * Shows a full-screen truck filter whose state all lives in a nested fragment. The dialog's
 * getters and setters read and write the fragment's fields directly, so values set before showing
 * are drawn by the fragment's init and read back after it closes. The fragment has expandable
 * cells for city, length and type; each opens a picker beside it, and the picker's listener
 * collapses the cell and updates its label. The filter button calls the dialog's listener with a
 * null result and dismisses, so the caller collects the choices through the getters.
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
import com.evbefen.xiaomi.base.DialogFullScreen;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.view.TruckParamView;

// Truck筛选
public class TruckFilterDialog extends DialogFullScreen {
    /**
     * Values for setFilterType; any value other than CITY hides the city cell.
     */
    public static final int CITY = 0;
    public static final int LENGTH = 1;

    /**
     * Created with the dialog so the setters can store values before any view exists.
     */
    TruckFilterFragment fg = new TruckFilterFragment();

    int filterType;

    public void setFilterType(int type) {
        filterType = type;
    }

    public Region getSelectedRegion() {
        return fg.selectedRegion;
    }

    public void setSelectedRegion(Region city) {
        fg.selectedRegion = city;
    }

    public String getSelectedLength() {
        return fg.selectedLength;
    }

    public void setSelectedLength(String length) {
        fg.selectedLength = length;
    }

    public String getSelectedType() {
        return fg.selectedType;
    }

    public void setSelectedType(String type) {
        fg.selectedType = type;
    }

    public String getFilterNamePhone() {
        // Once the fragment's view exists, the text box is read live, so typed text is returned
        // even though nothing else copies it back into filterNamePhone.
        if (fg.name_phone != null) {
            fg.filterNamePhone = fg.name_phone.getText().toString();
        }
        return fg.filterNamePhone;
    }

    public void setFilterNamePhone(String namePhone) {
        fg.filterNamePhone = namePhone;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addNavTitle("车辆筛选");
        // Handed to the fragment only here, so setFilterType must be called before the dialog
        // creates its view to take effect.
        fg.filterType = filterType;
        loadFragment(fg);
        return rootView;
    }

    static public class TruckFilterFragment extends FragmentBase {
        /**
         * Current choices; null or empty means no limit and is shown with the placeholder label.
         */
        String filterNamePhone;
        Region selectedRegion;
        String selectedLength;
        String selectedType;
        public int filterType;
        View cell_city;
        View cell_length;
        View cell_type;
        TextView filter_city;
        TextView filter_length;
        RegionView region_view;
        TruckParamView param_length;
        TruckParamView param_type;
        View btn_ok;
        EditText name_phone;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            this.setContentView(R.layout.fragment_truck_filter);
            init(savedInstanceState);
            return rootView;
        }

        @Override
        public void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);
            cell_city = rootView.findViewById(R.id.cell_city);
            cell_length = rootView.findViewById(R.id.cell_length);
            cell_type = rootView.findViewById(R.id.cell_type);
            name_phone = (EditText) rootView.findViewById(R.id.name_phone);
            btn_ok = rootView.findViewById(R.id.btn_filter);

            // 0: 车长
            param_length = (TruckParamView) rootView.findViewById(R.id.param_length);
            param_length.setParamType(0);
            param_length.setShowNotSelect(true);
            param_length.setTruckParamlistener(paramListener);

            // 1: 车型
            param_type = (TruckParamView) rootView.findViewById(R.id.param_type);
            param_type.setParamType(1);
            param_type.setShowNotSelect(true);
            param_type.setTruckParamlistener(paramListener);

            region_view = (RegionView) rootView.findViewById(R.id.region_view);
            region_view.setRegionListener(regionListener);
            region_view.setMaxLevel(1);
            region_view.setShowNotSelect(true);

            btn_ok.setOnClickListener(clickListener);
            cell_city.setOnClickListener(clickListener);
            cell_length.setOnClickListener(clickListener);
            cell_type.setOnClickListener(clickListener);

            if (filterType != CITY) {
                cell_city.setVisibility(View.GONE);
            }

            // Each label is filled from the value the dialog stored before showing, or the
            // placeholder when it is unset.
            TextView city_name = (TextView) cell_city.findViewById(R.id.detail_text);
            if (selectedRegion != null) {
                city_name.setText(selectedRegion.getDisplayName(true));
            } else {
                city_name.setText("不限");
            }

            TextView length_name = (TextView) cell_length.findViewById(R.id.detail_text);
            if (TextUtils.isEmpty(selectedLength)) {
                length_name.setText("不限");
            } else {
                length_name.setText(selectedLength);
            }

            TextView type_name = (TextView) cell_type.findViewById(R.id.detail_text);
            if (TextUtils.isEmpty(selectedType)) {
                type_name.setText("不限");
            } else {
                type_name.setText(selectedType);
            }

            name_phone.setText(filterNamePhone);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Takes focus off the name or phone box each time the fragment resumes.
            name_phone.clearFocus();
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a cell only expands its picker; the picker's own listener collapses it
                // again.
                if (v.getId() == R.id.cell_city) {
                    showCellContainer(cell_city);
                }
                if (v.getId() == R.id.cell_length) {
                    showCellContainer(cell_length);
                }
                if (v.getId() == R.id.cell_type) {
                    showCellContainer(cell_type);
                }
                if (v.getId() == R.id.btn_filter) {
                    if (filterType == CITY) {

                    }
                    if (filterType == LENGTH) {

                    }
                    // The fragment reaches its dialog through getParentFragment, and without a
                    // parent fragment this tap does nothing. The result argument is null because
                    // the choices are read through the dialog's getters.
                    TruckFilterDialog dlg = (TruckFilterDialog) TruckFilterFragment.this.getParentFragment();
                    if (dlg != null) {
                        dlg.dialogListener.OnDialogFinish(dlg, null);
                        dlg.dismiss();
                    }
                }
            }
        };
        /**
         * Stores the picked region, which may be null for no limit, and refreshes the city label;
         * cancel only collapses the cell and keeps the earlier choice.
         */
        RegionView.RegionListener regionListener = new RegionView.RegionListener() {
            @Override
            public void regionSelected(RegionView regionView, Region city) {
                hideCellContainer(cell_city);
                selectedRegion = city;
                TextView city_name = (TextView) cell_city.findViewById(R.id.detail_text);
                if (selectedRegion != null) {
                    city_name.setText(selectedRegion.getDisplayName(true));
                } else {
                    city_name.setText("不限");
                }
            }

            @Override
            public void regionCancel(RegionView regionView) {
                hideCellContainer(cell_city);
            }
        };

        TruckParamView.TruckParamViewListener paramListener = new TruckParamView.TruckParamViewListener() {
            @Override
            public void OnTruckParamViewFinish(TruckParamView truckParamView, boolean canceled) {
                // The picker is matched by identity to decide which cell to collapse. A canceled
                // pick keeps the earlier value, and the param type check lets the length picker
                // write only length and the type picker write only type.
                if (truckParamView == param_length) {
                    hideCellContainer(cell_length);
                    if (!canceled && truckParamView.getParamType() == 0) {
                        selectedLength = truckParamView.getSelectedParam();
                        TextView city_name = (TextView) cell_length.findViewById(R.id.detail_text);
                        // Unlike init, the label takes the picked value as it is, with no
                        // placeholder swapped in.
                        city_name.setText(selectedLength);
                    }
                }

                if (truckParamView == param_type) {
                    hideCellContainer(cell_type);
                    if (!canceled && truckParamView.getParamType() == 1) {
                        selectedType = truckParamView.getSelectedParam();
                        TextView city_name = (TextView) cell_type.findViewById(R.id.detail_text);
                        city_name.setText(selectedType);
                    }
                }
            }
        };

        /**
         * The picker container is looked up in the cell's parent, so each cell and its picker must
         * share one parent layout; the arrow inside the cell turns to the down drawable while the
         * picker is open.
         */
        void showCellContainer(View v) {
            View view_container = (View) v.getParent();
            view_container.findViewById(R.id.view_container).setVisibility(View.VISIBLE);
            ImageView detail_arrow = (ImageView) v.findViewById(R.id.detail_arrow);
            detail_arrow.setImageResource(R.drawable.detail_arrow_down);
        }

        /**
         * Reverse of showCellContainer: hides the picker beside the cell and restores the plain
         * arrow.
         */
        void hideCellContainer(View v) {
            View view_container = (View) v.getParent();
            view_container.findViewById(R.id.view_container).setVisibility(View.GONE);
            ImageView detail_arrow = (ImageView) v.findViewById(R.id.detail_arrow);
            detail_arrow.setImageResource(R.drawable.detail_arrow);
        }
    }
}
