/*
 * Toggles one channel in a favorites store and redraws the expandable channel list. The store is
 * default SharedPreferences under "key", holding a JSON array of semicolon-joined strings. The
 * constructor captures the list view, headers, group map, the clicked channel and its positions.
 * favoriteAction checks the store by channel ID, removes or appends the entry, then calls
 * updateList. updateList reloads favorites through loadFavor, replaces the adapter, and restores
 * expansion and scroll position. loadFavor matches each saved ID against the full channel list to
 * reattach programme lists.
 */
package com.bitbucket.solratix.iptvsd.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.bitbucket.solratix.iptvsd.adapter.ChannelListAdapter;
import com.bitbucket.solratix.iptvsd.interfaces.iFavorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Favorites implements iFavorite {
	private static final String keyFavorites = "Избранное";
	private static final String TAG = null;
	
	private Context _context;
	private ExpandableListView exList;
	
	private HashMap<String, List<ChannelItem>> _listDataChild;
	private List<String> _listDataHeader;
	private List<ChannelItem> listChannels;
	
	private int groupOpen;
	private int childOpen;
	private ChannelItem childItem;
	
	private SharedPreferences prefs;

	/**
	 * When allCh is null, listChannels stays null. loadFavor's inner loop then throws on the first
	 * saved entry, and its catch returns the entries built before it.
	 */
	public Favorites(Context context, List<String> listDataHeader, HashMap<String, List<ChannelItem>> listChildData, ExpandableListView list, ChannelItem currentChannelItem, int groupPosition, int childPosition, List<ChannelItem> allCh) {
		Log.d(TAG, "Favorites constructor");
		_context = context;
		if (allCh != null) {
			listChannels = allCh;
		}
		_listDataHeader = listDataHeader;
		_listDataChild = listChildData;
		exList = list;
		childOpen = childPosition;
		groupOpen = groupPosition;
		childItem = currentChannelItem;
		prefs = PreferenceManager.getDefaultSharedPreferences(_context);
	}
	
	public void favoriteAction() {
		Log.d(TAG, "list = " + exList + " listGroup = " + _listDataHeader);
		// проверяем есть ли уже такой елемент
		if (isSaveJS(childItem)){
			removeChannelFavorite(childItem); // удаляем сохраненный елемент JS
			updateList(childOpen, groupOpen);
		} else {
			Log.d("check", "onClick star = " + childItem.getProgrammID());
			keepItemJSON(childItem); // записываем его в JSON
			updateList(childOpen, groupOpen);
		}		
	}
	
	private void removeChannelFavorite(ChannelItem chItem) { /* удаление канала из избранного  */
		try {
			// Rebuilds the array without every entry whose first field equals the ID, so
			// duplicates of that ID all disappear at once.
			JSONArray jsonArray2 = new JSONArray(prefs.getString("key", "[]"));
			JSONArray jsonTemp = new JSONArray();
			for (int i = 0; i < jsonArray2.length(); i++) {
				String[] tempStr = jsonArray2.getString(i).split(";"); /*0-ID,1-НаименованиеГруппыКаналов,2-ЛогКанала,3-ИмяКанала,4-УРЛКанала,5-время эфира,6-короткое имя логотипа*/
				String s = tempStr[3];
				if (!tempStr[0].equals(chItem.getProgrammID())) { /* если ID не равны, то добавляем в массив*/
					jsonTemp.put(jsonArray2.getString(i));
				}
			}
			SharedPreferences.Editor editor = prefs.edit();
			// clear() wipes every key in the default preferences file before "key" is written
			// back, not only the favorites entry.
			editor.clear();
			editor.putString("key", jsonTemp.toString());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * True when any saved entry's first field equals the channel ID; a store that fails to parse
	 * reads as not saved.
	 */
	private boolean isSaveJS(ChannelItem item) {
		boolean isSaveFlag = false;
		try {
			JSONArray jsonArray1 = new JSONArray(prefs.getString("key", "[]"));
			for (int i = 0; i < jsonArray1.length(); i++) {
				String[] tempStr = jsonArray1.getString(i).split(";"); /*0-ID,1-НаименованиеГруппыКаналов,2-ЛогКанала,3-ИмяКанала,4-УРЛКанала,5-время эфира,6-короткое имя логотипа*/
				if (tempStr[0].equals(item.getProgrammID())) {
					isSaveFlag = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSaveFlag;
	}
	
	private void keepItemJSON(ChannelItem item) { /* записывает информацию об канале в шаред преф в ввиде строки JSON*/
		String favorGroupTitle = keyFavorites;
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(prefs.getString("key", "[]"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("check", "item.getProgrammListStr() = " + item.getProgrammListStr());
		// Fields are joined in the order loadFavor reads them: ID, group name (always the
		// favorites key), logo URL, title, stream URL, time offset, short logo name, programme
		// list path. A ';' inside any value shifts the later fields when read back.
		jsonArray.put(item.getProgrammID() + ";" + favorGroupTitle + ";" + item.getImg() + ";" + item.getTitle() + ";" + item.getUrl() + ";" + item.getTimeLocale() + ";" + item.getShortTvgLogo() + ";" + item.getProgrammListStr()); 
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("key", jsonArray.toString());
		editor.commit();
	}
	
	/**
	 * Keeps the display stable across the adapter swap. It records which groups are open and the
	 * on-screen offset of the clicked row. It then installs a new ChannelListAdapter built from
	 * the refreshed map, reopens those groups and scrolls back to the row.
	 */
	private void updateList(int childPos, int groupPos) {
		_listDataChild.put(keyFavorites, loadFavor());
		ArrayList<Integer> expandGroup = new ArrayList<Integer>();
		
		for (int i = 0; i < _listDataHeader.size(); i++) {
			if (exList.isGroupExpanded(i)){
				expandGroup.add(i);
			}
		}
		int position = 0;								
		// getChildAt counts only rows currently on screen. When childPos lies past the last
		// visible one, the loop steps back until a row exists. Example: childPos 12 with 10
		// visible rows stops at index 9 after three steps.
		View chView = exList.getChildAt(childPos);
		int transpose = 0;
		
		while (chView == null){
			transpose++;
			chView = exList.getChildAt(childPos-transpose);
		}
			
		float itemY = exList.getChildAt(childPos-transpose).getY();
		position = exList.getPositionForView(chView);		
								
		exList.setAdapter(new ChannelListAdapter(_context, _listDataHeader, _listDataChild));
			
		for (int i = 0; i < expandGroup.size(); i++){
			exList.expandGroup(expandGroup.get(i));
		}
			
		exList.setSelectionFromTop(position, (int) itemY);
		
		// Opens groupPos while favorites has entries; otherwise collapses group 0.
		if (!_listDataChild.get(keyFavorites).isEmpty()) exList.expandGroup(groupPos); else exList.collapseGroup(0);			
	}
	
	@Override
	public List<ChannelItem> loadFavor() { /* читает список избранных каналов из шаред преф */
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context); 
		List<ChannelItem> favorList = new ArrayList<ChannelItem>();
		try {
			JSONArray categoryStorage = new JSONArray(prefs.getString("key", "[]"));
			for (int i = 0; i < categoryStorage.length(); i++){
				ChannelItem tempItem = new ChannelItem();
				String[] tempStr = categoryStorage.getString(i).split(";"); /*0-ID,1-НаименованиеГруппыКаналов,2-ЛогКанала,3-ИмяКанала,4-УРЛКанала,5-время эфира,6-короткое имя логотипа*/
				tempItem.setProgrammID(tempStr[0]);
				tempItem.setGroupTitle(tempStr[1]);
				tempItem.setImg(tempStr[2]);
				tempItem.setTitle(tempStr[3]);
				tempItem.setUrl(tempStr[4]);
				tempItem.setTimeLocale(Integer.parseInt(tempStr[5]));
				tempItem.setShortTvgLogo(tempStr[6]);
				// The logo comes from the PNG PlaylistParser caches under the external cache
				// images folder, named by the short logo name; decodeFile gives null when the file
				// is absent.
				tempItem.setImage(BitmapFactory.decodeFile(_context.getExternalCacheDir()+"/images/"+tempStr[6]+".png"));
				for (int j = 0; j < listChannels.size(); j++) { /* ищем соответствующий елемент */
					// IDs are compared as integers, so "007" matches "7"; a non-numeric ID throws
					// and ends loading through the catch.
					if (Integer.parseInt(tempStr[0]) == Integer.parseInt(listChannels.get(j).getProgrammID())) {
						tempItem.setListProgramm(listChannels.get(j).getListProgramm()); // добавлеем список с программой			
						break;
					}
				}
				tempItem.setProgrammListStr(tempStr[7]);
				favorList.add(tempItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return favorList;
	}
}
