/*
 * Parses M3U playlist text into ChannelItem objects and caches each channel's logo as a PNG under
 * the external cache images folder. parse must run before the getters. It resets the parallel
 * lists through init, fills them from header and entry lines, then builds items while reporting
 * progress through iStateProgressDialog. sortCategory, also reached through getHashMapList, groups
 * channels by category with Избранное first. That group is filled from loadFavor, which reads the
 * same SharedPreferences store that Favorites writes and links each saved ID to a parsed channel's
 * programme list.
 */
package com.bitbucket.solratix.iptvsd.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.bitbucket.solratix.iptvsd.interfaces.iFavorite;
import com.bitbucket.solratix.iptvsd.interfaces.iStateProgressDialog;
import com.bitbucket.solratix.iptvsd.web.HttpServerIF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class PlaylistParser implements iFavorite {
	private static final String LOG_TAG = "PlaylistParser";
	/**
	 * Parsed channels without the "HD каналы" group; null until parse runs.
	 */
	private List<ChannelItem> list;
    private HashMap<String, List<ChannelItem>> listHash;
    private ArrayList<ChannelItem> listChannels;
	
	/**
	 * Holds the result for the last line longer than five characters only. init does not reset it,
	 * so a null or empty response returns the previous call's value.
	 */
	private boolean flagReturn = false;
	private String urlProgramm;
	private String commonUrlLogo;
	private String sizeIcon;
	/**
	 * Hour offset from the #EXTM3U line, copied onto every item; it keeps its earlier value when
	 * no header line appears.
	 */
	private int timeLocal;
	/**
	 * nameChannel, programmID, tvgLogo, shortTvgLogo and groupTitle each gain one element per
	 * #EXTINF line, and urlHLS one per URL line; items are built by matching indices across all
	 * six.
	 */
	private ArrayList<String> nameChannel;
	private ArrayList<String> programmID;
	private ArrayList<String> tvgLogo; /*Адрес ссылки на логотип*/
	private ArrayList<String> shortTvgLogo; /*короткое имя логотипа*/
	private ArrayList<String> groupTitle; /*категории каналов*/
	private ArrayList<String> urlHLS; /*адрес канала*/
	
	private Context mContext;

	private iStateProgressDialog dialogState;

	private Window window;

	public PlaylistParser(Context context, iStateProgressDialog dialogState, Window window) {
        this.mContext = context;
        this.dialogState = dialogState;
        this.window = window;
    }
	
	public List<ChannelItem> getAllChannel() {
		return list;
	}
	
	private void init() {
        listHash = new HashMap<String, List<ChannelItem>>();
        list = new ArrayList<ChannelItem>();
        nameChannel = new ArrayList<String>();
        programmID = new ArrayList<String>();
        tvgLogo = new ArrayList<String>();
        shortTvgLogo = new ArrayList<String>();
        groupTitle = new ArrayList<String>();
        urlHLS = new ArrayList<String>();
    }
	
	/**
	 * Resets all lists through init(). Lines are classified by their first six characters, and
	 * lines of five or fewer are ignored. URLs of any scheme are paired with #EXTINF entries by
	 * position, so each entry needs exactly one URL line.
	 */
	public boolean parse(String strResponse) {
        init();
        if (strResponse != null && strResponse.length() > 0) {
        	String[] strTag;
    		String tagParse;
    		// Splits on \n only, so a \r from CRLF text stays at the end of each line, URLs
    		// included.
    		strTag = strResponse.split("\n");
    		for (int i = 0; i < strTag.length; i++ ) {
    			// The length check keeps substring(0, 6) in range.
    			if (strTag[i].length()>5) {
	    			tagParse = strTag[i].substring(0, 6);
	    			if (tagParse.equals("#EXTM3")) {
	    				parseEXTM3U(strTag[i]);
	    				flagReturn = true;
	    			} else if (tagParse.equals("#EXT-X")) {
	    				flagReturn = true;
	    			} else if (tagParse.equals("#EXTIN")) {
	    				parseEXTINF(strTag[i]);
	    				flagReturn = true;
	    			} else if (!tagParse.startsWith("#") && strTag[i].contains("://")) {
	    				urlHLS.add(strTag[i]);
	    				flagReturn = true;
	    			} else if (tagParse.equals("stream")) {
	    				flagReturn = true;
	    			}else {
	    				flagReturn = false;
	    			}
    			}
    		}
    		for (int j = 0; j< nameChannel.size(); j++) {
    			// HD entries are dropped here, but their URLs still hold their index in urlHLS, so
    			// the pairing of names and URLs stays aligned.
    			if (!groupTitle.get(j).equals("HD каналы")) {
	    			ChannelItem item = new ChannelItem();
	    			item.setTitle(nameChannel.get(j));
	    			item.setProgrammID(programmID.get(j));
	    			item.setImg(tvgLogo.get(j));
	    			item.setShortTvgLogo(shortTvgLogo.get(j));
	    			item.setGroupTitle(groupTitle.get(j));
	    			item.setUrl(urlHLS.get(j));
	    			item.setTimeLocale(timeLocal);
	    			HttpServerIF imgLoader = new HttpServerIF();
	    			// mkdir creates only the images folder itself, one level under the external
	    			// cache directory.
	    			File iconDir = new File(mContext.getExternalCacheDir()+ "/images");
	    			if (!iconDir.exists()) { 
	    				Log.d("check", "mkdir iconDir = "+iconDir);
	    				iconDir.mkdir();
	    			}
	    			File iconFile = new File(iconDir, shortTvgLogo.get(j)+".png");
	    			// A short logo name whose canonical path leaves the images folder, such as
	    			// ../x, is neither downloaded nor decoded, and that item gets a null image.
	    			boolean iconInDir = isInsideDir(iconDir, iconFile);
	    			// An icon already cached is never fetched again, even if the playlist's logo
	    			// URL or the size chosen by screen width changes.
	    			if (iconInDir && !iconFile.exists()) { /*проверяем, если файла не существует, то скачиваем */
	    				Log.d("check", "Icon not exist");
	    				if (imgLoader.requestImage(tvgLogo.get(j)) == 200 && imgLoader.getResBitmap() != null) {
			    			try { /*сохраняем иконку*/
				    			FileOutputStream out = new FileOutputStream(iconFile);
				    			Log.d("check", "imgLoader.getResBitmap() "+imgLoader.getResBitmap());
				    			// The quality value of 90 does not affect PNG output, which is
				    			// lossless.
				    			imgLoader.getResBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
				    			out.flush();
			                    out.close();
			    			} catch (Exception e) {
			    				e.printStackTrace();
			    			}
	    				}
	    			}
					item.setImage(iconInDir ? BitmapFactory.decodeFile(iconDir+"/"+shortTvgLogo.get(j)+".png") : null);
	    			list.add(item);
    			}
    			// Reports the entry index as a percentage for the first 101 entries, so the bar
    			// stops at 100% for longer playlists.
    			if (j < 101) dialogState.onStateProgressBarUpdate( j + "%");
    		}
         }
        // Tops up the bar when fewer than 101 channels were kept, counting from the kept size
        // rather than the last index reported. Example: 50 entries with 10 HD ones report 0–49 in
        // the loop, then 40–99 here.
        if (list.size()<101) {
        	for (int j = list.size(); j<100; j++ ) {
        		dialogState.onStateProgressBarUpdate( j + "%");
        	}
        }
        return flagReturn;
    }
	
	/**
	 * Adding the separator stops a sibling such as images2 from passing as inside images; an
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Splits on double quotes: index 1 goes to urlProgramm, index 3 to commonUrlLogo, and index 4
	 * is the text after them. The last one or two characters of that text give the offset: a tail
	 * of "+3" gives 3, "-2" gives -2 and "12" gives 12. A header with fewer than two quoted values
	 * throws out of parse.
	 */
	private void parseEXTM3U(String str) {
		String[] st = str.split("\"");
		urlProgramm = st[1];
		commonUrlLogo = st[3];
		if (st[4].substring(st[4].length()-2, st[4].length()-1).equals("+")) { 
			timeLocal = Integer.parseInt(st[4].substring(st[4].length()-1));
		}else {
			timeLocal = Integer.parseInt(st[4].substring(st[4].length()-2));
		}
	}
	
	private void parseEXTINF(String str) {
		// The title is the text between the first and second comma, so a comma inside an attribute
		// or the title shifts or cuts it. Quoted values are read by position: the first to
		// programmID, the third to shortTvgLogo, the fourth to groupTitle; the second is unused.
		String[] commaStr = str.split(",");
		String[] groupStr = str.split("\"");
		nameChannel.add(commaStr[1]);
		programmID.add(groupStr[1]);
		// Icon size follows window width: above 1100 gives 96, 802 to 1099 gives 48, below 801
		// gives 36. Exactly 1100 or 801 matches no branch and keeps the previous size, which is
		// null on the first entry.
		int widthScreen = window.getWindowManager().getDefaultDisplay().getWidth();
		if (widthScreen > 1100) {
			sizeIcon = "96";
		} else if (widthScreen < 1100 && widthScreen >801) {
			sizeIcon = "48";
		} else if (widthScreen < 801) {
			sizeIcon = "36";
		}
		// Example: logo base B, width 1280 and short name abc give B/96/abc.png.
		String urlLogo = commonUrlLogo+"/"+sizeIcon+"/"+groupStr[5]+".png";
		shortTvgLogo.add(groupStr[5]);
		tvgLogo.add(urlLogo);
		groupTitle.add(groupStr[7]);
	}
	
	public List<ChannelItem> getContentList() {
		if (list != null) {
			return list;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the raw per-entry list with duplicates and HD entries, not the unique categories
	 * from getCategoryList.
	 */
	public ArrayList<String> getGroupTitle() { /* метод для выборки категорий */
		if (list != null) {
			return groupTitle;
		}else {
			return null;
		}
	}
	
	public HashMap<String, List<ChannelItem>> getHashMapList() {
		return sortCategory();
	}
	
	/**
	 * Builds a fresh map on every call and also stores it in listHash. The Избранное group gets
	 * saved favorites first, then any parsed channel whose group title is literally Избранное.
	 */
	public HashMap<String, List<ChannelItem>> sortCategory() { /* метод который сортирует плейлист по категориям */
		ArrayList<String> categoryList = formationGroupTitle(groupTitle);
		HashMap<String, List<ChannelItem>> buffMap = new HashMap<String, List<ChannelItem>>();
		for (int j = 0; j < categoryList.size(); j++) {
			ArrayList<ChannelItem> chItem = new ArrayList<ChannelItem>();
			if (categoryList.get(j).equals("Избранное")) {
				List<ChannelItem> fList = loadFavor(); /* если "Избранное", загружаем список в список избранного */
				for (int h = 0; h < fList.size(); h++ ) {
					if (fList != null) {
						chItem.add(fList.get(h));
					}
				}
			}
			for (int i = 0; i < list.size(); i++ ) {
				if (categoryList.get(j).equals(list.get(i).getGroupTitle())) {
                    chItem.add(list.get(i));
                }
			}
			buffMap.put(categoryList.get(j), chItem);
		}
		setListHash(buffMap);
		return buffMap;
	}
	
	@Override
	public List<ChannelItem> loadFavor() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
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
				tempItem.setImage(BitmapFactory.decodeFile(mContext.getExternalCacheDir()+"/images/"+tempStr[6]+".png"));
				tempItem.setProgrammListStr(tempStr[7]);
				for (int j = 0; j < list.size(); j++) { /* ищем соответствующий елемент */
					if (Integer.parseInt(tempStr[0]) == Integer.parseInt(list.get(j).getProgrammID())) {
						tempItem.setListProgramm(list.get(j).getListProgramm()); // добавлеем список с программой						
						break;
					}
				}
				favorList.add(tempItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return favorList;
	}
	
	public ArrayList<String> getCategoryList() {
		return formationGroupTitle(groupTitle);
	}
	
	/**
	 * Returns unique group titles in first-seen order after Избранное at index 0, skipping HD
	 * каналы. Example: [News, Sport, News] gives [Избранное, News, Sport].
	 */
	private ArrayList<String> formationGroupTitle(ArrayList<String> gList) { /* метод которого формирует массив категорий */
		ArrayList<String> buffStr = new ArrayList<String>();
		buffStr.add("Избранное");
		boolean flagMatch = false;
		for (int i = 0; i < gList.size(); i++) {
			if (!gList.get(i).equals("HD каналы")) {
				if (buffStr.size()>0) {
					for (int j = 0; j < buffStr.size(); j++) { /*проверяем на совпадения*/
						if (gList.get(i).equals(buffStr.get(j))) {
							flagMatch = false;
							break;
						} else {
							flagMatch = true;
						}
					}
					if (flagMatch) buffStr.add(gList.get(i)); /* если значение не совпадает, то добавляем*/
				} else {
					buffStr.add(gList.get(i)); /* если список пуст добавляем значение*/
				}
			}
		}
		return buffStr;
	}

	public HashMap<String, List<ChannelItem>> getListHash() {
		return listHash;
	}
	public void setListHash(HashMap<String, List<ChannelItem>> listHash) {
		this.listHash = listHash;
	}
}
