/*
 * Shows an array of log file names as a RecyclerView list with one text row per name, and reports
 * row clicks together with their position. The adapter itself is the click listener of every
 * inflated row. onBindViewHolder stores each row's position in the view tag, and onClick reads it
 * back and passes it to the registered OnItemClickListener.
 */
package com.renvora.mpos.ui.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvora.mpos.R;

public class LogListAdpater extends RecyclerView.Adapter<LogListAdpater.ViewHolder> implements View.OnClickListener{

    String[] logList;
    Context context;

    public LogListAdpater(RecyclerView recyclerView) {
        context = recyclerView.getContext();
    }

    public void setLogList(String[] logList) {
        this.logList = logList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_log_info, parent, false);
        inflate.setOnClickListener(this);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_log.setText(logList[position]);
        // Rewritten on every bind because holders are recycled across positions; onClick unboxes
        // this tag as an Integer.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null array, before setLogList is called, counts as zero rows.
        return logList == null?0:logList.length;
    }


    OnItemClickListener onItemClickListener;

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no listener has been set.
        if(onItemClickListener!=null){
            onItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ViewHolder extends  RecyclerView.ViewHolder{

        TextView tv_log;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_log = (TextView) itemView.findViewById(R.id.tv_log);
        }
    }
}
