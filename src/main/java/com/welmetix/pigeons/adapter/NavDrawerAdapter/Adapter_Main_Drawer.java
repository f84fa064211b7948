/*
 * Binds a list of main drawer entries to RecyclerView rows, each showing a title and an icon from
 * a drawable resource ID. The RecyclerView calls onCreateViewHolder to inflate a row and cache its
 * two child views in MyViewHolder, then onBindViewHolder to fill them for a position. getItemCount
 * bounds the positions it asks for.
 */
package com.welmetix.pigeons.adapter.NavDrawerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmetix.pigeons.R;
import com.welmetix.pigeons.model.NavDrawerItem.Main_DrawerItems;

import java.util.Collections;
import java.util.List;

public class Adapter_Main_Drawer extends RecyclerView.Adapter<Adapter_Main_Drawer.MyViewHolder> {
    /**
     * The empty default is always replaced by the constructor's argument, and the adapter reads
     * the caller's list directly rather than a copy.
     */
    List<Main_DrawerItems> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    public Adapter_Main_Drawer(Context context, List<Main_DrawerItems> data){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }
    //onCreateViewHolder
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the row out of parent, because RecyclerView attaches rows itself.
        View view=inflater.inflate(R.layout.navi_drawer_item_main,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Main_DrawerItems current = data.get(position);
        holder.title.setText(current.title);
        holder.iconImageView.setImageDrawable(context.getResources().getDrawable(current.imageResourceID));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    //Holding view
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView iconImageView;

        public MyViewHolder(View view){
            super(view);
            title=(TextView)view.findViewById(R.id.title);
            iconImageView=(ImageView)view.findViewById(R.id.iconimage);
        }
    }
}
