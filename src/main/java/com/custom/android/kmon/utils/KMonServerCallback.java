/*
 * Handles incoming KMon server requests. Each request gets the same fixed byte reply, and its text
 * is parsed as a Message. Finished tickets and kitchen calls that belong to the currently selected
 * operator raise an Android notification and store a KomNotification record, with that work done
 * on a background thread. PLU counter messages update the stock data through DAL and then pass it
 * to an optional listener. The static helpers post or cancel the one shared notification.
 */
package com.custom.android.kmon.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.custom.android.database.KomNotification;
import com.custom.android.database.Operator;
import com.custom.android.kmon.communication.KMonCommCallback;
import com.custom.android.kmon.dao.GiacenzaUpdateData;
import com.custom.android.kmon.dao.Message;
import com.custom.android.kmon.dao.Ticket;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.R;

import java.io.UnsupportedEncodingException;

public class KMonServerCallback implements KMonCommCallback
{

  /**
   * Every post uses this one id, so each new notification replaces the one before and a cancel
   * removes it.
   */
  public static final int KomNotificationId = 317;
  /**
   * Static, so it holds the counter of the latest request seen by any instance. It is -1 until the
   * first request arrives.
   */
  public static int lastRequestCounter = -1;

  public static void cancelKomNotification(Context ctx)
  {
      NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
      manager.cancel(KomNotificationId);
  }

    /**
     * When the count is positive, adds a line such as "+ 3 " followed by the plural resource
     * string, or the singular one when the count is 1. On Android 8 and later the channel
     * "my_channel_01" must already exist or the notification is not shown.
     */
    public static void sendKomNotification(Context ctx, String title, String text, int numberOfNotifications)
    {
        String numextratx;
        if (numberOfNotifications > 0)
        {
            numextratx = "\n   + " + numberOfNotifications + " ";
            if (numberOfNotifications == 1)
                numextratx += ctx.getResources().getString(R.string.notification_new);
            else
                numextratx += ctx.getResources().getString(R.string.notifications_new);
            text += numextratx;
        }
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(KomNotificationId, new NotificationCompat.Builder(ctx, "my_channel_01").setContentTitle(title)
                .setContentText(text).setSmallIcon(R.drawable.ic_launcher).build());
    }

    /**
     * The reply does not depend on the request. It is null only if UTF-8 encoding fails, and it is
     * returned for every message type, including ones that match no branch.
     */
    @Override
  public byte[] RequestReceivedGetResponse(final String kmonReq, byte[] origReqB, int requestCounter)
  {
      Log.d("MARCOS", "RequestReceivedGetResponse counter=" + requestCounter + " request=" + kmonReq);
      byte[] reply = null;
      try
      {
          String rep = "This is my response";
          reply = rep.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException ex)
      {
      }
      lastRequestCounter = requestCounter;

      Message m = new Message();
      m.deJSONMessage(kmonReq);
      // With no operator selected, idOperator stays 0 and operator stays empty, so the matching
      // test below can never pass and no notifications are raised.
      int idOperator = 0;
      if (MyContext.SELECTED_OPERATOR_ID != null)
          idOperator = (int) MyContext.SELECTED_OPERATOR_ID.getId();
      String operator = "";
      if (MyContext.SELECTED_OPERATOR_ID != null)
          operator = MyContext.SELECTED_OPERATOR_ID.getDescription();

      if (m.getTypeMessage() == Message.TICKETS_DONE || m.getTypeMessage() == Message.KITCHEN_CALL)
      {
          if (m.getTicketsList() != null && m.getTicketsList().size() > 0)
          {
              for (int i = 0; i < m.getTicketsList().size(); i++)
              {
                  Ticket t = m.getTicketsList().get(i);
                  int idTable = t.getIdTable();
                  String table = t.getTable();
                  String ticketOperator = t.getOperator();
                  int idServer = t.getIdOperator();
                  // A ticket matches by a non-zero id first and by name second. For example,
                  // selected id 5 and ticket idOperator 5 match even if the names differ.
                  if ((idOperator != 0 && idOperator == idServer) || (operator != null && !operator.isEmpty() && (ticketOperator != null && operator.equals(ticketOperator)))) //controllo se è il mio operatore (usando ID o nome)
                  {
                      if (table != null && !table.isEmpty())
                      {
                          Log.d("MARCOS", "RequestReceivedGetResponse operator=" + ticketOperator + " table=" + table);
                          // Builds the label "room table", for example room "Hall" and table "4"
                          // give "Hall 4". An empty or null room gives just "4".
                          String room = t.getRoom() != null && !t.getRoom().isEmpty() ? t.getRoom() + " " : "";
                          room = room + table;
                          String km = m.getKmName() != null && !m.getKmName().isEmpty() ? m.getKmName() : "";
                          sendTableNotification(room, km, m.getTypeMessage());
                      }
                  }
              }
          }

      }
      else if (m.getTypeMessage() == Message.PLU_COUNTERS)
      {
          if (m.getDataToUpdate() != null)
          {
              // The store is updated before the listener is called, so the listener already sees
              // the new values in DAL. Nothing is done when both parts are empty.
              if (!m.getDataToUpdate().getGiacenza().isEmpty() || !m.getDataToUpdate().getOnTable().isEmpty())
              {
                  DAL.updateGiacenzaPlu(m.getDataToUpdate());
                  if (callbackGiacenza != null)
                      callbackGiacenza.onGiacenzaChanged(m.getDataToUpdate());
              }
          }
      }
      return reply;
  }

    /**
     * Returns at once when there is no Context, which is how KMonServerUtils.StartServer creates
     * this callback. Otherwise the notification and the database insert run on a new thread, so
     * the receiving thread does not wait for them.
     */
    public final void sendTableNotification(final String table, final String km, final int type)
    {
        if (ctx == null)
            return;
        Runnable r = new Runnable()
        {
            String table, km;
            int type;

            // Copies the arguments into the anonymous Runnable's own fields and returns it, so it
            // can be built and configured in one expression.
            public Runnable setParams(String t, String k, int type)
            {
                this.table = t;
                this.km = k;
                this.type = type;
                return this;
            }

            public void run()
            {
                String summary, description;
                // Read before the insert below, so the count does not include the notification
                // being built.
                int nonRead = DAL.getNotificationSize(true);
                // TICKETS_DONE: table ready, otherwise a call from the kitchen
                if(type != Message.TICKETS_DONE)
                {
                    summary = ctx.getResources().getString(R.string.kim_kitchen_call)
                            + " " + table;
                    description = ctx.getResources().getString(R.string.kim_table_from)
                            + " " + km;

                }
                else
                {
                    summary = table + " " + ctx.getResources().getString(R.string.kim_table_ready);
                    description = ctx.getResources().getString(R.string.kim_table_from)
                            + " " + km;
                }
                // The notification is posted first and the record is stored after it, marked
                // unread with the current time.
                sendKomNotification(ctx,summary, description, nonRead);
                KomNotification tmpNot = new KomNotification();
                tmpNot.setTitle(summary);
                tmpNot.setText(description);
                tmpNot.setRead(false);
                tmpNot.setType(type);
                tmpNot.setDtime(System.currentTimeMillis());
                DAL.insertNotification(tmpNot);
            }
        }.setParams(table, km, type);
        new Thread(r).start();

    }

    @Override
    public boolean connectionMacAddressValid(byte[] rxMacAddress)
    {
        return true;
    }

    @Override
    public void periodicCallBack()
    {
    }

    @Override
    public void setConnectionMacAddress(byte[] rxMacAddress)
    {
    }

    /**
     * May be null, and in that case sendTableNotification does nothing.
     */
    public Context ctx;

    public KMonServerCallback(Context ctx)
    {
        this.ctx = ctx;
    }

    /**
     * Optional, and only called after a PLU counter update that has data.
     */
    public CallbackGiacenza callbackGiacenza = null;
    public CallbackGiacenza getCallbackGiacenza()
    {
        return callbackGiacenza;
    }

    public void setCallbackGiacenza(CallbackGiacenza callbackGiacenza)
    {
        this.callbackGiacenza = callbackGiacenza;
    }

    public interface CallbackGiacenza
    {
        void onGiacenzaChanged(GiacenzaUpdateData giacenzaUpdateData);
    }
}
