package com.ixrotro.reader.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup laid out as a grid: the RadioButtons inside it (as children or inside a child
 * layout) are checked one at a time. Grid attributes are those of {@link GridLayout}
 * (android:columnCount, android:rowCount...).
 */
public class GridRadioGroup extends GridLayout {
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    //防止选中状态变化时循环回调
    private boolean mProtectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks and changes this class makes itself are ignored; only a check from the
            // button passes.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            // The guard keeps unchecking the old button from re-entering this listener.
            mProtectFromCheckedChange = true;
            if (mCheckedId != View.NO_ID) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            // Called after the guard is lowered, so the listener sees the new id once.
            setCheckedId(buttonView.getId());
        }
    };

    public GridRadioGroup(Context context) {
        super(context);
    }

    public GridRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the child being added is scanned; RadioButtons put later into a child layout are
        // not taken over.
        addRadioButtons(child);
    }

    /**
     * Takes over the RadioButtons of a newly added child. A button already checked in the layout
     * becomes the checked one without a callback, as in RadioGroup.
     */
    private void addRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // Checked state is tracked by id, so every button needs one; generateViewId does
                // not clash with resource ids.
                button.setId(View.generateViewId());
            }
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                // Set directly, not through setCheckedId, so no callback fires while the layout is
                // built.
                mCheckedId = button.getId();
            }
            // Replaces any listener the button had; listen on the group instead.
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addRadioButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the RadioButton with this id and unchecks the one before, then tells the listener.
     * Checking the id that is already checked, or an id with no RadioButton here, does nothing.
     */
    public void check(int id) {
        // findViewById searches nested layouts too, so buttons inside child layouts can be
        // checked.
        if (id == mCheckedId || !(findViewById(id) instanceof RadioButton)) {
            return;
        }
        mProtectFromCheckedChange = true;
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }
        // Done under the guard so the child listener ignores it and the listener fires once below.
        setCheckedStateForView(id, true);
        mProtectFromCheckedChange = false;
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView instanceof RadioButton) {
            ((RadioButton) checkedView).setChecked(checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(GridRadioGroup group, int checkedId);
    }
}
