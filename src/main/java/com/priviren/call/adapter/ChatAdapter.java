/*
 * Renders the chat list, choosing a layout for each record from CallRecord.getCount(): 1 for the
 * user's messages and 2 for robot replies. The list passed to the constructor is kept by
 * reference, so the owner changes that list and then calls a notify method. Taps on robot messages
 * are forwarded to the ClickListener set through setListener.
 */
package com.priviren.call.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviren.call.R;
import com.priviren.call.model.CallRecord;
import com.priviren.call.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The empty default is replaced by the constructor argument.
     */
    private List<CallRecord> messages = new ArrayList<CallRecord>();

    private ClickListener listener;

    public ChatAdapter(Context context, List<CallRecord> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the values 1 and 2 have a layout in onCreateViewHolder.
        return messages.get(position).getCount(); // 用户和服务器的标识
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1: // user's own message
                // The user layout shows its text in right_msg, and the robot layout shows its text
                // in left_msg.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_mine, parent, false);
                holder = new UserViewHolder(view);
                break;
            case 2: // robot reply
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_robot, parent, false);
                holder = new RobotViewHolder(view);
                break;
        }

        return holder;
    }

    private void bindUserMessage(UserViewHolder holder, int position) {
        CallRecord message = messages.get(position);
        holder.messageView.setText(AppUtil.formatText(message.getTitle()));
    }

    /**
     * setListener must have been called before a robot bubble can be tapped, because the listener
     * is invoked directly.
     */
    private void bindRobotMessage(final RobotViewHolder holder, int position) {
        CallRecord message = messages.get(position);
        holder.messageView.setText(AppUtil.formatText(message.getTitle()));
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRobotMessageClick();
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the record, so each cast matches the holder created for
        // that same type.
        switch (getItemViewType(position)) {
            case 1:
                bindUserMessage((UserViewHolder) holder, position);
                break;
            case 2:
                bindRobotMessage((RobotViewHolder) holder, position);
                break;
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by ChatActivity to stop speech and re-enable voice input.
     */
    public interface ClickListener {
        void onRobotMessageClick();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView messageView;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.messageView = itemView.findViewById(R.id.right_msg);
        }
    }

    class RobotViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;

        public RobotViewHolder(View itemView) {
            super(itemView);
            this.messageView = itemView.findViewById(R.id.left_msg);
        }
    }
}
