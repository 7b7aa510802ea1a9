/*
 * Feeds an expandable channel list in which the group rows are the header strings and each group's
 * children are the ChannelItem list stored under that header in the map. A child row shows the
 * channel title cut to 14 characters, the first programme entry with its start time, the channel
 * bitmap or the launcher icon, and a favourite marker. That marker comes from a JSON array kept in
 * the default shared preferences. Rows are recycled through convertView, so every bind sets each
 * view it uses in both branches. Item ids are plain positions.
 */
package com.bitbucket.solratix.iptvsd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitbucket.solratix.iptvsd.data.ChannelItem;
import com.bitbucket.solratix.iptvsd.data.ProgrammItem;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import ru.sibset.android.liketv.sd.R;

@SuppressLint("NewApi")
public class ChannelListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = ChannelListAdapter.class.getSimpleName();
    private Context _context;
    /**
     * Gives the group order and the keys into _listDataChild. Each header is expected to be a key
     * of the map, because getChild and getChildrenCount use the list it maps to without a null
     * check.
     */
    private List<String> _listDataHeader;
    private HashMap<String, List<ChannelItem>> _listDataChild;
    private static final String keyFavorites = "Избранное";
    private boolean flag = false;
    /**
     * Set only by the three-argument constructor; isSaveJS reads it.
     */
    private SharedPreferences prefs;
    public SharedPreferences.Editor keyValuesEditor;

    public ChannelListAdapter(Context context) {
        _context = context;
    }

    public ChannelListAdapter(Context context, HashMap<String, List<ChannelItem>> listChildData) {
        this._context = context;
        this._listDataChild = listChildData;
    }

    public ChannelListAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<ChannelItem>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        prefs = PreferenceManager.getDefaultSharedPreferences(_context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when no header list was given. Otherwise it looks up the header at
        // groupPosition and takes childPosition from that header's list.
        return this._listDataHeader != null ? this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(
                        childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which fits hasStableIds returning false: an id moves to another item
        // whenever the data shifts.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        Log.d(TAG, "getChildView");
        final ChannelItem childItem = (ChannelItem) getChild(groupPosition, childPosition);
        // A recycled row still holds an earlier channel's views, so everything below is set again
        // on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item, null);
        }

        final TextView txtListChild = convertView.findViewById(R.id.tvName_child);
        final TextView txtListCurrentProgramm = convertView.findViewById(R.id.current_tvg);
        TextView txtTimeProgrammStr = convertView.findViewById(R.id.time_tvg_tv);

        ImageView channelIcon = convertView.findViewById(R.id.channel_icon);
        final ImageView iv = convertView.findViewById(R.id.favor_img);


        // Both branches set the drawable and the visibility, because a recycled row may carry the
        // other state. Non-favourites get the plain icon but stay hidden.
        if (isSaveJS(childItem)) {
            iv.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_favorite_active));
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_favorite));
            iv.setVisibility(View.INVISIBLE);
        }

        String titleName = childItem.getTitle();


        // A title longer than 14 characters becomes its first 14 characters plus "...", so a
        // 20-character title ends up with 17 characters. A title of exactly 14 is left unchanged.
        if (titleName.length() > 14) {
            titleName = getSubStringValue(titleName, 14);
        }
        txtListChild.setText(titleName);
        // Check current programm
        setCurrentTVProgramm(txtListCurrentProgramm, childItem, txtTimeProgrammStr);

        // Falls back to the launcher icon, so a recycled row never keeps another channel's bitmap.
        if (childItem.getImage() != null) {
            channelIcon.setImageBitmap(childItem.getImage());
        } else {
            channelIcon.setImageDrawable(_context.getResources().getDrawable(R.drawable.ic_launcher));
        }

        return convertView;
    }

    /**
     * value.length() - (value.length() - cutNum) reduces to cutNum, so the result is
     * value.substring(0, cutNum) plus "...". The value must have at least cutNum characters or
     * substring throws, which is why callers check for more than 14 first.
     */
    private String getSubStringValue(String value, int cutNum) {
        String s = value.substring(0, value.length() - (value.length() - cutNum));
        return (s + "...");
    }

    private void setCurrentTVProgramm(TextView txtListCurrentProgramm, ChannelItem childItem, TextView txtTimeStart) {
        // Only entry 0 of the programme list is shown here. A null or empty list clears both text
        // views, which a recycled row may still fill.
        if (childItem.getListProgramm() != null && childItem.getListProgramm().size() > 0) {
            String currentProgrammStr = childItem.getListProgramm().get(0).getName();
            // Uses the same 14-character cut and "..." suffix as the channel title.
            if (currentProgrammStr.length() > 14) {
                currentProgrammStr = getSubStringValue(currentProgrammStr, 14);
            }
            // Show TV programm
            txtListCurrentProgramm.setText(currentProgrammStr);
            txtTimeStart.setText(childItem.getListProgramm().get(0).getTimeStr());
        } else {
            txtListCurrentProgramm.setText("");
            txtTimeStart.setText("");
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_group, null);
        }

        TextView lblListHeader = convertView.findViewById(R.id.tvName);
        ImageView arrowImage = convertView.findViewById(R.id.arrow_image);
        // The arrow drawable follows the expansion state on every bind, for the same recycling
        // reason as the child rows.
        if (isExpanded) {
            arrowImage.setImageDrawable(convertView.getResources().getDrawable(R.drawable.menu_arrow_active));
        } else {
            arrowImage.setImageDrawable(convertView.getResources().getDrawable(R.drawable.menu_arrow));
        }

        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Favourites are read fresh from preferences on every child bind. The string under "key"
     * (default "[]") is parsed as a JSON array, and an entry matches when its text before the
     * first ';' equals the item's getProgrammID(). For example, an entry "42;x" matches an item
     * whose getProgrammID() equals "42".
     */
    private boolean isSaveJS(ChannelItem item) {
        boolean isSaveFlag = false;
        try {
            JSONArray categoryStorage = new JSONArray(prefs.getString("key", "[]"));
            for (int i = 0; i < categoryStorage.length(); i++) {
                // The loop does not stop at a match, so duplicate entries change nothing, and an
                // exception part-way through keeps any match found before it.
                if (categoryStorage.getString(i).split(";")[0].equals(item.getProgrammID()))
                    isSaveFlag = true;
            }
        } catch (Exception e) {
            // A parse or read failure is printed, and the method returns what it found so far,
            // which is false if nothing matched.
            e.printStackTrace();
        }
        return isSaveFlag;
    }

}
