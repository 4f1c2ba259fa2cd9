/*
 * Binds a contacts list whose rows use the layouts named in onCreateViewHolder. Each item names
 * its own layout resource id, and that id also serves as the view type. With enableCheck set,
 * tapping a group or friend row toggles its id in one of two selection lists, and every bind shows
 * the check state held in those lists. getSectionForPosition and getPositionForSection map between
 * list positions and initial letters, reading the items in the inherited data field.
 */
package cn.talreren.shop.window.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.talreren.shop.R;
import cn.talreren.shop.window.model.ContactsRecyclerViewInfo;
import cn.talreren.shop.window.viewholder.BaseContactsViewHolder;
import cn.talreren.shop.window.viewholder.CommonGroupItemViewHolder;
import cn.talreren.shop.window.viewholder.ContactsFriendViewHolder;
import cn.talreren.shop.window.viewholder.ContactsFunViewHolder;
import cn.talreren.shop.window.viewholder.ContactsTextViewHolder;
import cn.talreren.shop.window.viewholder.EmptyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactsRecyclerViewAdapter extends RecyclerViewSideBarLayoutAdapter<ContactsRecyclerViewInfo, BaseContactsViewHolder> {

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Set only through the constructor. When it is false, taps never change the selection lists.
     */
    private boolean enableCheck = false;

    /**
     * Ids are kept apart by type, so a group and a friend with the same id are tracked separately.
     */
    private List<String> selectedGroupIds = new ArrayList<>();
    private List<String> selectedFriendIds = new ArrayList<>();

    public ContactsRecyclerViewAdapter() {
    }

    public ContactsRecyclerViewAdapter(boolean enableCheck) {
        this.enableCheck = enableCheck;
    }

    // The view type is the item's layout resource id
    @NonNull
    @Override
    public BaseContactsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        BaseContactsViewHolder holder = null;

        if (viewType == R.layout.recycler_view_contacts_friend_item) {
            holder = new ContactsFriendViewHolder(convertView);
        } else if (viewType == R.layout.recycler_view_contacts_fun_item) {
            holder = new ContactsFunViewHolder(convertView);
        } else if (viewType == R.layout.recycler_view_contacts_text_item) {
            holder = new ContactsTextViewHolder(convertView);
        } else if (viewType == R.layout.recycler_view_group_item) {
            holder = new CommonGroupItemViewHolder(convertView);
        }

        // Falls back to EmptyViewHolder, so a layout id not listed above still gets a holder
        // instead of null.
        return holder == null ? new EmptyViewHolder(convertView) : holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseContactsViewHolder holder, @SuppressLint("RecyclerView") int position) {

        ContactsRecyclerViewInfo itemData = data.get(position);

        holder.updateView(itemData);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is toggled before the listener runs, so the toggle has already
                // happened when the listener is called.
                if (enableCheck) {
                    handleSelectedStatus(itemData);
                }

                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v, position, itemData);
                }
            }
        });

        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    return onItemLongClickListener.onLongClick(v, position, itemData);
                }

                // Returning false leaves the long press unconsumed when no listener is set.
                return false;
            }
        });

        // Show the divider only when the next item uses the same layout
        if (holder instanceof ContactsFriendViewHolder) {
            // Example: friend rows at 3 and 4 followed by a text row at 5 give row 3 a divider and
            // row 4 none. A friend row in the last position also gets no divider.
            if (position + 1 == data.size()) {
                ((ContactsFriendViewHolder) holder).setDividerVisibility(false);
            } else {
                if (data.get(position + 1).getResId() != itemData.getResId()) {
                    ((ContactsFriendViewHolder) holder).setDividerVisibility(false);
                } else {
                    ((ContactsFriendViewHolder) holder).setDividerVisibility(true);
                }
            }
        }

        if (holder instanceof ContactsFunViewHolder) {
            // Only a ContactsFunViewHolder row at position 0 shows its divider.
            if (position < 1) {
                ((ContactsFunViewHolder) holder).setDividerVisibility(true);
            } else {
                ((ContactsFunViewHolder) holder).setDividerVisibility(false);
            }
        }

        // Runs on every bind, even with enableCheck off, so a recycled holder never keeps a
        // previous row's check mark.
        updateSelectedStatus(holder, itemData, itemData.getType());
    }

    /**
     * Toggles membership: a second tap on the same group or friend removes its id again. Items of
     * any other type are ignored.
     */
    protected void handleSelectedStatus(ContactsRecyclerViewInfo itemData) {
        if (itemData.getType() == ContactsRecyclerViewInfo.Type.GROUP) {
            if (selectedGroupIds.contains(itemData.getId())) {
                selectedGroupIds.remove(itemData.getId());
            } else {
                selectedGroupIds.add(itemData.getId());
            }
        } else if (itemData.getType() == ContactsRecyclerViewInfo.Type.FRIEND) {
            if (selectedFriendIds.contains(itemData.getId())) {
                selectedFriendIds.remove(itemData.getId());
            } else {
                selectedFriendIds.add(itemData.getId());
            }
        }
    }

    protected void updateSelectedStatus(@NonNull BaseContactsViewHolder holder, ContactsRecyclerViewInfo itemData, ContactsRecyclerViewInfo.Type type) {
        // Cleared first because holders are reused. Rows that are neither groups nor friends
        // always stay unchecked.
        holder.setChecked(false);
        if (type == ContactsRecyclerViewInfo.Type.GROUP) {
            if (selectedGroupIds.contains(itemData.getId())) {
                holder.setChecked(true);
            }
        } else if (type == ContactsRecyclerViewInfo.Type.FRIEND) {
            if (selectedFriendIds.contains(itemData.getId())) {
                holder.setChecked(true);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (data == null) {
            return -1;
        }

        return data.get(position).getResId();
    }

    @Override
    public int getSectionForPosition(int position) {

        if (data != null && data.size() > 0) {
            // Returns the character code of the item's first initial, for example 65 for "A". It
            // returns 0 when the data is empty or the item has no initial.
            String firstChar = data.get(position).getFirstChar();

            if (!TextUtils.isEmpty(firstChar)) {
                return firstChar.charAt(0);
            }
        }

        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns an empty array, because sections here are identified by character codes rather
        // than by entries in this array.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // Scans in order for the first TEXT row whose upper-cased name starts with the character
        // whose code is sectionIndex. For example, sectionIndex 66 matches a header named "b". A
        // result of -1 means no header has that letter.
        for (int i = 0; i < getItemCount(); i++) {
            ContactsRecyclerViewInfo itemData = data.get(i);
            String name = itemData.getName();
            ContactsRecyclerViewInfo.Type type = itemData.getType();

            if (!TextUtils.isEmpty(name) && type.getValue() == ContactsRecyclerViewInfo.Type.TEXT.getValue()) {
                if (name.toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
        }

        return -1;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position, ContactsRecyclerViewInfo itemData);
    }

    public interface OnItemLongClickListener {
        boolean onLongClick(View view, int position, ContactsRecyclerViewInfo itemData);
    }
}
