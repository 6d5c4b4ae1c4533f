/*
 * Builds an event page as a stack of modules, one per ModelBean, each drawn by a custom view
 * chosen from its template code. Because getItemViewType returns the position, onCreateViewHolder
 * receives the position as viewType and reads the template code from the list at that index; an
 * unknown code gets an empty Space. onBindViewHolder checks the holder class, casts itemView back
 * to its custom view, and supplies data and callbacks. Those callbacks check login before opening
 * RecordActivity or SmallFullVideoActivity, and pass rule and rank-list requests to the
 * showRuleOnClickListener when one is set.
 */
package com.ixrotro.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotro.reader.activity.RecordActivity;
import com.ixrotro.reader.activity.SmallFullVideoActivity;
import com.ixrotro.reader.bean.ModelBean;
import com.ixrotro.reader.bean.UserRecordBean;
import com.ixrotro.reader.cusview.ModelViewA;
import com.ixrotro.reader.cusview.ModelViewB;
import com.ixrotro.reader.cusview.ModelViewC;
import com.ixrotro.reader.cusview.ModelViewD;
import com.ixrotro.reader.cusview.ModelViewE;
import com.ixrotro.reader.cusview.ModelViewF;
import com.ixrotro.reader.cusview.ModelViewG;
import com.ixrotro.reader.cusview.ModelViewWidthA;
import com.ixrotro.reader.util.EfunboxUtil;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class FragmentEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    private List<ModelBean> mListModelBean;
    private Gson mGson;
    /**
     * A working list shared by every video tap: it is cleared, filled with the single tapped
     * record, and turned by Gson into a one-element JSON array.
     */
    List<UserRecordBean> jsonBeanList;
    /**
     * Optional; while it is null, rule taps and rank-list taps do nothing.
     */
    private showRuleOnClickListener mShowRuleOnClickListener;
    public FragmentEventAdapter(Context context, List<ModelBean> list){
        mContext = context;
        mListModelBean = list;
        mGson = new Gson();
        jsonBeanList = new ArrayList<>();
    }
    /**
     * Implemented by the host to show a rule page for a URL, or a ranking for one read-user list;
     * the adapter only forwards these requests to it.
     */
    public interface showRuleOnClickListener{
        void showRuleWindow(String url);
        void showRankListWindow(ModelBean.ReadUserList readUserList);
    }
    public void setShowRuleOnClickListener(showRuleOnClickListener listener){
        mShowRuleOnClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Here viewType is the position (see getItemViewType), so it indexes mListModelBean
        // directly, and getTemplateCode must not be null. IMAGE_TEMPLATE_2 reuses the
        // IMAGETEMPLATE1 holder with a ModelViewWidthA, which must therefore be a ModelViewA,
        // since both the holder and the bind step cast to that class.
        if (mListModelBean.get(viewType).getTemplateCode().equals("IMAGE_TEMPLATE_1")){
            return new IMAGETEMPLATE1(new ModelViewA(mContext));
        }else if (mListModelBean.get(viewType).getTemplateCode().equals("IMAGE_TEMPLATE_2")){
            return new IMAGETEMPLATE1(new ModelViewWidthA(mContext));
        }else if (mListModelBean.get(viewType).getTemplateCode().equals("RED_FLOWER_TEMPLATE_1")){
            return new REDFLOWERTEMPLATE1(new ModelViewB(mContext));
        }else if (mListModelBean.get(viewType).getTemplateCode().equals("EXCELLENT_TEMPLATE_1")){
            return new EXCELLENTTEMPLATE1(new ModelViewC(mContext));
        }else if (mListModelBean.get(viewType).getTemplateCode().equals("RACE_TEMPLATE_1")){
            return new RACETEMPLATE1(new ModelViewD(mContext));
        }else if (mListModelBean.get(viewType).getTemplateCode().equals("RACE_TEMPLATE_2")){
            return new RACETEMPLATE2(new ModelViewF(mContext));
        }else if (mListModelBean.get(viewType).getTemplateCode().equals("RACE_TEMPLATE_3")){
            return new RACETEMPLATE3(new ModelViewE(mContext));
        }else if (mListModelBean.get(viewType).getTemplateCode().equals("RACE_TEMPLATE_4")){
            return new RACETEMPLATE4(new ModelViewG(mContext));
        } else{
            // An unrecognised template code gets an empty Space; no bind branch matches it, so the
            // row stays blank.
            return new NOITEM(new Space(mContext));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branches test holder classes, not template codes, so IMAGE_TEMPLATE_1 and
        // IMAGE_TEMPLATE_2 rows both land here.
        if (holder instanceof IMAGETEMPLATE1){
            ((ModelViewA)holder.itemView).setView(mListModelBean.get(position).getImg(), (e)->{
                // Only after checkLogin passes does the image tap hand the module's URL, and its
                // id as a string, to EfunboxUtil.toWebFlowerActivity.
                if (EfunboxUtil.checkLogin(mContext,holder.itemView)) {
                    EfunboxUtil.toWebFlowerActivity(mContext, mListModelBean.get(position).getUrl(), String.valueOf(mListModelBean.get(position).getId()));
                }
            });
        }else if (holder instanceof EXCELLENTTEMPLATE1){
            ((ModelViewC)holder.itemView).setView(mListModelBean.get(position).getImg(),mListModelBean.get(position), mListModelBean.get(position).getReadUserList().get(0).getTopList());
            ((ModelViewC)holder.itemView).setItemClickListener(new ModelViewC.onItemClickListener() {
                // Like the setView call above it, this reads the first read-user list, so the
                // module needs at least one entry there or get(0) throws.
                @Override
                public void clickExample(ModelBean result) {
                    if (EfunboxUtil.checkLogin(mContext,holder.itemView)) {
                        toRecordActivity(result.getReadUserList().get(0).getExample().getId());
                    }
                }
                @Override
                public void clickItem(View view, int position, UserRecordBean result) {
                    // After a login check, only the tapped record is sent to the video screen, as
                    // the JSON built from jsonBeanList.
                    if (EfunboxUtil.checkLogin(mContext,holder.itemView)) {
                        jsonBeanList.clear();
                        jsonBeanList.add(result);
                        // Logs the exact JSON that is sent to the video screen.
                        Logger.e("mGson.toJson(jsonBeanList):" + mGson.toJson(jsonBeanList));
                        toSmallFullVideoActivity(mGson.toJson(jsonBeanList));
                    }
                }

                @Override
                public void clickRule(ModelBean result) {

                }
            });
        }else if (holder instanceof REDFLOWERTEMPLATE1){
            ((ModelViewB)holder.itemView).setView("","","","",new ModelViewB.OnClickBtnListener() {
                @Override
                public void clickLeft() {

                }

                @Override
                public void clickRight() {

                }
            });
        }else if (holder instanceof RACETEMPLATE1){
            ((ModelViewD)holder.itemView).setView(mListModelBean.get(position).getImg(), mListModelBean.get(position),mListModelBean.get(position).getReadUserList(), new ModelViewD.OnClickBtnListener() {
                // Rule taps open nothing here; they only pass the module's URL to the host
                // listener.
                @Override
                public void clickRule(ModelBean result) {
                    if (mShowRuleOnClickListener != null){
                        mShowRuleOnClickListener.showRuleWindow(result.getUrl());
                    }
                }
                @Override
                public void clickItem(ModelBean.ReadUserList result) {
                    // result is the tapped read-user list, and its example id is what opens
                    // RecordActivity.
                    if (EfunboxUtil.checkLogin(mContext,holder.itemView)) {
                        toRecordActivity(result.getExample().getId());
                    }
                }
                @Override
                public void openRankList(ModelBean.ReadUserList result) {
                    if (mShowRuleOnClickListener != null) {
                        mShowRuleOnClickListener.showRankListWindow(result);
                    }
                }
            });
        }else if (holder instanceof RACETEMPLATE2){
            ((ModelViewF)holder.itemView).setView(mListModelBean.get(position).getImg(), mListModelBean.get(position), new ModelViewF.ModelViewFOnItemClick() {
                // RACE_TEMPLATE_2 and RACE_TEMPLATE_4 get the same three handlers; ModelViewG
                // accepts ModelViewF's listener type.
                @Override
                public void clickItem(ModelBean.ReadUserList result) {
                    if (EfunboxUtil.checkLogin(mContext,holder.itemView)) {
                        toRecordActivity(result.getExample().getId());
                    }
                }

                @Override
                public void clickRule(ModelBean result) {
                    if (mShowRuleOnClickListener != null) {
                        mShowRuleOnClickListener.showRuleWindow(result.getUrl());
                    }
                }

                @Override
                public void openRankList(ModelBean.ReadUserList result) {
                    if (mShowRuleOnClickListener != null) {
                        mShowRuleOnClickListener.showRankListWindow(result);
                    }
                }
            });
        }else if(holder instanceof RACETEMPLATE3){
            ((ModelViewE)holder.itemView).setView(mListModelBean.get(position).getImg(),mListModelBean.get(position),new ModelViewE.onItemClickListener() {
                @Override
                public void clickItem(View view, int position, UserRecordBean result) {
                    // The same flow as the tap on an excellent-template record, but without the
                    // log line.
                    if (EfunboxUtil.checkLogin(mContext,holder.itemView)) {
                        jsonBeanList.clear();
                        jsonBeanList.add(result);
                        toSmallFullVideoActivity(mGson.toJson(jsonBeanList));
                    }
                }

                @Override
                public void clickRule(ModelBean result) {
                    if (mShowRuleOnClickListener != null){
                        mShowRuleOnClickListener.showRuleWindow(result.getUrl());
                    }
                }

                @Override
                public void clickEnter(ModelBean result) {
                    // clickEnter uses the example from the first read-user list, so that list must
                    // have at least one entry.
                    if (EfunboxUtil.checkLogin(mContext,holder.itemView)) {
                        toRecordActivity(result.getReadUserList().get(0).getExample().getId());
                    }
                }
            });
        }else if (holder instanceof RACETEMPLATE4){
            ((ModelViewG)holder.itemView).setView(mListModelBean.get(position).getImg(), mListModelBean.get(position), new ModelViewF.ModelViewFOnItemClick() {
                @Override
                public void clickItem(ModelBean.ReadUserList result) {
                    if (EfunboxUtil.checkLogin(mContext,holder.itemView)) {
                        toRecordActivity(result.getExample().getId());
                    }
                }

                @Override
                public void clickRule(ModelBean result) {
                    if (mShowRuleOnClickListener != null) {
                        mShowRuleOnClickListener.showRuleWindow(result.getUrl());
                    }
                }

                @Override
                public void openRankList(ModelBean.ReadUserList result) {
                    if (mShowRuleOnClickListener != null) {
                        mShowRuleOnClickListener.showRankListWindow(result);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mListModelBean.size();
    }

    /**
     * Giving every position a distinct view type is what lets onCreateViewHolder treat viewType as
     * a list index; shared type values would break that lookup.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Puts the example id under "exampleId" in a Bundle, which travels as the "params_bundle"
     * extra. The activity is started from mContext, so the context passed to the constructor must
     * be able to start activities.
     */
    public void toRecordActivity(String id){
        Bundle bundle = new Bundle();
        bundle.putString("exampleId",id);
        Intent intent = new Intent(mContext, RecordActivity.class);
        intent.putExtra("params_bundle",bundle);
        mContext.startActivity(intent);
    }
    /**
     * "index" set to "0" selects the first and only entry of the one-element JSON array built from
     * jsonBeanList; "intoPage" marks the launch as coming from "EventFragment".
     */
    public void toSmallFullVideoActivity(String jsondata){
        Bundle bundle = new Bundle();
        bundle.putString("index","0");
        bundle.putString("dataJson",jsondata);
        bundle.putString("intoPage","EventFragment");
        Intent intent = new Intent(mContext, SmallFullVideoActivity.class);
        intent.putExtra("params_bundle",bundle);
        mContext.startActivity(intent);
    }
}
