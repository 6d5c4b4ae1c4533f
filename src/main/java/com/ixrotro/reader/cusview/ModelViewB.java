/*
 * Builds a fixed-size card from the cusview_model_view_b layout, with a background image, name,
 * time and entry-count texts and two buttons. initView sizes the frame, inflates the layout and
 * binds its views. setView then fills those views and wires both buttons to a listener through
 * throttled click streams. Calling setView first fails, since the fields it uses are set only in
 * initView.
 */
package com.ixrotro.reader.cusview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrotro.reader.R;
import com.ixrotro.reader.util.EfunboxUtil;
import com.ixrotro.reader.util.GlideUtils;
import com.ixrotro.reader.util.SizeUtils;
import com.jakewharton.rxbinding4.view.RxView;

import java.util.concurrent.TimeUnit;

public class ModelViewB extends FrameLayout {

    /**
     * Created in every constructor from the same context and used only to inflate the card layout.
     */
    private LayoutInflater mLayoutInflater;
    public Context mContext;
    ImageView mBackGroundImg;
    TextView mTextName;
    TextView mTextTime;
    TextView mTextEnterNum;
    FrameLayout btnLeft;
    FrameLayout btnRight;

    /**
     * Every constructor sets mContext and mLayoutInflater, which initView uses.
     */
    public ModelViewB(Context context) {
        super(context);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public ModelViewB(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public ModelViewB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void initView() {
        EfunboxUtil.initDesignSize(mContext);

        // 644 by 598 dp, the same height as ModelViewA but wider, converted to pixels here.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(mContext, 644), SizeUtils.dp2px(mContext, 598));

        setLayoutParams(params);

        // Inflated with a null root, so the ConstraintLayout's own XML layout_ attributes are
        // dropped; addView then gives it FrameLayout's default params, which match the parent in
        // both directions.
        ConstraintLayout contentView = (ConstraintLayout) mLayoutInflater.inflate(R.layout.cusview_model_view_b, null);
        mBackGroundImg = contentView.findViewById(R.id.cusview_model_view_b_background);
        mTextName = contentView.findViewById(R.id.cusview_model_view_b_name);
        mTextTime = contentView.findViewById(R.id.cusview_model_view_b_time);
        mTextEnterNum = contentView.findViewById(R.id.cusview_model_view_b_enter_num);
        btnLeft = contentView.findViewById(R.id.cusview_model_view_b_info_btn);
        btnRight = contentView.findViewById(R.id.cusview_model_view_b_enter_btn);
        addView(contentView);

    }

    public void setView(String backGroundImgUrl, String name,String time, String enterNum,OnClickBtnListener listener) {
        // A null or empty URL falls back to the bundled test_double_btn_bg drawable, so the card
        // always gets a background.
        if (!TextUtils.isEmpty(backGroundImgUrl)){
            GlideUtils.loadImageSizeKipMemoryCache(mContext,backGroundImgUrl,mBackGroundImg);
        }else {
            GlideUtils.loadImageSizeKipMemoryCache(mContext,R.drawable.test_double_btn_bg,mBackGroundImg);
        }

        // Texts are set as given; a null string shows as empty text.
        mTextName.setText(name);
        mTextTime.setText(time);
        mTextEnterNum.setText(enterNum);

        // Within two seconds only the first tap reaches the listener. With a null listener, taps
        // do nothing, but the subscriptions are still made.
        RxView.clicks(btnLeft).throttleFirst(2, TimeUnit.SECONDS).subscribe(unit -> {
            if (listener != null){
                listener.clickLeft();
            }
        });

        RxView.clicks(btnRight).throttleFirst(2, TimeUnit.SECONDS).subscribe(unit -> {
            if (listener != null){
                listener.clickRight();
            }
        });
    }

    /**
     * Callback for the card's buttons: clickLeft fires for the info button and clickRight for the
     * enter button.
     */
    public interface OnClickBtnListener{
        void clickLeft();
        void clickRight();
    }

}
