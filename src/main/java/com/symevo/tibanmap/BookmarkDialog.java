package com.symevo.tibanmap;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists stored bookmarks. A tap picks one, a long press deletes it with its images, and the
 * buttons share or clear them all.
 */
public class BookmarkDialog extends DialogFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	private MapEventListener mapView;
	private ListView listView;
	
	// "Factory" method
	public static BookmarkDialog newInstance() {
		return new BookmarkDialog();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BookmarkAdapter adapter = (BookmarkAdapter)listView.getAdapter();
		// The delete hint is shown only when the list has bookmarks.
		if (adapter.getCount() == 0) {
			return;
		}
		Toast.makeText(getActivity(), getResources().getString(R.string.delete_bookmark), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
		}

		Activity activity = getActivity();
		// A dialog that the system makes anew tells its activity, the map, of the chosen bookmark.
		if (savedInstanceState != null) {
			setMapView((MapEventListener) activity);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(getString(R.string.my_bookmark))
				.setPositiveButton(getString(R.string.close_me), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				});
		
		// Inflate the list layout, create the adapter, and set it
		View view = activity.getLayoutInflater().inflate(R.layout.bookmark_dialog, null);
		listView = view.findViewById(R.id.bookmark_list);
		listView.setOnScrollListener(this);
		
		// Click listeners for the items in the list
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
        
        Button shareBookmarksButton = view.findViewById(R.id.share_bookmarks);
        shareBookmarksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sourceView) {
				shareBookmarks();
			}
		});
        
        Button clearBookmarksButton = view.findViewById(R.id.clear_bookmarks);
        clearBookmarksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sourceView) {
				clearBookmarks();
			}
		});

        // Now query the database and populate the list view
        BookmarkDatabase db = BookmarkDatabase.getInstance(activity);
        // The adapter holds this list. Later edits change it in place and repeat each change in
        // the database.
        List<Bookmark> marks = db.getAll(db.getDatabase());
        BookmarkAdapter adapter = new BookmarkAdapter(activity, marks);
		listView.setAdapter(adapter);
		// Share and clear are hidden when there is nothing to act on.
		if (adapter.getCount() == 0) {
			shareBookmarksButton.setVisibility(View.GONE);
			clearBookmarksButton.setVisibility(View.GONE);
		}
		
		builder.setView(view);
		
		// Done, now show the dialog
		return builder.create();
	}
	
	private void clearBookmarks() {
		BookmarkAdapter adapter = (BookmarkAdapter)listView.getAdapter();
		List<Bookmark> bookmarks = adapter.getBookmarks();
		
		// Clear the list and redraw the listview
		bookmarks.clear();
		adapter.notifyDataSetChanged();
		
		// Clear contents from the database
		BookmarkDatabase db = BookmarkDatabase.getInstance(this.getActivity());
		db.deleteAll(db.getDatabase());
		
		// Close the dialog
		this.dismiss();
	}
	
	private void shareBookmarks() {
		BookmarkAdapter adapter = (BookmarkAdapter)listView.getAdapter();
		List<Bookmark> bookmarks = adapter.getBookmarks();
		StringBuilder sb = new StringBuilder();

		// Builds a GeoJSON FeatureCollection. Coordinates go longitude first, as GeoJSON requires,
		// and the texts are quoted with their quotes, backslashes and line breaks escaped.
		sb.append("{");
		sb.append("\"type\":\"FeatureCollection\",");
		sb.append("\"features\":[");
		sb.append("\n");
		int i=0;
		for (Bookmark bk : bookmarks) {
			sb.append("{");
			sb.append("\"type\":\"Feature\",");
			sb.append("\"geometry\":{\"type\":\"Point\",\"coordinates\":[");
			sb.append(bk.getLng()).append(",").append(bk.getLat());
			sb.append("]},");
			sb.append("\"properties\":{");
			// Parse the name
			String[] parsedName = bk.getName().split(":");
			String name;
			if (parsedName.length < 2) {
				name = bk.getName();
			}
			else {
				name = parsedName[0];
			}
			sb.append("\"address\":").append(JSONObject.quote(name)).append(",");
			sb.append("\"altitude\":").append(JSONObject.quote(bk.getAltitude())).append(",");
			sb.append("\"memo\":").append(JSONObject.quote(bk.getMemo())).append(",");
			sb.append("\"image\":\"").append(parsedName.length > 1 ? "true" : "false").append("\"");
			// The last feature gets no trailing comma. With no bookmarks, the array is empty.
			if (i == bookmarks.size()-1) {
				sb.append("}}");
			}
			else {
				sb.append("}},");
			}
			i++;
		}
		sb.append("]}");

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_EMAIL, "");
	    intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
	    intent.setType("text/plain");
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(Intent.createChooser(intent, getResources().getString(R.string.mail_client)));
	}	

	/**
	 * Sets the listener that receives the bookmark chosen in this BookmarkDialog.
	 * @param mapView a MapEventListener that is told which bookmark was clicked
	 */
	public void setMapView(MapEventListener mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
		BookmarkAdapter adapter = (BookmarkAdapter)listView.getAdapter();
		List<Bookmark> bookmarks = adapter.getBookmarks();
		
		// setMapView must have been called before a bookmark is tapped, or the dialog made anew.
		this.mapView.onBookmarkChosen(bookmarks.get(index));
		
		this.dismiss();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView, int index, long id) {
		BookmarkAdapter adapter = (BookmarkAdapter)listView.getAdapter();
		List<Bookmark> bookmarks = adapter.getBookmarks();
		Bookmark toDelete = bookmarks.get(index);
		String[] parsedName = toDelete.getName().split(":");

		// Delete the attached image
		if (parsedName.length > 1) {
			// The part after the first colon must have at least five characters, and its last five
			// are cut. For example, "abcdefgh" gives "abc", and "abc0.jpg" to "abc9.jpg" are
			// deleted.
			String filename = parsedName[1].substring(0, parsedName[1].length()-5);
			
			// Try to delete the photos in the app's external files dir, where HeightDialogFragment
			// saves them (there can be up to 10 of these)
			for (int i=0; i<10; i++) {
				File f = new File(getActivity().getExternalFilesDir(null), filename + i + ".jpg");
				if (f.exists()) { f.delete(); }
			}
		}

		// Now delete the marker
		bookmarks.remove(toDelete);
		adapter.notifyDataSetChanged();
		BookmarkDatabase db = BookmarkDatabase.getInstance(this.getActivity());
		db.delete(db.getDatabase(), toDelete);
		
		// Returning true consumes the long press, so no item click follows.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}
}
