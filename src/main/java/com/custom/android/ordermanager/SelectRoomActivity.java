/*
 * Lists every room that DAL returns, in a ListView built in code. A tapped row's index reads from
 * the same list the adapter shows, so each row maps to its room. The caller id decides which table
 * screen reloads; any other id only sets the room and closes.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.custom.android.database.Room;
import com.custom.android.database.RoomAdapter;

import java.util.List;

/**
 * Lists the rooms. A tap makes the room the selected one, reloads the tables of the screen that
 * opened this one (PREVIOUS_ACTIVITY_ID 3: SelectTableActivity, 5: SelectDestinationTableActivity)
 * and closes.
 */
public class SelectRoomActivity extends Activity {

	public List<Room> rooms;
	/**
	 * Stays 0 when the intent has no extras or no PREVIOUS_ACTIVITY_ID, and then no table screen
	 * is reloaded.
	 */
	public int previousActivityId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			previousActivityId = extras.getInt("PREVIOUS_ACTIVITY_ID", 0);

		rooms = DAL.getAllRooms();

		ListView listView = new ListView(this);
		listView.setAdapter(new RoomAdapter(this, R.layout.select_dialog_item_bluetext_center_room, rooms));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRoomSelected(rooms.get(position));
			}
		});
		setContentView(listView);
	}

	public void onRoomSelected(Room room) {
		// Set first, so it already holds the new room by the time setNewRoom runs.
		MyContext.SELECTED_ROOM_ID = room;

		if (previousActivityId == 3) {
			// When no instance is returned, the reload is skipped, but the shared room is still
			// set.
			SelectTableActivity sta = SelectTableActivity.getMainInstance();
			if (sta != null)
				sta.setNewRoom();
		} else if (previousActivityId == 5) {
			SelectDestinationTableActivity sdta = SelectDestinationTableActivity.getMainInstance();
			if (sdta != null)
				sdta.setNewRoom();
		}
		finish();
	}
}
