/*
 * Implements OnReceiveContentViewBehavior by passing the content to ViewCompat.a and returning
 * that same object. The int constructor ignores its argument.
 */
package unnamed;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;
import androidx.core.view.ViewCompat;

public final class ContentReceiveBehavior implements OnReceiveContentViewBehavior {
    public ContentReceiveBehavior() {}

    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat contentInfoCompat) {
        ViewCompat.a(contentInfoCompat);
        return contentInfoCompat;
    }

    public ContentReceiveBehavior(int i) {}
}
