/*
 * Shows a dialog where the user picks one complaint reason from a list or types their own, then
 * reports the choice through dialogListener. The caller must set reasons, and may set title_str
 * and showEdit, before the view is created, because init reads them once. The field checked links
 * the list taps, the edit box focus, the row rendering and the OK check. It holds a row index,
 * NOTHING_CHECKED, or OTHER_CHECKED while the typed reason is in use. After the dialog finishes,
 * the caller reads isOk and getComplainReason.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.view.MyListView;

import java.util.List;

/**
 * 填写投诉界面的投诉对话框选项
 */
public class DialogComplain extends DialogBase {
    /**
     * Custom heading; when null or empty, init shows a default prompt instead.
     */
    String title_str;
    /**
     * Controls whether the free-text box is visible and which of the two prompt toasts OK shows
     * when nothing is chosen.
     */
    boolean showEdit = true;

    public String getTitle_str() {
        return title_str;
    }

    public void setTitle_str(String title_str) {
        this.title_str = title_str;
    }

    public boolean isShowEdit() {
        return showEdit;
    }

    public void setShowEdit(boolean showEdit) {
        this.showEdit = showEdit;
    }

    boolean isOk;

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }

    MyListView listView;
    View rootView;
    View btnOk;
    View btnCancel;
    View edit_text_layout;
    EditText editText;
    TextView title_text;
    String other;
    String complainReason;

    public String getComplainReason() {
        return complainReason;
    }

    public void setComplainReason(String complainReason) {
        this.complainReason = complainReason;
    }

    String the_choose_reason;
    /**
     * Both markers are negative so they can never equal a list position, which keeps every row
     * unchecked while either is set.
     */
    public static final int NOTHING_CHECKED = -1;
    public static final int OTHER_CHECKED = -2;

    List<String> reasons;

    public List<String> getReasons() {
        return reasons;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; init runs right away because it looks up every child view from
        // rootView.
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_complain, null);
        init();
        return rootView;
    }

    /**
     * Any click that is not on the OK view counts as cancel.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_ok_lay) {
                isOk = true;
                // With nothing chosen, the dialog shows a toast and returns without dismissing, so
                // it stays open.
                if (checked == NOTHING_CHECKED) {
                    if (showEdit) {
                        AppUtil.toast("请输入或选择原因");
                    } else {
                        AppUtil.toast("请选择原因");
                    }
                    return;
                } else if (checked == OTHER_CHECKED && TextUtils.isEmpty(editText.getText())) {
                    if (showEdit) {
                        AppUtil.toast("请输入或选择原因");
                    } else {
                        AppUtil.toast("请选择原因");
                    }
                    return;
                } else if (checked == OTHER_CHECKED) {
                    complainReason = editText.getText().toString();
                } else {
                    // For a list row, the reason is that row's text, looked up by the saved index.
                    complainReason = adapter.getItem(checked);
                }

            } else {
                isOk = false;
            }

            // The second argument is always null here, so the listener must read the result from
            // isOk and getComplainReason.
            if (dialogListener != null) {
                dialogListener.OnDialogFinish(DialogComplain.this, null);
            }
            dismiss();
        }
    };

    private void init() {
        listView = (MyListView) rootView.findViewById(R.id.view_container);
        btnCancel = rootView.findViewById(R.id.dialog_cancel_lay);
        title_text = (TextView) rootView.findViewById(R.id.title_str);
        edit_text_layout = rootView.findViewById(R.id.edit_text_layout);
        if (!showEdit) {
            edit_text_layout.setVisibility(View.GONE);
        } else {
            edit_text_layout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(title_str)) {
            title_text.setText("请选择投诉原因：");
        } else {
            title_text.setText(title_str);
        }
        btnOk = rootView.findViewById(R.id.dialog_ok_lay);
        editText = (EditText) rootView.findViewById(R.id.other_reason);
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        // reasons must already be set by this point, because the adapter is filled only once,
        // here.
        adapter.setDatas(reasons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // Focusing the box switches the choice to the typed reason, and the refresh redraws every
        // row as unchecked.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    the_choose_reason = "";
                    checked = OTHER_CHECKED;
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * A row shows the checked image only when its position equals checked. For example, checked =
     * 2 marks the third row.
     */
    AdapterBase<String> adapter = new AdapterBase<String>() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.cell_reason, null);
            }
            TextView cell_txt = (TextView) convertView.findViewById(R.id.cell_reason_text);
            ImageView cell_img = (ImageView) convertView.findViewById(R.id.cell_reason_img);
            cell_txt.setText(adapter.getItem(position) + "");

            if (checked == position) {
                cell_img.setImageResource(R.drawable.btn_checked);
            } else {
                cell_img.setImageResource(R.drawable.btn_unchecked);
            }
            return convertView;
        }
    };
    /**
     * Starts at NOTHING_CHECKED, so pressing OK before any interaction is rejected.
     */
    int checked = NOTHING_CHECKED;

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clearing the box discards any typed text, so a row choice never mixes with a
            // leftover free-text reason.
            editText.clearFocus();
            editText.setText("");
            // Storing the tapped index replaces any earlier OTHER_CHECKED, and the refresh moves
            // the check mark to that row.
            checked = position;
            adapter.notifyDataSetChanged();
        }
    };
}
