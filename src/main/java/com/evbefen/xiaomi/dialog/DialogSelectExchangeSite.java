/*
 * Shows a dialog that lists PlaceData service points and lets the user pick one where a prize will
 * be exchanged. Tapping a row records both its index, in checked, and its place id, in
 * selectPlaceId. The caller must supply placeDatas before the view is created. OK is accepted only
 * after a row has been tapped; cancel and taps on the root view close the dialog as not OK. The
 * listener gets null as its result, so callers read isOk and getSelectPlaceId.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.protocol.MarketAndPlaceData.PlaceData;
import com.evbefen.xiaomi.util.AppUtil;

import java.util.List;

/**
 * 选择兑换奖品服务点的对话框
 */
public class DialogSelectExchangeSite extends DialogBase {

    boolean isOk;

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    ListView listView;
    View rootView;
    View dialog_view;
    View btnOk;
    View btnCancel;
    /**
     * Changed only by the row click or the setter, so it is meaningful only when isOk is true.
     */
    int selectPlaceId;

    public int getSelectPlaceId() {
        return selectPlaceId;
    }

    public void setSelectPlaceId(int selectPlaceId) {
        this.selectPlaceId = selectPlaceId;
    }

    List<PlaceData> placeDatas;

    public void setPlaceDatas(List<PlaceData> placeDatas) {
        this.placeDatas = placeDatas;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_choose_exchange_site, null);
        init();
        return rootView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_ok_lay) {
                // A negative checked means no row has been tapped. The dialog then toasts, marks
                // the result as not OK, and stays open.
                if (checked < 0) {
                    AppUtil.toast("请选择您要兑换奖品的服务点");
                    isOk = false;
                    return;
                }

                isOk = true;
            } else {
                isOk = false;
            }

            if (dialogListener != null) {
                dialogListener.OnDialogFinish(DialogSelectExchangeSite.this, null);
            }
            dismiss();
        }
    };

    private void init() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        btnCancel = rootView.findViewById(R.id.dialog_cancel_lay);
        dialog_view = rootView.findViewById(R.id.dialog_view);
        btnOk = rootView.findViewById(R.id.dialog_ok_lay);
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        // The dialog panel is scaled from a 640×1136 design to 580/640 of the screen width and
        // 680/1136 of the height. Multiplying before dividing in int keeps precision. For example,
        // 1080×1920 gives 978×1149.
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();// 宽
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();// 高
        LinearLayout.LayoutParams lpViewFlow = new LinearLayout.LayoutParams(w * 580 / 640, h * 680 / 1136);
        dialog_view.setLayoutParams(lpViewFlow);
        // A null or empty list is skipped, so the adapter is not given data here.
        if (placeDatas != null && placeDatas.size() > 0) {
            adapter.setDatas(placeDatas);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Tapping the root area outside the buttons counts as cancel, because its id is not
        // dialog_ok_lay.
        rootView.setOnClickListener(clickListener);
    }

    AdapterBase<PlaceData> adapter = new AdapterBase<PlaceData>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaceData data = adapter.getItem(position);
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.cell_exchange_site, null);
            }
            TextView textView1 = (TextView) convertView.findViewById(R.id.text_view1);
            TextView textView2 = (TextView) convertView.findViewById(R.id.text_view2);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
            // The text and the check mark are set only for a non-null item; otherwise the reused
            // row keeps its old contents.
            if (data != null) {
                textView1.setText(data.getPlace_name());
                textView2.setText(data.getPlace_adress());

                if (checked == position) {
                    imageView.setImageResource(R.drawable.btn_checked);
                } else {
                    imageView.setImageResource(R.drawable.btn_unchecked);
                }
            }
            return convertView;
        }
    };

    /**
     * Starts at -1, so OK is rejected until a row is tapped.
     */
    int checked = -1;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            checked = position;
            PlaceData data = adapter.getItem(position);
            // The place id is copied at tap time, so later changes to the list do not alter the
            // saved selection.
            selectPlaceId = data.getPlace_id();
            adapter.notifyDataSetChanged();
        }
    };
}
