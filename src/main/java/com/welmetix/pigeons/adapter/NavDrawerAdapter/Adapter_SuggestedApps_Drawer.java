/*
 * Binds suggested-app entries to drawer rows that show the app name and an icon fetched with
 * Picasso from the entry's icon address. Each holder is inflated once and then recycled. Each bind
 * looks up the entry at the position, sets its name and starts an image load into the holder's
 * cached ImageView. The count comes straight from the list size.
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
import com.welmetix.pigeons.model.NavDrawerItem.SuggestedApp_DrawerItems;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class Adapter_SuggestedApps_Drawer extends RecyclerView.Adapter<Adapter_SuggestedApps_Drawer.MyViewHolder> {
    List<SuggestedApp_DrawerItems> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context mcontext;
    public Adapter_SuggestedApps_Drawer(Context context, List<SuggestedApp_DrawerItems> data){
        this.mcontext = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }
    //onCreateViewHolder
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.navi_drawer_item_suggested_app,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SuggestedApp_DrawerItems current = data.get(position);
        holder.title.setText(current.appName);
        // Picasso loads asynchronously, so the icon appears after bind returns. A new load into
        // the same ImageView on rebind replaces that view's earlier pending request.
        Picasso.with(mcontext).load(current.appIconAddress).into(holder.iconImageView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    //Holding view
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView iconImageView;
        /**
         * Looks up title and iconimage once, so later binds don't repeat findViewById.
         */
        public MyViewHolder(View view){
            super(view);
            title=(TextView)view.findViewById(R.id.title);
            iconImageView=(ImageView)view.findViewById(R.id.iconimage);
        }
    }
}
