/*
 * Shows one row per group of VoicePeopleModel entries, each row a title plus a non-scrolling grid
 * of people. Group order is the insertion order of the LinkedHashMap, kept in groupKeys so a
 * position maps to a key. groupKeys is rebuilt whenever setGroups swaps the map. Each bind gives
 * the row's grid a new PeopleAdapter, and grid taps are passed on to the ItemSelectListener.
 */
package com.priviren.call.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.priviren.call.R;
import com.priviren.call.custom.NotScrollGridView;
import com.priviren.call.model.VoicePeopleModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GroupAdapter extends RecyclerView.Adapter {

    private Context context;

    private ItemSelectListener itemClickListener;
    /**
     * A snapshot of the map's keys in insertion order. Position 0 is the first key inserted.
     */
    private String[] groupKeys;
    private LinkedHashMap<String, ArrayList<VoicePeopleModel>> groups;
    private LayoutInflater inflater;

    public GroupAdapter(Context context, LinkedHashMap<String, ArrayList<VoicePeopleModel>> groups) {
        this.context = context;
        this.groups = groups;
        // The array size matches the map, so toArray fills it without reallocating.
        this.groupKeys = groups.keySet().toArray(new String[groups.size()]);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupViewHolder) holder, position);
    }

    public void setItemClickListener(ItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * For groups inserted as "A" then "B", position 1 binds title "B" and the list stored under
     * "B".
     */
    public void bindGroup(GroupViewHolder holder, int position) {
        String groupTitle = groupKeys[position];
        holder.titleView.setText(groupTitle);
        // A new grid adapter on each bind means a recycled row never shows the previous group's
        // people.
        PeopleAdapter gridAdapter = new PeopleAdapter(context);
        gridAdapter.setPeople(groups.get(groupTitle));
        holder.peopleGrid.setAdapter(gridAdapter);
        // The listener is replaced on each bind, so a recycled grid reports items from its current
        // group.
        holder.peopleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns PeopleAdapter.getItem, the model at that grid
                // position.
                VoicePeopleModel people = (VoicePeopleModel) parent.getItemAtPosition(position);

                // Taps are ignored until setItemClickListener has been called.
                if (itemClickListener != null && people != null) {
                    itemClickListener.onItemSelected(people);
                }
            }
        });
    }

    public void setGroups(LinkedHashMap<String, ArrayList<VoicePeopleModel>> groups) {
        if (this.groups == null) {
            this.groups = new LinkedHashMap<String, ArrayList<VoicePeopleModel>>();
        }

        this.groups = groups;
        // The keys are rebuilt before notifying, so the rebinds read the new order.
        groupKeys = this.groups.keySet().toArray(new String[this.groups.size()]);
        // Rebinds rows 0 to size-1 of the new map.
        notifyItemRangeChanged(0, this.groups.size());
    }

    public GroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(inflater.inflate(R.layout.voice_people_item, parent, false));
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final NotScrollGridView peopleGrid;

        public GroupViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            peopleGrid = itemView.findViewById(R.id.voicePeopleGrid);
        }
    }

    public interface ItemSelectListener {

        void onItemSelected(VoicePeopleModel model);
    }
}
