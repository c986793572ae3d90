/*
 * Shows a full-screen message editor. A title bar holds an EditText with clear, back and confirm
 * buttons, and a nested fragment below it shows preset tag labels; clicking a label inserts its
 * text into that same EditText. The dialog creates the EditText first, then hands it to the
 * fragment along with the preset text and message type before loading the fragment. Both values
 * are read only when the view is created, so they must be set before the dialog is shown. Confirm
 * notifies the dialog listener and closes the dialog, while back closes it without any
 * notification.
 */
package com.evbefen.xiaomi.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.R;
import com.evbefen.xiaomi.base.DialogFullScreen;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.util.AppUtil;

import java.util.List;

public class LeaveAMessageDialog extends DialogFullScreen implements View.OnClickListener {

    /**
     * Picks the hint and the tag set. CALL_TRUCK_MESSAGE gives eight tags with the fifth row
     * hidden, and SELL_CARGO_MESSAGE gives ten tags. Any other value leaves an empty hint and
     * keeps whatever text the layout's tags already have.
     */
    public static final int CALL_TRUCK_MESSAGE = 0;
    public static final int SELL_CARGO_MESSAGE = 1;
    /**
     * Text that is inserted into the editor when the fragment initialises; it is read only in
     * onCreateView.
     */
    String text;
    private int messageType;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;

    }
    /**
     * Assigned in addMyTitle and public, so the typed message can be read from the dialog when the
     * listener fires.
     */
    public EditText editText ;
    public TextView title_right;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addMyTitle has to run before the fragment is built, because it is what assigns editText.
        // In the reverse order, fg.editText would be null and any tag click or pre-fill would
        // fail.
        super.onCreateView(inflater, container, savedInstanceState);
        addMyTitle();
        fg = new LeaveAMessageFragment();
        fg.editText = editText;
        fg.text = text;
        fg.messageType = messageType;
        loadFragment(fg);
        return rootView;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    LeaveAMessageFragment fg;

    public void addMyTitle() {
        // The inflated title bar is added to titleGroup with match-parent size, so it fills the
        // title area provided by the base dialog.
        ViewGroup titleView = (ViewGroup) View.inflate(getActivity(), R.layout.title_text_search, null);
        View btn_clear = titleView.findViewById(R.id.btn_clear);
        ImageView backView = (ImageView) titleView.findViewById(R.id.title_left);
        editText = (EditText) titleView.findViewById(R.id.title_edittext);
        title_right = (TextView) titleView.findViewById(R.id.title_right);
        // The hint text follows messageType, so messageType must already be set when the view is
        // created.
        if (this.messageType == SELL_CARGO_MESSAGE) {
            editText.setHint("可以给专线留言啦(最多30个字符)");
        } else if (this.messageType == CALL_TRUCK_MESSAGE) {
            editText.setHint("可以给司机留言啦(最多30个字符)");
        }else{
            editText.setHint("");
        }
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("确定");
        title_right.setOnClickListener(this);

        btn_clear.setOnClickListener(this);
        backView.setOnClickListener(this);
        editText.addTextChangedListener(watcher);
        titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This only shows a warning; the input is not cut. The toast fires again on every
            // change while the length stays at 30 or more.
            if (s != null && s.toString().length() >= 30) {
                AppUtil.toast(getActivity(), "留言不能超过30个字!");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_clear:
                editText.setText("");
                break;
            case R.id.title_left:
                dismiss();
                break;
            case R.id.title_right:
                if (dialogListener != null) {
                    // The data argument is null, so the message is not passed in the callback; the
                    // listener has to read it from editText.
                    dialogListener.OnDialogFinish(LeaveAMessageDialog.this, null);
                }
                dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Builds the tag grid under the dialog's title bar. Each tag click sends its label into the
     * dialog's EditText through moveCursor, and the fragment keeps the fill state for the whole
     * session.
     */
    public static class LeaveAMessageFragment extends FragmentBase {

        EditText editText;
        int messageType;
        TextView tag_one;
        TextView tag_two;
        TextView tag_three;
        TextView tag_four;
        TextView tag_five;
        TextView tag_six;
        TextView tag_seven;
        TextView tag_eight;
        TextView tag_nine;
        TextView tag_ten;
        View raw_five_layout;
        String text;
        Handler handler = new Handler();

        /**
         * Runs 500 ms after init to toggle the soft keyboard once the dialog has settled, unless
         * the dialog was closed sooner.
         */
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput switches the keyboard: it shows the keyboard if hidden and hides
                // it if shown, rather than always opening it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setContentView(R.layout.fragment_leave_message);
            init();
            return rootView;
        }

        void init() {
            tag_one = (TextView) rootView.findViewById(R.id.tag_one);
            tag_two = (TextView) rootView.findViewById(R.id.tag_two);
            tag_three = (TextView) rootView.findViewById(R.id.tag_three);
            tag_four = (TextView) rootView.findViewById(R.id.tag_four);
            tag_five = (TextView) rootView.findViewById(R.id.tag_five);
            tag_six = (TextView) rootView.findViewById(R.id.tag_six);
            tag_seven = (TextView) rootView.findViewById(R.id.tag_seven);
            tag_eight = (TextView) rootView.findViewById(R.id.tag_eight);
            tag_nine = (TextView) rootView.findViewById(R.id.tag_nine);
            tag_ten = (TextView) rootView.findViewById(R.id.tag_ten);
            raw_five_layout = rootView.findViewById(R.id.raw_five_layout);
            // Fills the tag labels for the chosen message type; any other type leaves the labels
            // as the layout defines them.
            switch (messageType) {

                case CALL_TRUCK_MESSAGE:
                    initCallTruckMessage();
                    break;
                case SELL_CARGO_MESSAGE:
                    initSellCargoMessage();
                    break;
                default:
                    break;
            }
            // All ten tags get the listener whatever the type, so clicking any visible tag inserts
            // its current text.
            tag_one.setOnClickListener(clickListener);
            tag_two.setOnClickListener(clickListener);
            tag_three.setOnClickListener(clickListener);
            tag_four.setOnClickListener(clickListener);
            tag_five.setOnClickListener(clickListener);
            tag_six.setOnClickListener(clickListener);
            tag_seven.setOnClickListener(clickListener);
            tag_eight.setOnClickListener(clickListener);
            tag_nine.setOnClickListener(clickListener);
            tag_ten.setOnClickListener(clickListener);
            // The pre-filled text goes through the same insertion path as tag clicks, so a leading
            // comma in it is removed as well.
            moveCursor(editText, text);
            // The 500 ms delay lets the dialog finish laying out before the keyboard is toggled.
            handler.postDelayed(runnable, 500);
        }

        public void initCallTruckMessage() {
            raw_five_layout.setVisibility(View.GONE);
            tag_one.setText("零担");
            tag_two.setText("整车");
            tag_three.setText("重货9吨");
            tag_four.setText("泡货9方");
            tag_five.setText("最高价9000");
            tag_six.setText("拉设备");
            tag_seven.setText("需回程车");
            tag_eight.setText("价格面议");
        }

        public void initSellCargoMessage() {
            raw_five_layout.setVisibility(View.VISIBLE);
            tag_one.setText("食品");
            tag_two.setText("汽车配件");
            tag_three.setText("木箱");
            tag_four.setText("纸箱");
            tag_five.setText("托盘");
            tag_six.setText("忌压");
            tag_seven.setText("超高");
            tag_eight.setText("超长");
            tag_nine.setText("一方170");
            tag_ten.setText("一吨400");
        }

        /**
         * Inserts text at the cursor, or appends it when the cursor is unset or at the end. Empty
         * or null text does nothing.
         */
        void moveCursor(EditText mEditText, String text) {

            if (!TextUtils.isEmpty(text)) {
                // 第一次插入时去掉开头的逗号
                if (fill == head && text.startsWith(",")) {
                    text = text.substring(1);
                    // fill changes only when a comma is actually removed. Text without a leading
                    // comma leaves fill at head, so the next tag still loses its comma.
                    fill = other;
                }
                int index = mEditText.getSelectionStart();

                Editable edit = mEditText.getEditableText();
                // Example: if the edit holds "abc" and the selection is 3, then index >= length
                // and the text is appended. If the selection is 1, the text is inserted between
                // "a" and "bc".
                if (index < 0 || index >= edit.length()) {
                    edit.append(text);
                } else {
                    edit.insert(index, text);
                }
            }

        }

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View clickView) {
                TextView textView = (TextView) clickView;
                // The clicked tag is recoloured to show it has been used; clicking it again
                // inserts its text again.
                textView.setTextColor(getResources().getColor(R.color.main_text_color));
                // The leading comma separates consecutive tags. Example: clicking "零担" and then
                // "整车" on an empty editor gives "零担,整车", because the first comma is removed.
                moveCursor(editText, "," + textView.getText());
                // The check measures the tag's own label, not the text in the editor.
                if (textView.getText().length() >= 30) {
                    AppUtil.toast(getActivity(), "留言不能超过30个字!");
                }
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };

        void changeTextColor(TextView view, List<TextView> viewlist) {
            view.setTextColor(getResources().getColor(R.color.color_hint_text));
            for (TextView textview : viewlist) {
                textview.setTextColor(getResources().getColor(R.color.main_text_color));
            }
        }

        /**
         * head marks that no separator comma has been removed yet, and other marks that one has.
         * fill starts at head and only ever moves to other.
         */
        int head = 1;
        int other = 2;
        int fill = head;

    }

}
