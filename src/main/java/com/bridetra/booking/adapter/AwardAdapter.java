package com.bridetra.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.booking.R;
import com.bridetra.booking.netresult.AwardResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼包列表：礼包名、礼包码、领取日期
 */
public class AwardAdapter extends RecyclerView.Adapter<AwardAdapter.AwardHolder> {
    private final LayoutInflater inflater;
    private final List<AwardResult.ResultBean> mDatas = new ArrayList<AwardResult.ResultBean>();

    public AwardAdapter(Context context, List<AwardResult.ResultBean> datas) {
        this.inflater = LayoutInflater.from(context);
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void setDatas(List<AwardResult.ResultBean> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public AwardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AwardHolder(inflater.inflate(R.layout.item_award, parent, false));
    }

    @Override
    public void onBindViewHolder(AwardHolder holder, int position) {
        AwardResult.ResultBean bean = mDatas.get(position);
        holder.name.setText(bean.getRewardName());
        holder.code.setText(bean.getPackageCode());
        holder.date.setText(bean.getReceiveDate());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class AwardHolder extends RecyclerView.ViewHolder {
        final TextView name, code, date;

        AwardHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.award_item_name);
            code = (TextView) itemView.findViewById(R.id.award_item_code);
            date = (TextView) itemView.findViewById(R.id.award_item_date);
        }
    }
}
