/*
 * Shows a list of language names and puts a check image beside the selected one. The selected
 * position starts from the language index stored in SharedPreferencesHelper and is moved by
 * setIndex, which redraws the list; getView compares each row's position with it.
 */
package com.vellenia.imcvt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.imcvt.R;
import com.vellenia.imcvt.utils.SharedPreferencesHelper;

public class LanuageSelectListAdapter extends BaseAdapter {
    private Context context;
    public String[] list;
    /**
     * Position of the checked row; a value outside 0..list.length-1 leaves every row unchecked.
     */
    private int index=0;

    public LanuageSelectListAdapter(Context context,String[] list){
        this.context=context;
        this.list=list;
        index=SharedPreferencesHelper.getInstance(context).getLanguageIndex();
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class HolderView {
        public TextView name;
        public ImageView gouImageView;
    }

    /**
     * Changes only what is drawn; the new index is not written back to preferences here.
     */
    public void setIndex(int index){
        this.index=index;
        notifyDataSetChanged();
    }

    /**
     * Visibility is set both ways on every call, because a recycled row may still show the check
     * from the position it held before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        HolderView holderView=new HolderView();
        if(convertView==null){
            view=LayoutInflater.from(context).inflate(R.layout.item_language_list,null);
            holderView.name=(TextView)view.findViewById(R.id.name);
            holderView.gouImageView=(ImageView)view.findViewById(R.id.connectFlag);
            view.setTag(holderView);
        }else{
            view=convertView;
            holderView=(HolderView) view.getTag();
        }
        holderView.name.setText(list[position]);
        if(index==position){
            holderView.gouImageView.setVisibility(View.VISIBLE);
        }else{
            holderView.gouImageView.setVisibility(View.GONE);
        }
        return view;

    }

}
