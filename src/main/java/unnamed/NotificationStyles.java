/*
 * Static factory that returns a new platform DecoratedCustomViewStyle on each call.
 */
package unnamed;

import android.app.Notification;

public final class NotificationStyles {
    public static Notification.DecoratedCustomViewStyle newDecoratedCustomViewStyle() {
        return new Notification.DecoratedCustomViewStyle();
    }
}
