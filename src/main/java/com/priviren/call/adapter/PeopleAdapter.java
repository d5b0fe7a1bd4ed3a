/*
 * Grid adapter for a list of VoicePeopleModel, showing each entry's name and head drawable. Six
 * fixed dialect names show their drawable on a separate dialectView with headView hidden, while
 * every other name uses headView. Views are recycled through a PeopleViewHolder stored as the
 * view's tag. setPeople must be called before the grid asks for getCount.
 */
package com.priviren.call.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviren.call.R;
import com.priviren.call.model.VoicePeopleModel;

import java.util.ArrayList;

public class PeopleAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VoicePeopleModel> people;
    private LayoutInflater inflater;

    public PeopleAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setAvatarBackground(ImageView headView, Drawable headDrawable) {
        // setBackground exists only from API 16 (Jelly Bean). Older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            headView.setBackground(headDrawable);
        } else {
            headView.setBackgroundDrawable(headDrawable);
        }
    }

    public void setPeople(ArrayList<VoicePeopleModel> people) {
        if (this.people == null) {
            this.people = new ArrayList<>();
        }

        // The caller's list is kept by reference, then the grid is told to redraw.
        this.people = people;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeopleViewHolder holder;
        // A new view is inflated only when there is none to recycle, and its holder is kept in the
        // tag so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.people_item, parent, false);
            holder = new PeopleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PeopleViewHolder) convertView.getTag();
        }

        VoicePeopleModel people = this.people.get(position);
        String peopleName = people.getPeopleName();
        // getPeopleHead supplies a drawable resource id, resolved against the adapter's context.
        Drawable headDrawable = ContextCompat.getDrawable(this.context, people.getPeopleHead());

        // Both visibilities are set in each branch because a recycled view keeps whichever one the
        // previous entry chose.
        if (peopleName.equals("粤语") || peopleName.equals("东北话") || peopleName.equals("四川话")
                || peopleName.equals("河南话") || peopleName.equals("湖南话") || peopleName.equals("陕西话")) {
            holder.headView.setVisibility(View.GONE);
            holder.dialectView.setVisibility(View.VISIBLE);

            setAvatarBackground(holder.dialectView, headDrawable);
        } else {
            holder.headView.setVisibility(View.VISIBLE);
            holder.dialectView.setVisibility(View.GONE);

            setAvatarBackground(holder.headView, headDrawable);
        }

        holder.nameView.setText(peopleName);

        return convertView;
    }

    class PeopleViewHolder {

        public final TextView nameView;
        public final ImageView headView;
        public final ImageView dialectView;

        public PeopleViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.peopleName);
            headView = itemView.findViewById(R.id.peopleHead);
            dialectView = itemView.findViewById(R.id.peopleHeadDialect);
        }

    }
}
