/*
 * Lists a channel's programme entries, with each row showing the name, start and end time, and the
 * channel name passed in. The constructor builds the row list once: it drops entry 0, copies the
 * rest, and pads the list with blank placeholders up to seven rows. getView then tells
 * placeholders from real entries by a name that is a single space.
 */
package com.bitbucket.solratix.iptvsd.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bitbucket.solratix.iptvsd.data.ProgrammItem;

import java.util.ArrayList;
import java.util.List;

import ru.sibset.android.liketv.sd.R;

public class ProgrammAdapter extends BaseAdapter {

	private LayoutInflater lInflater;
	private List<ProgrammItem> pDataList;
	private boolean flagTVG = true;
	private Context mContext;
	private String nameChannelProgramm;

	public ProgrammAdapter(List<ProgrammItem> data, Context context, String nameCh, boolean currentTVG) {
		// A list is built only when data is non-null and currentTVG is true. Otherwise pDataList
		// stays null, no padding happens and getCount reports 0.
		if (data != null && currentTVG == true) {
			pDataList = new ArrayList<ProgrammItem>();
			// Starts at 1, so entry 0 is left out. For example, 4 entries give 3 rows here and 4
			// placeholders then make 7, while 10 entries give 9 rows and no padding.
			for (int i = 1; i < data.size(); i++) {
				pDataList.add(data.get(i));
			}
		}
		if (pDataList != null && pDataList.size() < 7) {
			while (pDataList.size() < 7) {
				ProgrammItem tPI = new ProgrammItem();
				tPI.setDescription(" ");
				tPI.setEndTime(" ");
				tPI.setTimeStr(" ");
				tPI.setName(" ");
				pDataList.add(tPI);
			}
		}
		nameChannelProgramm = nameCh;
		mContext = context;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Count of items in list
	@Override
	public int getCount() {
		// A null list gives an empty view, so getItem is never asked for a position.
		return pDataList != null ? pDataList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return pDataList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated against the parent without attaching to it, so the row keeps its layout
			// params.
			view = lInflater.inflate(R.layout.item_tv_programm, parent, false);
		}
		ProgrammItem pData = (ProgrammItem) getItem(position);
		
		TextView name = view.findViewById(R.id.name_programm_tv);
		TextView time = view.findViewById(R.id.time_programm_tv);
		TextView nameChannel = view.findViewById(R.id.name_channel_tv_programm);
		TextView endTime = view.findViewById(R.id.end_time_programm_tv);
		
		// Placeholder items (padding to 7 rows) have a single space as name
		if (!pData.getName().equals(" ")) {
			// Only real items fill the end time; a null one clears what a recycled row held.
			if (pData.getEndTime() != null) {
				Log.d("check", "end time= " + pData.getEndTime());
				endTime.setText(pData.getEndTime());
			} else endTime.setText("");
			time.setText(pData.getTimeStr());
			name.setText(pData.getName());
			nameChannel.setText(nameChannelProgramm);
		} else {
			// Placeholders blank every field, which clears the text a recycled row held.
			time.setText(" ");
			name.setText(" ");
			endTime.setText(" ");
			nameChannel.setText(" ");
		}

		return view;
	}
}
