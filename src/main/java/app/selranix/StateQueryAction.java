/*
 * Prepares a control request for a device action. It resolves the control URL against the device's
 * URL base, stores the result as the request URI, and takes the host and port for the Host header
 * and the connection either from that URI or from the device's base or location. It also tests
 * whether the request is a QueryStateVariable SOAP action.
 */
package app.selranix;

import java.net.MalformedURLException;
import java.net.URL;

public class StateQueryAction extends ServiceBase {
    protected void handleAction(ActionRequest request) {
        String uri = request.getControlUrl();
        String urlBase = request.getRootDevice().getUrlBase();
        if (urlBase != null && urlBase.length() > 0) {
            try {
                URL url = new URL(urlBase);
                String path = url.getPath();
                int length = path.length();
                // 基础地址带有路径时，把路径加到控制地址前
                if (length > 0 && (1 < length || path.charAt(0) != '/')) {
                    uri = path + uri;
                }
            } catch (MalformedURLException e) {
            }
        }

        this.setUri(uri, true);
        // Host and port come from the URI only when it is absolute. A relative URI is blanked, so
        // the device's URL base, or failing that its location, supplies them; setUri has already
        // received the unblanked value.
        uri = UrlParser.isAbsoluteUrl(uri) ? uri : "";
        if (uri == null || uri.length() <= 0) {
            urlBase = request.getRootDevice().getUrlBase();
            if (urlBase != null && urlBase.length() > 0) {
                uri = urlBase;
            } else {
                uri = request.getRootDevice().getLocation();
            }
        }

        String host = UrlParser.getHost(uri);
        int port = UrlParser.getPort(uri);
        this.setHostHeader(host, port);
        this.setRequestHost(host);
        this.setRequestPort(port);
    }

    public boolean supportsQueryStateVariable() {
        return this.isSoapAction("urn:schemas-upnp-org:control-1-0#QueryStateVariable");
    }
}
