// Stand-in for the device's WebView provider: Robolectric has none, so ServiceWorkerController.getInstance(),
// which Capacitor's Bridge calls, would throw. This shadow hands out a controller that does nothing.
package webview;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
        return new ServiceWorkerController() {
            // Gives null settings, unlike a real WebView provider's object.
            @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
            @Override public void setServiceWorkerClient(ServiceWorkerClient c) { }
        };
    }
}
