/*
 * Shows notifications as list rows with a title, text, timestamp and icon, recycling row views
 * through a tag-held holder. The constructor loads the colours and icons once, and each getView
 * call picks the white-on-blue or blue-on-white scheme from the read flag. getItem and getItemId
 * both read straight from the list passed in.
 */
package com.custom.android.database;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.custom.android.ordermanager.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends ArrayAdapter<KomNotification> {
    private List<KomNotification> notificationList;
    private Context ctx;
    private Boolean showCheckSelection;

    public NotificationAdapter(@NonNull Context context, int resource, @NonNull List<KomNotification> objects, Boolean plistVersion) {
        super(context, resource, objects);
        ctx = context;
        showCheckSelection = plistVersion;
        notificationList = objects;
        // Loading colours and drawables once here keeps resource lookups out of the per-row path.
        bgWhiteColor = ctx.getResources().getDrawable(R.drawable.action_button_1);
        bgBlueColor = ctx.getResources().getDrawable(R.drawable.action_button_2);
        colorBlu = ctx.getResources().getColor(R.color.customBlue);
        colorWhite = ctx.getResources().getColor(android.R.color.white);
        iconBlue = ctx.getResources().getDrawable(R.drawable.notification_icon_blue);
        iconWhite = ctx.getResources().getDrawable(R.drawable.notification_icon_white);
    }

    /**
     * Read status picks between these two colours and two icons. The two background drawables are
     * loaded but never used in this class.
     */
    private int colorBlu, colorWhite;
    private Drawable iconWhite, iconBlue, bgWhiteColor, bgBlueColor;

    public class NotificationViewHolder {
        public TextView title;
        public TextView text;
        public TextView dateTime;
        public ImageView icon;
        public LinearLayout objLayout;
    }

    /**
     * Uses the notification's own id in place of the position as the row id.
     */
    @Override
    public long getItemId(int position) {
        return notificationList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    /**
     * Inflates and builds the holder only when there is no view to recycle; a recycled view brings
     * its holder back from the tag.
     */
    public View getViewOptimize(int position, View convertView, ViewGroup parent) {
        final KomNotification notificationData = getItem(position);
        NotificationViewHolder upperHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_notification, null);
            upperHolder = new NotificationViewHolder();
            upperHolder.title = (TextView) convertView.findViewById(R.id.textNotificationTitle);
            upperHolder.text = (TextView) convertView.findViewById(R.id.textNotificationText);
            upperHolder.dateTime = (TextView) convertView.findViewById(R.id.textNotificationDtime);
            upperHolder.icon = (ImageView) convertView.findViewById(R.id.imageViewNotificationIcon);
            upperHolder.objLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutNotificationObj);
            convertView.setTag(upperHolder);
        } else upperHolder = (NotificationViewHolder) convertView.getTag();

        upperHolder.title.setText(notificationData.getTitle());
        upperHolder.text.setText(notificationData.getText());
        // getDtime is read as epoch milliseconds, since it is passed to the Date(long) constructor
        // and to DateUtils.isToday.
        Date dataDaConvertire = new Date(notificationData.getDtime());
        SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yy");
        SimpleDateFormat formatoOra = new SimpleDateFormat("HH:mm");
        String risultatoData = formatoData.format(dataDaConvertire);
        String risultatoOra = formatoOra.format(dataDaConvertire);
        String finale = "";

        // A notification from another day shows "dd/MM/yy" above "HH:mm", while one from today
        // shows only the time, such as "14:05".
        if (!DateUtils.isToday(notificationData.getDtime())) {
            finale = risultatoData + "\n" +
                    risultatoOra;
        } else {
            finale = risultatoOra;
        }

        upperHolder.dateTime.setText(finale);
        // Both branches set every colour and icon, so a recycled row never keeps the look of the
        // notification it showed before.
        if (notificationData.getRead()) {
            upperHolder.objLayout.setBackgroundColor(colorWhite);
            upperHolder.title.setTextColor(colorBlu);
            upperHolder.text.setTextColor(colorBlu);
            upperHolder.dateTime.setTextColor(colorBlu);
            upperHolder.icon.setImageDrawable(iconBlue);
        } else {
            upperHolder.objLayout.setBackgroundColor(colorBlu);
            upperHolder.title.setTextColor(colorWhite);
            upperHolder.text.setTextColor(colorWhite);
            upperHolder.dateTime.setTextColor(colorWhite);
            upperHolder.icon.setImageDrawable(iconWhite);
        }

        return convertView;
    }

    /**
     * Reads from notificationList directly, which is the same list handed to the superclass.
     */
    @Override
    public KomNotification getItem(int position) {
        return notificationList.get(position);
    }
}
