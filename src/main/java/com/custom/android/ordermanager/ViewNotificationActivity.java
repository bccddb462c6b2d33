/*
 * Lists the notifications stored through DAL. The user can tap one to mark it read, reload the
 * list, or delete all notifications. Tap and delete set markedRead and allDeleted, and onDestroy
 * reads these flags when the activity closes to decide whether to call
 * KMonServerCallback.cancelKomNotification.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.custom.android.database.KomNotification;
import com.custom.android.database.NotificationAdapter;
import com.custom.android.kmon.utils.KMonServerCallback;

import java.util.List;

public class ViewNotificationActivity extends Activity {
    public List<KomNotification> notifications;
    public NotificationAdapter notificationAdapter;
    public ListView notificationList;
    /**
     * Set when a tap marks a notification read; onDestroy reads it only when allDeleted is false.
     */
    public boolean markedRead = false;
    /**
     * Set by the delete button just before finish, so onDestroy takes the deletion branch.
     */
    public boolean allDeleted = false;

    @Override
    public void onBackPressed() {
        // Back goes through the exit button's click handler, so both paths end in the same finish
        // call.
        Button button = this.findViewById(R.id.buttonNotificationExit);
        button.performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_notification);

        markedRead = false;
        allDeleted = false;

        notifications = DAL.getAllNotifications();
        notificationAdapter = new NotificationAdapter(this, R.layout.layout_notification, notifications, false);
        // Attach the adapter to a ListView
        notificationList= findViewById(R.id.listViewNotifications);

        notificationList.setAdapter(notificationAdapter);
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                KomNotification notification = notificationAdapter.getItem(position);
                // Only a notification that is still unread is updated in DAL and redrawn; tapping
                // a read one does nothing.
                if(!notification.getRead()){
                    notification.setRead(true);
                    markedRead = true;
                    DAL.updateNotificationRead(notification);
                    notificationAdapter.notifyDataSetChanged();
                }
            }
        });
        Button button = this.findViewById(R.id.buttonNotificationUpdate);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<KomNotification> notifications = DAL.getAllNotifications();
                // Refills the existing list object instead of assigning a new one, so the list
                // given to the adapter at creation is the one that changes before
                // notifyDataSetChanged.
                ViewNotificationActivity.this.notifications.clear();
                for(int i = 0; i < notifications.size();i++)
                    ViewNotificationActivity.this.notifications.add(notifications.get(i));

                notificationAdapter.notifyDataSetChanged();
            }
        });

        button = this.findViewById(R.id.buttonNotificationExit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button = this.findViewById(R.id.buttonNotificationDelete);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allDeleted = true;

                // Deletes each notification currently loaded in the list, then closes the
                // activity.
                for(int i = 0; i<notifications.size(); i++)
                    DAL.deleteNotification(notifications.get(i));

                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        if(allDeleted){
            // After a delete, the system notification is cancelled only if
            // getNotificationSize(true) returns 0.
            int size = DAL.getNotificationSize(true);
            if(size == 0) {
                //cancellare notifica
                KMonServerCallback.cancelKomNotification(this);
            }
        }
        else if(markedRead){
            int numUnread = DAL.getNotificationSize(false);
            // Cancels only when the loaded list's size equals the count from
            // getNotificationSize(false); for example, 3 loaded and 3 counted cancels, 3 loaded
            // and 2 counted does not.
            if(notifications.size() == numUnread){
                //cancellare notifica
                KMonServerCallback.cancelKomNotification(this);
            }
        }
        super.onDestroy();
    }


}
