/*
 * Shows a titled panel of string options in a three-column grid, picked from one of several preset
 * lists by `paramType`. The back and ok buttons, and tapping an option, all report through one
 * listener callback; only back passes `cancelled` as true. A tap stores the option's text as
 * `selectedParam` and then redraws the grid so the matching cell is highlighted. Changing the type
 * or the "not limited" flag rebuilds the list and resizes the list view to fit its rows.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.Const;
import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.util.AppUtil;

import java.util.ArrayList;

public class TruckParamView extends FrameLayout {
    private TextView btn_back;
    private TextView btn_ok;
    private ListView param_list;
    private TextView title_text;

    /**
     * Called with `cancelled` true only from the back button; the ok button and option taps pass
     * false.
     */
    public interface TruckParamViewListener {
        void OnTruckParamViewFinish(TruckParamView view, boolean cancelled);
    }

    TruckParamViewListener truckParamlistener;
    /**
     * Same text as the first entry `initParams` inserts when `showNotSelect` is set.
     */
    public static final String NOT_SELECT = "不限";
    boolean showNotSelect;

    public TruckParamViewListener getTruckParamlistener() {
        return truckParamlistener;
    }

    public void setTruckParamlistener(TruckParamViewListener truckParamlistener) {
        this.truckParamlistener = truckParamlistener;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
        initParams();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isShowNotSelect() {
        return showNotSelect;
    }

    public void setShowNotSelect(boolean showNotSelect) {
        this.showNotSelect = showNotSelect;
        initParams();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getParamType() {
        return paramType;
    }

    //选择车辆种类0-车长，1-车型
    int paramType = 0;
    /**
     * Starts empty so the adapter reports zero rows until `initParams` fills it.
     */
    String[] paramsList = new String[0];
    /**
     * Field initializers run before the constructor body, so `initView` can already rely on this
     * adapter, the click listeners and `paramType` 0.
     */
    ParamAdapter adapter = new ParamAdapter();
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (truckParamlistener != null) {
                if (v.getId() == R.id.btn_back) {
                    truckParamlistener.OnTruckParamViewFinish(TruckParamView.this, true);
                }
                if (v.getId() == R.id.btn_ok) {
                    truckParamlistener.OnTruckParamViewFinish(TruckParamView.this, false);
                }
            }
        }
    };
    private String selectedParam = "";
    /**
     * The tag is the option text set in `getView`. The selection is stored even when no listener
     * is set, and the grid refresh comes after the callback.
     */
    OnClickListener paramClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedParam = (String) v.getTag();
            if (truckParamlistener != null) {
                truckParamlistener.OnTruckParamViewFinish(TruckParamView.this, false);
            }
            adapter.notifyDataSetChanged();
        }
    };

    public TruckParamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void loadLayout(int resid) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(resid, this);
    }

    public TruckParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TruckParamView(Context context) {
        super(context);
        initView();
    }

    /**
     * The layout must be inflated before the lookups. `title_text` and `param_list` must be found
     * before `initParams`, which sets the title and the list height.
     */
    protected void initView() {
        loadLayout(R.layout.view_truck_param);
        btn_back = (TextView) findViewById(R.id.btn_back);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        title_text = (TextView) findViewById(R.id.title_text);
        param_list = (ListView) findViewById(R.id.param_list);
        btn_back.setOnClickListener(clickListener);
        btn_ok.setOnClickListener(clickListener);
        initParams();
        param_list.setAdapter(adapter);
    }

    /**
     * Row height in dp, used to size the list so every row shows without scrolling.
     */
    static final int LINE_HEIGHT = 40;

    /**
     * Types 0 and 1 with `showNotSelect` copy the `Const` array into a new one that has "不限" at
     * index 0. Otherwise the `Const` array itself is used. Types 2 to 4 ignore `showNotSelect`,
     * and any other type keeps the previous title and list.
     */
    void initParams() {
        if (paramType == 0) {
            title_text.setText("选择车长");
            if (showNotSelect) {
                paramsList = new String[Const.TruckLength.length + 1];
                paramsList[0] = "不限";
                for (int i = 0; i < Const.TruckLength.length; i++) {
                    paramsList[i + 1] = Const.TruckLength[i];
                }
            } else {
                paramsList = Const.TruckLength;
            }
        }

        if (paramType == 1) {
            title_text.setText("选择车型");
            if (showNotSelect) {
                paramsList = new String[Const.TruckType.length + 1];
                paramsList[0] = "不限";
                for (int i = 0; i < Const.TruckType.length; i++) {
                    paramsList[i + 1] = Const.TruckType[i];
                }
            } else {
                paramsList = Const.TruckType;
            }
        }

        if (paramType == 2) {
            title_text.setText("选择货物类型");
            paramsList = new String[]{"重货", "泡货"};
        }

        if (paramType == 3) {
            title_text.setText("选择原因");
            paramsList = Const.ComplainReason;
        }

        if (paramType == 4) {
            title_text.setText("排序");
            paramsList = new String[]{"离我最近", "服务最好"};
        }
        adapter.notifyDataSetChanged();
        // This is null during the first call only if the layout lacks the view. After that, the
        // height is applied each time the list changes.
        if (param_list != null) {
            FrameLayout.LayoutParams params = (LayoutParams) param_list.getLayoutParams();
            // Height is rows*40+5 dp; for example, 7 options give 3 rows and 125 dp.
            params.height = AppUtil.dp2px(getContext(), adapter.getCount() * LINE_HEIGHT + 5);
            param_list.setLayoutParams(params);
        }
    }

    public String getSelectedParam() {
        return selectedParam;
    }

    public void setSelectedParam(String selectedParam) {
        this.selectedParam = selectedParam;
    }

    /**
     * Each list row holds up to three options, so clicks are handled per `TextView` rather than
     * per row.
     */
    class ParamAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Ceiling of options divided by three: 7 options give 2 with remainder 1, so 3 rows;
            // an empty list gives 0.
            int count = paramsList.length;
            int n = count / 3;
            if (count % 3 > 0) {
                n++;
            }
            return n;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; the three `TextView`s are looked up again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_region, null);
            }
            ArrayList<TextView> regionTextArr = new ArrayList<>();
            regionTextArr.add((TextView) convertView.findViewById(R.id.region_text1));
            regionTextArr.add((TextView) convertView.findViewById(R.id.region_text2));
            regionTextArr.add((TextView) convertView.findViewById(R.id.region_text3));

            for (int i = 0; i < 3; i++) {
                TextView tv = regionTextArr.get(i);
                // Row `position` covers indices `position*3` to `position*3+2`. With 7 options,
                // row 2 shows index 6 and hides the slots for 7 and 8.
                int index = position * 3 + i;
                if (index < paramsList.length) {
                    tv.setVisibility(VISIBLE);
                    String text = paramsList[index];
                    tv.setText(text);
                    tv.setTag(text);
                    tv.setOnClickListener(paramClick);
                    // Matching is by string equality, so every cell whose text equals
                    // `selectedParam` is highlighted.
                    if (text.equals(selectedParam)) {
                        tv.setBackgroundResource(R.color.region_selected);
                        tv.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        tv.setBackgroundResource(R.drawable.selector_btn_region);
                        tv.setTextColor(getResources().getColor(R.color.black_text_color));
                    }
                } else {
                    // `INVISIBLE` rather than `GONE` keeps the empty slot's space, so the columns
                    // stay aligned.
                    tv.setVisibility(INVISIBLE);
                }
            }
            return convertView;
        }
    }
}
